/*
 * Wires EditFragment to its layout. It assigns the five view fields and sends debounced clicks
 * from btn_cancel, sceneName and btn_save to onCancel, onSceneName and onSave. unbind clears the
 * fields and the listeners and can run only once.
 */
package eu.welsara.welsara.view.edit;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import eu.welsara.welsara.R;
import eu.welsara.welsara.view._custom.BlurLayout;
import eu.welsara.welsara.view._custom.ButtonHighlight;

public class EditFragment_ViewBinding implements Unbinder {
    private EditFragment target;
    private View btnCancelView;
    private View sceneNameView;
    private View btnSaveView;

    public EditFragment_ViewBinding(final EditFragment editFragment, View source) {
        this.target = editFragment;
        // One lookup serves both the buttonCancel field and its click handler; the message names
        // both, so a missing view reports which members needed it.
        View requiredView = Utils.findRequiredView(source, R.id.btn_cancel, "field 'buttonCancel' and method 'onCancel'");
        // castView checks the type, so a view with this id that is not a Button fails here.
        editFragment.buttonCancel = Utils.castView(requiredView, R.id.btn_cancel, "field 'buttonCancel'", Button.class);
        this.btnCancelView = requiredView;
        requiredView.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                editFragment.onCancel();
            }
        });
        View requiredView2 = Utils.findRequiredView(source, R.id.sceneName, "field 'sceneName' and method 'onSceneName'");
        editFragment.sceneName = Utils.castView(requiredView2, R.id.sceneName, "field 'sceneName'", TextView.class);
        this.sceneNameView = requiredView2;
        requiredView2.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                editFragment.onSceneName();
            }
        });
        editFragment.hintEditString = Utils.findRequiredViewAsType(source, R.id.hint_editstring, "field 'hintEditString'", ButtonHighlight.class);
        editFragment.blurEditSceneName = Utils.findRequiredViewAsType(source, R.id.blurEditSceneName, "field 'blurEditSceneName'", BlurLayout.class);
        editFragment.editSceneName = Utils.findRequiredViewAsType(source, R.id.editSceneName, "field 'editSceneName'", EditSceneNameView.class);
        // btn_save has only a click handler and no field, so it is kept just in btnSaveView for
        // unbind.
        View requiredView3 = Utils.findRequiredView(source, R.id.btn_save, "method 'onSave'");
        this.btnSaveView = requiredView3;
        requiredView3.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                editFragment.onSave();
            }
        });
    }

    @Override
    public void unbind() {
        EditFragment target = this.target;
        // Calling unbind again throws, because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.buttonCancel = null;
        target.sceneName = null;
        target.hintEditString = null;
        target.blurEditSceneName = null;
        target.editSceneName = null;

        // Each listener is removed before its reference is dropped, so the views stop calling into
        // the fragment.
        btnCancelView.setOnClickListener(null);
        btnCancelView = null;
        sceneNameView.setOnClickListener(null);
        sceneNameView = null;
        btnSaveView.setOnClickListener(null);
        btnSaveView = null;
    }
}
