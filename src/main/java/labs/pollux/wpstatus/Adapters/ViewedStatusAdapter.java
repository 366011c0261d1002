/*
 * Binds a list of ViewedStatusModel entries to a RecyclerView, choosing an image row or a video
 * row for each entry from its type string and filling the row with a Glide preview and the entry's
 * datetime text. Both holders look up the shared list by the row's current adapter position when
 * tapped. Tapping the card forwards the row kind and index to the container callback. The save
 * button copies the file into Constant.WP_OUTPUT_PATH and asks the media scanner to index the
 * copy. The share button sends the file through a chooser as a FileProvider content URI.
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
 * The Adapter class for RecyclerView showing a list of viewed/downloaded WhatsApp Status.
 */

public class ViewedStatusAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference, not copied, so every lookup by position, including those inside the click
     * listeners, reads whatever the owner has put in this list.
     */
    private List<ViewedStatusModel> viewedStatusModelList;
    private Context mContext;
    /**
     * Optional: only the save handlers use it, and only after a null check.
     */
    private StatusRefreshCallbacks mCallbacks;
    /**
     * Called on every card tap with no null check, so the constructor needs a non-null value.
     */
    private ViewedStatusContainerClickCallback mContainerClickCallback;


    /**
     * View-type codes returned by getItemViewType and matched in onCreateViewHolder and
     * onBindViewHolder; the same values go to the container callback to tell which kind of row was
     * tapped.
     */
    private final int IMG_TYPE = 1;
    private final int VIDEO_TYPE = 2;

    public ViewedStatusAdapter(Context context, StatusRefreshCallbacks callbacks, ViewedStatusContainerClickCallback containerClickCallback, List<ViewedStatusModel> viewedStatusModels) {
        this.viewedStatusModelList = viewedStatusModels;
        this.mContainerClickCallback = containerClickCallback;
        this.mCallbacks = callbacks;
        this.mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {


        // getItemViewType returns only IMG_TYPE or VIDEO_TYPE, so the default branch, which falls
        // back to the image layout, runs only for some other code.
        switch (viewType) {
            case IMG_TYPE:
                View imgView = LayoutInflater.from(parent.getContext()).inflate(R.layout.viewed_status_img_rv_item, parent, false);
                return new ImgViewHolder(imgView);
            case VIDEO_TYPE:
                View videoView = LayoutInflater.from(parent.getContext()).inflate(R.layout.viewed_status_video_rv_item, parent, false);
                return new VideoViewHolder(videoView);
            default:
                View defaultView = LayoutInflater.from(parent.getContext()).inflate(R.layout.viewed_status_img_rv_item, parent, false);
                return new ImgViewHolder(defaultView);
        }


    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {


        // Switches on the holder's own view type, so each cast matches the class that
        // onCreateViewHolder built for that code.
        switch (holder.getItemViewType()) {
            case IMG_TYPE:
                ImgViewHolder imgHolder = (ImgViewHolder) holder;
                File imgFile = new File(viewedStatusModelList.get(position).getFilePath());
                // Holders are recycled, so when the file is missing the Glide request is cleared,
                // which cancels a pending load and removes the picture left from an earlier row.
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
                // Glide decodes a still frame from the local video; thumbnail(0.1f) first shows a
                // version at a tenth of the size while the full frame loads.
                Glide.with(mContext).load(videoUri).thumbnail(0.1f).into(videoHolder.viewedStatusVideo);

                videoHolder.datetimeTxt.setText(viewedStatusModelList.get(position).getDatetime());
                break;
            default:
                break;
        }
    }


    @Override
    public int getItemCount() {
        return viewedStatusModelList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only a type equal to ".jpg" ignoring case, such as ".JPG", gives IMG_TYPE (1); every
        // other string gives VIDEO_TYPE (2). getType must not return null, because
        // equalsIgnoreCase is called on it.
        if (viewedStatusModelList.get(position).getType().equalsIgnoreCase(".jpg")) {
            return IMG_TYPE;
        } else {
            return VIDEO_TYPE;
        }
    }


    /**
     * The constructor wires the row's listeners once, and each listener resolves its entry at tap
     * time through getAdapterPosition, so a recycled holder acts on the entry at its current
     * position.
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
                    // The last argument is 0 here, whereas the Business adapter passes 1 to the
                    // same callback.
                    mContainerClickCallback.onContainerClicked(IMG_TYPE, getAdapterPosition(), 0);

                }
            });

            saveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The name is everything after the last "/": for "/x/y/a.jpg", lastIndexOf
                    // gives 4 and substring(5) yields "a.jpg"; a path without "/" gives -1 + 1 =
                    // 0, so the whole string is kept.
                    String inputFilePath = viewedStatusModelList.get(getAdapterPosition()).getFilePath();
                    String originFileName = inputFilePath.substring(inputFilePath.lastIndexOf("/") + 1);

                    String outputFilePath = Constant.WP_OUTPUT_PATH + "/" + originFileName;

                    Utility.copyFile(mContext, viewedStatusModelList.get(getAdapterPosition()).getFilePath(), outputFilePath);
                    // Scanning the copy lets the media store index it so gallery apps can list it;
                    // null MIME types let the scanner infer the type, and the listener only logs
                    // the resulting path and content URI.
                    MediaScannerConnection.scanFile(mContext,
                            new String[]{outputFilePath}, null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                public void onScanCompleted(String path, Uri uri) {
                                    Log.i("ExternalStorage", "Scanned " + path + ":");
                                    Log.i("ExternalStorage", "-> uri=" + uri);
                                }
                            });
                    // scanFile does not block, so this toast appears before the scan finishes;
                    // onDownloaded then tells the owner that a save took place.
                    Toast.makeText(mContext, mContext.getString(R.string.download_success), Toast.LENGTH_SHORT).show();

                    if (mCallbacks != null)
                        mCallbacks.onDownloaded();
                }
            });

            shareBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sends the stored file, as a content URI that the receiver may read, through
                    // ACTION_SEND with a wildcard MIME type, so the chooser lists any app that
                    // accepts a stream.
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    // getUriForFile maps the path through the provider registered under
                    // Constant.FILE_PROVIDER and throws IllegalArgumentException if the file is
                    // outside that provider's configured paths.
                    Uri uri = FileProvider.getUriForFile(mContext, Constant.FILE_PROVIDER, new File(viewedStatusModelList.get(getAdapterPosition()).getFilePath()));
                    intent.setType("*/*");
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    mContext.startActivity(Intent.createChooser(intent, "Share using"));
                }
            });
        }


    }


    /**
     * Wired the same way as ImgViewHolder, but the preview uses a different view id and a card tap
     * reports VIDEO_TYPE.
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
                    mContainerClickCallback.onContainerClicked(VIDEO_TYPE, getAdapterPosition(), 0);
                }
            });


            saveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    String inputFilePath = viewedStatusModelList.get(getAdapterPosition()).getFilePath();
                    String originFileName = inputFilePath.substring(inputFilePath.lastIndexOf("/") + 1);
                    // Uses the same name derivation and destination folder as the image save; this
                    // scan call passes no listener, so nothing is logged when it completes.
                    Utility.copyFile(mContext, viewedStatusModelList.get(getAdapterPosition()).getFilePath(), Constant.WP_OUTPUT_PATH + "/" + originFileName);
                    MediaScannerConnection.scanFile(mContext, new String[]{Constant.WP_OUTPUT_PATH + "/" + originFileName}, null, null);
                    Toast.makeText(mContext, mContext.getString(R.string.download_success), Toast.LENGTH_SHORT).show();

                    if (mCallbacks != null)
                        mCallbacks.onDownloaded();
                }
            });

            shareBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    // The read flag gives the chosen receiver temporary access to this one content
                    // URI; without it the receiver could not open the stream.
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
