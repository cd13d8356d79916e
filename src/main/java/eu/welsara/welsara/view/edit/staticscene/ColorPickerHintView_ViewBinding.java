package eu.welsara.welsara.view.edit.staticscene;

import android.view.View;

import butterknife.a.b_2;

import eu.welsara.welsara.R;
import eu.welsara.welsara.view._custom.HintView_ViewBinding;

/**
 * Hint parts are bound as plain Views because they are only animated by property name. HintView's
 * fields are bound first by the base binding. Every ID here must exist in the hint layout, and the
 * hint2 background uses its own ID naming.
 */
public class ColorPickerHintView_ViewBinding extends HintView_ViewBinding {
  private ColorPickerHintView target;

  public ColorPickerHintView_ViewBinding(ColorPickerHintView target, View source) {
    super(target, source);

    this.target = target;

    target.hint1 = b_2.a(source, R.id.color_picker_hint_1, "field 'hint1'");
    target.hint1_BG = b_2.a(source, R.id.color_picker_hint_1_bg, "field 'hint1_BG'");
    target.hint1_finger = b_2.a(source, R.id.color_picker_hint_1_finger, "field 'hint1_finger'");
    target.hint1_label = b_2.a(source, R.id.color_picker_hint_label_1, "field 'hint1_label'");
    target.hint2 = b_2.a(source, R.id.color_picker_hint_2, "field 'hint2'");
    target.hint2_BG = b_2.a(source, R.id.color_picker_hint_2_background, "field 'hint2_BG'");
    target.hint2_fingerTraceMiddle = b_2.a(source, R.id.color_picker_hint_2_finger_trace_middle, "field 'hint2_fingerTraceMiddle'");
    target.hint2_fingerTraceRight = b_2.a(source, R.id.color_picker_hint_2_finger_trace_right, "field 'hint2_fingerTraceRight'");
    target.hint2_finger = b_2.a(source, R.id.color_picker_hint_2_finger, "field 'hint2_finger'");
    target.hint2_fingerContainer = b_2.a(source, R.id.color_picker_hint_2_finger_container, "field 'hint2_fingerContainer'");
    target.hint2_label = b_2.a(source, R.id.color_picker_hint_label_2, "field 'hint2_label'");
  }
}
