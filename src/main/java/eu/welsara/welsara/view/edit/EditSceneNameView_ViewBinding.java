/*
 * Wires EditSceneNameView on top of the bindings from EditTextView_ViewBinding. It assigns
 * mainContainer, editTextProxy and buttonSave, and sends debounced clicks on btn_save and
 * btn_cancel to onSave and onCancel. unbind clears its own bindings, then the base bindings.
 */
package eu.welsara.welsara.view.edit;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import eu.welsara.welsara.R;
import eu.welsara.welsara.view._custom.EditTextView_ViewBinding;

public class EditSceneNameView_ViewBinding extends EditTextView_ViewBinding {
    private EditSceneNameView target;
    private View btnSaveView;
    private View btnCancelView;

    public EditSceneNameView_ViewBinding(final EditSceneNameView editSceneNameView, View source) {
        // The base fields are bound first, so the inherited bindings are in place before this
        // class adds its own.
        super(editSceneNameView, source);

        this.target = editSceneNameView;
        editSceneNameView.mainContainer = Utils.findRequiredView(source, R.id.mainContainer, "field 'mainContainer'");
        editSceneNameView.editTextProxy = Utils.findRequiredViewAsType(source, R.id.animationProxy, "field 'editTextProxy'", TextView.class);
        View requiredViewById = Utils.findRequiredView(source, R.id.btn_save, "field 'buttonSave' and method 'onSave'");
        editSceneNameView.buttonSave = Utils.castView(requiredViewById, R.id.btn_save, "field 'buttonSave'", Button.class);
        this.btnSaveView = requiredViewById;
        requiredViewById.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                editSceneNameView.onSave();
            }
        });

        // btn_cancel has no field, only a click handler; its view is kept in btnCancelView so
        // unbind can detach it.
        requiredViewById = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onCancel'");
        btnCancelView = requiredViewById;
        requiredViewById.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                editSceneNameView.onCancel();
            }
        });
    }

    @Override
    public void unbind() {
        EditSceneNameView target = this.target;
        // A second unbind throws here, before the base unbind is reached.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mainContainer = null;
        target.editTextProxy = null;
        target.buttonSave = null;

        btnSaveView.setOnClickListener(null);
        btnSaveView = null;
        btnCancelView.setOnClickListener(null);
        btnCancelView = null;

        // The base bindings are cleared last, after this class's own fields and listeners.
        super.unbind();
    }
}
