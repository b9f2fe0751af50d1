package app.latex.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import app.calendar.model.ViewState;
import app.util3.FontLoader;

import com.xmovlot.studentcomputers1.R;

/**
 * One typed character of the formula (digit, operator, letter, bracket), drawn at the size of its
 * nesting level.
 */
public class CharacterView extends AppCompatTextView {

    public CharacterView(Context context, String text, int level) {
        super(context);
        setText(text);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, BaseEquationView.textSize(level));
        setTextColor(context.getResources().getColor(R.color.text_color));
        setTypeface(FontLoader.getTypeface(context));
        setGravity(Gravity.CENTER);
        setIncludeFontPadding(false);
    }

    /** Adds this character to the text form. */
    public void appendTo(ViewState state) {
        state.tag = state.tag + getText();
    }
}
