/*
 * Finds the five views a DragSelectorView needs in its inflated layout and stores them in its
 * protected fields. unbind clears them and can run only once.
 */
package eu.welsara.welsara.view._custom.dragselector;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import eu.welsara.welsara.R;
import eu.welsara.welsara.view.edit.staticscene.TraceView;

public class DragSelectorView_ViewBinding implements Unbinder {

    private DragSelectorView target;

    /**
     * Every lookup is required, so the layout from getLayout must contain all five ids, or binding
     * fails with an error naming the field.
     */
    public DragSelectorView_ViewBinding(DragSelectorView target, View source) {
        this.target = target;

        target.mainUI = Utils.findRequiredView(source, R.id.main_ui, "field 'mainUI'");
        // The typed lookups also fail when the view found is not of the given class.
        target.circle = Utils.findRequiredViewAsType(source, R.id.circle, "field 'circle'", ImageView.class);
        target.extraViews = Utils.findRequiredView(source, R.id.extraViews, "field 'extraViews'");
        target.traceView = Utils.findRequiredViewAsType(source, R.id.trace_view, "field 'traceView'", TraceView.class);
        target.touchView = Utils.findRequiredView(source, R.id.touchView, "field 'touchView'");
    }

    @Override
    public void unbind() {
        DragSelectorView target = this.target;
        // Calling unbind a second time throws instead of clearing the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mainUI = null;
        target.circle = null;
        target.extraViews = null;
        target.traceView = null;
        target.touchView = null;
    }
}
