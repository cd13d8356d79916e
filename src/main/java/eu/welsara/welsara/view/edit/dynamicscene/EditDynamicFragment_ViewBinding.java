/*
 * Extends the base edit-fragment binding to the dynamic screen. The constructor first lets the
 * parent bind its views, then looks up the scene preview, pager, page indicator and three toggles
 * by ID, casts each one to its field type and stores it in the fragment. unbind clears these
 * fields, throws if it is called a second time, and then calls the parent to clear the inherited
 * ones.
 */
package eu.welsara.welsara.view.edit.dynamicscene;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.internal.Utils;

import com.viewpagerindicator.CirclePageIndicator;

import eu.welsara.welsara.R;
import eu.welsara.welsara.view._custom.AnimatedScenePreview;
import eu.welsara.welsara.view.edit.EditFragment_ViewBinding;

public class EditDynamicFragment_ViewBinding extends EditFragment_ViewBinding {
  private EditDynamicFragment target;

  public EditDynamicFragment_ViewBinding(EditDynamicFragment target, View source) {
    super(target, source);

    this.target = target;

    // Each lookup fails with the quoted field name when the view is missing or has the wrong type.
    target.scenePreview = Utils.findRequiredViewAsType(source, R.id.scenePreview, "field 'scenePreview'", AnimatedScenePreview.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
    target.viewPagerIndicator = Utils.findRequiredViewAsType(source, R.id.viewPagerIndicator, "field 'viewPagerIndicator'", CirclePageIndicator.class);
    target.toggleMode = Utils.findRequiredViewAsType(source, R.id.toggle_mode, "field 'toggleMode'", CustomToggle.class);
    target.toggleLoops = Utils.findRequiredViewAsType(source, R.id.toggle_loops, "field 'toggleLoops'", CustomToggle.class);
    target.toggleDuration = Utils.findRequiredViewAsType(source, R.id.toggle_duration, "field 'toggleDuration'", CustomToggle.class);
  }

  @Override
  public void unbind() {
    EditDynamicFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that a repeated unbind reaches the throw above.
    this.target = null;

    target.scenePreview = null;
    target.viewPager = null;
    target.viewPagerIndicator = null;
    target.toggleMode = null;
    target.toggleLoops = null;
    target.toggleDuration = null;

    super.unbind();
  }
}
