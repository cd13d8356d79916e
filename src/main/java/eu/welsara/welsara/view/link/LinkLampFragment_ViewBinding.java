/*
 * Binds the nine view fields LinkLampFragment uses, from its lamp name and scene list to its hint
 * and arrow views, and nulls them again in unbind. No click listeners are set here; item clicks
 * are set in LinkSceneView.bind.
 */
package eu.welsara.welsara.view.link;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import eu.welsara.welsara.R;

public class LinkLampFragment_ViewBinding implements Unbinder {
  private LinkLampFragment target;

  /**
   * Each lookup throws IllegalStateException if the id is missing from the layout or, for the
   * typed ones, the view has another type.
   */
  public LinkLampFragment_ViewBinding(LinkLampFragment target, View source) {
    this.target = target;

    target.lampName = Utils.findRequiredViewAsType(source, R.id.lampName, "field 'lampName'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.left = Utils.findRequiredView(source, R.id.left, "field 'left'");
    target.right = Utils.findRequiredView(source, R.id.right, "field 'right'");
    target.circle = Utils.findRequiredView(source, R.id.circle, "field 'circle'");
    target.scrollUpHint = Utils.findRequiredView(source, R.id.scrollUpHint, "field 'scrollUpHint'");
    target.scrollDownHint = Utils.findRequiredView(source, R.id.scrollDownHint, "field 'scrollDownHint'");
    target.tapToReassignHintTop = Utils.findRequiredView(source, R.id.tapToReassignHintTop, "field 'tapToReassignHintTop'");
    target.tapToReassignHintBottom = Utils.findRequiredView(source, R.id.tapToReassignHintBottom, "field 'tapToReassignHintBottom'");
  }

  @Override
  public void unbind() {
    LinkLampFragment target = this.target;
    // Target is cleared before the fields, so a second unbind throws instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lampName = null;
    target.recyclerView = null;
    target.left = null;
    target.right = null;
    target.circle = null;
    target.scrollUpHint = null;
    target.scrollDownHint = null;
    target.tapToReassignHintTop = null;
    target.tapToReassignHintBottom = null;
  }
}
