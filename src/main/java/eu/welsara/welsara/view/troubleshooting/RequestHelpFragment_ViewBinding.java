/*
 * Connects the fragment to its inflated layout. The constructor fills the fragment's view fields
 * and wires five views to its click handlers, and unbind undoes all of it once. The fragment's
 * fields are package-private so this class can assign them.
 */
package eu.welsara.welsara.view.troubleshooting;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import eu.welsara.welsara.R;

public class RequestHelpFragment_ViewBinding implements Unbinder {
    /**
     * Held until unbind, whose null check turns a second unbind into an IllegalStateException.
     */
    private RequestHelpFragment target;
    private View sendView;
    private View learnView;
    private View proceedView;
    private View resendView;
    private View cancelView;

    public RequestHelpFragment_ViewBinding(RequestHelpFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType fails with the quoted description when the id is missing or the
        // view has another type, so a layout change shows up at binding time.
        target.viewFlipper = Utils.findRequiredViewAsType(source, R.id.viewFlipper, "field 'viewFlipper'", ViewFlipper.class);
        target.editText = Utils.findRequiredViewAsType(source, R.id.editText, "field 'editText'", EditText.class);
        target.checkBoxSave = Utils.findRequiredViewAsType(source, R.id.checkBoxSave, "field 'checkBoxSave'", CheckBox.class);
        target.checkBoxAgreement = Utils.findRequiredViewAsType(source, R.id.checkBoxAgreement, "field 'checkBoxAgreement'", CheckBox.class);
        // The proceed button is both a field and a click target, so it is found once as a View,
        // cast for the field, and kept so its listener can be cleared later.
        view = Utils.findRequiredView(source, R.id.buttonProceed, "field 'buttonProceed' and method 'onButtonProceed'");
        target.buttonProceed = Utils.castView(view, R.id.buttonProceed, "field 'buttonProceed'", Button.class);
        proceedView = view;
        // The debouncing listener makes a rapid double tap on any of these views run its handler
        // once.
        proceedView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onButtonProceed();
            }
        });

        target.textViewEmailWait = Utils.findRequiredViewAsType(source, R.id.textViewEmailWait, "field 'textViewEmailWait'", TextView.class);
        target.textViewEmailVerifying = Utils.findRequiredViewAsType(source, R.id.textViewEmailVerifying, "field 'textViewEmailVerifying'", TextView.class);
        target.message = Utils.findRequiredViewAsType(source, R.id.message, "field 'message'", EditText.class);
        // Views bound only to a method get no field in the fragment; only this class keeps them,
        // so that unbind can detach their listeners.
        view = Utils.findRequiredView(source, R.id.sendRequest, "method 'sendRequest'");
        sendView = view;
        sendView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.sendRequest();
            }
        });

        view = Utils.findRequiredView(source, R.id.learnMore, "method 'onLearnMore'");
        learnView = view;
        learnView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onLearnMore();
            }
        });

        view = Utils.findRequiredView(source, R.id.buttonResend, "method 'onButtonResend'");
        resendView = view;
        resendView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onButtonResend();
            }
        });

        view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onCancel'");
        cancelView = view;
        cancelView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onCancel();
            }
        });
    }

    @Override
    public void unbind() {
        RequestHelpFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is cleared first, so the check above catches any later call.
        this.target = null;

        // Nulling the fields stops the fragment from holding the old view tree once its view is
        // gone.
        target.viewFlipper = null;
        target.editText = null;
        target.checkBoxSave = null;
        target.checkBoxAgreement = null;
        target.buttonProceed = null;
        target.textViewEmailWait = null;
        target.textViewEmailVerifying = null;
        target.message = null;

        // Each listener references the fragment, so every one is removed along with the view
        // reference.
        sendView.setOnClickListener(null);
        sendView = null;
        learnView.setOnClickListener(null);
        learnView = null;
        proceedView.setOnClickListener(null);
        proceedView = null;
        resendView.setOnClickListener(null);
        resendView = null;
        cancelView.setOnClickListener(null);
        cancelView = null;
    }
}
