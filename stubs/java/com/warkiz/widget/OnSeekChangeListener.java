// Stand-in for the IndicatorSeekBar library (com.warkiz.widget), which no registry serves: only
// the members this app calls. See README.md.
package com.warkiz.widget;

public interface OnSeekChangeListener {

    /**
     * The user moved the bar to seekParams.progress.
     */
    void onSeeking(SeekParams seekParams);

    void onStartTrackingTouch(IndicatorSeekBar seekBar);

    void onStopTrackingTouch(IndicatorSeekBar seekBar);
}
