// Stand-in for the Android Image Cropper library (com.theartofdev.edmodo.cropper), which no
// registry serves: only the members this app calls. See README.md.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * The crop screen: asks for a picture, crops its centre to the asked aspect ratio, scales it into
 * the asked size range and returns the file. It offers no hand-moved crop window.
 */
public class CropImageActivity extends Activity {

    private static final int PICK_IMAGE_REQUEST_CODE = 200;

    CropImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        options = (CropImageOptions) getIntent().getSerializableExtra(CropImage.EXTRA_OPTIONS);
        setTitle(options.activityTitle);
        if (savedInstanceState == null) {
            // Only a picked file is offered here, whereas the library's picker also offers the
            // camera.
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            startActivityForResult(pick, PICK_IMAGE_REQUEST_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_IMAGE_REQUEST_CODE)
            return;
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Intent result = new Intent();
        try {
            result.putExtra(CropImage.EXTRA_RESULT, new CropImage.ActivityResult(crop(data.getData()), null));
            setResult(RESULT_OK, result);
        } catch (Exception e) {
            result.putExtra(CropImage.EXTRA_RESULT, new CropImage.ActivityResult(null, e));
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, result);
        }
        finish();
    }

    private Uri crop(Uri source) throws Exception {
        Bitmap picture;
        try (InputStream in = getContentResolver().openInputStream(source)) {
            picture = BitmapFactory.decodeStream(in);
        }
        if (picture == null)
            throw new IllegalArgumentException("Not a picture: " + source);

        // The largest centred part of the asked aspect ratio.
        int width = picture.getWidth();
        // The ratio always applies, 1:1 when unset, whereas the library crops freely unless
        // setAspectRatio was called.
        int height = width * options.aspectRatioY / options.aspectRatioX;
        if (height > picture.getHeight()) {
            height = picture.getHeight();
            width = height * options.aspectRatioX / options.aspectRatioY;
        }
        Bitmap cropped = Bitmap.createBitmap(picture, (picture.getWidth() - width) / 2, (picture.getHeight() - height) / 2, width, height);

        // Scaled up or down into the asked size range, keeping the ratio.
        float scale = Math.max(1f, Math.max((float) options.minCropResultWidth / width, (float) options.minCropResultHeight / height));
        scale = Math.min(scale, Math.min((float) options.maxCropResultWidth / width, (float) options.maxCropResultHeight / height));
        if (scale != 1f)
            cropped = Bitmap.createScaledBitmap(cropped, Math.round(width * scale), Math.round(height * scale), true);

        File file = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }
}
