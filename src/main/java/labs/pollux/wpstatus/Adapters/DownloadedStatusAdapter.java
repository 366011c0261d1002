/*
 * Shows saved status files in a RecyclerView as two kinds of card, choosing the kind for each row
 * from the model's type string. getItemViewType picks the kind, onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder loads the file into the card with Glide and sets the row's
 * date text. Both holder classes use the adapter's list, context and callback. A card click goes
 * to the callback. Delete removes the file under Constant.WP_OUTPUT_PATH and the row. Share hands
 * a FileProvider URI to a chooser.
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

public class DownloadedStatusAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    /**
     * Held by reference, not copied, so rows removed by the delete buttons also disappear from the
     * list the caller passed in.
     */
    private List<ViewedStatusModel> downloadedStatusModelList;
    private Context mContext;
    private DownloadedContainerClickCallback mCallback;
    /**
     * View type codes returned by getItemViewType, matched in onCreateViewHolder and
     * onBindViewHolder, and passed as the first argument of the card-click callback.
     */
    private final int IMG_TYPE = 1;
    private final int VIDEO_TYPE = 2;
    public DownloadedStatusAdapter(Context context, DownloadedContainerClickCallback callback, List<ViewedStatusModel> downloadedStatusModels) {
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
        // Switches on the holder's own view type, so the cast in each case matches the holder
        // class that onCreateViewHolder built for that same type.
        switch (holder.getItemViewType()) {
            case IMG_TYPE:
                ImgViewHolder imgViewHolder =(ImgViewHolder) holder;
                File file=new File(downloadedStatusModelList.get(position).getFilePath());
                // When the file is missing, the ImageView is cleared instead of loaded, so a
                // recycled holder does not keep showing the image of the row it held before.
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
                // Video rows have no existence check; Glide loads a still frame from the file as
                // the preview, and thumbnail(0.1f) first shows a copy at one tenth of the target
                // size while the full frame loads.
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
        // Only a type equal to ".jpg", ignoring case, counts as an image; e.g. ".JPG" gives
        // IMG_TYPE (1), while ".png" or ".mp4" gives VIDEO_TYPE (2).
        if (downloadedStatusModelList.get(position).getType().equalsIgnoreCase(".jpg")) {
            return IMG_TYPE;
        } else {
            return VIDEO_TYPE;
        }

    }

    /**
     * Finds its views and sets its three listeners once, at creation; each listener reads
     * getAdapterPosition() at click time, so it acts on whichever row the recycled holder is
     * showing now.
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
                    // The third argument is 0 for both card kinds in this adapter.
                    mCallback.onContainerClicked(IMG_TYPE, getAdapterPosition(), 0);
                }
            });
            deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String filePath=downloadedStatusModelList.get(getAdapterPosition()).getFilePath();
                    // Keeps only the file name after the last slash and rebuilds the path under
                    // Constant.WP_OUTPUT_PATH; e.g. "/a/b/x.jpg" becomes WP_OUTPUT_PATH +
                    // "/x.jpg". A path with no slash gives lastIndexOf -1, so the start index is 0
                    // and the whole string is used.
                    Utility.deleteFile(mContext, Constant.WP_OUTPUT_PATH+"/"+filePath.substring(filePath.lastIndexOf("/")+1));
                    Toast.makeText(mContext, mContext.getString(R.string.deleted_successfully), Toast.LENGTH_SHORT).show();
                    // The position is read again before the list shrinks. notifyDataSetChanged
                    // then rebinds the visible rows against the shorter list, and the callback is
                    // told only after the list and views agree.
                    downloadedStatusModelList.remove(getAdapterPosition());
                    notifyDataSetChanged();
                    mCallback.onItemDeleted();

                }
            });
            shareBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(Intent.ACTION_SEND);
                    // Shares a content URI from the FileProvider registered under
                    // Constant.FILE_PROVIDER, not a file URI; the read-grant flag lets the chosen
                    // app open it.
                    Uri fileUri= FileProvider.getUriForFile(mContext, Constant.FILE_PROVIDER, new File(downloadedStatusModelList.get(getAdapterPosition()).getFilePath()));
                    intent.setType("*/*");
                    intent.putExtra(Intent.EXTRA_STREAM, fileUri);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    mContext.startActivity(Intent.createChooser(intent,"Share using"));
                }
            });
        }

    }

    /**
     * Wired the same way as ImgViewHolder, but it binds the video layout's thumbnail view and its
     * card click reports VIDEO_TYPE.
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
                    mCallback.onContainerClicked(VIDEO_TYPE, getAdapterPosition(), 0);


                }
            });
            deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String filePath=downloadedStatusModelList.get(getAdapterPosition()).getFilePath();
                    // Same name-only rebuild as the image delete, also under
                    // Constant.WP_OUTPUT_PATH; e.g. "/a/b/clip.mp4" becomes WP_OUTPUT_PATH +
                    // "/clip.mp4".
                    Utility.deleteFile(mContext, Constant.WP_OUTPUT_PATH+"/"+filePath.substring(filePath.lastIndexOf("/")+1));
                    Toast.makeText(mContext, mContext.getString(R.string.deleted_successfully), Toast.LENGTH_SHORT).show();
                    // Removal must happen before notifyDataSetChanged so the rebind sees the
                    // shorter list; onItemDeleted runs last.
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
