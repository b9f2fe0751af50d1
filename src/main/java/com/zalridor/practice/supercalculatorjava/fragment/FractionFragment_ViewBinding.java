/*
 * Connects a fraction calculator fragment to the views in its layout and routes taps on those
 * views back to the fragment. The constructor looks up each needed view by resource id in the
 * source hierarchy. It stores seven of them in the fragment's own fields, and attaches a
 * debouncing click listener to every tappable view, which forwards the tapped view to the
 * fragment's single onClick(View). Each view that gets a listener is also kept in a field of this
 * binder, so unbind can later detach the listener and drop the reference. The binder has a simple
 * life: construct once with the fragment and its root view, then call unbind once. A second unbind
 * throws instead of doing nothing.
 */
package com.zalridor.practice.supercalculatorjava.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import butterknife.Unbinder;

import com.xmovlot.studentcomputers1.R;

public class FractionFragment_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields are filled and whose onClick receives every tap; unbind sets it to null,
   * and a null value is how a repeated unbind is detected.
   */
  public FractionFragment target;

  /**
   * Each viewX field below holds a view that was given a click listener in the constructor. They
   * are kept only so unbind can clear those listeners and let the views be released.
   */
  public View viewStepBt;

  public View viewBtnC;

  public View viewBtnAS;

  /**
   * Views with ids btn1 to btn9 and btn0; all of them, like every other listened view here, report
   * to the same target.onClick.
   */
  public View viewBtn1;

  public View viewBtn2;

  public View viewBtn3;

  public View viewBtn4;

  public View viewBtn5;

  public View viewBtn6;

  public View viewBtn7;

  public View viewBtn8;

  public View viewBtn9;

  public View viewBtn0;

  public View viewBtnD;

  public View viewFractionGuideLayout;

  /**
   * The btnZ and btnM groups each cover ten digit ids plus a D id. They are bound for clicks only,
   * so the fragment never receives a field for them, just the clicked View in onClick.
   */
  public View viewBtnZ1;

  public View viewBtnZ2;

  public View viewBtnZ3;

  public View viewBtnZ4;

  public View viewBtnZ5;

  public View viewBtnZ6;

  public View viewBtnZ7;

  public View viewBtnZ8;

  public View viewBtnZ9;

  public View viewBtnZ0;

  public View viewBtnZD;

  public View viewBtnM1;

  public View viewBtnM2;

  public View viewBtnM3;

  public View viewBtnM4;

  public View viewBtnM5;

  public View viewBtnM6;

  public View viewBtnM7;

  public View viewBtnM8;

  public View viewBtnM9;

  public View viewBtnM0;

  public View viewBtnMD;

  /**
   * Views with ids btnAdd, btnSub, btnMult and btnDiv, all sent to the same onClick as the digit
   * keys.
   */
  public View viewBtnAdd;

  public View viewBtnSub;

  public View viewBtnMult;

  public View viewBtnDiv;

  /**
   * Holds the view with id btn_equal_layout, which receives the equals click; it is a separate id
   * from btnEqual.
   */
  public View viewBtnEqualLayout;

  public View viewCalculatorHistory;

  public View viewConversionReturn;

  /**
   * Runs every lookup and listener setup eagerly, in one pass, so the fragment's fields are usable
   * as soon as this returns. source must be the inflated root that contains all the ids used
   * below. If any id is missing, or a view has the wrong type, the library's required-view helpers
   * throw, and the quoted description string names the field or method in that error message.
   */
  public FractionFragment_ViewBinding(final FractionFragment target, View source) {
    this.target = target;

    // One scratch variable is reused for every view that needs both a cast and a listener; its
    // value is copied into the matching viewX field before the next lookup overwrites it.
    View view;
    // These four text views are only assigned to the fragment and get no listener, so unbind just
    // nulls them.
    target.tvResult = Utils.findRequiredViewAsType(source, R.id.tvResult, "field 'tvResult'", TextView.class);
    target.tvInitNum = Utils.findRequiredViewAsType(source, R.id.tv_init_num, "field 'tvInitNum'", TextView.class);
    target.tvSymbol = Utils.findRequiredViewAsType(source, R.id.tv_symbol, "field 'tvSymbol'", TextView.class);
    target.tvEqual = Utils.findRequiredViewAsType(source, R.id.tv_equal, "field 'tvEqual'", TextView.class);
    // step_bt is looked up once and then used both as the typed ivStep field and as a click
    // source, so the field and the listener always refer to the same view object.
    view = Utils.findRequiredView(source, R.id.step_bt, "field 'ivStep' and method 'onClick'");
    // castView checks that the found view really is an ImageView; a layout that declares step_bt
    // as another type fails here rather than later in the fragment.
    target.ivStep = Utils.castView(view, R.id.step_bt, "field 'ivStep'", ImageView.class);
    viewStepBt = view;
    // DebouncingOnClickListener calls doClick for a tap and ignores a repeat tap that arrives
    // before its re-enable step has run on the main thread. This keeps a quick double tap from
    // calling onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Every listener in this constructor forwards the clicked view unchanged, so
        // target.onClick must tell the buttons apart itself, for example by the view's id.
        target.onClick(v);
      }
    });
    // Assigned to the fragment with no listener; unbind clears it together with the other fragment
    // fields.
    target.horizontalScrollView = Utils.findRequiredViewAsType(source, R.id.hsRootView, "field 'horizontalScrollView'", HorizontalScrollView.class);
    LinearLayout inputLayout = Utils.findRequiredViewAsType(source, R.id.input_layout, "field 'inputLayout'", LinearLayout.class);
    FrameLayout statusBar = Utils.findRequiredViewAsType(source, R.id.status_bar, "field 'status_bar'", FrameLayout.class);
    FrameLayout guideStatusBar = Utils.findRequiredViewAsType(source, R.id.guide_status_bar, "field 'guide_status_bar'", FrameLayout.class);
    // Same pattern as step_bt: find the view, cast it to its declared type, remember it in
    // viewBtnC for unbind, then attach the forwarding listener.
    view = Utils.findRequiredView(source, R.id.btnC, "field 'btnC' and method 'onClick'");
    TextView btnC = Utils.castView(view, R.id.btnC, "field 'btnC'", TextView.class);
    viewBtnC = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnAS, "field 'btnAS' and method 'onClick'");
    TextView btnAS = Utils.castView(view, R.id.btnAS, "field 'btnAS'", TextView.class);
    viewBtnAS = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The ten digit keys below follow the btnC pattern exactly; the only thing that varies is the
    // resource id.
    view = Utils.findRequiredView(source, R.id.btn1, "field 'btn1' and method 'onClick'");
    TextView btn1 = Utils.castView(view, R.id.btn1, "field 'btn1'", TextView.class);
    viewBtn1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn2, "field 'btn2' and method 'onClick'");
    TextView btn2 = Utils.castView(view, R.id.btn2, "field 'btn2'", TextView.class);
    viewBtn2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn3, "field 'btn3' and method 'onClick'");
    TextView btn3 = Utils.castView(view, R.id.btn3, "field 'btn3'", TextView.class);
    viewBtn3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn4, "field 'btn4' and method 'onClick'");
    TextView btn4 = Utils.castView(view, R.id.btn4, "field 'btn4'", TextView.class);
    viewBtn4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn5, "field 'btn5' and method 'onClick'");
    TextView btn5 = Utils.castView(view, R.id.btn5, "field 'btn5'", TextView.class);
    viewBtn5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn6, "field 'btn6' and method 'onClick'");
    TextView btn6 = Utils.castView(view, R.id.btn6, "field 'btn6'", TextView.class);
    viewBtn6 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn7, "field 'btn7' and method 'onClick'");
    TextView btn7 = Utils.castView(view, R.id.btn7, "field 'btn7'", TextView.class);
    viewBtn7 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn8, "field 'btn8' and method 'onClick'");
    TextView btn8 = Utils.castView(view, R.id.btn8, "field 'btn8'", TextView.class);
    viewBtn8 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn9, "field 'btn9' and method 'onClick'");
    TextView btn9 = Utils.castView(view, R.id.btn9, "field 'btn9'", TextView.class);
    viewBtn9 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn0, "field 'btn0' and method 'onClick'");
    TextView btn0 = Utils.castView(view, R.id.btn0, "field 'btn0'", TextView.class);
    viewBtn0 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // btnD is cast to LinearLayout rather than TextView, so in the layout this id must be a
    // LinearLayout or a subclass of it, or construction throws.
    view = Utils.findRequiredView(source, R.id.btnD, "field 'btnD' and method 'onClick'");
    LinearLayout btnD = Utils.castView(view, R.id.btnD, "field 'btnD'", LinearLayout.class);
    viewBtnD = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    TextView num0 = Utils.findRequiredViewAsType(source, R.id.num_0, "field 'num0'", TextView.class);
    TextView num1 = Utils.findRequiredViewAsType(source, R.id.num_1, "field 'num1'", TextView.class);
    TextView num2 = Utils.findRequiredViewAsType(source, R.id.num_2, "field 'num2'", TextView.class);
    TextView num3 = Utils.findRequiredViewAsType(source, R.id.num_3, "field 'num3'", TextView.class);
    TextView num4 = Utils.findRequiredViewAsType(source, R.id.num_4, "field 'num4'", TextView.class);
    TextView num5 = Utils.findRequiredViewAsType(source, R.id.num_5, "field 'num5'", TextView.class);
    TextView num6 = Utils.findRequiredViewAsType(source, R.id.num_6, "field 'num6'", TextView.class);
    TextView num7 = Utils.findRequiredViewAsType(source, R.id.num_7, "field 'num7'", TextView.class);
    TextView num8 = Utils.findRequiredViewAsType(source, R.id.num_8, "field 'num8'", TextView.class);
    TextView num9 = Utils.findRequiredViewAsType(source, R.id.num_9, "field 'num9'", TextView.class);
    ImageView numDel = Utils.findRequiredViewAsType(source, R.id.num_del, "field 'numDel'", ImageView.class);
    TextView den0 = Utils.findRequiredViewAsType(source, R.id.den_0, "field 'den0'", TextView.class);
    TextView den1 = Utils.findRequiredViewAsType(source, R.id.den_1, "field 'den1'", TextView.class);
    TextView den2 = Utils.findRequiredViewAsType(source, R.id.den_2, "field 'den2'", TextView.class);
    TextView den3 = Utils.findRequiredViewAsType(source, R.id.den_3, "field 'den3'", TextView.class);
    TextView den4 = Utils.findRequiredViewAsType(source, R.id.den_4, "field 'den4'", TextView.class);
    TextView den5 = Utils.findRequiredViewAsType(source, R.id.den_5, "field 'den5'", TextView.class);
    TextView den6 = Utils.findRequiredViewAsType(source, R.id.den_6, "field 'den6'", TextView.class);
    TextView den7 = Utils.findRequiredViewAsType(source, R.id.den_7, "field 'den7'", TextView.class);
    TextView den8 = Utils.findRequiredViewAsType(source, R.id.den_8, "field 'den8'", TextView.class);
    TextView den9 = Utils.findRequiredViewAsType(source, R.id.den_9, "field 'den9'", TextView.class);
    ImageView denDel = Utils.findRequiredViewAsType(source, R.id.den_del, "field 'denDel'", ImageView.class);
    TextView addTv = Utils.findRequiredViewAsType(source, R.id.add_tv, "field 'add_tv'", TextView.class);
    TextView multTv = Utils.findRequiredViewAsType(source, R.id.mult_tv, "field 'mult_tv'", TextView.class);
    TextView divTv = Utils.findRequiredViewAsType(source, R.id.div_tv, "field 'div_tv'", TextView.class);
    TextView subTv = Utils.findRequiredViewAsType(source, R.id.sub_tv, "field 'sub_tv'", TextView.class);
    TextView btnEqual = Utils.findRequiredViewAsType(source, R.id.btnEqual, "field 'btnEqual'", TextView.class);
    // fraction_guide_layout is both stored on the fragment and made clickable, so unbind has to
    // clear the fragment field and the listener separately.
    view = Utils.findRequiredView(source, R.id.fraction_guide_layout, "field 'fractionGuideLayout' and method 'onClick'");
    target.fractionGuideLayout = Utils.castView(view, R.id.fraction_guide_layout, "field 'fractionGuideLayout'", LinearLayout.class);
    viewFractionGuideLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // From here on, ids are bound with findRequiredView alone and no cast, because only the click
    // handler is needed; the description therefore mentions just the method.
    view = Utils.findRequiredView(source, R.id.btnZ1, "method 'onClick'");
    viewBtnZ1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnZ2, "method 'onClick'");
    viewBtnZ2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnZ3, "method 'onClick'");
    viewBtnZ3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnZ4, "method 'onClick'");
    viewBtnZ4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnZ5, "method 'onClick'");
    viewBtnZ5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnZ6, "method 'onClick'");
    viewBtnZ6 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnZ7, "method 'onClick'");
    viewBtnZ7 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnZ8, "method 'onClick'");
    viewBtnZ8 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnZ9, "method 'onClick'");
    viewBtnZ9 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnZ0, "method 'onClick'");
    viewBtnZ0 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnZD, "method 'onClick'");
    viewBtnZD = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The btnM group repeats the btnZ pattern: a required lookup, a remembered view, and a
    // forwarding listener for each of its eleven ids.
    view = Utils.findRequiredView(source, R.id.btnM1, "method 'onClick'");
    viewBtnM1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnM2, "method 'onClick'");
    viewBtnM2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnM3, "method 'onClick'");
    viewBtnM3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnM4, "method 'onClick'");
    viewBtnM4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnM5, "method 'onClick'");
    viewBtnM5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnM6, "method 'onClick'");
    viewBtnM6 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnM7, "method 'onClick'");
    viewBtnM7 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnM8, "method 'onClick'");
    viewBtnM8 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnM9, "method 'onClick'");
    viewBtnM9 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnM0, "method 'onClick'");
    viewBtnM0 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnMD, "method 'onClick'");
    viewBtnMD = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The arithmetic operator keys use the same forwarding listener, so choosing the operation is
    // left entirely to the fragment's onClick.
    view = Utils.findRequiredView(source, R.id.btnAdd, "method 'onClick'");
    viewBtnAdd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSub, "method 'onClick'");
    viewBtnSub = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnMult, "method 'onClick'");
    viewBtnMult = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnDiv, "method 'onClick'");
    viewBtnDiv = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Taps for equals are taken from btn_equal_layout, not from the btnEqual text view found
    // earlier; a tap that lands on btnEqual reaches onClick only if Android passes it up to this
    // container.
    view = Utils.findRequiredView(source, R.id.btn_equal_layout, "method 'onClick'");
    viewBtnEqualLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // calculator_history and conversion_return also report to the same onClick, so navigation taps
    // share one entry point with the keypad.
    view = Utils.findRequiredView(source, R.id.calculator_history, "method 'onClick'");
    viewCalculatorHistory = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.conversion_return, "method 'onClick'");
    viewConversionReturn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  /**
   * Reverses the constructor for the listener views and the fragment fields. Call it once, when
   * the fragment's view is being torn down; after that the fragment's view fields are null and
   * must not be used until a new binder is created.
   */
  @Override
  public void unbind() {
    // Reads the field into a local first, so the null check and the clearing below act on one
    // consistent value.
    FractionFragment target = this.target;
    // A second call finds target already null and throws IllegalStateException, which turns double
    // unbinding into a visible error instead of a silent no-op.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the rest of the teardown, so that even if a later step throws, the binder
    // still counts as unbound.
    this.target = null;

    // Only the seven fields the constructor assigned on the fragment are nulled here; the stored
    // viewX references are handled next.
    target.tvResult = null;
    target.tvInitNum = null;
    target.tvSymbol = null;
    target.tvEqual = null;
    target.ivStep = null;
    target.horizontalScrollView = null;
    target.fractionGuideLayout = null;

    // Each listened view first has its listener set to null, dropping the anonymous listener that
    // holds the fragment, and then the binder's own reference is cleared. Detaching comes first
    // because after the field is nulled the view can no longer be reached.
    viewStepBt.setOnClickListener(null);
    viewStepBt = null;
    viewBtnC.setOnClickListener(null);
    viewBtnC = null;
    viewBtnAS.setOnClickListener(null);
    viewBtnAS = null;
    viewBtn1.setOnClickListener(null);
    viewBtn1 = null;
    viewBtn2.setOnClickListener(null);
    viewBtn2 = null;
    viewBtn3.setOnClickListener(null);
    viewBtn3 = null;
    viewBtn4.setOnClickListener(null);
    viewBtn4 = null;
    viewBtn5.setOnClickListener(null);
    viewBtn5 = null;
    viewBtn6.setOnClickListener(null);
    viewBtn6 = null;
    viewBtn7.setOnClickListener(null);
    viewBtn7 = null;
    viewBtn8.setOnClickListener(null);
    viewBtn8 = null;
    viewBtn9.setOnClickListener(null);
    viewBtn9 = null;
    viewBtn0.setOnClickListener(null);
    viewBtn0 = null;
    viewBtnD.setOnClickListener(null);
    viewBtnD = null;
    // The guide layout's fragment field was already nulled above; this clears its listener and the
    // binder's separate reference to the same view.
    viewFractionGuideLayout.setOnClickListener(null);
    viewFractionGuideLayout = null;
    viewBtnZ1.setOnClickListener(null);
    viewBtnZ1 = null;
    viewBtnZ2.setOnClickListener(null);
    viewBtnZ2 = null;
    viewBtnZ3.setOnClickListener(null);
    viewBtnZ3 = null;
    viewBtnZ4.setOnClickListener(null);
    viewBtnZ4 = null;
    viewBtnZ5.setOnClickListener(null);
    viewBtnZ5 = null;
    viewBtnZ6.setOnClickListener(null);
    viewBtnZ6 = null;
    viewBtnZ7.setOnClickListener(null);
    viewBtnZ7 = null;
    viewBtnZ8.setOnClickListener(null);
    viewBtnZ8 = null;
    viewBtnZ9.setOnClickListener(null);
    viewBtnZ9 = null;
    viewBtnZ0.setOnClickListener(null);
    viewBtnZ0 = null;
    viewBtnZD.setOnClickListener(null);
    viewBtnZD = null;
    // The btnM views are released in the same detach-then-null order used for every other listened
    // view.
    viewBtnM1.setOnClickListener(null);
    viewBtnM1 = null;
    viewBtnM2.setOnClickListener(null);
    viewBtnM2 = null;
    viewBtnM3.setOnClickListener(null);
    viewBtnM3 = null;
    viewBtnM4.setOnClickListener(null);
    viewBtnM4 = null;
    viewBtnM5.setOnClickListener(null);
    viewBtnM5 = null;
    viewBtnM6.setOnClickListener(null);
    viewBtnM6 = null;
    viewBtnM7.setOnClickListener(null);
    viewBtnM7 = null;
    viewBtnM8.setOnClickListener(null);
    viewBtnM8 = null;
    viewBtnM9.setOnClickListener(null);
    viewBtnM9 = null;
    viewBtnM0.setOnClickListener(null);
    viewBtnM0 = null;
    viewBtnMD.setOnClickListener(null);
    viewBtnMD = null;
    viewBtnAdd.setOnClickListener(null);
    viewBtnAdd = null;
    viewBtnSub.setOnClickListener(null);
    viewBtnSub = null;
    viewBtnMult.setOnClickListener(null);
    viewBtnMult = null;
    viewBtnDiv.setOnClickListener(null);
    viewBtnDiv = null;
    viewBtnEqualLayout.setOnClickListener(null);
    viewBtnEqualLayout = null;
    viewCalculatorHistory.setOnClickListener(null);
    viewCalculatorHistory = null;
    // The last listened view is released; after this the binder holds no views and no fragment.
    viewConversionReturn.setOnClickListener(null);
    viewConversionReturn = null;
  }
}
