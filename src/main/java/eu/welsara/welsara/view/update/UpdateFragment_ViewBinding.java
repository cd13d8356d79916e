/*
 * Binds an UpdateFragment to its layout: the constructor fills the fragment's five view fields
 * (image, name, both flippers, version text) from the source view and attaches debounced click
 * listeners for cancel, release notes, try again and update, each calling the matching fragment
 * method. unbind clears those fields and listeners and can run only once per binding.
 */
package eu.welsara.welsara.view.update;

import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import eu.welsara.welsara.R;

public class UpdateFragment_ViewBinding implements Unbinder {
    private UpdateFragment target;

    /**
     * The buttons are held only so unbind can remove their listeners; the fragment has no fields
     * for them.
     */
    private View cancelButton;
    private View releaseNotesButton;
    private View tryAgainButton;
    private View updateButton;

    public UpdateFragment_ViewBinding(final UpdateFragment target, View source) {
        this.target = target;

        View view;
        // lampImage is looked up without a type check because the fragment field is a plain View.
        target.lampImage = Utils.findRequiredView(source, R.id.lampImage, "field 'lampImage'");
        target.lampName = Utils.findRequiredViewAsType(source, R.id.lampName, "field 'lampName'", TextView.class);
        target.viewFlipper = Utils.findRequiredViewAsType(source, R.id.viewFlipper, "field 'viewFlipper'", ViewFlipper.class);
        // Each required lookup throws when the id is not found under source, naming the field or
        // method in the message, so all five views and all four buttons must exist in the inflated
        // layout.
        target.checkViewFlipper = Utils.findRequiredViewAsType(source, R.id.checkViewFlipper, "field 'checkViewFlipper'", ViewFlipper.class);
        target.versionInfo = Utils.findRequiredViewAsType(source, R.id.versionInfo, "field 'versionInfo'", TextView.class);
        view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onCancel'");
        cancelButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCancel();
            }
        });
        view = Utils.findRequiredView(source, R.id.versionReleaseNotes, "method 'onButtonReleaseNotes'");
        releaseNotesButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onButtonReleaseNotes();
            }
        });
        view = Utils.findRequiredView(source, R.id.checkTryAgain, "method 'onButtonCheckTryAgain'");
        tryAgainButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onButtonCheckTryAgain();
            }
        });
        view = Utils.findRequiredView(source, R.id.buttonUpdate, "method 'onButtonUpdate'");
        updateButton = view;
        // The debouncing listener ignores further clicks briefly after one is handled, which keeps
        // a quick double tap from calling onButtonUpdate twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onButtonUpdate();
            }
        });
    }

    @Override
    public void unbind() {
        UpdateFragment target = this.target;
        // Calling unbind twice throws, since the first call sets target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.lampImage = null;
        target.lampName = null;
        target.viewFlipper = null;
        target.checkViewFlipper = null;
        target.versionInfo = null;

        cancelButton.setOnClickListener(null);
        cancelButton = null;
        releaseNotesButton.setOnClickListener(null);
        releaseNotesButton = null;
        tryAgainButton.setOnClickListener(null);
        tryAgainButton = null;
        // After this, neither the fragment nor the buttons are reached through this binding any
        // more.
        updateButton.setOnClickListener(null);
        updateButton = null;
    }
}
