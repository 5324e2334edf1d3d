/*
 * Binds MediaItem objects into square thumbnail cells sized from the screen width. The constructor
 * computes the cell size, and getView reuses cells through a UserImagesViewHolder held in each
 * cell's tag. bind sizes the container, writes the like count, switches the placeholder and the
 * views row by media type, then starts an image load whose listener toggles a progress bar. The
 * cell size and the ImageOptions object are both static, so all instances of this adapter share
 * them, and the adapter constructed last sets the size.
 */
package com.alrivo.instafollower.ui.adapter;

import android.graphics.Bitmap;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrivo.instafollower.R;
import com.alrivo.instafollower.common.ImageOptions;
import com.alrivo.instafollower.core.ApplicationLoader;
import com.alrivo.instafollower.model.MediaItem;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

/**
 * Grid of media thumbnails, three per screen row. Items with isImage false use the video
 * placeholder and also show a views count.
 */
public class UserImagesAdapter extends ArrayAdapter<MediaItem> {

    /**
     * Static and overwritten by each constructor, so it holds the size computed by the latest
     * adapter; bind reads it for both width and height.
     */
    private static int thumbnailSize;
    private static ImageOptions imageManager = ImageOptions.getInstance();

    public UserImagesAdapter(ArrayList<MediaItem> images) {
        super(ApplicationLoader.applicationContext, R.layout.adapter_images_user, images);
        // three thumbnails per screen row
        Display display = ApplicationLoader.currentActivity.getWindowManager().getDefaultDisplay();
        // Each cell is a third of the display width minus 10 pixels: a 1080-pixel-wide display
        // gives 360 - 10 = 350 pixels per side. ApplicationLoader.currentActivity must be set when
        // the adapter is constructed.
        thumbnailSize = (display.getWidth() / 3) - 10;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MediaItem media = getItem(position);
        UserImagesViewHolder viewHolder;

        // A cell is inflated only when none is given for reuse; a reused cell returns the holder
        // stored in its tag.
        if (convertView == null) {
            convertView = ApplicationLoader.layoutInflater.inflate(
                    R.layout.adapter_images_user, parent, false);
            viewHolder = new UserImagesViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (UserImagesViewHolder) convertView.getTag();
        }

        viewHolder.bind(this, media, position);
        return convertView;
    }

    private static class UserImagesViewHolder {
        private RelativeLayout container;
        private ImageView image;
        private ProgressBar loading;
        private TextView likes;
        private LinearLayout views;
        private TextView viewsCount;

        public UserImagesViewHolder(View convertView) {
            container = (RelativeLayout) convertView.findViewById(R.id.lnrAdapterCat);
            image = (ImageView) convertView.findViewById(R.id.ivUserImages);
            loading = (ProgressBar) convertView.findViewById(R.id.loading);
            likes = (TextView) convertView.findViewById(R.id.txtImageLikes);
            views = (LinearLayout) convertView.findViewById(R.id.llViews);
            viewsCount = (TextView) convertView.findViewById(R.id.txtImageViews);
        }

        public void bind(ArrayAdapter<MediaItem> adapter, MediaItem media, int position) {
            container.getLayoutParams().width = thumbnailSize;
            container.getLayoutParams().height = thumbnailSize;
            // Adding an empty string converts the count to text, so setText does not treat the
            // number as a resource id.
            likes.setText(media.likes + "");
            if (media.isImage) {
                // Photos and videos set different drawables on the shared ImageOptions just before
                // the load starts, so the value it holds is the one set by the most recent bind.
                imageManager.setImageResource(R.drawable.ic_default_img);
                // Hidden for photos, so a reused video cell does not keep showing its views row.
                views.setVisibility(View.GONE);
            } else {
                imageManager.setImageResource(R.drawable.ic_default_video);
                views.setVisibility(View.VISIBLE);
                viewsCount.setText(media.views + "");
            }

            try {
                imageManager.imageLoader.displayImage(
                        media.picUrl,
                        image,
                        imageManager.options,
                        new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                // The progress bar is shown when a load starts and hidden again on
                                // both success and failure.
                                loading.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                loading.setVisibility(View.GONE);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason reason) {
                                loading.setVisibility(View.GONE);
                            }
                        }
                );
            } catch (Exception e) {
                if (ApplicationLoader.debug)
                    e.printStackTrace();
            }

        }

    }
}
