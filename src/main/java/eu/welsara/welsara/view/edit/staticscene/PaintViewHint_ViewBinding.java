/*
 * ButterKnife binding for PaintViewHint, which finds the scene view and the label in the inflated
 * layout by id.
 */
package eu.welsara.welsara.view.edit.staticscene;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import eu.welsara.welsara.R;
import eu.welsara.welsara.view._custom.glyph.GlyphTextView;

public class PaintViewHint_ViewBinding implements Unbinder {
  private PaintViewHint target;

  public PaintViewHint_ViewBinding(PaintViewHint target, View source) {
    this.target = target;

    target.sceneView = Utils.findRequiredView(source, R.id.sceneView, "field 'sceneView'");
    target.hintLabel = Utils.findRequiredViewAsType(source, R.id.hintLabel, "field 'hintLabel'", GlyphTextView.class);
  }

  @Override
  public void unbind() {
    // Only releases the target reference; the views stay in the fields.
    target = null;
  }

}
