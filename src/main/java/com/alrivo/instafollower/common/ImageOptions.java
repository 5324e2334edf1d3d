package com.alrivo.instafollower.common;

import com.alrivo.instafollower.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * The shared image loader (initialised by ApplicationLoader) and the display options every
 * list uses. setImageResource changes the placeholder for all of them.
 */
public class ImageOptions {

    private static ImageOptions instance;

    public ImageLoader imageLoader = ImageLoader.getInstance();
    public DisplayImageOptions options;

    private ImageOptions() {
        setImageResource(R.drawable.ic_default_user);
    }

    public static ImageOptions getInstance() {
        if (instance == null)
            instance = new ImageOptions();
        return instance;
    }

    /**
     * Rebuilds options with resId shown while loading, for an empty url and on failure.
     */
    public void setImageResource(int resId) {
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(resId)
                .showImageForEmptyUri(resId)
                .showImageOnFail(resId)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();
    }
}
