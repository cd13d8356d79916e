/*
 * Connects LinkFragment to its inflated layout: it fills the title, save button, pager and
 * indicator fields, and sends clicks on the save and cancel buttons to onSave and onCancel. unbind
 * reverses all of this and may run only once per binding.
 */
package eu.welsara.welsara.view.link;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.viewpagerindicator.CirclePageIndicator;

import eu.welsara.welsara.R;
import eu.welsara.welsara.view._custom.glyph.GlyphButton;

public class LinkFragment_ViewBinding implements Unbinder {
  private LinkFragment target;

  private View saveView;

  private View cancelView;

  /**
   * Each findRequired lookup throws IllegalStateException if the id is missing from the layout or
   * the view has the wrong type, so a layout change fails at bind time.
   */
  public LinkFragment_ViewBinding(final LinkFragment target, View source) {
    this.target = target;

    View view;
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    // One lookup serves both the buttonSave field and the onSave listener; saveView is kept so
    // unbind can detach that listener.
    view = Utils.findRequiredView(source, R.id.btn_save, "field 'buttonSave' and method 'onSave'");
    target.buttonSave = Utils.castView(view, R.id.btn_save, "field 'buttonSave'", GlyphButton.class);
    saveView = view;
    // DebouncingOnClickListener drops further clicks until the main thread re-enables them after a
    // click, so a quick double tap does not start two saves.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSave();
      }
    });
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
    target.viewPagerIndicator = Utils.findRequiredViewAsType(source, R.id.viewPagerIndicator, "field 'viewPagerIndicator'", CirclePageIndicator.class);
    // The cancel button has no field, only a click handler, so cancelView is its only reference.
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onCancel'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancel();
      }
    });
  }

  @Override
  public void unbind() {
    LinkFragment target = this.target;
    // Target is cleared first, so a second unbind call fails here instead of touching null views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.buttonSave = null;
    target.viewPager = null;
    target.viewPagerIndicator = null;

    // Removing the listeners stops the views from holding this binding after unbind.
    saveView.setOnClickListener(null);
    saveView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
