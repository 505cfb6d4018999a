package com.galrelio.ui.smartlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.lormeren.smartlayout.LayoutDefinitions;
import com.lormeren.smartlayout.SmartLayout;

/**
 * SeekBar that takes SmartLayout layout definitions from its XML attributes in the constructor and
 * applies them a single time, when the first measure or layout pass runs, after the SeekBar itself
 * has measured or laid out.
 */
public class SmartLayoutSeekBar extends SeekBar {
    private LayoutDefinitions layoutDefinitions;
    /**
     * Flag making setup apply the definitions on the first pass only.
     */
    private boolean hasLayoutCalculated;

    public SmartLayoutSeekBar(Context context) {
        this(context, null);
    }

    public SmartLayoutSeekBar(Context context, AttributeSet attrs) {
        // Uses the platform seekBarStyle as default style attribute so the theme's seek bar
        // styling still applies.
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public SmartLayoutSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        layoutDefinitions = SmartLayout.setupAttributes(this, attrs);
    }

    public SmartLayoutSeekBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        layoutDefinitions = SmartLayout.setupAttributes(this, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs after the superclass measure; whichever of onMeasure or onLayout comes first
        // applies the definitions.
        setup();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        setup();
    }

    private void setup() {
        if (!hasLayoutCalculated) {
            hasLayoutCalculated = true;
            SmartLayout.applyDefinitions(this, layoutDefinitions);
        }
    }
}
