/*
 * Builds a rounded-rectangle background: a GradientDrawable filled with one color and outlined
 * with another, with the border width and corner radius given in dp and converted to pixels. It
 * returns null when the context is null, the fill string is empty, or either color string lacks a
 * leading '#'. Otherwise both strings go through Color.parseColor, which throws on text it cannot
 * parse.
 */
package app.util3;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;

public class DrawableUtil {
    public static Drawable createBorderedDrawable(Context ctx, String rgb, String borderColorString, int borderWidth, int cornerRadiusDp) {
        Drawable backgroundDrawable = null;
        if (ctx == null || TextUtils.isEmpty(rgb)) {
            return backgroundDrawable;
        }

        if (!rgb.startsWith("#") || !borderColorString.startsWith("#")) {
            Log.e("j1","Here a String color must be start with '#'");

            return null;
        }

        if (TextUtils.isEmpty(borderColorString)) borderColorString="#dcdcdc";

        // The int cast truncates, so a 1 dp border at density 2.75 is 2.75 px and becomes 2 px;
        // the radius is converted the same way.
        int borderSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, borderWidth, ctx.getResources().getDisplayMetrics());

        int radius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, cornerRadiusDp, ctx.getResources().getDisplayMetrics());
        int borderColor = Color.parseColor(borderColorString);

        int solidColor = Color.parseColor(rgb);
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(solidColor);
        //设置渐变类型为线性
        gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        //0矩形 1椭圆 2线 3圆环
        gd.setShape(GradientDrawable.RECTANGLE);
        //设置圆角弧度
        gd.setCornerRadius(radius);
        //参数一：边线宽度、单位为px  、参数二：边线颜色
        gd.setStroke(borderSize, borderColor);
        backgroundDrawable = gd;
        return backgroundDrawable;
    }

}
