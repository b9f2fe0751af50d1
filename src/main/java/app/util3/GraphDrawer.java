/*
 * Draws a scrollable coordinate grid on a Canvas: axes with arrowheads and x/y letters, dashed
 * grid lines every scale dp, tick marks, and numeric labels from formatAxisLabel. start is the
 * origin, and the band drawn runs from offsetX to end.x+offsetX and from offsetY to end.y+offsetY.
 * Once an offset reaches the origin's own coordinate, that axis and its ticks are pinned near the
 * band's edge instead of scrolling away. One static Paint serves every call.
 */
package app.util3;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.TypedValue;

import com.zalridor.practice.supercalculatorjava.util.CalculatorMethod;
import com.xmovlot.studentcomputers1.R;

import java.text.DecimalFormat;

public class GraphDrawer {
    /**
     * Created on the first call and kept, so each call inherits the style, width and text size the
     * last call left; drawGraph therefore resets them before stroking the axes.
     */
    public static Paint paint;

    /**
     * 画坐标轴、箭头、背景网格虚线以及坐标轴上的刻度数字
     * @param canvas   画布
     * @param context  上下文
     * @param color    坐标轴颜色
     * @param start    原点位置
     * @param end      绘制区域的终点
     * @param zoomX    y轴刻度值的系数
     * @param zoomY    刻度值的系数
     * @param offsetX    偏移量
     * @param offsetY    偏移量
     * @param scale    网格间距（dp）
     */
    public static void drawGraph(Canvas canvas,Context context,int color,Point start, Point end, double zoomX, double zoomY, int offsetX, int offsetY, int scale) {
        float onedp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP ,1, context.getResources().getDisplayMetrics());

        //画主轴 注意offset
        if (paint == null) {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }
        paint.setPathEffect(null);
        paint.setStrokeWidth(onedp); //代表1dp
        paint.setStyle(Paint.Style.STROKE);//设置空心
        paint.setAntiAlias(true);
        paint.setColor(color);

        Path axisPath = new Path();

        // The x axis sits at the origin's y until offsetY reaches start.y, and then it is pinned.
        // With start.y 500, onedp 2 and offsetY 600, it lands at 600+500-(500-2)=602, one dp
        // inside the band's top. A negative offsetY gives offsetY+2*start.y-onedp instead.
        float yvalue = start.y;
        if(Math.abs(offsetY)>=start.y){
            int sign = offsetY / Math.abs(offsetY);
            yvalue = start.y+offsetY-sign*(start.y-onedp);
        }
        axisPath.moveTo(start.x, yvalue);
        axisPath.lineTo(end.x + offsetX, yvalue);
        axisPath.moveTo(start.x, yvalue);
        axisPath.lineTo(offsetX, yvalue);

        float xvalue = start.x;
        if(Math.abs(offsetX)>=start.x){
            int sign = offsetX / Math.abs(offsetX);
            xvalue = start.x+offsetX-sign*(start.x-onedp);
        }
        axisPath.moveTo(xvalue, start.y);
        axisPath.lineTo(xvalue, offsetY);
        axisPath.moveTo(xvalue, start.y);
        axisPath.lineTo(xvalue, end.y + offsetY);

        canvas.drawPath(axisPath, paint);
        int arrowLength = Math.round(50 * onedp);

        float arrowSideLengthX = onedp * 7;
        float arrowSideLengthY = onedp * 3.5f;
        // The y arrow is drawn at the band's top at start.x, so it shows only while the y axis is
        // unpinned and at least 50 dp short of the pinning threshold; the x arrow below follows
        // the same rule with offsetY.
        if (Math.abs(offsetX)<(start.x-arrowLength)) {
            canvas.drawLine(start.x, offsetY, start.x - arrowSideLengthY, offsetY + arrowSideLengthX, paint);
            canvas.drawLine(start.x, offsetY, start.x + arrowSideLengthY, offsetY + arrowSideLengthX, paint);
            paint.setStyle(Paint.Style.FILL); //实心
            paint.setTextSize(16f * onedp);
            // 文字偏移单独保存，arrowLength 仍用于下面x轴箭头的判断
            int textOffset = Math.round(14f * onedp);
            canvas.drawText("y", start.x - textOffset, offsetY + textOffset, paint);
        }
        if (Math.abs(offsetY)<(start.y-arrowLength)) {
            canvas.drawLine(end.x + offsetX, start.y, end.x - arrowSideLengthX + offsetX, start.y - arrowSideLengthY, paint);
            canvas.drawLine(end.x + offsetX, start.y, end.x - arrowSideLengthX + offsetX, start.y + arrowSideLengthY, paint);
            paint.setStyle(Paint.Style.FILL); //实心
            paint.setTextSize(16f * onedp);
            int distance = Math.round(14f * onedp);
            canvas.drawText("x", end.x - distance + offsetX, start.y + onedp + distance, paint);
        }

