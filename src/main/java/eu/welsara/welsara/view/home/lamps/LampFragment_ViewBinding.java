/*
 * Connects LampFragment to its inflated layout: the constructor looks up each required view by id,
 * stores eight of them in the fragment's fields and attaches debounced click listeners that call
 * onLampName, onStartRecovery and onTryAgain. The three clicked views are kept so unbind can
 * detach their listeners. unbind clears the fields and listeners and may run only once per
 * binding.
 */
package eu.welsara.welsara.view.home.lamps;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import eu.welsara.welsara.R;
import eu.welsara.welsara.view._custom.SceneLabelView;

public class LampFragment_ViewBinding implements Unbinder {
    private LampFragment target;

    private View lampNameView;

    private View startRecoveryView;

    private View tryAgainView;

    public LampFragment_ViewBinding(final LampFragment target, View source) {
        this.target = target;

        View view;
        // The name view is both a field and a click target; findRequiredView throws if the id is
        // absent, and castView throws if the view is not a TextView.
        view = Utils.findRequiredView(source, R.id.lampName, "field 'lampName' and method 'onLampName'");
        target.lampName = Utils.castView(view, R.id.lampName, "field 'lampName'", TextView.class);
        lampNameView = view;
        // DebouncingOnClickListener drops a click that follows too closely on the previous one, so
        // a double tap reaches the fragment once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    View p0
            ) {
                target.onLampName();
            }
        });
        target.lampStatusContainer = Utils.findRequiredView(source, R.id.lampStatusContainer, "field 'lampStatusContainer'");
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
        target.lampStatus = Utils.findRequiredViewAsType(source, R.id.lampStatus, "field 'lampStatus'", TextView.class);
        target.viewFlipper = Utils.findRequiredViewAsType(source, R.id.viewFlipper, "field 'viewFlipper'", ViewFlipper.class);
        target.sceneLabel = Utils.findRequiredViewAsType(source, R.id.sceneLabel, "field 'sceneLabel'", SceneLabelView.class);
        target.sceneScrollView = Utils.findRequiredViewAsType(source, R.id.sceneScrollView, "field 'sceneScrollView'", LampSelectorSceneScrollView.class);
        target.updateMessage = Utils.findRequiredViewAsType(source, R.id.updateMessage, "field 'updateMessage'", TextView.class);
        // startRecovery and tryAgain are looked up only for their click handlers; the fragment
        // keeps no fields for them.
        view = Utils.findRequiredView(source, R.id.startRecovery, "method 'onStartRecovery'");
        startRecoveryView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    View p0
            ) {
                target.onStartRecovery();
            }
        });
        view = Utils.findRequiredView(source, R.id.tryAgain, "method 'onTryAgain'");
        tryAgainView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    View p0
            ) {
                target.onTryAgain();
            }
        });
    }

    @Override
    public void unbind() {
        LampFragment target = this.target;
        // Clearing target first makes a second unbind throw instead of touching released views.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields keeps the fragment from holding the views after its view is gone.
        target.lampName = null;
        target.lampStatusContainer = null;
        target.progressBar = null;
        target.lampStatus = null;
        target.viewFlipper = null;
        target.sceneLabel = null;
        target.sceneScrollView = null;
        target.updateMessage = null;

        lampNameView.setOnClickListener(null);
        lampNameView = null;
        startRecoveryView.setOnClickListener(null);
        startRecoveryView = null;
        tryAgainView.setOnClickListener(null);
        tryAgainView = null;
    }
}
