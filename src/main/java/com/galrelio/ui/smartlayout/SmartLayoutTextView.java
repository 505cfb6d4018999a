package com.galrelio.ui.smartlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lormeren.smartlayout.LayoutDefinitions;
import com.lormeren.smartlayout.SmartLayout;

/**
 * TextView that takes its layout settings from SmartLayout attributes: the constructor gets the
 * definitions and applies their text size immediately, and the remaining definitions are applied
 * once, on the first measure or layout pass.
 */
public class SmartLayoutTextView extends TextView {

    private LayoutDefinitions layoutDefinitions;
    /**
     * Guards setup so SmartLayout.applyDefinitions runs on the first pass only.
     */
    private boolean hasLayoutCalculated;

    public SmartLayoutTextView(Context context) {
        this(context, null);
    }

    public SmartLayoutTextView(Context context, AttributeSet attrs) {
        // Passes 0 as defStyleAttr, so no default style attribute from the theme is used.
        this(context, attrs, 0);
    }

    public SmartLayoutTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        layoutDefinitions = SmartLayout.setupAttributes(this, attrs);
        SmartLayout.applyTextSizeDefinitions(this, layoutDefinitions);
    }

    public SmartLayoutTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        layoutDefinitions = SmartLayout.setupAttributes(this, attrs);
        SmartLayout.applyTextSizeDefinitions(this, layoutDefinitions);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs after measuring; whichever of onMeasure or onLayout reaches setup first applies the
        // definitions.
        setup();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        setup();
    }

    private void setup() {
        if (!hasLayoutCalculated) {
            hasLayoutCalculated = true;
            SmartLayout.applyDefinitions(this, layoutDefinitions);
        }
    }
}