        paint.setStyle(Paint.Style.STROKE);//设置空心

    paint.setStrokeWidth(1);
    paint.setTextSize(8f * onedp);

        // 画坐标格
    int drawStep = Math.round(scale * onedp);

    float extra =  2*onedp;
        paint.setStyle(Paint.Style.FILL); //实心

        Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setStrokeWidth(1);
        // The grid color follows the stored theme: "light", which is also the default when nothing
        // is stored, uses the line_color resource, and any other value uses the fixed dark shade.
        SharedPreferences sp = context.getSharedPreferences("student_pref",Context.MODE_PRIVATE);
        String whichMode  = sp.getString("theme_type","light");
        if(whichMode.equals("light")){
            backgroundPaint.setColor(context.getResources().getColor(R.color.line_color));
        }else{

            backgroundPaint.setColor(Color.parseColor("#4a5066"));
        }
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setPathEffect(new DashPathEffect(new float[]{onedp, onedp}, 0));

        Path backgroundLine = new Path();
    // Grid columns cover the band plus one step. With offsetX 0, start.x 540, end.x 1080 and a 100
    // px step, ix0 is -540 and ix1 is 540, so pos runs from -5 to 5 and lines fall at x 40 to
    // 1040.
    int ix0 = (offsetX-start.x);
    int ix1 = (ix0+end.x);
    float y_downstep = start.y;

        float y_text_y = start.y+arrowSideLengthX;
        int tickSign = -1;
        if(Math.abs(offsetY)>=start.y){
            tickSign = offsetY / Math.abs(offsetY);
            y_downstep = start.y+offsetY-tickSign*(start.y-onedp);
            // Unpinned, ticks point up and labels sit 7 dp below the axis. When pinned, ticks
            // point into the band: at the top edge they point down with labels 7+3.5 dp below, and
            // at the bottom edge they point up with labels 7 dp above.
            y_text_y = (y_downstep+arrowSideLengthX*tickSign+(tickSign==1?tickSign*arrowSideLengthY:0));
        }
        int ile = (ix0) / drawStep;
        int ire = (ix1) / drawStep+1;
        for(int pos = ile;pos<ire;pos++){
            int x_rightstep = drawStep * pos + start.x;

            backgroundLine.reset();
            backgroundLine.moveTo(x_rightstep, offsetY);
            backgroundLine.lineTo(x_rightstep, end.y+offsetY);
            canvas.drawPath(backgroundLine,backgroundPaint);
                // X labels show pos*2*zoomY. A label that formats as "0" is skipped because the
                // origin gets its own 0 at the end.
                String text = formatAxisLabel(paint, pos*2*zoomY);

                float textLength = paint.measureText(text);
                if(!text.equals("0")) {
                    canvas.drawText(text, x_rightstep - textLength / 2, y_text_y, paint);
                }
        canvas.drawLine(x_rightstep, y_downstep, x_rightstep, y_downstep + tickSign * arrowSideLengthY, paint);
    }

