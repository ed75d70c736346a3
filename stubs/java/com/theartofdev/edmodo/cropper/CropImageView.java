// Stand-in for the Android Image Cropper library (com.theartofdev.edmodo.cropper), which no
// registry serves: only the members this app calls. See README.md.
package com.theartofdev.edmodo.cropper;

public class CropImageView {

    /**
     * When the crop guidelines show; the stand-in's crop screen has none.
     */
    public enum Guidelines {
        OFF, ON_TOUCH, ON
    }
}
