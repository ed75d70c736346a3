// Stand-in for the IndicatorSeekBar library (com.warkiz.widget), which no registry serves: only
// the members this app calls. See README.md.
package com.warkiz.widget;

public class SeekParams {

    /**
     * The bar's value, rounded to a whole number.
     */
    public int progress;
}
