package com.galrelio.ui.smartlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.lormeren.smartlayout.LayoutDefinitions;
import com.lormeren.smartlayout.SmartLayout;

/**
 * Plain View that reads SmartLayout layout definitions from its XML attributes in the constructor
 * and applies them once, on whichever of the first measure or layout pass runs first.
 */
public class SmartLayoutView extends View {

    private LayoutDefinitions layoutDefinitions;
    /**
     * Set on the first pass so later passes skip SmartLayout.applyDefinitions.
     */
    private boolean hasLayoutCalculated;

    public SmartLayoutView(Context context) {
        this(context, null);
    }

    public SmartLayoutView(Context context, AttributeSet attrs) {
        // Uses 0 as defStyleAttr, so no theme default style attribute is applied.
        this(context, attrs, 0);
    }

    public SmartLayoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        layoutDefinitions = SmartLayout.setupAttributes(this, attrs);
    }

    public SmartLayoutView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        layoutDefinitions = SmartLayout.setupAttributes(this, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Applies the definitions after measuring, on the first pass only.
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
