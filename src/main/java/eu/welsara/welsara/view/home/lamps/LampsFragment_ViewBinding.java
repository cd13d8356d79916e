/*
 * Wires LampsFragment's fields to views in its layout by id, and connects the update and promotion
 * buttons to onUpdateClick and onPromotionClick through debouncing click listeners. Every lookup
 * is required, so a missing id or a wrong view type fails when the binding is built rather than
 * later. The two clickable views are also kept here because unbind must detach their listeners.
 * unbind nulls each fragment field, removes both listeners and then drops the target, and a second
 * call throws.
 */
package eu.welsara.welsara.view.home.lamps;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.viewpagerindicator.CirclePageIndicator;

import eu.welsara.welsara.R;
import eu.welsara.welsara.view._custom.AnimatedScenePreview;
import eu.welsara.welsara.view._custom.BlurLayout;
import eu.welsara.welsara.view._custom.ButtonHighlight;

public class LampsFragment_ViewBinding implements Unbinder {
  private LampsFragment target;

  /**
   * Held only so that unbind can remove the click listener set on it.
   */
  private View updateView;

  private View promotionView;

  public LampsFragment_ViewBinding(final LampsFragment target, View source) {
    this.target = target;

    target.mainContainer = Utils.findRequiredView(source, R.id.mainContainer, "field 'mainContainer'");
    target.blurMain = Utils.findRequiredViewAsType(source, R.id.blurMain, "field 'blurMain'", BlurLayout.class);
    target.blurUpdate = Utils.findRequiredViewAsType(source, R.id.blurUpdate, "field 'blurUpdate'", BlurLayout.class);
    target.blurPromotion = Utils.findRequiredViewAsType(source, R.id.blurPromotion, "field 'blurPromotion'", BlurLayout.class);
    target.blurWedgeLamp = Utils.findRequiredViewAsType(source, R.id.blurWedgeLamp, "field 'blurWedgeLamp'", BlurLayout.class);
    target.blurWedgeScene = Utils.findRequiredViewAsType(source, R.id.blurWedgeScene, "field 'blurWedgeScene'", BlurLayout.class);
    target.header = Utils.findRequiredView(source, R.id.header, "field 'header'");
    target.scenePreviewContainer = Utils.findRequiredViewAsType(source, R.id.scenePreviewContainer, "field 'scenePreviewContainer'", FrameLayout.class);
    target.scenePreview = Utils.findRequiredViewAsType(source, R.id.scenePreview, "field 'scenePreview'", AnimatedScenePreview.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
    target.viewPagerIndicator = Utils.findRequiredViewAsType(source, R.id.viewPagerIndicator, "field 'viewPagerIndicator'", CirclePageIndicator.class);
    target.uiFrame = Utils.findRequiredViewAsType(source, R.id.uiFrame, "field 'uiFrame'", FrameLayout.class);
    target.wedgeLamp = Utils.findRequiredViewAsType(source, R.id.wedgeLamp, "field 'wedgeLamp'", DragSelectorLampView.class);
    target.wedgeScene = Utils.findRequiredViewAsType(source, R.id.wedgeScene, "field 'wedgeScene'", DragSelectorSceneView.class);
    // One lookup serves both the field, cast to Button, and the click handler, which is why the
    // error text names both.
    View view = Utils.findRequiredView(source, R.id.update, "field 'update' and method 'onUpdateClick'");
    target.update = Utils.castView(view, R.id.update, "field 'update'", Button.class);
    updateView = view;
    // DebouncingOnClickListener suppresses rapid repeat clicks before calling the fragment's
    // handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onUpdateClick();
      }
    });
    target.promotionContainer = Utils.findRequiredView(source, R.id.promotionContainer, "field 'promotionContainer'");
    // The view variable is reused for the promotion button in the same pattern.
    view = Utils.findRequiredView(source, R.id.promotion, "field 'promotion' and method 'onPromotionClick'");
    target.promotion = Utils.castView(view, R.id.promotion, "field 'promotion'", Button.class);
    promotionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPromotionClick();
      }
    });
    target.promotionHighlight = Utils.findRequiredViewAsType(source, R.id.promotionHighlight, "field 'promotionHighlight'", ButtonHighlight.class);
    target.hintScroll = Utils.findRequiredViewAsType(source, R.id.hint_scroll, "field 'hintScroll'", ScrollHintView.class);
  }

  @Override
  public void unbind() {
    LampsFragment target = this.target;
    // target is cleared only at the end, after every field is nulled and both listeners are
    // detached.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mainContainer = null;
    target.blurMain = null;
    target.blurUpdate = null;
    target.blurPromotion = null;
    target.blurWedgeLamp = null;
    target.blurWedgeScene = null;
    target.header = null;
    target.scenePreviewContainer = null;
    target.scenePreview = null;
    target.viewPager = null;
    target.viewPagerIndicator = null;
    target.uiFrame = null;
    target.wedgeLamp = null;
    target.wedgeScene = null;
    target.update = null;
    target.promotionContainer = null;
    target.promotion = null;
    target.promotionHighlight = null;
    target.hintScroll = null;

    // Detaching the listener stops it from holding the fragment through the view.
    updateView.setOnClickListener(null);
    updateView = null;

    promotionView.setOnClickListener(null);
    promotionView = null;

    this.target = null;
  }
}
