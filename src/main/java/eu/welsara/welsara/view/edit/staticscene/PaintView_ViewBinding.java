/*
 * ButterKnife binding for PaintView that fills its four view fields from the inflated layout by
 * id; findRequiredView fails if an id is absent.
 */
package eu.welsara.welsara.view.edit.staticscene;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import eu.welsara.welsara.R;

public class PaintView_ViewBinding implements Unbinder {
  private PaintView target;

  public PaintView_ViewBinding(PaintView target, View source) {
    this.target = target;

    target.sceneView = Utils.findRequiredView(source, R.id.sceneView, "field 'sceneView'");
    target.scenePreview = Utils.findRequiredViewAsType(source, R.id.scenePreview, "field 'scenePreview'", ImageView.class);
    target.sceneInteractionSurface = Utils.findRequiredView(source, R.id.sceneInteractionSurface, "field 'sceneInteractionSurface'");
    target.sceneBorder = Utils.findRequiredView(source, R.id.sceneBorder, "field 'sceneBorder'");
  }

  @Override
  public void unbind() {
    // Clears only the target reference and leaves the bound fields as they are.
    target = null;
  }

}
