/*
 * LinearLayout that reads SmartLayout layout definitions from its XML attributes in the
 * constructor and applies them once, on the first measure or layout pass, after the superclass has
 * done its work.
 */
package com.galrelio.ui.smartlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.lormeren.smartlayout.LayoutDefinitions;
import com.lormeren.smartlayout.SmartLayout;

public class SmartLayoutLinearLayout extends LinearLayout {

    private LayoutDefinitions layoutDefinitions;
    /**
     * Becomes true on the first pass so later measure and layout passes do not reapply the
     * definitions.
     */
    private boolean hasLayoutCalculated;

    public SmartLayoutLinearLayout(Context context) {
        this(context, null);
    }

    public SmartLayoutLinearLayout(Context context, AttributeSet attrs) {
        // Uses 0 as defStyleAttr, so no theme default style attribute applies.
        this(context, attrs, 0);
    }

    public SmartLayoutLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        layoutDefinitions = SmartLayout.setupAttributes(this, attrs);
    }

    public SmartLayoutLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        layoutDefinitions = SmartLayout.setupAttributes(this, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setup();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Also calls setup in case layout is the first pass to reach it; the flag makes it a no-op
        // otherwise.
        setup();
    }

    private void setup() {
        if (!hasLayoutCalculated) {
            hasLayoutCalculated = true;
            SmartLayout.applyDefinitions(this, layoutDefinitions);
        }
    }
}
