package eu.welsara.welsara.view.link;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.a.a_2;
import butterknife.a.b_2;

import com.viewpagerindicator.CirclePageIndicator;

import eu.welsara.welsara.R;
import eu.welsara.welsara.view._custom.glyph.GlyphButton;

/**
 * Binds fragment_link's views to LinkFragment fields. A click on btn_save calls onSave and a click
 * on btn_cancel calls onCancel.
 */
public class LinkFragment_ViewBinding implements Unbinder {
  private LinkFragment target;

  private View saveView;

  private View cancelView;

  public LinkFragment_ViewBinding(final LinkFragment target, View source) {
    this.target = target;

    View view;
    target.title = b_2.a(source, R.id.title, "field 'title'", TextView.class);
    // btn_save fills buttonSave and also carries the click handler, so that id must stay on a
    // GlyphButton.
    view = b_2.a(source, R.id.btn_save, "field 'buttonSave' and method 'onSave'");
    target.buttonSave = b_2.b(view, R.id.btn_save, "field 'buttonSave'", GlyphButton.class);
    saveView = view;
    view.setOnClickListener(new a_2() {
      @Override
      public void a(View p0) {
        target.onSave();
      }
    });
    target.viewPager = b_2.a(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
    target.viewPagerIndicator = b_2.a(source, R.id.viewPagerIndicator, "field 'viewPagerIndicator'", CirclePageIndicator.class);
    view = b_2.a(source, R.id.btn_cancel, "method 'onCancel'");
    cancelView = view;
    view.setOnClickListener(new a_2() {
      @Override
      public void a(View p0) {
        target.onCancel();
      }
    });
  }
}
