/*
 * Extends the base hint-view binding with the colour-picker hint's eleven views. After the parent
 * binds its views, the constructor finds each hint, background, finger, trace and label view by ID
 * and stores it in the matching field as a plain View, so no cast is needed. unbind clears all
 * eleven fields, throws if the bindings were already cleared, and calls the parent's unbind last.
 */
package eu.welsara.welsara.view.edit.staticscene;

import android.view.View;

import butterknife.internal.Utils;

import eu.welsara.welsara.R;
import eu.welsara.welsara.view._custom.HintView_ViewBinding;

public class ColorPickerHintView_ViewBinding extends HintView_ViewBinding {
  private ColorPickerHintView target;

  public ColorPickerHintView_ViewBinding(ColorPickerHintView target, View source) {
    super(target, source);

    this.target = target;

    // Each lookup fails with the quoted field name if the layout lacks that ID.
    target.hint1 = Utils.findRequiredView(source, R.id.color_picker_hint_1, "field 'hint1'");
    target.hint1_BG = Utils.findRequiredView(source, R.id.color_picker_hint_1_bg, "field 'hint1_BG'");
    target.hint1_finger = Utils.findRequiredView(source, R.id.color_picker_hint_1_finger, "field 'hint1_finger'");
    target.hint1_label = Utils.findRequiredView(source, R.id.color_picker_hint_label_1, "field 'hint1_label'");
    target.hint2 = Utils.findRequiredView(source, R.id.color_picker_hint_2, "field 'hint2'");
    target.hint2_BG = Utils.findRequiredView(source, R.id.color_picker_hint_2_background, "field 'hint2_BG'");
    target.hint2_fingerTraceMiddle = Utils.findRequiredView(source, R.id.color_picker_hint_2_finger_trace_middle, "field 'hint2_fingerTraceMiddle'");
    target.hint2_fingerTraceRight = Utils.findRequiredView(source, R.id.color_picker_hint_2_finger_trace_right, "field 'hint2_fingerTraceRight'");
    target.hint2_finger = Utils.findRequiredView(source, R.id.color_picker_hint_2_finger, "field 'hint2_finger'");
    target.hint2_fingerContainer = Utils.findRequiredView(source, R.id.color_picker_hint_2_finger_container, "field 'hint2_fingerContainer'");
    target.hint2_label = Utils.findRequiredView(source, R.id.color_picker_hint_label_2, "field 'hint2_label'");
  }

  @Override
  public void unbind() {
    ColorPickerHintView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so that a second unbind reaches the throw above.
    this.target = null;

    target.hint1 = null;
    target.hint1_BG = null;
    target.hint1_finger = null;
    target.hint1_label = null;
    target.hint2 = null;
    target.hint2_BG = null;
    target.hint2_fingerTraceMiddle = null;
    target.hint2_fingerTraceRight = null;
    target.hint2_finger = null;
    target.hint2_fingerContainer = null;
    target.hint2_label = null;

    super.unbind();
  }
}
