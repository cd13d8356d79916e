/*
 * Binds the static-scene edit fragment's views to its fields and handlers with ButterKnife's
 * runtime helpers, on top of the bindings made by the parent EditFragment binding. The constructor
 * looks up each view by id in source and stores it in the fragment. For views that get a handler,
 * it also keeps a private reference so the listener can be removed later. unbind reverses this: it
 * nulls the fragment fields, detaches each listener, then lets the parent binding clear its own
 * fields.
 */
package eu.welsara.welsara.view.edit.staticscene;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.ViewFlipper;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import eu.welsara.welsara.R;
import eu.welsara.welsara.view._custom.BlurLayout;
import eu.welsara.welsara.view.edit.EditFragment_ViewBinding;

public class EditStaticFragment_ViewBinding extends EditFragment_ViewBinding {
  /**
   * The fragment being filled in; unbind sets it to null, which is how a second unbind is
   * detected.
   */
  private EditStaticFragment target;

  /**
   * Views with listeners are also kept here, apart from the fragment's fields, so unbind can still
   * detach their listeners after those fields are nulled.
   */
  private View compassHintView;

  private View editToolsView;

  private View editToolsContainerView;

  private View editToolsRadioBrightnessView;

  private View editToolsRadioRotationView;

  public EditStaticFragment_ViewBinding(final EditStaticFragment target, View source) {
    // The parent's bindings are made first; unbind mirrors this by calling super.unbind last.
    super(target, source);

    this.target = target;

    View view;
    // Each required lookup throws if source has no view with that id or the view has the wrong
    // type; the quoted text names the field in that error.
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
    target.paintViewUp = Utils.findRequiredViewAsType(source, R.id.paintViewUp, "field 'paintViewUp'", PaintViewUp.class);
    target.paintViewDown = Utils.findRequiredViewAsType(source, R.id.paintViewDown, "field 'paintViewDown'", PaintViewDown.class);
    target.colorWheelHolder = Utils.findRequiredView(source, R.id.colorWheelHolder, "field 'colorWheelHolder'");
    target.colorWheelUp = Utils.findRequiredViewAsType(source, R.id.colorWheelUp, "field 'colorWheelUp'", ColorWheelViewUp.class);
    target.colorWheelDown = Utils.findRequiredViewAsType(source, R.id.colorWheelDown, "field 'colorWheelDown'", ColorWheelViewDown.class);
    target.blurFrame = Utils.findRequiredViewAsType(source, R.id.blurColorPicker, "field 'blurFrame'", BlurLayout.class);
    target.blurEditHeader = Utils.findRequiredViewAsType(source, R.id.blurEditHeader, "field 'blurEditHeader'", BlurLayout.class);
    target.hintColorPicker = Utils.findRequiredViewAsType(source, R.id.hintLongPress, "field 'hintColorPicker'", ColorPickerHintView.class);
    target.hintUpDown = Utils.findRequiredViewAsType(source, R.id.hintUpDown, "field 'hintUpDown'", UpDownHintView.class);
    // The view local is reused for each view that gets a handler: it goes into the fragment field
    // and into the private field that unbind uses.
    view = Utils.findRequiredView(source, R.id.compassHint, "field 'compassHint' and method 'onCompassHint'");
    target.compassHint = view;
    compassHintView = view;
    // ButterKnife's debouncing listener drops a quick repeat click instead of passing it to the
    // handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onCompassHint();
      }
    });
    view = Utils.findRequiredView(source, R.id.editTools, "field 'editTools' and method 'onEditTools'");
    target.editTools = view;
    editToolsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onEditTools();
      }
    });
    view = Utils.findRequiredView(source, R.id.editToolsContainer, "field 'editToolsContainer' and method 'onEditToolsContainer'");
    target.editToolsContainer = view;
    editToolsContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onEditToolsContainer();
      }
    });
    target.editToolsViewFlipper = Utils.findRequiredViewAsType(source, R.id.editToolsViewFlipper, "field 'editToolsViewFlipper'", ViewFlipper.class);
    target.editToolsBrightness = Utils.findRequiredViewAsType(source, R.id.editToolsBrightness, "field 'editToolsBrightness'", EditToolBrightness.class);
    view = Utils.findRequiredView(source, R.id.editToolsRadioBrightness, "field 'editToolsRadioBrightness' and method 'onEditToolsRadioButtonCheckChanged'");
    // castView throws if the view found under this id is not a RadioButton.
    target.editToolsRadioBrightness = Utils.castView(view, R.id.editToolsRadioBrightness, "field 'editToolsRadioBrightness'", RadioButton.class);
    editToolsRadioBrightnessView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Both radio buttons forward to this one method, which receives the button itself to tell
        // them apart; it is called on checking and on unchecking.
        target.onEditToolsRadioButtonCheckChanged(button, isChecked);
      }
    });
    target.editToolsRotation = Utils.findRequiredViewAsType(source, R.id.editToolsRotation, "field 'editToolsRotation'", EditToolRotation.class);
    // The rotation radio button is bound only for its handler; no fragment field receives it, so
    // unbind only detaches its listener.
    view = Utils.findRequiredView(source, R.id.editToolsRadioRotation, "method 'onEditToolsRadioButtonCheckChanged'");
    editToolsRadioRotationView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        target.onEditToolsRadioButtonCheckChanged(button, isChecked);
      }
    });
  }

  @Override
  public void unbind() {
    EditStaticFragment target = this.target;
    // A second unbind throws instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.scrollView = null;
    target.paintViewUp = null;
    target.paintViewDown = null;
    target.colorWheelHolder = null;
    target.colorWheelUp = null;
    target.colorWheelDown = null;
    target.blurFrame = null;
    target.blurEditHeader = null;
    target.hintColorPicker = null;
    target.hintUpDown = null;
    target.compassHint = null;
    target.editTools = null;
    target.editToolsContainer = null;
    target.editToolsViewFlipper = null;
    target.editToolsBrightness = null;
    target.editToolsRadioBrightness = null;
    target.editToolsRotation = null;

    // Removing the listeners stops these views from calling into the fragment after unbinding.
    compassHintView.setOnClickListener(null);
    compassHintView = null;
    editToolsView.setOnClickListener(null);
    editToolsView = null;
    editToolsContainerView.setOnClickListener(null);
    editToolsContainerView = null;
    ((CompoundButton) editToolsRadioBrightnessView).setOnCheckedChangeListener(null);
    editToolsRadioBrightnessView = null;
    ((CompoundButton) editToolsRadioRotationView).setOnCheckedChangeListener(null);
    editToolsRadioRotationView = null;

    super.unbind();
  }
}
