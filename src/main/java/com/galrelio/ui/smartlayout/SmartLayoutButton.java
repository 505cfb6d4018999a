/*
 * Button whose layout settings come from SmartLayout XML attributes and whose background switches
 * between two drawable ids while it is touched. Construction reads both ids, shows the normal one,
 * then gets the layout definitions from SmartLayout and applies their text size at once. The
 * remaining definitions are applied a single time, on the first measure or layout pass. Touch
 * events swap the background before Button's own handling runs.
 */
package com.galrelio.ui.smartlayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.lormeren.smartlayout.LayoutDefinitions;
import com.lormeren.smartlayout.SmartLayout;
import com.dornevex.sueca.R;

public class SmartLayoutButton extends Button {

    private LayoutDefinitions layoutDefinitions;
    /**
     * Set on the first measure or layout pass so SmartLayout.applyDefinitions runs only once per
     * instance.
     */
    private boolean hasLayoutCalculated;

    /**
     * Drawable ids from the buttonStateNormal and buttonStatePressed attributes, 0 when absent; a
     * pressed id of 0 turns off swapping in onTouchEvent.
     */
    private int normalStateResource;
    private int pressedStateResource;

    public SmartLayoutButton(Context context) {
        this(context, null);
    }

    public SmartLayoutButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartLayoutButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        applyResourceState(context, attrs);

        layoutDefinitions = SmartLayout.setupAttributes(this, attrs);
        SmartLayout.applyTextSizeDefinitions(this, layoutDefinitions);
    }

    public SmartLayoutButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        applyResourceState(context, attrs);

        layoutDefinitions = SmartLayout.setupAttributes(this, attrs);
        SmartLayout.applyTextSizeDefinitions(this, layoutDefinitions);
    }

    private void applyResourceState(Context context, AttributeSet attrs) {
        TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SmartLayoutButtonStyle, 0, 0);

        try {
            normalStateResource = array.getResourceId(R.styleable.SmartLayoutButtonStyle_buttonStateNormal, 0);
            pressedStateResource = array.getResourceId(R.styleable.SmartLayoutButtonStyle_buttonStatePressed, 0);
            // With no normal attribute the id is 0, and setBackgroundResource(0) removes the
            // background.
            setBackgroundResource(normalStateResource);
        }
        finally {
            // Recycled in finally so the TypedArray is returned even if a read throws.
            array.recycle();
        }
    }

    /**
     * Compares screen-space raw touch coordinates with the on-screen top-left from
     * getLocationOnScreen; edges count as outside, so with top-left (100, 200) and width 50, rawX
     * 120 hovers but 100 and 150 do not.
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
        // Definitions are applied after measuring; whichever of onMeasure and onLayout runs first
        // triggers them and later passes skip them.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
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
     * Down shows the pressed id, up or cancel the normal id, and a move shows pressed only while
     * the finger is inside the bounds. Other actions leave the background as is, and both paths
     * return Button's own result, so click handling is unchanged.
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

    public int getNormalStateResource() {
        return normalStateResource;
    }

    /**
     * Only stores the id; the background follows at the next swapping touch event, not at once.
     */
    public void setNormalStateResource(int normalStateResource) {
        this.normalStateResource = normalStateResource;
    }

    public int getPressedStateResource() {
        return pressedStateResource;
    }

    /**
     * Setting 0 makes onTouchEvent skip every background swap.
     */
    public void setPressedStateResource(int pressedStateResource) {
        this.pressedStateResource = pressedStateResource;
    }
}
