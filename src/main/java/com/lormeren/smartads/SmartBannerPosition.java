/*
 * Maps the nine grid positions to layout settings for an AdView inside either a RelativeLayout or
 * a LinearLayout parent. Both helpers scale the view by one zoom factor on both axes and build
 * wrap-content parameters. They place the view from the position, add offsetX and offsetY as left
 * and top margins, and then replace the view's layout parameters.
 */
package com.lormeren.smartads;

import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;

/**
 * enum for describe all the possible positions for banner inside the view
 * 
 */
public enum SmartBannerPosition {
    TOP_LEFT, TOP_CENTER, TOP_RIGHT, MIDDLE_LEFT, MIDDLE_CENTER, MIDDLE_RIGHT, BOTTOM_LEFT, BOTTOM_CENTER, BOTTOM_RIGHT;

    /**
     * Translates the position into RelativeLayout rules: edge positions add ALIGN_PARENT rules,
     * and the centered positions use CENTER_IN_PARENT together with any edge rule. A null position
     * matches no branch and leaves only the margins.
     */
    public static void setAdViewPositionForRelativeLayout (
        AdView bannerView,
        SmartBannerPosition positionConstraint,
        float zoomFactor,
        int offsetX,
        int offsetY) {

        // Scaling is drawn around the view's pivot, which defaults to its center, while layout
        // still measures the unscaled size. A zoom of 2 on a 320x50 banner draws 640x100 around
        // the same center inside a 320x50 slot.
        bannerView.setScaleX(zoomFactor);
        bannerView.setScaleY(zoomFactor);

        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
    
        if (positionConstraint == TOP_LEFT) {
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else if (positionConstraint == TOP_CENTER) {
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
        } else if (positionConstraint == TOP_RIGHT) {
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else if (positionConstraint == MIDDLE_LEFT) {
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
        } else if (positionConstraint == MIDDLE_CENTER) {
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
        } else if (positionConstraint == MIDDLE_RIGHT) {
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
        } else if (positionConstraint == BOTTOM_LEFT) {
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else if (positionConstraint == BOTTOM_CENTER) {
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
        } else if (positionConstraint == BOTTOM_RIGHT) {
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }

        // Margins are in pixels and only left and top are set, so offsets push the banner right
        // and down; e.g. TOP_LEFT with offsetX 10 and offsetY 20 places it 10 px from the left and
        // 20 px from the top.
        params.setMargins(offsetX, offsetY, 0, 0);
        
        bannerView.setLayoutParams(params);
    }
    
    /**
     * Places the view with gravity instead of rules. START and END follow layout direction, so
     * LEFT positions sit on the right in right-to-left layouts. A LinearLayout applies child
     * gravity only across its orientation, so in a vertical parent only the horizontal part takes
     * effect.
     */
    public static void setAdViewPositionForLinearLayout (
            AdView bannerView,
            SmartBannerPosition positionConstraint,
            float zoomFactor,
            int offsetX,
            int offsetY) {

        bannerView.setScaleX(zoomFactor);
        bannerView.setScaleY(zoomFactor);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        if(positionConstraint == TOP_LEFT) {
            params.gravity = Gravity.TOP | Gravity.START;
        } else if(positionConstraint == TOP_CENTER) {
            params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        } else if(positionConstraint == TOP_RIGHT) {
            params.gravity = Gravity.TOP | Gravity.END;
        } else if(positionConstraint == MIDDLE_LEFT) {
            params.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        } else if(positionConstraint == MIDDLE_CENTER) {
            params.gravity = Gravity.CENTER;
        } else if(positionConstraint == MIDDLE_RIGHT) {
            params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        } else if(positionConstraint == BOTTOM_LEFT) {
            params.gravity = Gravity.BOTTOM | Gravity.START;
        } else if(positionConstraint == BOTTOM_CENTER) {
            params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        } else if(positionConstraint == BOTTOM_RIGHT) {
            params.gravity = Gravity.BOTTOM | Gravity.END;
        }

        // Same pixel margin handling as the RelativeLayout variant, with right and bottom left at
        // 0.
        params.setMargins(offsetX, offsetY, 0, 0);

        bannerView.setLayoutParams(params);
    }
}
