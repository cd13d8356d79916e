/*
 * Vertical scene picker that, while its list is touched or dragged, fades in its list UI and flies
 * a floating copy of the selected scene's label from a separate source label onto that scene's
 * row, then flies it back once scrolling settles. Touch callbacks from the inner recycler view and
 * scroll-state changes call showScene and hideScene. Each of those posts a state change through
 * the recycler view, which hands the selected scene's SceneLabelHolder an animation target.
 * Holders are cached per scene id, each adds its own label view as a child of this view, and
 * setItems drops them all. setSourceView must run before any holder is created, because a holder's
 * constructor reads the source label's text size.
 */
package eu.welsara.welsara.view.home.lamps;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import eu.welsara.welsara.R;
import eu.welsara.welsara.model.scene.SceneState;
import eu.welsara.welsara.view._custom.SceneLabelView;
import eu.welsara.welsara.view._custom.scrollselector.SelectorAdapter;
import eu.welsara.welsara.view._custom.scrollselector.SelectorSceneAdapter;
import eu.welsara.welsara.view._custom.scrollselector.SelectorScrollView;

import java.util.List;

public class LampSelectorSceneScrollView extends SelectorScrollView<SceneState>
        implements LampSelectorSceneRecyclerView.TouchListener {

    /**
     * Last state passed to onScrollIdle; onTouchUp hides at once only when this is idle, so a
     * release while the list is still moving leaves the hide to onScrollIdle.
     */
    private int scrollState = RecyclerView.SCROLL_STATE_IDLE;

    @BindView(R.id.mainUI)
    View mainUI;

    @BindView(R.id.recyclerView)
    LampSelectorSceneRecyclerView recyclerView;

    /**
     * True from a showScene until the next hideScene; it guards both, so repeated touch-downs or
     * drags don't restart the fade or notify the listener twice.
     */
    private boolean sceneVisible = false;

    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Held in a field so that cancelHide removes exactly the callback scheduleHide posted.
     */
    private Runnable hideRunnable = () -> hideScene();

    private SceneScrollListener sceneScrollListener;
    private SceneLabelView sourceView;

    /**
     * Floating labels keyed by sceneId, created lazily by getHolder and reused across show and
     * hide cycles until clearHolders.
     */
    SparseArray<SceneLabelHolder> holders = new SparseArray<>();

    public LampSelectorSceneScrollView(Context context) {
        super(context);
    }

    public LampSelectorSceneScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LampSelectorSceneScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Looks up by sceneId, so two SceneState objects with the same id share one holder and one
     * floating label.
     */
    private SceneLabelHolder getHolder(SceneState sceneState) {
        SceneLabelHolder holder = holders.get(sceneState.sceneId);
        if(holder == null) {
            holder = new SceneLabelHolder(sceneState);
            holders.put(sceneState.sceneId, holder);
        }
        return holder;
    }

    private void showScene() {
        // Does nothing when already shown or when the list is empty, so no flight is started
        // without items.
        if(!sceneVisible && getAdapter().getItemCount() > 0) {
            // A delayed hide still pending from an earlier idle would otherwise fade the UI out
            // right after it appears.
            cancelHide();

            sceneVisible = true;
            if(sceneScrollListener != null) {
                sceneScrollListener.onSceneShown();
            }

            mainUI.animate()
                    .alpha(1)
                    .setDuration(100)
                    .start();

            // Deferred through the recycler view's queue rather than run inline, so the holder
            // reads row positions after the current event is handled.
            recyclerView.post(this::setShowingState);
        }
    }

    private void scheduleHide() {
        // Hides 200 ms after scrolling goes idle, unless selectItemAtOffset cancels it first.
        handler.postDelayed(hideRunnable, 200);
    }

    private void cancelHide() {
        handler.removeCallbacks(hideRunnable);
    }

    private void hideScene() {
        // Mirror of showScene, so the listener sees one onSceneHidden for each onSceneShown.
        if(sceneVisible) {
            sceneVisible = false;
            if(sceneScrollListener != null) {
                sceneScrollListener.onSceneHidden();
            }

            mainUI.animate()
                    .alpha(0)
                    .setDuration(100)
                    .start();

            recyclerView.post(this::setHidingState);
        }
    }

    /**
     * Direction of the floating label's flight: SHOWING moves it onto the list row, HIDING moves
     * it back to the source label, and NONE means no flight is running.
     */
    private enum AnimState {
        NONE,
        SHOWING,
        HIDING
    }

    /**
     * state and animationCount are shared with the outer onAnimationEnded: each setAnimState adds
     * one, each finished name-scale animation removes one, and state returns to NONE at zero.
     */
    AnimState state = AnimState.NONE;
    AnimState lastState = AnimState.NONE;
    int animationCount = 0;

    private void setHidingState() {
        setAnimState(AnimState.HIDING);
    }

    private void setShowingState() {
        setAnimState(AnimState.SHOWING);
    }

    /**
     * Targets whichever scene is selected when the posted call runs, so a hide after scrolling
     * flies the newly chosen scene back to the source label.
     */
    void setAnimState(AnimState animState) {
        state = animState;
        lastState = animState;
        animationCount++;

        SceneState selectedState = getAdapter().getSelectedItem();
        getHolder(selectedState).animateTo(animState);
    }

    @Override
    protected void selectItemAtOffset(float xOffset) {
        super.selectItemAtOffset(xOffset);

        // A scroll that moves the selection cancels the pending hide; the next idle schedules it
        // again.
        cancelHide();

        // Every holder in SHOWING state is realigned with the new scroll offset, so its floating
        // label follows its row while dragging.
        for (int i = 0; i < holders.size(); i++) {
            int key = holders.keyAt(i);
            SceneLabelHolder holder = holders.get(key);
            holder.updateTranslation();
        }

        if(sceneScrollListener != null) {
            sceneScrollListener.onItemSelected();
        }
    }

    @Override
    protected void onScrollIdle(int newState) {
        super.onScrollIdle(newState);

        scrollState = newState;
        // SETTLING is ignored, so a fling keeps the scene shown until it stops.
        switch (newState) {
            case RecyclerView.SCROLL_STATE_IDLE:
                scheduleHide();
                break;
            case RecyclerView.SCROLL_STATE_DRAGGING:
                showScene();
                break;
        }
    }

    @Override
    protected void setup(Context context) {
        super.setup(context);

        // This view receives touch-down, touch-up and long-press from the inner list.
        recyclerView.setOnTouchListener(this);

        // A zero-duration fade, so the list UI starts invisible until the first showScene.
        mainUI.animate()
                .alpha(0)
                .setDuration(0)
                .start();
    }

    @Override
    public void onTouchDown(RecyclerView recyclerView) {
        showScene();
    }

    @Override
    public void onTouchUp(RecyclerView recyclerView) {
        // A tap without scrolling hides right away; while a scroll is still moving, hiding waits
        // for onScrollIdle.
        if(sceneVisible && scrollState == RecyclerView.SCROLL_STATE_IDLE) {
            hideScene();
        }
    }

    @Override
    protected boolean isSnapEnabled() {
        return false;
    }

    @Override
    protected boolean isAutoScrollEnabled() {
        return false;
    }

    @Override
    protected SelectorAdapter<SceneState> createAdapter() {
        return new SelectorSceneAdapter();
    }

    @Override
    public void onLongPress(RecyclerView recyclerView) {
        if(sceneScrollListener != null) {
            sceneScrollListener.onLongPress();
        }
    }

    // Floating copy of a scene label that animates between the source label and its list row
    private class SceneLabelHolder {

        SceneState scene;
        /**
         * Last target passed to animateTo; it is null at first, so the first animateTo always
         * applies a starting pose.
         */
        private AnimState state;
        private SceneLabelView sceneLabel;

        SceneLabelHolder(SceneState scene) {
            this.scene = scene;

            sceneLabel = new SceneLabelView(getContext());
            sceneLabel.setScene(scene);
            // Matches the source label's text size in pixels, so scale 1.0 looks like the source,
            // and computeScale gives the row's size relative to it.
            sceneLabel.sceneName.setTextSize(TypedValue.COMPLEX_UNIT_PX, sourceView.sceneName.getTextSize());
            // Added as a full-size child of this view; it stays there until clearHolders removes
            // it.
            addView(sceneLabel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }

        /**
         * Running animations for this holder only; at zero the floating copy is hidden and the
         * real row label is shown again.
         */
        private int animationCount = 0;

        /**
         * Sets the start pose of a new flight: SHOWING starts from the source label's pose, and
         * HIDING starts from the row's pose and first copies this scene into the source label so
         * it is ready to reappear.
         */
        private void applyState(AnimState state) {
            if (state == AnimState.SHOWING) {
                resetView();

            } else if (state == AnimState.HIDING) {
                applyScaleAndOffset(getLabelView());

                sourceView.setScene(this.sceneLabel.getScene());
            }
        }

        private void applyScaleAndOffset(SceneLabelView labelView) {
            // With a row name of 30 px and a source name of 60 px, allScale is 0.5.
            float allScale = computeScale(labelView);
            float offset = computeOffset(labelView);

            sceneLabel.sceneName.setScaleX(allScale);
            sceneLabel.sceneName.setScaleY(allScale);
            sceneLabel.dynamic.setTranslationY(offset);
            sceneLabel.link.setTranslationY(offset);
            // Places the whole label on the row's position, so the HIDING flight starts there.
            sceneLabel.setTranslationY(getTargetTranslation());
        }

        private void resetView() {
            sceneLabel.sceneName.setScaleX(1.0f);
            sceneLabel.sceneName.setScaleY(1.0f);
            sceneLabel.dynamic.setTranslationY(0);
            sceneLabel.link.setTranslationY(0);
            sceneLabel.setTranslationX(0);
        }

        /**
         * Ratio of the row's text size to the source's; it is 1.0 when getLabelView finds no row
         * view.
         */
        float computeScale(SceneLabelView labelView) {
            if (labelView != null) {
                return labelView.sceneName.getTextSize() / sourceView.sceneName.getTextSize();
            } else {
                return 1.0f;
            }
        }

        /**
         * Runs when a name-scale animation ends; only the last ending of overlapping flights hides
         * the floating copy and shows the row label that animateTo had hidden.
         */
        void onAnimationEnded() {
            animationCount--;
            if (animationCount == 0) {
                sceneLabel.setVisibility(View.INVISIBLE);
                SceneLabelView labelView = getLabelView();
                if (labelView != null) {
                    labelView.setVisibility(View.VISIBLE);
                }
            }
        }

        void animateTo(AnimState state) {
            SceneLabelView labelView = getLabelView();

            // Only an idle holder resets its start pose; during a flight, the new target animates
            // from wherever the label currently is.
            if (animationCount == 0) {
                if (labelView != null) {
                    sceneLabel.setScene(scene);
                }
                sceneLabel.setVisibility(View.VISIBLE);
                if (this.state != state) {
                    applyState(state);
                }
            }

            // Both real labels are hidden during the flight so only the floating copy shows; the
            // outer onAnimationEnded brings the source back after a hide, and this holder's brings
            // the row label back.
            sourceView.setVisibility(View.INVISIBLE);
            if (labelView != null) {
                labelView.setVisibility(View.INVISIBLE);
            }

            this.state = state;

            animationCount++;

            // Scales the name to the row's size and shifts dynamic and link by half the height
            // difference, while the label jumps at once to its row's scroll position.
            if (state == AnimState.SHOWING) {

                float scale = computeScale(labelView);
                // Only this animation carries the listener, so each animateTo is counted down when
                // it ends.
                sceneLabel.sceneName.animate()
                        .scaleX(scale)
                        .scaleY(scale)
                        .setDuration(250)
                        .setListener(animatorListener)
                        .start();

                float offset = computeOffset(labelView);
                sceneLabel.dynamic.animate()
                        .translationY(offset)
                        .setDuration(250)
                        .start();
                sceneLabel.link.animate()
                        .translationY(offset)
                        .setDuration(250)
                        .start();

                sceneLabel.animate()
                        .translationY(getTargetTranslation())
                        .setDuration(0)
                        .start();

            } else {
                // Returns every part to its unscaled, untranslated pose, which matches the source
                // label because the text sizes were matched at construction.
                sceneLabel.sceneName.animate()
                        .scaleX(1.0f)
                        .scaleY(1.0f)
                        .setDuration(250)
                        .setListener(animatorListener)
                        .start();

                sceneLabel.dynamic.animate()
                        .translationY(0)
                        .setDuration(250)
                        .start();

                sceneLabel.link.animate()
                        .translationY(0)
                        .setDuration(250)
                        .start();

                // Unlike showing, the whole label glides back to the top over 250 ms.
                sceneLabel.animate()
                        .translationY(0)
                        .setDuration(250)
                        .start();
            }
        }

        /**
         * Half the difference in name heights, worked out in ints: a row of 40 px against a source
         * of 80 px gives -20, and a difference of -39 truncates to -19.
         */
        float computeOffset(SceneLabelView labelView) {
            if (labelView != null) {
                return (labelView.sceneName.getHeight() - sourceView.sceneName.getHeight()) / 2;
            } else {
                return 0.0f;
            }
        }

        /**
         * Keeps a shown label over its row as the list scrolls; in any other state the running
         * animation controls the translation.
         */
        void updateTranslation() {
            SceneLabelView labelView = getLabelView();
            if (state == AnimState.SHOWING) {
                sceneLabel.setTranslationY(getTargetTranslation());
            }
        }

        /**
         * Row offset within the visible area: position 3, an item height of 100 px and a scroll
         * offset of 250 give 50.
         */
        float getTargetTranslation() {
            return getPosition() * getItemHeight() - getScrollOffset();
        }

        /**
         * Looked up on each call rather than stored, so the index follows the adapter's current
         * list.
         */
        int getPosition() {
            return getAdapter().indexOfItem(scene);
        }

        SceneLabelView getLabelView() {
            int position = getPosition();
            // The range check skips scenes missing from the adapter; a row that is in range but
            // has no bound holder still yields null.
            if (position >= 0 && position < getAdapter().getItemCount()) {
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(getPosition());
                if (holder instanceof SelectorSceneAdapter.ViewHolder) {
                    return ((SelectorSceneAdapter.ViewHolder) holder).sceneLabel;
                }
            }

            return null;
        }

        /**
         * Shared by every name-scale animation of this holder; it counts down the holder first,
         * then the outer view.
         */
        Animator.AnimatorListener animatorListener = new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);

                onAnimationEnded();
                LampSelectorSceneScrollView.this.onAnimationEnded();
            }
        };
    }

    /**
     * Once every animation started by setAnimState has ended and the last target was a hide, the
     * source label is shown again.
     */
    void onAnimationEnded() {
        animationCount--;
        if (animationCount == 0) {
            if (state == AnimState.HIDING) {
                sourceView.setVisibility(View.VISIBLE);
            }

            state = AnimState.NONE;
        }
    }

    void clearHolders() {
        // Each holder's floating label was added as a child; it leaves with its holder.
        for (int i = 0; i < holders.size(); i++) removeView(holders.valueAt(i).sceneLabel);
        holders.clear();
    }

    @Override
    public int getItemHeight() {
        // Read from resources on each call; getTargetTranslation multiplies it by the row index.
        return getContext().getResources().getDimensionPixelSize(R.dimen.scrollview_scene_height);
    }

    @Override
    protected int getLayout() {
        return R.layout.view_selector_home_scene;
    }

    @Override
    public void setItems(List<SceneState> items) {
        super.setItems(items);

        // Holders keep scene objects from the old list, so new items get fresh holders and
        // floating labels.
        clearHolders();
    }

    public void setSceneScrollViewListener(SceneScrollListener sceneScrollListener) {
        this.sceneScrollListener = sceneScrollListener;
    }

    public void setSourceView(SceneLabelView sourceView) {
        this.sourceView = sourceView;
        // Passes the source name view to the list for long-press handling; this view's onLongPress
        // forwards to the listener.
        recyclerView.setLongPressView(sourceView.sceneName);
    }

    /**
     * Host callbacks: a shown and hidden pair around each touch or scroll, one onItemSelected per
     * selectItemAtOffset, and long press.
     */
    interface SceneScrollListener {
        void onSceneShown();
        void onSceneHidden();
        void onItemSelected();
        void onLongPress();
    }
}
