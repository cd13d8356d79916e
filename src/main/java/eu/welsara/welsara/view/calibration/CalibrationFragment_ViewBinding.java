/*
 * Looks up CalibrationFragment's views by id and writes them into its package-visible fields.
 * Clicks on the save, start-alignment and cancel buttons go to onSave, onStartAlignment and
 * onCancel through debouncing listeners. unbind reverses this: it nulls the fragment's fields,
 * detaches the three click listeners and drops its own view references, and a second call throws.
 */
package eu.welsara.welsara.view.calibration;

import android.view.View;
import android.widget.ViewFlipper;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import eu.welsara.welsara.R;

public class CalibrationFragment_ViewBinding implements Unbinder {
  private CalibrationFragment target;

  private View viewSave;

  private View viewStartAlignment;

  private View viewCancel;

  public CalibrationFragment_ViewBinding(final CalibrationFragment target, View source) {
    this.target = target;

    View view;
    // btn_save is looked up once and serves both as the buttonSave field and as the onSave click
    // target.
    view = Utils.findRequiredView(source, R.id.btn_save, "field 'buttonSave' and method 'onSave'");
    target.buttonSave = view;
    viewSave = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSave();
      }
    });
    // Each lookup fails with the quoted field description if the layout lacks that id, so renaming
    // an id in the layout needs a matching change here.
    target.viewFlipper = Utils.findRequiredViewAsType(source, R.id.viewFlipper, "field 'viewFlipper'", ViewFlipper.class);
    target.calibratePhoneUnreliable = Utils.findRequiredView(source, R.id.calibratePhoneUnreliable, "field 'calibratePhoneUnreliable'");
    target.calibratePhoneLow = Utils.findRequiredView(source, R.id.calibratePhoneLow, "field 'calibratePhoneLow'");
    target.calibratePhoneMedium = Utils.findRequiredView(source, R.id.calibratePhoneMedium, "field 'calibratePhoneMedium'");
    target.calibratePhoneHigh = Utils.findRequiredView(source, R.id.calibratePhoneHigh, "field 'calibratePhoneHigh'");
    target.prepareToCalibrateLampView = Utils.findRequiredView(source, R.id.prepareToCalibrateLampView, "field 'prepareToCalibrateLampView'");
    target.calibrateLampView = Utils.findRequiredView(source, R.id.calibrateLampView, "field 'calibrateLampView'");
    target.calibrateLampRotatingView = Utils.findRequiredView(source, R.id.calibrateLampRotatingView, "field 'calibrateLampRotatingView'");
    target.calibrateLampTouchView = Utils.findRequiredView(source, R.id.calibrateLampTouchView, "field 'calibrateLampTouchView'");
    // These two buttons are only click targets, so the fragment has no fields for them; their
    // views are kept here so unbind can remove the listeners.
    view = Utils.findRequiredView(source, R.id.buttonStartAlignment, "method 'onStartAlignment'");
    viewStartAlignment = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStartAlignment();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onCancel'");
    viewCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancel();
      }
    });
  }

  @Override
  public void unbind() {
    CalibrationFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before anything else, so a repeated call fails the check above.
    this.target = null;

    target.buttonSave = null;
    target.viewFlipper = null;
    target.calibratePhoneUnreliable = null;
    target.calibratePhoneLow = null;
    target.calibratePhoneMedium = null;
    target.calibratePhoneHigh = null;
    target.prepareToCalibrateLampView = null;
    target.calibrateLampView = null;
    target.calibrateLampRotatingView = null;
    target.calibrateLampTouchView = null;

    viewSave.setOnClickListener(null);
    viewSave = null;
    viewStartAlignment.setOnClickListener(null);
    viewStartAlignment = null;
    viewCancel.setOnClickListener(null);
    viewCancel = null;
  }
}
