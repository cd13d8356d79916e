/*
 * Binding for PermissionFragment that assigns its four view fields and wires seven clickable views
 * to its handler methods. Each click goes through a DebouncingOnClickListener. References to the
 * seven views are kept so that unbind can remove their listeners before clearing the fragment's
 * fields and its own.
 */
package eu.welsara.welsara.view.home;

import android.view.View;
import android.widget.ViewFlipper;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import eu.welsara.welsara.R;

public class PermissionFragment_ViewBinding implements Unbinder {
    private PermissionFragment target;
    /**
     * Kept only so that unbind can detach the click listeners.
     */
    private View locationPermissionButton;
    private View locationDescriptionMoreButton;
    private View locationGrantPermissionButton;
    private View bluetoothButton;
    private View locationButton;
    private View supportButton;
    private View demoButton;

    public PermissionFragment_ViewBinding(PermissionFragment target, View source) {
        this.target = target;

        // Throws if the id is missing or the view has the wrong type; lrLogo is found without a
        // type check.
        target.viewFlipper = Utils.findRequiredViewAsType(source, R.id.viewFlipper, "field 'viewFlipper'", ViewFlipper.class);
        target.lrLogo = Utils.findRequiredView(source, R.id.lrLogo, "field 'lrLogo'");
        target.searchHintFlipper = Utils.findRequiredViewAsType(source, R.id.searchHintFlipper, "field 'searchHintFlipper'", ViewFlipper.class);
        target.locationDescriptionFlipper = Utils.findRequiredViewAsType(source, R.id.locationDescriptionFlipper, "field 'locationDescriptionFlipper'", ViewFlipper.class);

        View view;
        // The description string only shows up in the exception thrown when the view is missing.
        view = Utils.findRequiredView(source, R.id.locationPermissionButton, "method 'onLocationPermissionButton'");
        locationPermissionButton = view;
        // Drops repeated clicks that arrive before the listener re-enables itself on the main
        // thread.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onLocationPermissionButton();
            }
        });
        // Bound by the id locationDescriptionMore and forwarded to onLocationDescriptionMore.
        view = Utils.findRequiredView(source, R.id.locationDescriptionMore, "method 'onLocationDescriptionMore'");
        locationDescriptionMoreButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onLocationDescriptionMore();
            }
        });
        view = Utils.findRequiredView(source, R.id.locationGrantPermissionButton, "method 'onLocationGrantPermissionButton'");
        locationGrantPermissionButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onLocationGrantPermissionButton();
            }
        });
        view = Utils.findRequiredView(source, R.id.bluetoothButton, "method 'onBluetoothButton'");
        bluetoothButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBluetoothButton();
            }
        });
        view = Utils.findRequiredView(source, R.id.locationButton, "method 'onLocationButton'");
        locationButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onLocationButton();
            }
        });
        view = Utils.findRequiredView(source, R.id.supportButton, "method 'onSupportButton'");
        supportButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSupportButton();
            }
        });
        // Bound by the id demo and forwarded to onDemoClick.
        view = Utils.findRequiredView(source, R.id.demo, "method 'onDemoClick'");
        demoButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onDemoClick();
            }
        });
    }

    @Override
    public void unbind() {
        PermissionFragment target = this.target;
        // A second unbind throws, because target is nulled on the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.viewFlipper = null;
        target.lrLogo = null;
        target.searchHintFlipper = null;
        target.locationDescriptionFlipper = null;

        // The anonymous listeners capture target, so they are removed before the view references
        // are dropped; otherwise the views would keep the fragment reachable.
        locationPermissionButton.setOnClickListener(null);
        locationPermissionButton = null;
        locationDescriptionMoreButton.setOnClickListener(null);
        locationDescriptionMoreButton = null;
        locationGrantPermissionButton.setOnClickListener(null);
        locationGrantPermissionButton = null;
        bluetoothButton.setOnClickListener(null);
        bluetoothButton = null;
        locationButton.setOnClickListener(null);
        locationButton = null;
        supportButton.setOnClickListener(null);
        supportButton = null;
        demoButton.setOnClickListener(null);
        demoButton = null;
    }
}
