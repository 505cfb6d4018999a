/*
 * EditText that takes its layout settings from SmartLayout attributes: the constructor gets the
 * definitions and applies their text size right away, and the rest of the definitions are applied
 * once, on the first measure or layout pass.
 */
package com.galrelio.ui.smartlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.lormeren.smartlayout.LayoutDefinitions;
import com.lormeren.smartlayout.SmartLayout;

public class SmartLayoutEditText extends EditText {

    private LayoutDefinitions layoutDefinitions;
    /**
     * Guards setup so the definitions are applied on the first pass only.
     */
    private boolean hasLayoutCalculated;

    public SmartLayoutEditText(Context context) {
        this(context, null);
    }

    public SmartLayoutEditText(Context context, AttributeSet attrs) {
        // Passes the platform editTextStyle as the default style attribute, so theme styling for
        // edit text still applies.
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public SmartLayoutEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        layoutDefinitions = SmartLayout.setupAttributes(this, attrs);
        SmartLayout.applyTextSizeDefinitions(this, layoutDefinitions);
    }

    public SmartLayoutEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        layoutDefinitions = SmartLayout.setupAttributes(this, attrs);
        SmartLayout.applyTextSizeDefinitions(this, layoutDefinitions);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs after measuring; whichever of onMeasure or onLayout comes first applies the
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
