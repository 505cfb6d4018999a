/*
 * RelativeLayout that gets SmartLayout layout definitions from its XML attributes at construction
 * and applies them exactly once, on the first measure or layout pass, after the superclass has
 * run.
 */
package com.galrelio.ui.smartlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.lormeren.smartlayout.LayoutDefinitions;
import com.lormeren.smartlayout.SmartLayout;

public class SmartLayoutRelativeLayout extends RelativeLayout {

    private LayoutDefinitions layoutDefinitions;
    /**
     * Set by the first pass so SmartLayout.applyDefinitions is not called again on later passes.
     */
    private boolean hasLayoutCalculated;

    public SmartLayoutRelativeLayout(Context context) {
        this(context, null);
    }

    public SmartLayoutRelativeLayout(Context context, AttributeSet attrs) {
        // Passes 0 as defStyleAttr, so no default style attribute from the theme is applied.
        this(context, attrs, 0);
    }

    public SmartLayoutRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        layoutDefinitions = SmartLayout.setupAttributes(this, attrs);
    }

    public SmartLayoutRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        layoutDefinitions = SmartLayout.setupAttributes(this, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Calls setup after super.onMeasure; only the first call in either this method or onLayout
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
