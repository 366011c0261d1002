/*
 * Lists saved statuses in a RecyclerView as image or video cards, deleting files from the
 * Constant.WP_BUSINESS_OUTPUT_PATH folder and passing 1 as the last argument of every card click.
 * getItemViewType sorts each row by its type string, onCreateViewHolder inflates the layout for
 * that kind, and onBindViewHolder fills it through Glide along with the row's date. Both holder
 * classes share the adapter's list, context and callback. Deleting removes the file and the list
 * entry, then notifies the callback. Sharing sends a FileProvider URI through a chooser.
 */
package labs.pollux.wpstatus.Adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;

import labs.pollux.wpstatus.Callbacks.DownloadedContainerClickCallback;
import labs.pollux.wpstatus.Helpers.Constant;
import labs.pollux.wpstatus.Helpers.Utility;
import labs.pollux.wpstatus.Models.ViewedStatusModel;
import labs.pollux.wpstatus.R;

public class DownloadedStatusBusinessAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    /**
     * The caller's own list object; the delete handlers remove entries from it directly, so the
     * caller sees the shorter list too.
     */
    private List<ViewedStatusModel> downloadedStatusModelList;
    private Context mContext;
    private DownloadedContainerClickCallback mCallback;
    /**
     * Codes shared by getItemViewType, the inflate and bind switches, and the first argument sent
     * to onContainerClicked.
     */
    private final int IMG_TYPE = 1;
    private final int VIDEO_TYPE = 2;
    public DownloadedStatusBusinessAdapter(Context context, DownloadedContainerClickCallback callback, List<ViewedStatusModel> downloadedStatusModels) {
        downloadedStatusModelList = downloadedStatusModels;
        mCallback = callback;
        mContext = context;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {

            case IMG_TYPE:
                View imgView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.downloaded_status_img_rv_item, parent, false);
                return new ImgViewHolder(imgView);
            case VIDEO_TYPE:
                View videoView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.downloaded_status_video_rv_item, parent, false);
                return new VideoViewHolder(videoView);
            default:
                View defaultView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.downloaded_status_img_rv_item, parent, false);
                return new ImgViewHolder(defaultView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's stored view type decides the branch, which keeps each cast in line with the
        // class onCreateViewHolder made for it.
        switch (holder.getItemViewType()) {
            case IMG_TYPE:
                ImgViewHolder imgViewHolder =(ImgViewHolder) holder;
                File file=new File(downloadedStatusModelList.get(position).getFilePath());
                // A missing file clears the target instead of loading it, so a reused holder
                // cannot go on showing another row's picture.
                if(file.exists())
                {
                    Uri imageUri=Uri.fromFile(file);
                    Glide.with(mContext).load(imageUri).into(imgViewHolder.viewedStatusImg);
                } else {
                    Glide.with(mContext).clear(imgViewHolder.viewedStatusImg);
                }

                imgViewHolder.datetimeTxt.setText(downloadedStatusModelList.get(position).getDatetime());

                break;
            case VIDEO_TYPE:
                VideoViewHolder videoHolder = (VideoViewHolder) holder;
                // No existence check on this branch; Glide takes a frame from the video file,
                // first showing a one-tenth-size thumbnail (0.1f) until the full frame is ready.
                Uri videoUri = Uri.fromFile(new File(downloadedStatusModelList.get(position).getFilePath()));
                Glide.with(mContext).load(videoUri).thumbnail(0.1f).into(videoHolder.viewedStatusVideo);
                videoHolder.datetimeTxt.setText(downloadedStatusModelList.get(position).getDatetime());
                break;

        }
    }

    @Override
    public int getItemCount() {
        return downloadedStatusModelList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Image only when the type equals ".jpg" regardless of case; e.g. ".Jpg" maps to IMG_TYPE
        // (1), and anything else, such as ".mp4" or ".png", maps to VIDEO_TYPE (2).
        if (downloadedStatusModelList.get(position).getType().equalsIgnoreCase(".jpg")) {
            return IMG_TYPE;
        } else {
            return VIDEO_TYPE;
        }

    }

    /**
     * Listeners are attached once per holder; because each calls getAdapterPosition() when
     * clicked, they follow the row the holder is currently bound to, not the one it was created
     * for.
     */
    public class ImgViewHolder extends RecyclerView.ViewHolder {

        public ImageView viewedStatusImg;
        public ImageView shareBtn;
        public ImageView deleteBtn;
        public CardView container;
        public TextView datetimeTxt;

        public ImgViewHolder(View itemView) {
            super(itemView);
            viewedStatusImg = itemView.findViewById(R.id.viewed_status_img_item);
            deleteBtn=itemView.findViewById(R.id.delete_btn);
            shareBtn=itemView.findViewById(R.id.share_btn);
            container = itemView.findViewById(R.id.viewed_status_rv_container);
            datetimeTxt = itemView.findViewById(R.id.status_datetime_txt);
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes 1 as the third argument, where DownloadedStatusAdapter passes 0; type
                    // and position are sent the same way in both.
                    mCallback.onContainerClicked(IMG_TYPE, getAdapterPosition(), 1);
                }
            });
            deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String filePath=downloadedStatusModelList.get(getAdapterPosition()).getFilePath();
                    // Strips everything up to the last slash and joins the name to
                    // Constant.WP_BUSINESS_OUTPUT_PATH; e.g. "/s/t/pic.jpg" becomes
                    // WP_BUSINESS_OUTPUT_PATH + "/pic.jpg". With no slash, lastIndexOf gives -1,
                    // so the substring starts at 0 and keeps the full string.
                    Utility.deleteFile(mContext, Constant.WP_BUSINESS_OUTPUT_PATH+"/"+filePath.substring(filePath.lastIndexOf("/")+1));
                    Toast.makeText(mContext, mContext.getString(R.string.deleted_successfully), Toast.LENGTH_SHORT).show();
                    // The entry is removed before notifyDataSetChanged, so every visible row is
                    // rebound against the updated list, and onItemDeleted fires only after that.
                    downloadedStatusModelList.remove(getAdapterPosition());
                    notifyDataSetChanged();
                    mCallback.onItemDeleted();

                }
            });
            shareBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(Intent.ACTION_SEND);
                    // Builds a content URI through the FileProvider with authority
                    // Constant.FILE_PROVIDER; FLAG_GRANT_READ_URI_PERMISSION is what lets the
                    // receiving app read it.
                    Uri fileUri= FileProvider.getUriForFile(mContext, Constant.FILE_PROVIDER, new File(downloadedStatusModelList.get(getAdapterPosition()).getFilePath()));
                    // A wildcard MIME type lets this intent carry either an image or a video.
                    intent.setType("*/*");
                    intent.putExtra(Intent.EXTRA_STREAM, fileUri);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    mContext.startActivity(Intent.createChooser(intent,"Share using"));
                }
            });
        }

    }

    /**
     * Mirrors ImgViewHolder for the video layout, binding its thumbnail view and reporting
     * VIDEO_TYPE on a card click.
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder {
        public ImageView viewedStatusVideo;
        public CardView container;
        public ImageView shareBtn;
        public ImageView deleteBtn;
        public TextView datetimeTxt;

        public VideoViewHolder(View itemView) {
            super(itemView);
            viewedStatusVideo = itemView.findViewById(R.id.viewed_status_thumb_item);
            deleteBtn=itemView.findViewById(R.id.delete_btn);
            shareBtn=itemView.findViewById(R.id.share_btn);
            container = itemView.findViewById(R.id.viewed_status_rv_container);
            datetimeTxt = itemView.findViewById(R.id.status_datetime_txt);
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mCallback.onContainerClicked(VIDEO_TYPE, getAdapterPosition(), 1);


                }
            });
            deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String filePath=downloadedStatusModelList.get(getAdapterPosition()).getFilePath();
                    // Same name-only rebuild as the image branch, again under
                    // Constant.WP_BUSINESS_OUTPUT_PATH; e.g. "/s/t/v.mp4" becomes
                    // WP_BUSINESS_OUTPUT_PATH + "/v.mp4".
                    Utility.deleteFile(mContext,Constant.WP_BUSINESS_OUTPUT_PATH+"/"+filePath.substring(filePath.lastIndexOf("/")+1) );
                    Toast.makeText(mContext, mContext.getString(R.string.deleted_successfully), Toast.LENGTH_SHORT).show();
                    // Removing before the notify call keeps the rebind in step with the list; the
                    // callback hears of the deletion last.
                    downloadedStatusModelList.remove(getAdapterPosition());
                    notifyDataSetChanged();
                    mCallback.onItemDeleted();

                }
            });
            shareBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    Uri fileUri= FileProvider.getUriForFile(mContext, Constant.FILE_PROVIDER, new File(downloadedStatusModelList.get(getAdapterPosition()).getFilePath()));
                    intent.setType("*/*");
                    intent.putExtra(Intent.EXTRA_STREAM, fileUri);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    mContext.startActivity(Intent.createChooser(intent, "Share using"));
                }
            });
        }

    }

}
