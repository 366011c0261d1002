/*
 * Shows ViewedStatusModel entries of the Business list in a RecyclerView, building an image or a
 * video row for each entry from its type string and binding a Glide preview and the datetime text.
 * Click handlers in both holders read the shared list at the row's current position. A card tap
 * reports the row kind, index and flag 1 to the container callback. Save copies the file into
 * Constant.WP_BUSINESS_OUTPUT_PATH, and on video rows it also has the media scanner index the
 * copy. Share hands the file to a chooser through a FileProvider URI.
 */
package labs.pollux.wpstatus.Adapters;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;

import labs.pollux.wpstatus.Callbacks.StatusRefreshCallbacks;
import labs.pollux.wpstatus.Callbacks.ViewedStatusContainerClickCallback;
import labs.pollux.wpstatus.Helpers.Constant;
import labs.pollux.wpstatus.Helpers.Utility;
import labs.pollux.wpstatus.Models.ViewedStatusModel;
import labs.pollux.wpstatus.R;

/**
 * The Adapter class for RecyclerView showing a list of viewed/downloaded WhatsApp-Business Status.
 */

public class ViewedStatusBusinessAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Stored as passed in; adapter positions and the getAdapterPosition calls inside the listeners
     * all index into this one list.
     */
    private List<ViewedStatusModel> viewedStatusModelList;
    private Context mContext;
    /**
     * May be null; both save handlers check it before calling onDownloaded.
     */
    private StatusRefreshCallbacks mCallbacks;
    /**
     * Used on every card tap without a null check, so it must be supplied.
     */
    private ViewedStatusContainerClickCallback mContainerClickCallback;


    /**
     * Row kinds: returned by getItemViewType, used to pick the layout and holder class, and sent
     * with each card tap.
     */
    private final int IMG_TYPE = 1;
    private final int VIDEO_TYPE = 2;

    public ViewedStatusBusinessAdapter(Context context, StatusRefreshCallbacks callbacks, ViewedStatusContainerClickCallback containerClickCallback, List<ViewedStatusModel> viewedStatusModels) {
        this.viewedStatusModelList = viewedStatusModels;
        this.mContainerClickCallback = containerClickCallback;
        this.mCallbacks = callbacks;
        this.mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any code other than the two types falls back to the image layout and ImgViewHolder, the
        // same class the IMG_TYPE branch of onBindViewHolder casts to.
        switch (viewType) {
            case IMG_TYPE:
                View imgView = LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.viewed_status_img_rv_item, parent, false);
                return new ImgViewHolder(imgView);
            case VIDEO_TYPE:
                View videoView = LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.viewed_status_video_rv_item, parent, false);
                return new VideoViewHolder(videoView);
            default:
                View defaultView = LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.viewed_status_img_rv_item, parent, false);
                return new ImgViewHolder(defaultView);
        }


    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {


        // Matching on holder.getItemViewType keeps the cast tied to the class created for that
        // code rather than to a fresh lookup in the list.
        switch (holder.getItemViewType()) {
            case IMG_TYPE:
                ImgViewHolder imgHolder = (ImgViewHolder) holder;
                File imgFile = new File(viewedStatusModelList.get(position).getFilePath());
                // A missing image file clears the ImageView and cancels any request still pending
                // on it, so a recycled row does not keep another entry's picture.
                if (imgFile.exists()) {
                    Uri imgUri = Uri.fromFile(imgFile);
                    Glide.with(mContext).load(imgUri).into(imgHolder.viewedStatusImg);
                } else {
                    Glide.with(mContext).clear(imgHolder.viewedStatusImg);
                }
                imgHolder.datetimeTxt.setText(viewedStatusModelList.get(position).getDatetime());

                break;
            case VIDEO_TYPE:
                VideoViewHolder videoHolder = (VideoViewHolder) holder;

                Uri videoUri = Uri.fromFile(new File(viewedStatusModelList.get(position).getFilePath()));
                // Glide takes a frame from the local video file; the 0.1f thumbnail request shows
                // a tenth-size version first, then the full frame replaces it.
                Glide.with(mContext).load(videoUri).thumbnail(0.1f).into(videoHolder.viewedStatusVideo);

                videoHolder.datetimeTxt.setText(viewedStatusModelList.get(position).getDatetime());
                break;
            default:
                break;
        }
    }


    @Override
    public int getItemCount() {
        // An empty list gives 0, so RecyclerView never calls the bind or view-type methods.
        return viewedStatusModelList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only ".jpg" in any letter case, e.g. ".Jpg", maps to IMG_TYPE; any other non-null type
        // becomes VIDEO_TYPE.
        if (viewedStatusModelList.get(position).getType().equalsIgnoreCase(".jpg")) {
            return IMG_TYPE;
        } else {
            return VIDEO_TYPE;
        }
    }


    /**
     * Each listener set up here looks up its entry through getAdapterPosition when tapped, so it
     * follows the row after it has been recycled or moved.
     */
    public class ImgViewHolder extends RecyclerView.ViewHolder {
        public TextView datetimeTxt;
        public ImageView viewedStatusImg;
        public ImageView saveBtn;
        public ImageView shareBtn;
        public CardView container;

        public ImgViewHolder(@NonNull View v) {
            super(v);

            viewedStatusImg = v.findViewById(R.id.viewed_status_img_item);
            saveBtn = v.findViewById(R.id.download_btn);
            shareBtn = v.findViewById(R.id.share_btn);
            container = v.findViewById(R.id.viewed_status_rv_container);
            datetimeTxt = v.findViewById(R.id.status_datetime_txt);

            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition is read when tapped, so the index matches the row's
                    // current place in the list. The trailing 1 marks the Business list.
                    mContainerClickCallback.onContainerClicked(IMG_TYPE, getAdapterPosition(), 1);
                }
            });

            saveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // For "/d/IMG.jpg", lastIndexOf("/") is 2 and substring(3) gives "IMG.jpg"; a
                    // path with no slash keeps its full text, because -1 + 1 is 0.
                    String inputFilePath = viewedStatusModelList.get(getAdapterPosition()).getFilePath();
                    String originFileName = inputFilePath.substring(inputFilePath.lastIndexOf("/") + 1);
                    // The copy keeps the original name under Constant.WP_BUSINESS_OUTPUT_PATH, so
                    // saving the same entry twice targets the same path.
                    Utility.copyFile(mContext, viewedStatusModelList.get(getAdapterPosition()).getFilePath(), Constant.WP_BUSINESS_OUTPUT_PATH + "/" + originFileName);
                    Toast.makeText(mContext, mContext.getString(R.string.download_success), Toast.LENGTH_SHORT).show();

                    // Runs after the copy and the toast, once per tap.
                    if (mCallbacks != null)
                        mCallbacks.onDownloaded();
                }
            });

            shareBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    // getUriForFile resolves the file through the provider under
                    // Constant.FILE_PROVIDER and throws IllegalArgumentException for a file
                    // outside its configured paths.
                    Uri uri = FileProvider.getUriForFile(mContext, Constant.FILE_PROVIDER, new File(viewedStatusModelList.get(getAdapterPosition()).getFilePath()));
                    intent.setType("*/*");
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // createChooser wraps the send intent, so the user picks the target app from a
                    // picker titled "Share using".
                    mContext.startActivity(Intent.createChooser(intent, "Share using"));
                }
            });
        }


    }


    /**
     * Mirrors ImgViewHolder but binds the thumbnail view id and reports VIDEO_TYPE on card taps.
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder {
        public TextView datetimeTxt;
        public ImageView viewedStatusVideo;
        public ImageView saveBtn;
        public ImageView shareBtn;

        public CardView container;


        public VideoViewHolder(@NonNull View v) {
            super(v);

            viewedStatusVideo = v.findViewById(R.id.viewed_status_thumb_item);
            saveBtn = v.findViewById(R.id.download_btn);
            shareBtn = v.findViewById(R.id.share_btn);
            container = v.findViewById(R.id.viewed_status_rv_container);
            datetimeTxt = v.findViewById(R.id.status_datetime_txt);


            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Log.d("===========", "onClick: " + viewedStatusModelList.get(getAdapterPosition()).getFilePath());
                    // Video rows send VIDEO_TYPE with the same Business flag 1, so the callback
                    // can tell both the row kind and the list.
                    mContainerClickCallback.onContainerClicked(VIDEO_TYPE, getAdapterPosition(), 1);
                }
            });


            saveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    String inputFilePath = viewedStatusModelList.get(getAdapterPosition()).getFilePath();
                    String originFileName = inputFilePath.substring(inputFilePath.lastIndexOf("/") + 1);
                    // Built once and reused for both the copy and the scan, so both steps refer to
                    // the same path.
                    String outputFilePath = Constant.WP_BUSINESS_OUTPUT_PATH + "/" + originFileName;

                    Utility.copyFile(mContext, viewedStatusModelList.get(getAdapterPosition()).getFilePath(),
                            outputFilePath);

                    // Indexing the copied file lets the media store expose it to gallery apps; the
                    // callback only logs the path scanned and the content URI returned.
                    MediaScannerConnection.scanFile(mContext,
                            new String[]{outputFilePath}, null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                public void onScanCompleted(String path, Uri uri) {
                                    Log.i("ExternalStorage", "Scanned " + path + ":");
                                    Log.i("ExternalStorage", "-> uri=" + uri);
                                }
                            });


                    Toast.makeText(mContext, mContext.getString(R.string.download_success), Toast.LENGTH_SHORT).show();

                    if (mCallbacks != null)
                        mCallbacks.onDownloaded();
                }
            });

            shareBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    // The resulting content URI, not a file path, goes into EXTRA_STREAM, and the
                    // read flag below grants the receiver access to it alone.
                    Uri uri = FileProvider.getUriForFile(mContext, Constant.FILE_PROVIDER, new File(viewedStatusModelList.get(getAdapterPosition()).getFilePath()));
                    intent.setType("*/*");
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    mContext.startActivity(Intent.createChooser(intent, "Share using"));
                }
            });
        }


    }


}
