/*
 * Builds banner pages as ImageViews cropped to fill, each showing a bundled placeholder until
 * Glide loads the image from the given address.
 */
package com.ixtetix.flashloan.main.fragment;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ixtetix.flashloan.R;
import com.ixtetix.flashloan.view.convenientbanner.holder.Holder;

public class NetworkImageHolderView implements Holder<String> {
    private ImageView imageView;

    @Override
    public View createView(Context context) {
        // Each holder keeps one view, and updateView relies on createView having run first.
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageResource(R.mipmap.news_banner_bitmap);
        return imageView;
    }

    @Override
    public void updateView(Context context, int position, String data) {
        // Resetting to the placeholder first keeps a reused view from showing the previous page's
        // image while the new one loads.
        imageView.setImageResource(R.mipmap.news_banner_bitmap);

        Glide.with(context).load(data)
                .placeholder(R.mipmap.news_banner_bitmap)
                .centerCrop()
                .into(imageView);

    }
}
