package com.mimefen.kara;

import android.app.Application;
import android.graphics.Typeface;
import android.graphics.drawable.PictureDrawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.SimpleResource;
import com.caverock.androidsvg.SVG;

import java.io.InputStream;

/**
 * The application: loads the app font and teaches Glide to draw the SVG icons of jobs and
 * categories.
 */
public class Karamaharat extends Application {

    /**
     * Set in onCreate, which runs before any activity, so screens can read it once the app is up.
     */
    public static Typeface kara_font;

    /**
     * The Glide registry is set up once per process here, before any image request. append places
     * the stream decoder after Glide's own decoders.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // createFromAsset throws if no asset has exactly this name.
        kara_font = Typeface.createFromAsset(getAssets(), "fonts/IRANSansMobile(FaNum).ttf");

        // Requests made with .as(PictureDrawable.class) decode the stream as SVG and draw it
        // into a Picture.
        Glide.get(this).getRegistry()
                .register(SVG.class, PictureDrawable.class,
                        (svg, options) -> new SimpleResource<>(new PictureDrawable(svg.get().renderToPicture())))
                .append(InputStream.class, SVG.class, new SvgDecoder());
    }
}