        float tickLength = onedp * 4;
        float leftPos = -1;
        float tickDir = 1;
        float leftTick = start.x;
        float xtext_x = leftTick-extra;
        // Unpinned, y ticks point right and labels end 2 dp left of the axis. Pinned by a positive
        // offsetX, ticks start one dp inside the left edge and point right, with labels starting 5
        // dp to the right of them. A negative offsetX makes the ticks point left, with labels
        // right-aligned 5 dp to their left.
        if(Math.abs(offsetX)>=start.x){
            leftPos = offsetX/ Math.abs(offsetX);
            tickDir = leftPos;
            leftTick = start.x+offsetX-leftPos*(start.x-onedp);
            xtext_x = start.x+offsetX-leftPos*(start.x-6*onedp);
        }
        // Rows are walked from pos jle down to jre. With start.y 800, offsetY 0, end.y 1600 and a
        // 100 px step, pos runs from 8 down to -9, placing lines at y 0 to 1700.
        int iy0 = (start.y-offsetY);
        int iy1 = (iy0-end.y);
        int jle = iy0 / drawStep;
        int jre = (iy1) / drawStep-1;
        for(int pos = jle;pos>=jre;pos--){
            int y_upstep = start.y - drawStep * pos;

            backgroundLine.reset();
            backgroundLine.moveTo(offsetX, y_upstep);
            backgroundLine.lineTo(end.x + offsetX, y_upstep);
            canvas.drawPath(backgroundLine,backgroundPaint);

            String text = formatAxisLabel(paint, pos*zoomX*zoomY);
            float textLength = paint.measureText(text);
            if(!text.equals("0")) {
                canvas.drawText(text, (-1 == leftPos) ? (xtext_x - textLength) : xtext_x, y_upstep + extra, paint);
            }
            canvas.drawLine(leftTick, y_upstep, leftTick+tickDir*tickLength, y_upstep, paint);
        }

        //原点的0
        if(Math.abs(offsetY)<start.y && Math.abs(offsetX)<start.x) {
            canvas.drawText("0", start.x +extra, start.y+arrowSideLengthX, paint);
        }
    }

    /**
     * Formats a tick value either as a rounded plain decimal or as "#.##E0" scientific text. The
     * plain form is returned when it has no more characters than the scientific one. Otherwise the
     * method returns whichever form measures narrower with the given paint, and the plain form
     * wins a tie.
     */
    public static String formatAxisLabel(Paint paint, double value) {
        DecimalFormat sciFormat = new DecimalFormat("#.##E0");
        String sci = sciFormat.format(value);
        DecimalFormat plainFormat = new DecimalFormat("#0.##########");
        String plain = CalculatorMethod.trimTrailingZerosDot(plainFormat.format(value));
        int dot = plain.indexOf('.');
        if (dot >= 0) {
            int intDigits = 0;
            int signLen = plain.startsWith("-") ? 1 : 0;
            // Counts integer digits, ignoring a leading minus: "-12.5" gives 2, "3.7" gives 1, and
            // "0.04" gives 0, which sends it to the leading-zero branch.
            if (dot - signLen > 1) {
                intDigits = dot - signLen;
            } else if (dot - signLen >= 1 && plain.charAt(signLen) != '0') {
                intDigits = 1;
            }
            if (intDigits > 0) {
                // Numbers with an integer part keep 4 minus their digit count in decimals, never
                // fewer than 0: "12.3456789" keeps 2 and "12345.6" keeps 0.
                int keepDecimals = Math.max(0, 3 + 1 - intDigits);
                plain = CalculatorMethod.roundDecimals(plain, keepDecimals);
            } else {
                int firstNonZero = dot + 1;
                while (firstNonZero < plain.length() && plain.charAt(firstNonZero) == '0') {
                    firstNonZero++;
                }
                // Fractions keep three digits past their leading zeros, so "0.000123456" has 3
                // zeros and keepDecimals is 6. Rounding is skipped when that count exceeds the
                // decimals present.
                int keepDecimals = (firstNonZero - dot - 1) + 3;
                int maxDecimals = plain.length() - dot;
                if (keepDecimals < maxDecimals) {
                    plain = CalculatorMethod.roundDecimals(plain, keepDecimals);
                }
            }
        }
        if (plain.length() <= sci.length()) {
            return plain;
        }
        return (paint.measureText(plain) <= paint.measureText(sci)) ? plain : sci;
    }
}
