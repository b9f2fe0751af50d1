/*
 * Shows a line that starts blinking a short time after it is attached to a window. The constructor
 * picks one of four layouts by level and names the view after its class. Attaching the view posts
 * message 1001 with a 1500 ms delay, and the handler then starts an endless fade animation on
 * lineView. Detaching it cancels the pending message and stops any animation that is already
 * running.
 */
package app.latex.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.xmovlot.studentcomputers1.R;

public class LineFormulaView extends BaseEquationView {
    public View lineView;
    /**
     * Handler(Callback) binds to the Looper of the thread that builds the view, so the animation
     * starts on that thread. Returning true marks every message as handled.
     */
    public final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1001) {
                startBlinkAnimation(LineFormulaView.this);
            }
            return true;
        }
    });

    public LineFormulaView(Context context, int type) {
        super(context, type);
        formulaName = LineFormulaView.class.getSimpleName();
        if (this.level == 1) {
            LayoutInflater.from(getContext()).inflate(R.layout.layout_latex_line_1, this);
        } else if (this.level == 2) {
            LayoutInflater.from(getContext()).inflate(R.layout.layout_latex_line_2, this);
        } else if (this.level == 3) {
            LayoutInflater.from(getContext()).inflate(R.layout.layout_latex_line_3, this);
        } else {
            LayoutInflater.from(getContext()).inflate(R.layout.layout_latex_line_4, this);
        }
        lineView = findViewById(R.id.line_view);
    }

    public static void startBlinkAnimation(LineFormulaView lineFormulaView) {
        // Fades from fully opaque to invisible in 500 ms and then reverses, so each blink takes
        // one second and repeats until it is cleared.
        AlphaAnimation ani = new AlphaAnimation(1f, 0f);
        ani.setDuration(500);
        ani.setRepeatCount(Animation.INFINITE);
        ani.setRepeatMode(Animation.REVERSE);
        lineFormulaView.lineView.startAnimation(ani);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        handler.sendEmptyMessageDelayed(1001, 1500);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removing the pending message means a view detached within the first 1500 ms never starts
        // blinking.
        handler.removeMessages(1001);
        lineView.clearAnimation();
    }

    @Override
    public boolean isLineView() {
        return true;
    }
}
