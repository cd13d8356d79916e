/*
 * Binding for HomeFragment that assigns viewFlipper from the source view and clears it again on
 * unbind.
 */
package eu.welsara.welsara.view.home;

import android.view.View;
import android.widget.ViewFlipper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import eu.welsara.welsara.R;

public class HomeFragment_ViewBinding implements Unbinder {
    private HomeFragment target;

    public HomeFragment_ViewBinding(HomeFragment target, View source) {
        this.target = target;

        // Throws if viewFlipper is missing or is not a ViewFlipper.
        target.viewFlipper = Utils.findRequiredViewAsType(source, R.id.viewFlipper, "field 'viewFlipper'", ViewFlipper.class);
    }

    @Override
    public void unbind() {
        HomeFragment target = this.target;
        // A second unbind throws, because target is nulled on the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.viewFlipper = null;
    }
}
