/*
 * Places an ad view at one of nine positions inside a RelativeLayout or LinearLayout parent by
 * building fresh layout params, scaling the view and setting a left margin. An offset of zero
 * applies both a vertical and a horizontal anchor; any other offset keeps only the vertical
 * anchor, so the view sits at the parent's left or start edge shifted right by the margin.
 * MIDDLE_CENTER is the exception and always stays centred. Dp offsets are converted with the
 * display metrics of the activity held by the AdTypeManager singleton, so that activity must be
 * available.
 */
package com.lormeren.smartads;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lormeren.smartads.adtype.AdTypeManager;

public enum SmartStandardPosition {

    TOP_LEFT, TOP_CENTER, TOP_RIGHT, MIDDLE_LEFT, MIDDLE_CENTER, MIDDLE_RIGHT, BOTTOM_LEFT, BOTTOM_CENTER, BOTTOM_RIGHT;

    /**
     * setScaleX and setScaleY only change drawing around the pivot, not the measured size, so the
     * layout still reserves the unscaled space.
     */
    public static void setAdViewPositionForRelativeLayout(View adView, SmartStandardPosition positionConstraint,
                                                          float scale, int offset, OffsetUnit offsetType){
        adView.setScaleX(scale);
        adView.setScaleY(scale);
        // New params replace any earlier ones, so repeated calls never accumulate rules.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        switch (positionConstraint){
            case TOP_LEFT:
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                // With a non-zero offset the horizontal rule is skipped and the left margin set
                // below does the positioning.
                addRuleIfDefaultOffset(lp, RelativeLayout.ALIGN_PARENT_LEFT, offset);
                break;

            case TOP_CENTER:
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                addRuleIfDefaultOffset(lp, RelativeLayout.CENTER_HORIZONTAL, offset);
                break;

            case TOP_RIGHT:
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                addRuleIfDefaultOffset(lp, RelativeLayout.ALIGN_PARENT_RIGHT, offset);
                break;

            case MIDDLE_LEFT:
                lp.addRule(RelativeLayout.CENTER_VERTICAL);
                addRuleIfDefaultOffset(lp, RelativeLayout.ALIGN_PARENT_LEFT, offset);
                break;

            case MIDDLE_CENTER:
                // No offset check here: centring is applied whatever the offset, and the margin is
                // still set afterwards.
                lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                break;

            case MIDDLE_RIGHT:
                lp.addRule(RelativeLayout.CENTER_VERTICAL);
                addRuleIfDefaultOffset(lp, RelativeLayout.ALIGN_PARENT_RIGHT, offset);
                break;

            case BOTTOM_RIGHT:
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                addRuleIfDefaultOffset(lp, RelativeLayout.ALIGN_PARENT_RIGHT, offset);
                break;

            case BOTTOM_LEFT:
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                addRuleIfDefaultOffset(lp, RelativeLayout.ALIGN_PARENT_LEFT, offset);
                break;

            case BOTTOM_CENTER:
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                addRuleIfDefaultOffset(lp, RelativeLayout.CENTER_HORIZONTAL, offset);
                break;
        }

        // For example, an offset of 15 in DP at density 1.5 gives 22.5, truncated to 22 pixels; in
        // PX it is used as is.
        int finalOffset = offset;
        if(offsetType == OffsetUnit.DP){
            finalOffset = convertDpToPixel(offset);
        }

        // Only the left margin is ever set; the other three are always zero.
        lp.setMargins(finalOffset, 0, 0, 0);
        adView.setLayoutParams(lp);
    }

    private static void addRuleIfDefaultOffset(RelativeLayout.LayoutParams lp, int rule, int offset){
        if(offset == 0){
            lp.addRule(rule);
        }
    }

    public static void setAdViewPositionForLinearLayout(View adView, SmartStandardPosition positionConstraint, float scale, int offset, OffsetUnit offsetType){
        adView.setScaleX(scale);
        adView.setScaleY(scale);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        switch (positionConstraint){
            case TOP_LEFT:
                // gravity is assigned first so the helper below can OR the horizontal part into
                // it.
                lp.gravity = Gravity.TOP;
                addGravityIfDefaultOffset(lp, Gravity.START, offset);
                break;
            case TOP_CENTER:
                lp.gravity = Gravity.TOP;
                // Gravity.TOP | Gravity.CENTER equals TOP | CENTER_HORIZONTAL, because CENTER's
                // vertical bit is already contained in TOP (48 | 17 = 49).
                addGravityIfDefaultOffset(lp, Gravity.CENTER, offset);
                break;
            case TOP_RIGHT:
                lp.gravity = Gravity.TOP;
                addGravityIfDefaultOffset(lp, Gravity.END, offset);
                break;
            case MIDDLE_LEFT:
                lp.gravity = Gravity.CENTER_VERTICAL;
                addGravityIfDefaultOffset(lp, Gravity.START, offset);
                break;
            case MIDDLE_CENTER:
                // A LinearLayout honours only the part of a child's gravity that runs across its
                // orientation, so one of the two axes here has no effect.
                lp.gravity = Gravity.CENTER;
                break;
            case MIDDLE_RIGHT:
                lp.gravity = Gravity.CENTER_VERTICAL;
                addGravityIfDefaultOffset(lp, Gravity.END, offset);
                break;
            case BOTTOM_RIGHT:
                lp.gravity = Gravity.BOTTOM;
                addGravityIfDefaultOffset(lp, Gravity.END, offset);
                break;
            case BOTTOM_LEFT:
                lp.gravity = Gravity.BOTTOM;
                addGravityIfDefaultOffset(lp, Gravity.START, offset);
                break;
            case BOTTOM_CENTER:
                lp.gravity = Gravity.BOTTOM;
                addGravityIfDefaultOffset(lp, Gravity.CENTER, offset);
                break;
        }

        int finalOffset = offset;
        if(offsetType == OffsetUnit.DP){
            finalOffset = convertDpToPixel(offset);
        }
        lp.setMargins(finalOffset, 0, 0, 0);
        adView.setLayoutParams(lp);
    }

    /**
     * OR rather than assignment keeps the vertical gravity already set.
     */
    private static void addGravityIfDefaultOffset(LinearLayout.LayoutParams lp, int gravity, int offset){
        if(offset == 0){
            lp.gravity |= gravity;
        }
    }

    /**
     * Uses the device density, with the result truncated toward zero by the int cast.
     */
    public static int convertDpToPixel(int dp){
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                AdTypeManager.Companion.getInstance().getActivity().getResources().getDisplayMetrics());
    }

    public enum OffsetUnit{
        PX("px"),
        DP("dp");

        private String text;
        OffsetUnit(String text){ this.text = text; }
        public String getText(){ return this.text; }

        /**
         * Matching ignores case, so "DP" and "dp" both give DP; unknown or null text returns null.
         */
        public static OffsetUnit fromString(String text){
            OffsetUnit[] values = OffsetUnit.values();
            for (OffsetUnit b : values) {
                if (b.text.equalsIgnoreCase(text)) {
                    return b;
                }
            }
            return null;
        }
    }
}
