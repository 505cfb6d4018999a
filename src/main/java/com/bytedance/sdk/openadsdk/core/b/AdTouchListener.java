/*
 * Records a touch gesture on an ad view as its events arrive, and on click hands the recorded data
 * to a subclass. onTouch and onClick first log and report the view to CreativeInfoManager, then
 * call handleTouch or handleClick. handleTouch keeps the down position and time, the latest raw
 * position, input device data and the last event for each masked action. It clears clickable once
 * the finger moves touchSlop pixels from the start. When k_2.a() is true, handleClick passes that
 * state to handleTouchAction, so what it sees depends on the touch events that came before.
 */
package com.bytedance.sdk.openadsdk.core.b;

import android.graphics.Point;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.core.o_2;
import com.bytedance.sdk.openadsdk.core.settings.k_2;
import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.utils.Logger;

public abstract class AdTouchListener implements View.OnClickListener, View.OnTouchListener {
    /**
     * Default slop in pixels. The static block below replaces it with o_2.b() when o_2.a() is
     * non-null, once per class load.
     */
    protected static int touchSlop = 8;

    protected View touchView;
    protected float downX = -1;
    protected float downY = -1;
    protected float rawX = -1;
    protected float rawY = -1;
    protected long downTime = -1;
    protected long upTime = -1;
    protected int toolType = -1;
    protected int deviceId = -1024;
    protected int source = -1;
    protected boolean clickable = true;
    /**
     * Keyed by MotionEvent.getActionMasked(), so each put replaces the earlier entry for that
     * action; of many moves, only the last remains.
     */
    public SparseArray<TouchEvent2> touchEvents = new SparseArray<>();
    /**
     * The down position truncated to whole pixels. The slop checks compare raw floats against it,
     * so a down at 100.7 and an up at 107.9 differ by 7.9, which is under the default slop of 8.
     */
    private int startX = 0;
    private int startY = 0;
    /**
     * These fields are static, so every listener instance shares them. ACTION_DOWN resets them,
     * so the totals cover only the current gesture.
     */
    private static float lastX = 0;
    private static float lastY = 0;
    private static float totalMoveX = 0;
    private static float totalMoveY = 0;
    private static long lastDownTime = 0;

    static {
        if (o_2.a() != null) {
            touchSlop = o_2.b();
        }
    }

    public static class TouchEvent2 {
        public int action;
        public double size;
        public double pressure;
        public long timestamp;

        public TouchEvent2(int action, double size, double pressure, long timestamp) {
            this.action = action;
            this.size = size;
            this.pressure = pressure;
            this.timestamp = timestamp;
        }

    }

    public void handleClick(View v) {
        if (!k_2.a()) {
            return;
        }
        handleTouchAction(v, downX, downY, rawX, rawY, touchEvents, clickable);
    }

    // Recorded action codes: 0 down, 1 drag, 2 move within slop or time, 3 up, 4 cancel, -1 other
    public boolean handleTouch(View v, MotionEvent event) {
        deviceId = event.getDeviceId();
        toolType = event.getToolType(0);
        source = event.getSource();
        int action = -1;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startX = (int) event.getRawX();
                startY = (int) event.getRawY();
                downX = event.getRawX();
                downY = event.getRawY();
                downTime = System.currentTimeMillis();
                toolType = event.getToolType(0);
                deviceId = event.getDeviceId();
                source = event.getSource();
                action = 0;
                lastDownTime = System.currentTimeMillis();
                totalMoveX = 0;
                totalMoveY = 0;
                lastX = event.getX();
                lastY = event.getY();
                clickable = true;
                touchView = v;
                break;
            case MotionEvent.ACTION_MOVE:
                totalMoveX = totalMoveX + Math.abs(event.getX() - lastX);
                totalMoveY = totalMoveY + Math.abs(event.getY() - lastY);

                lastX = event.getX();
                lastY = event.getY();

                // Movement is summed per axis as absolute steps, so jitter back and forth counts
                // even with no net travel. With slop 8 and three 3-pixel steps in x, the total of
                // 9 exceeds 8: the result is 1 if more than 200 ms have passed since down, else 2.
                if (System.currentTimeMillis() - lastDownTime > 200 && (totalMoveX > touchSlop || totalMoveY > touchSlop)) {
                    action = 1;
                } else {
                    action = 2;
                }

                rawX = event.getRawX();
                rawY = event.getRawY();
                // This measures net displacement from the down point; once clickable is false, it
                // stays false until the next down.
                if (Math.abs(rawX - startX) >= touchSlop || Math.abs(rawY - startY) >= touchSlop) {
                    clickable = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                rawX = event.getRawX();
                rawY = event.getRawY();
                upTime = System.currentTimeMillis();
                if (Math.abs(rawX - startX) >= touchSlop || Math.abs(rawY - startY) >= touchSlop) {
                    clickable = false;
                }
                Point point = new Point((int) rawX, (int) rawY);
                // When b_2.c(v) is false for v, the up point is tested against the parent's
                // descendants. A hit returns true, which consumes the up event in Android and
                // skips recording it below.
                if (v != null && !b_2.c(v)) {
                    View parent = (View) v.getParent();
                    if (isPointInsideView(parent, point)) {
                        return true;
                    }
                }
                action = 3;
                break;
            case MotionEvent.ACTION_CANCEL:
                action = 4;
                break;
        }
        // The timestamp is taken when the event is recorded, not from the event itself; masked
        // actions outside the four cases are stored with action -1.
        touchEvents.put(event.getActionMasked(), new TouchEvent2(action, event.getSize(), event.getPressure(), System.currentTimeMillis()));
        return false;
    }


    /**
     * Searches depth-first over ViewGroup children in order. The first child for which b_2.c is
     * true decides the result for its group, and later siblings are not checked. Its bounds are
     * inclusive: a child at (10, 20) sized 100 by 50 accepts x from 10 to 110 and y from 20 to 70.
     * isShown is checked on the group, not on the child.
     */
    private boolean isPointInsideView(View view, Point point) {
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View childView = viewGroup.getChildAt(i);
                if (b_2.c(childView)) {
                    int[] location = new int[2];
                    childView.getLocationOnScreen(location);
                    return view.isShown()
                            && point.x >= location[0] && point.x <= location[0] + childView.getWidth()
                            && point.y >= location[1] && point.y <= location[1] + childView.getHeight();
                } else {
                    if (isPointInsideView(childView, point)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    public boolean isClickable() {
        return clickable;
    }

    protected abstract void handleTouchAction(View view, float downX, float downY, float rawX, float rawY, SparseArray<TouchEvent2> touchEvents, boolean clickable);

    @Override
    public void onClick(View view) {
        Logger.d("Pangle|SafeDK: Execution> Lcom/bytedance/sdk/openadsdk/core/b/c;->onClick(Landroid/view/View;)V");
        CreativeInfoManager.onViewClicked("com.bytedance.sdk", view);
        handleClick(view);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        Logger.d("Pangle|SafeDK: Execution> Lcom/bytedance/sdk/openadsdk/core/b/c;->onTouch(Landroid/view/View;Landroid/view/MotionEvent;)Z");
        CreativeInfoManager.onViewTouched("com.bytedance.sdk", view, event);
        return handleTouch(view, event);
    }
}
