// Stand-in for the IndicatorSeekBar library (com.warkiz.widget), which no registry serves: only
// the members this app calls. See README.md.
package com.warkiz.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A seek bar over a float range, showing its value above the thumb in the indicator text format,
 * where "${PROGRESS}" stands for the value.
 */
public class IndicatorSeekBar extends SeekBar {

    private float min = 0;
    private float max = 100;
    private String indicatorTextFormat = "${PROGRESS}";
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        // XML attributes such as isb_min and isb_max are ignored here, unlike the library, which
        // reads them.
        super(context, attrs);
        indicatorPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        indicatorPaint.setTextAlign(Paint.Align.CENTER);
        setPadding(getPaddingLeft(), getPaddingTop() + (int) (indicatorPaint.getTextSize() * 1.5f), getPaddingRight(), getPaddingBottom());
        super.setMax(100);
    }

    public void setMin(float min) {
        if (min == this.min)
            return;
        float value = getProgressFloat();
        this.min = min;
        setRange(value);
    }

    public void setMax(float max) {
        if (max == this.max)
            return;
        float value = getProgressFloat();
        this.max = max;
        setRange(value);
    }

    /**
     * Moves the bar to the value, held within the range.
     */
    public void setProgress(float progress) {
        super.setProgress(Math.round(progress - min));
    }

    public float getProgressFloat() {
        return min + getProgress();
    }

    public void setIndicatorTextFormat(String format) {
        indicatorTextFormat = format;
        invalidate();
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only the user's moves are reported, so a value set from code is not echoed back.
                if (!fromUser)
                    return;
                SeekParams params = new SeekParams();
                params.progress = Math.round(getProgressFloat());
                listener.onSeeking(params);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                listener.onStartTrackingTouch(IndicatorSeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.onStopTrackingTouch(IndicatorSeekBar.this);
            }
        });
    }

    private void setRange(float value) {
        super.setMax(Math.max(0, Math.round(max - min)));
        setProgress(value);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String text = indicatorTextFormat.replace("${PROGRESS}", String.valueOf(Math.round(getProgressFloat())));
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) * (float) getProgress() / Math.max(1, getMax());
        canvas.drawText(text, x, indicatorPaint.getTextSize(), indicatorPaint);
    }
}
