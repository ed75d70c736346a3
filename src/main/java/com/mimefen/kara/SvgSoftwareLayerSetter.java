package com.mimefen.kara;

import android.graphics.drawable.PictureDrawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.Target;

/**
 * A Picture is drawn only on a software layer, so the image view of an SVG gets one while it
 * shows the picture.
 */
public class SvgSoftwareLayerSetter implements RequestListener<PictureDrawable> {

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<PictureDrawable> target, boolean isFirstResource) {
        // The cast assumes the request was loaded into an ImageView. Any other target throws
        // ClassCastException.
        ImageView view = ((ImageViewTarget<?>) target).getView();
        // After a failure the view returns to default rendering, so an error drawable is not drawn
        // on a software layer.
        view.setLayerType(View.LAYER_TYPE_NONE, null);
        // Returning false lets Glide update the target as usual.
        return false;
    }

    @Override
    public boolean onResourceReady(PictureDrawable resource, Object model, Target<PictureDrawable> target, DataSource dataSource, boolean isFirstResource) {
        ImageView view = ((ImageViewTarget<?>) target).getView();
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        return false;
    }
}
