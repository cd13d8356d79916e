/*
 * Wires the optional cancel and got-it buttons of a HintView layout to onCancel and onOK, and
 * detaches those listeners on unbind.
 */
package eu.welsara.welsara.view._custom;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;

import eu.welsara.welsara.R;

public class HintView_ViewBinding implements Unbinder {

	private HintView target;
	private View cancelButton;
	private View okButton;

	public HintView_ViewBinding(HintView target, View view) {
		this.target = target;

		View view2;
		// Either button may be absent, so this lookup can return null. Only found buttons get a
		// listener and are remembered for unbinding.
		view2 = view.findViewById(R.id.btn_cancel);
		if (view2 != null) {
			cancelButton = view2;
			cancelButton.setOnClickListener(new DebouncingOnClickListener() {
				@Override
				public void doClick(View v) {
					target.onCancel();
				}
			});
		}

		view2 = view.findViewById(R.id.button_got_it);
		if (view2 != null) {
			okButton = view2;
			okButton.setOnClickListener(new DebouncingOnClickListener() {
				@Override
				public void doClick(View v) {
					target.onOK();
				}
			});
		}
	}

	@Override
	public void unbind() {
		HintView target = this.target;
		// Unbind may run only once. A second call throws because target is already null.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		if (cancelButton != null) cancelButton.setOnClickListener(null);
		cancelButton = null;
		if (okButton != null) okButton.setOnClickListener(null);
		okButton = null;
	}
}
