/*
 * Fills ScienceFragment's layout and status_bar fields from a view tree, and unbind() later nulls
 * them so the fragment stops holding those views.
 */
package com.zalridor.practice.supercalculatorjava;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.xmovlot.studentcomputers1.R;

/**
 * Binds ScienceFragment's root layout and status bar area by id.
 */
public class ScienceFragment_ViewBinding implements Unbinder {
  public ScienceFragment target;

  public ScienceFragment_ViewBinding(ScienceFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent from source or the view is not the
    // requested class, so a layout lacking either view fails when bound.
    target.layout = Utils.findRequiredViewAsType(source, R.id.layout, "field 'layout'", RelativeLayout.class);
    target.status_bar = Utils.findRequiredViewAsType(source, R.id.status_bar, "field 'status_bar'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    ScienceFragment target = this.target;
    // A null target means unbind() already ran, so a second call throws instead of quietly doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layout = null;
    target.status_bar = null;
  }
}
