/*
 * Wires CatalogFragment to its inflated layout: it assigns sceneList and routes debounced clicks
 * on btn_cancel to onCancel. unbind reverses both and may run only once.
 */
package eu.welsara.welsara.view.catalog;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import eu.welsara.welsara.R;

public class CatalogFragment_ViewBinding implements Unbinder {
    private CatalogFragment target;
    private View btnCancelView;

    public CatalogFragment_ViewBinding(final CatalogFragment catalogFragment, View source) {
        this.target = catalogFragment;
        catalogFragment.sceneList = Utils.findRequiredViewAsType(source, R.id.sceneList, "field 'sceneList'", RecyclerView.class);
        View inlineCancel = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onCancel'");
        this.btnCancelView = inlineCancel;
        inlineCancel.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                catalogFragment.onCancel();
            }
        });
    }

    @Override
    public void unbind() {
        CatalogFragment target = this.target;
        // A second unbind finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.sceneList = null;

        // The click listener is detached, so the view no longer holds a reference back to the
        // fragment.
        btnCancelView.setOnClickListener(null);
        btnCancelView = null;
    }
}
