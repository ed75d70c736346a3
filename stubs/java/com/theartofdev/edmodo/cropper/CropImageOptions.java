// Stand-in for the Android Image Cropper library (com.theartofdev.edmodo.cropper), which no
// registry serves: only the members this app calls. See README.md.
package com.theartofdev.edmodo.cropper;

import java.io.Serializable;

/**
 * The settings the builder collects for the crop screen.
 */
class CropImageOptions implements Serializable {
    int aspectRatioX = 1;
    int aspectRatioY = 1;
    String activityTitle = "";
    int minCropResultWidth = 40;
    int minCropResultHeight = 40;
    int maxCropResultWidth = 99999;
    int maxCropResultHeight = 99999;
}
