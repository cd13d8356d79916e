package eu.welsara.welsara.view.link;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.a.b_2;

import eu.welsara.welsara.R;

/**
 * Fills LinkLampFragment's view fields from the view passed as source. left, right, circle and the
 * four hint views are bound as plain Views, so any view type can carry those ids.
 */
public class LinkLampFragment_ViewBinding implements Unbinder {
  private LinkLampFragment target;

  public LinkLampFragment_ViewBinding(LinkLampFragment target, View source) {
    this.target = target;

    target.lampName = b_2.a(source, R.id.lampName, "field 'lampName'", TextView.class);
    target.recyclerView = b_2.a(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.left = b_2.a(source, R.id.left, "field 'left'");
    target.right = b_2.a(source, R.id.right, "field 'right'");
    target.circle = b_2.a(source, R.id.circle, "field 'circle'");
    target.scrollUpHint = b_2.a(source, R.id.scrollUpHint, "field 'scrollUpHint'");
    target.scrollDownHint = b_2.a(source, R.id.scrollDownHint, "field 'scrollDownHint'");
    target.tapToReassignHintTop = b_2.a(source, R.id.tapToReassignHintTop, "field 'tapToReassignHintTop'");
    target.tapToReassignHintBottom = b_2.a(source, R.id.tapToReassignHintBottom, "field 'tapToReassignHintBottom'");
  }
}
