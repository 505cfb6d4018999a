/*
 * Image button whose layout settings come from SmartLayout attributes and whose background
 * alternates between a normal and a pressed drawable id during touches. The constructor reads both
 * ids from the SmartLayoutButtonStyle attributes, shows the normal one, and stores the definitions
 * returned by SmartLayout; unlike the text widgets it applies no text size. The definitions are
 * applied once on the first measure or layout pass, and onTouchEvent changes the background before
 * ImageButton handles the event.
 */
package com.galrelio.ui.smartlayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

import com.lormeren.smartlayout.LayoutDefinitions;
import com.lormeren.smartlayout.SmartLayout;
import com.dornevex.sueca.R;

public class SmartLayoutImageButton extends ImageButton {

    private LayoutDefinitions layoutDefinitions;
    private boolean hasLayoutCalculated;

    /**
     * Both ids are 0 when the attribute is missing; a pressed id of 0 disables the touch swapping
     * entirely.
     */
    private int normalStateResource;
    private int pressedStateResource;

    public SmartLayoutImageButton(Context context) {
        this(context, null);
    }

    public SmartLayoutImageButton(Context context, AttributeSet attrs) {
        // Passes 0 as defStyleAttr, so no default style attribute from the theme is used.
        this(context, attrs, 0);
    }

    public SmartLayoutImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        applyResourceState(context, attrs);
        layoutDefinitions = SmartLayout.setupAttributes(this, attrs);
    }

    public SmartLayoutImageButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        applyResourceState(context, attrs);
        layoutDefinitions = SmartLayout.setupAttributes(this, attrs);
    }

    private void applyResourceState(Context context, AttributeSet attrs) {
        TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SmartLayoutButtonStyle, 0, 0);

        try {
            normalStateResource = array.getResourceId(R.styleable.SmartLayoutButtonStyle_buttonStateNormal, 0);
            pressedStateResource = array.getResourceId(R.styleable.SmartLayoutButtonStyle_buttonStatePressed, 0);
            // A normal id of 0 makes setBackgroundResource remove the background.
            setBackgroundResource(normalStateResource);
        }
        finally {
            array.recycle();
        }
    }

    /**
     * True only strictly inside the on-screen bounds; with top-left (0, 300) and height 40, rawY
     * 300 and 340 are outside, 320 inside.
     */
    private boolean isHovering(float rawX, float rawY) {
        int[] location = new int[]{0, 0};

        getLocationOnScreen(location);

        return rawX > location[0] &&
                rawX < location[0] + getWidth() &&
                rawY > location[1] &&
                rawY < location[1] + getHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Applies the definitions once, after measuring, on whichever of onMeasure or onLayout
        // runs first.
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

    /**
     * Down and moves inside the bounds show the pressed id; up, cancel and moves outside show the
     * normal id; other actions change nothing. ImageButton's own result is returned either way.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (pressedStateResource == 0) {
            return super.onTouchEvent(event);
        }

        boolean isReleased = event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL;
        boolean isDown = event.getAction() == MotionEvent.ACTION_DOWN;
        boolean isMovingTouch = event.getAction() == MotionEvent.ACTION_MOVE;

        if (isDown) {
            setBackgroundResource(pressedStateResource);
        }
        else if (isReleased) {
            setBackgroundResource(normalStateResource);
        }
        else if (isMovingTouch) {
            if (isHovering(event.getRawX(), event.getRawY())) {
                setBackgroundResource(pressedStateResource);
            }
            else {
                setBackgroundResource(normalStateResource);
            }
        }

        return super.onTouchEvent(event);
    }

    public int getPressedStateResource() {
        return pressedStateResource;
    }

    /**
     * Only stores the id; it takes effect at the next touch event that swaps the background.
     */
    public void setPressedStateResource(int pressedStateResource) {
        this.pressedStateResource = pressedStateResource;
    }

    public int getNormalStateResource() {
        return normalStateResource;
    }

    public void setNormalStateResource(int normalStateResource) {
        this.normalStateResource = normalStateResource;
    }
}
