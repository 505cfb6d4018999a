/*
 * Applies a native ad's theme, given as string fields on AdView and AdTextView, to one Android
 * view: background color, typeface, text size, text color, gravity, auto-size text and a rounded,
 * bordered background. setThemeView is the only public entry point. It reads every value up front
 * and applies each one only when it is non-null. Alignment goes to one of two helpers, chosen by
 * whether the string contains "|". The two corner steps run last, in a fixed order, and each one
 * that applies replaces view.background. A per-corner drawable therefore wins over a uniform one,
 * and either replaces the plain color set first.
 */
package com.lormeren.smartads.adtype.nativead.utils

import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import com.lormeren.smartads.entity.nativead.theme.text.AdTextView
import com.lormeren.smartads.entity.nativead.theme.view.AdView
import com.lormeren.smartads.helper.HelperThemeAd
import com.lormeren.smartads.helper.UtilDimension
import kotlin.math.roundToInt

object NativeThemeView {
    /**
     * Every value is read through a safe call, so a null adView or adTextView skips all steps that
     * depend on it without failing.
     */
    fun setThemeView(view: View, adView: AdView?, adTextView: AdTextView?) {
        val fontColor = adTextView?.fontColor
        val fontNameView = adTextView?.fontName
        val fontSize = adTextView?.fontSize
        val textAlign = adTextView?.textAlignment
        val minimumScaleFactor = adTextView?.minimumScaleFactor
        val colorBackground = adView?.backgroundColor

        // This sets a plain color. When a corner step applies later, it replaces this background
        // with a GradientDrawable that takes the same color.
        colorBackground?.let {
            view.setBackgroundColor(HelperThemeAd.convertStringColor(colorBackground))
        }

        fontNameView?.let {
            val typeface = HelperThemeAd.convertNameFont(it)
            typeface?.let {
                // Button is a subclass of TextView, so both branches set the same typeface
                // property. A null result from convertNameFont leaves the current typeface as it
                // is.
                if (view is Button) {
                    view.typeface = typeface
                } else if (view is TextView) {
                    view.typeface = typeface
                }
            }
        }

        // The size is read in scaled pixels, so it follows the user's font-scale setting.
        fontSize?.let {
            if (view is Button) {
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize.toFloat())
            } else if (view is TextView) {
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize.toFloat())
            }
        }

        // These are two separate ifs, not an else-if, so a Button passes both checks and gets the
        // same color twice.
        fontColor?.let {
            if (view is Button) {
                view.setTextColor(HelperThemeAd.convertStringColor(fontColor))
            }
            if (view is TextView) {
                view.setTextColor(HelperThemeAd.convertStringColor(fontColor))
            }
        }

        // The array stays empty unless the alignment contains "|". Splitting on "|" always yields
        // at least two entries, so the two-option helper can index 0 and 1. For example,
        // "RIGHT|BOTTOM" gives ["RIGHT","BOTTOM"], and "LEFT|" gives ["LEFT",""]. A value such as
        // "CENTER" keeps the array empty and uses the single-value path.
        var arrayAlignment = arrayOf<String>()

        textAlign?.let {
            if (textAlign.contains("|")) {
                arrayAlignment = textAlign.split("|").toTypedArray()
            }
            if (arrayAlignment.isNotEmpty()) {
                textAlignmentNativeTwoOptions(view, arrayAlignment)
            } else if (adTextView != null) {
                textAlignmentNative(view, adTextView)
            }
        }

        // The skip check compares strings, so only the exact text "1.0" skips auto-size, while "1"
        // gives a minimum of 10. An unparsable factor falls back to 10. Without fontSize,
        // view.textSize is used, which is in pixels, yet it is passed below as dip.
        minimumScaleFactor?.let {
            if (view is TextView && minimumScaleFactor != "1.0") {
                val maxTextSize: Float =
                    (fontSize?.toFloat() ?: view.textSize)
                val minTextSize: Float =
                    (minimumScaleFactor.toFloatOrNull()?.times(10) ?: 10f)
                // With fontSize 14 and factor "0.5" this passes 5 and 14, both in dip with a step
                // of 1. Auto-size is set only when the first is above 0 and below the second.
                if (minTextSize.toInt() > 0 && maxTextSize.toInt() > minTextSize.toInt()) {
                    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                        view,
                        minTextSize.toInt(),
                        maxTextSize.toInt(),
                        1,
                        TypedValue.COMPLEX_UNIT_DIP
                    )
                }
            }
        }

        // The order matters. A per-corner drawable set second replaces the uniform one.
        setRadiusNativeCorners(view, adView)
        setRadiusNativeCornersMargins(view, adView)
    }

    /**
     * Expects a horizontal word (RIGHT or LEFT) at index 0 and a vertical word (BOTTOM, CENTER or
     * TOP) at index 1. CENTER maps to CENTER_HORIZONTAL, not to a vertical center. Matching
     * ignores case but does not trim, so "RIGHT | BOTTOM" matches nothing. Any pair that matches
     * nothing leaves gravity unchanged, and entries past index 1 are ignored.
     */
    private fun textAlignmentNativeTwoOptions(view: View, arrayAlignment: Array<String>) {
        if (view is Button) {
            if (arrayAlignment[0].equals("RIGHT", ignoreCase = true) &&
                arrayAlignment[1].equals(
                    "BOTTOM",
                    ignoreCase = true
                )
            ) {
                view.gravity = Gravity.RIGHT or Gravity.BOTTOM
            }
            if (arrayAlignment[0].equals("LEFT", ignoreCase = true) &&
                arrayAlignment[1].equals(
                    "BOTTOM",
                    ignoreCase = true
                )
            ) {
                view.gravity = Gravity.LEFT or Gravity.BOTTOM
            }
            if (arrayAlignment[0].equals("RIGHT", ignoreCase = true) &&
                arrayAlignment[1].equals(
                    "CENTER",
                    ignoreCase = true
                )
            ) {
                view.gravity = Gravity.RIGHT or Gravity.CENTER_HORIZONTAL
            }
            if (arrayAlignment[0].equals("LEFT", ignoreCase = true) &&
                arrayAlignment[1].equals(
                    "CENTER",
                    ignoreCase = true
                )
            ) {
                view.gravity = Gravity.LEFT or Gravity.CENTER_HORIZONTAL
            }
            if (arrayAlignment[0].equals("RIGHT", ignoreCase = true) &&
                arrayAlignment[1].equals(
                    "TOP",
                    ignoreCase = true
                )
            ) {
                view.gravity = Gravity.RIGHT or Gravity.TOP
            }
            if (arrayAlignment[0].equals("LEFT", ignoreCase = true) &&
                arrayAlignment[1].equals(
                    "TOP",
                    ignoreCase = true
                )
            ) {
                view.gravity = Gravity.LEFT or Gravity.TOP
            }
        }

        // This block also runs for a Button, because Button is a TextView. It sets the same
        // gravity again.
        if (view is TextView) {
            if (arrayAlignment[0].equals("RIGHT", ignoreCase = true) &&
                arrayAlignment[1].equals("BOTTOM", ignoreCase = true)
            ) {
                view.gravity = Gravity.RIGHT or Gravity.BOTTOM
            } else if (arrayAlignment[0].equals("LEFT", ignoreCase = true) &&
                arrayAlignment[1].equals("BOTTOM", ignoreCase = true)
            ) {
                view.gravity = Gravity.LEFT or Gravity.BOTTOM
            } else if (arrayAlignment[0].equals("RIGHT", ignoreCase = true) &&
                arrayAlignment[1].equals("CENTER", ignoreCase = true)
            ) {
                view.gravity = Gravity.RIGHT or Gravity.CENTER_HORIZONTAL
            } else if (arrayAlignment[0].equals("LEFT", ignoreCase = true) &&
                arrayAlignment[1].equals(
                    "CENTER",
                    ignoreCase = true
                )
            ) {
                view.gravity = Gravity.LEFT or Gravity.CENTER_HORIZONTAL
            }
            if (arrayAlignment[0].equals("RIGHT", ignoreCase = true) &&
                arrayAlignment[1].equals(
                    "TOP",
                    ignoreCase = true
                )
            ) {
                view.gravity = Gravity.RIGHT or Gravity.TOP
            }
            if (arrayAlignment[0].equals("LEFT", ignoreCase = true) &&
                arrayAlignment[1].equals("TOP", ignoreCase = true)
            ) {
                view.gravity = Gravity.LEFT or Gravity.TOP
            }
        }
    }

    /**
     * The whole value must be CENTER, RIGHT or LEFT, ignoring case.
     */
    private fun textAlignmentNative(view: View, adTextView: AdTextView) {
        if (adTextView.textAlignment.equals("CENTER", ignoreCase = true)) {
            if (view is Button) {
                view.gravity = Gravity.CENTER
            }
            if (view is TextView) {
                view.gravity = Gravity.CENTER
            }
        } else if (adTextView.textAlignment.equals("RIGHT", ignoreCase = true)) {
            if (view is Button) {
                view.gravity = Gravity.RIGHT
            }
            if (view is TextView) {
                view.gravity = Gravity.RIGHT
            }
        } else if (adTextView.textAlignment.equals("LEFT", ignoreCase = true)) {
            if (view is Button) {
                view.gravity = Gravity.LEFT
            }
            if (view is TextView) {
                view.gravity = Gravity.LEFT
            }
        } else {
            // For any other value, a Button first gets CENTER. The TextView check that follows
            // also matches a Button and sets LEFT, so every view ends with LEFT here.
            if (view is Button) {
                view.gravity = Gravity.CENTER
            }
            if (view is TextView) {
                view.gravity = Gravity.LEFT
            }
        }
    }

    /**
     * Builds a drawable with one radius for all corners. It is skipped when the radius is null or
     * exactly "0.0", but "0" still builds a drawable with zero radius. parseFloat throws
     * NumberFormatException on a non-numeric radius. The dp value goes through convertPxFromDp
     * before it is used as the pixel radius.
     */
    private fun setRadiusNativeCorners(view: View, adView: AdView?) {
        val radius = adView?.cornerRadius
        val colorBackground = adView?.backgroundColor
        val colorBorder = adView?.borderColor
        val widthBorder = adView?.borderWidth
        radius?.let {
            if (radius != "0.0") {
                val d = GradientDrawable()
                d.cornerRadius = UtilDimension.convertPxFromDp(java.lang.Float.parseFloat(radius))

                colorBackground?.let {
                    val cor = HelperThemeAd.createColorStateList(colorBackground)
                    // setColor and setStroke with a ColorStateList need API 21. Below that level,
                    // the drawable is still assigned, with no fill or stroke.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        d.setColor(cor)
                    }
                }

                if (colorBorder != null && widthBorder != null) {
                    val corBorder = HelperThemeAd.createColorStateList(colorBorder)
                    // The width is rounded before it is converted, so "2.6" becomes 3 dp, then
                    // pixels. "0.0" gives a zero-width stroke.
                    val sizeBorder =
                        (if (widthBorder == "0.0") 0 else widthBorder.toFloat().roundToInt())
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        d.setStroke(
                            UtilDimension.convertPxFromDp(sizeBorder.toFloat()).roundToInt(),
                            corBorder
                        )
                    }
                }

                view.background = d
            }
        }
    }

    /**
     * Builds a drawable whose corners each take their own radius, sharing the color and border
     * rules of setRadiusNativeCorners.
     */
    private fun setRadiusNativeCornersMargins(view: View, adView: AdView?) {
        val cornerRadiusLeftTop = adView?.cornerRadiusLeftTop
        val cornerRadiusRightTop = adView?.cornerRadiusRightTop
        val cornerRadiusLeftBottom = adView?.cornerRadiusLeftBottom
        val cornerRadiusRightBottom = adView?.cornerRadiusRightBottom
        val colorBackground = adView?.backgroundColor
        val colorBorder = adView?.borderColor
        val widthBorder = adView?.borderWidth
        // It runs when at least one corner is non-null and not exactly "0.0". Any missing or "0.0"
        // corner becomes 0 below.
        if ((cornerRadiusLeftTop != null && cornerRadiusLeftTop != "0.0") || (cornerRadiusRightTop != null && cornerRadiusRightTop != "0.0") || (cornerRadiusLeftBottom != null && cornerRadiusLeftBottom != "0.0") || (cornerRadiusRightBottom != null && cornerRadiusRightBottom != "0.0")) {
            val d = GradientDrawable()
            var valueLeftTop =
                if (cornerRadiusLeftTop != null && cornerRadiusLeftTop != "0.0") cornerRadiusLeftTop.toFloat() else 0f
            var valueRightTop =
                if (cornerRadiusRightTop != null && cornerRadiusRightTop != "0.0") cornerRadiusRightTop.toFloat() else 0f
            var valueLeftBottom =
                if (cornerRadiusLeftBottom != null && cornerRadiusLeftBottom != "0.0") cornerRadiusLeftBottom.toFloat() else 0f
            var valueRightBottom =
                if (cornerRadiusRightBottom != null && cornerRadiusRightBottom != "0.0") cornerRadiusRightBottom.toFloat() else 0f

            // cornerRadii takes x/y pairs in the order top-left, top-right, bottom-right,
            // bottom-left. That is why right-bottom fills indexes 4-5 before left-bottom fills
            // 6-7. For example, only LeftTop "8.0" gives the converted 8 at indexes 0 and 1 and 0
            // everywhere else.
            val radius = FloatArray(8)
            radius[0] = UtilDimension.convertPxFromDp(valueLeftTop)
            radius[1] = UtilDimension.convertPxFromDp(valueLeftTop)
            radius[2] = UtilDimension.convertPxFromDp(valueRightTop)
            radius[3] = UtilDimension.convertPxFromDp(valueRightTop)
            radius[4] = UtilDimension.convertPxFromDp(valueRightBottom)
            radius[5] = UtilDimension.convertPxFromDp(valueRightBottom)
            radius[6] = UtilDimension.convertPxFromDp(valueLeftBottom)
            radius[7] = UtilDimension.convertPxFromDp(valueLeftBottom)
            d.cornerRadii = radius

            colorBackground?.let {
                val cor = HelperThemeAd.createColorStateList(colorBackground)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    d.setColor(cor)
                }
            }

            // The border needs both a color and a width. A missing one leaves the drawable with no
            // stroke.
            if (colorBorder != null && widthBorder != null) {
                val corBorder = HelperThemeAd.createColorStateList(colorBorder)
                val sizeBorder =
                    (if (widthBorder == "0.0") 0 else widthBorder.toFloat().roundToInt())

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    d.setStroke(
                        UtilDimension.convertPxFromDp(sizeBorder.toFloat()).roundToInt(),
                        corBorder
                    )
                }
            }

            // This replaces both the plain color and any drawable set by setRadiusNativeCorners.
            view.background = d
        }
    }
}
