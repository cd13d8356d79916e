/*
 * Fills EditTextView's editText field from the inflated layout and fails when no EditText with
 * that id exists. unbind clears the field again and may run only once.
 */
package eu.welsara.welsara.view._custom;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import eu.welsara.welsara.R;

public class EditTextView_ViewBinding implements Unbinder {

	private EditTextView target;

	public EditTextView_ViewBinding(EditTextView target, View view) {
		this.target = target;
		target.editText = Utils.findRequiredViewAsType(view, R.id.editText, "field 'editText'", EditText.class);
	}

	@Override
	public void unbind() {
		EditTextView target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.editText = null;
	}
}
