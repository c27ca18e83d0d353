/*
 * Loads a remote image into an ImageView through Glide as a bitmap, showing one drawable while
 * loading and on failure, with an optional circle crop. With no Context it shows that drawable
 * directly.
 */
package com.daltabex.winmoney.ui.View;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

public class GlideImage {

    public static void download(Context context, ImageView imageView, String url, int drawableDefault, boolean isCircleImage) {
        // Glide.with needs a Context, so without one no request is made.
        if(context == null) {
            imageView.setImageResource(drawableDefault);
            return ;
        }

        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .placeholder(drawableDefault) // remplace pendant le chargement
                .error(drawableDefault); // remplace en cas d'échec

        if (isCircleImage) {
            options.circleCrop();
        }

        Glide.with(context)
                .asBitmap()
                .apply(options)
                .load(url)
                .into(imageView);
    }
}
