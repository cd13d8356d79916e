/*
 * Shows one lamp as a vertical list of square scene items, with an empty entry first, and snaps
 * the list to whole items when scrolling stops. The item at rest is published through a
 * BehaviorSubject, which the parent pager subscribes to. Scenes in another group count as locked:
 * they get an overlay and a dimmed circle, are published as null, and become selectable only after
 * a tap adds them to linkedScenes. The start position is set in a pre-draw listener once the list
 * has a size, so setPage, showFragment and the snap math all work in item sizes equal to the list
 * width.
 */
package eu.welsara.welsara.view.link;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import eu.welsara.welsara.R;
import eu.welsara.welsara.model.lamp.AbstractLamp;
import eu.welsara.welsara.model.lamp.AlarmList;
import eu.welsara.welsara.model.lamp.LampList;
import eu.welsara.welsara.model.lamp.Settings;
import eu.welsara.welsara.model.scene.SceneState;
import eu.welsara.welsara.extension.ValueHolder;
import eu.welsara.welsara.view.BaseFragment;
import eu.welsara.welsara.view.MainActivity;
import eu.welsara.welsara.view._custom.SceneView;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class LinkLampFragment extends BaseFragment {


    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.lampName)
    TextView lampName;
    @BindView(R.id.left)
    View left;
    @BindView(R.id.right)
    View right;
    @BindView(R.id.circle)
    View circle;
    @BindView(R.id.scrollUpHint)
    View scrollUpHint;
    @BindView(R.id.scrollDownHint)
    View scrollDownHint;
    @BindView(R.id.tapToReassignHintTop)
    View tapToReassignHintTop;
    @BindView(R.id.tapToReassignHintBottom)
    View tapToReassignHintBottom;

    /**
     * Created in onViewCreated before the pre-draw listener that calls setPage on it.
     */
    private SceneSnapListener snapListener;
    private String lampUUID;
    private int sceneId;
    /**
     * Group being edited; scenes already in it count as available.
     */
    private int groupId;
    private boolean demoMode;

    private LinearLayoutManager layoutManager;
    /**
     * Index 0 holds null for "no scene"; items are read back with a SceneState cast. Replaced in
     * onViewCreated only when the lamp is found.
     */
    private AlarmList sceneList = new AlarmList();
    /**
     * Scenes from other groups the user tapped to take over on this page.
     */
    private Set<SceneState> linkedScenes = new HashSet<>();
    /**
     * Starts with a holder of null, so a new subscriber gets the current selection at once.
     */
    private BehaviorSubject<ValueHolder<SceneState>> selectedScene = BehaviorSubject.createDefault(new ValueHolder<>(null));

    /**
     * A sceneId of -1 is used for non-pivot pages. When findSceneById finds nothing for it,
     * a(View, Bundle) opens on the scene in groupId.
     */
    public static LinkLampFragment newInstance(boolean demoMode, String lampUUID, int groupId) {
        return newInstance(demoMode, lampUUID, -1, groupId);
    }

    public static LinkLampFragment newInstance(boolean demoMode, String lampUUID, int sceneId, int groupId) {
        LinkLampFragment fragment = new LinkLampFragment();

        Bundle bundle = new Bundle();
        bundle.putBoolean("demoMode", demoMode);
        bundle.putString("lampUUID", lampUUID);
        bundle.putInt("sceneId", sceneId);
        bundle.putInt("groupId", groupId);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Scenes are compared by identity with the held value. A locked scene is stored as null, so
     * returning to it publishes again. The circle and hints follow the scene itself every time, as
     * a locked scene and the empty entry both hold null.
     */
    private void showFragment(SceneState sceneState) {
        if (selectedScene.getValue().get() != sceneState) {
            selectedScene.onNext(new ValueHolder<>(isSceneAvailable(sceneState) ? sceneState : null));
        }

        // Runs on every call, even when nothing new was published, so the visuals follow the scene
        // actually in view.
        updateCircleAlpha(sceneState);
        animateHints(sceneState);
    }

    private void updateCircleAlpha(SceneState sceneState) {
        final ViewPropertyAnimator animator;
        // isSceneAvailable(null) is true, so the explicit null check is what dims the empty entry;
        // locked scenes are dimmed too, and only available real scenes get alpha 1.
        if (sceneState == null || !isSceneAvailable(sceneState)) {
            animator = circle.animate().alpha(0.5f);
        } else {
            animator = circle.animate().alpha(1.0f);
        }

        animator.setDuration(250).start();
    }

    private void animateHints(SceneState sceneState) {
        boolean okToClick = isSceneAvailable(sceneState);

        AnimatorSet animatorSet = new AnimatorSet();
        // The tap-to-reassign hints fade in only for locked scenes; for the empty entry and
        // available scenes they fade out.
        animatorSet.playTogether(ObjectAnimator.ofFloat(tapToReassignHintTop, "alpha", okToClick ? 0 : 1),
                                 ObjectAnimator.ofFloat(tapToReassignHintBottom, "alpha", okToClick ? 0 : 1));
        animatorSet.setDuration(250);
        animatorSet.start();


        // indexOf(null) finds the empty entry at 0, so the up hint shows only on the empty entry
        // and the down hint only on the first real scene at index 1, both only when clickable.
        int pos = sceneList.indexOf(sceneState);
        bindView(scrollUpHint, okToClick && (pos == 0));
        bindView(scrollDownHint, okToClick && (pos == 1));
    }

    private void bindView(View view, boolean shouldBeVisible) {
        // Fades to fully shown or hidden over 250 ms; the view keeps its place in the layout.
        view.animate().alpha(shouldBeVisible ? 1.0f : 0.0f).setDuration(250).start();
    }

    private boolean isSceneAvailable(SceneState sceneState) {
        // Available means null, ungrouped, already in groupId, or tapped. With groupId 7, a scene
        // in group 3 that was not tapped is locked.
        return (sceneState == null) || !sceneState.hasGroup() || sceneState.groupId == groupId || linkedScenes.contains(sceneState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_link_lamp, container, false);
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes precedence over the arguments; keys match newInstance and
        // onSaveInstanceState.
        Bundle bundle = (savedInstanceState != null) ? savedInstanceState : getArguments();
        if (bundle != null) {
            demoMode = bundle.getBoolean("demoMode");
            lampUUID = bundle.getString("lampUUID");
            sceneId = bundle.getInt("sceneId");
            groupId = bundle.getInt("groupId");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // If no lamp has this address, sceneList stays empty, the arrows keep their layout state
        // and no pre-draw listener is added, so only the initial null selection is ever published.
        final AbstractLamp lamp = MainActivity.from(getContext()).bleController.findLampByAddress(lampUUID);

        if (lamp != null) {
            lampName.setText(((Settings) lamp.getSettings().getValue()).lampName);

            // A fresh list each time the view is built, so a recreated view does not add the
            // scenes twice.
            sceneList = new AlarmList();

            // First entry is empty (no scene)
            sceneList.add(null);
            sceneList.addAll((Collection) lamp.getScenes().getValue());

            LampList lamps;
            if (!demoMode) {
                lamps = MainActivity.from(getContext()).bleController.storedLamps.getValue();
            } else {
                lamps = MainActivity.from(getContext()).bleController.demoLamps.getValue();
            }

            // Arrows show only where a neighbour page exists; with 3 lamps, index 0 hides left and
            // index 2 hides right.
            int pos = lamps.indexOf(lamp);
            left.setVisibility(pos > 0 ? View.VISIBLE : View.INVISIBLE);
            right.setVisibility(pos < lamps.size() - 1 ? View.VISIBLE : View.INVISIBLE);
        }

        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(layoutManager);
        SceneAdapter adapter = new SceneAdapter();
        recyclerView.setAdapter(adapter);

        snapListener = new SceneSnapListener();
        recyclerView.addOnScrollListener(snapListener);

        if (lamp != null) {
            // Width and height are known only after layout, so positioning waits for the first
            // pre-draw with a positive height and then removes the listener. Every call returns
            // false, which cancels that draw pass.
            recyclerView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    if (recyclerView.getHeight() > 0) {
                        recyclerView.getViewTreeObserver().removeOnPreDrawListener(this);

                        // Pad top and bottom so a square item sits in the middle
                        int padFull = recyclerView.getHeight();
                        int padWidth = recyclerView.getWidth();
                        // With height 1000 and width 600 the padding is 200 on each side, which
                        // centres a 600-pixel square item.
                        int padding = (padFull - padWidth) / 2;

                        recyclerView.setPadding(0, padding, 0, padding);

                        // If neither lookup finds a scene, sceneState is null and indexOf matches
                        // the empty entry at 0.
                        SceneState sceneState = lamp.findSceneById(sceneId);
                        if (sceneState == null && groupId != 0) {
                            sceneState = lamp.findSceneByGroupId(groupId);
                        }

                        int pos = sceneList.indexOf(sceneState);

                        // setPage publishes only empty or ungrouped scenes; this showFragment
                        // covers grouped ones. For the others it only repeats the animations, as
                        // the held value is already identical.
                        snapListener.setPage(pos);
                        showFragment(sceneState);
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Returns the subject itself: the current selection first, then each change, with null meaning
     * no usable scene.
     */
    public Observable<ValueHolder<SceneState>> selectedSceneObservable() {
        return selectedScene;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean("demoMode", demoMode);
        outState.putString("lampUUID", lampUUID);
        outState.putInt("sceneId", sceneId);
        outState.putInt("groupId", groupId);
    }

    /**
     * One item per sceneList entry, including the empty entry at 0.
     */
    private class SceneAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            return sceneList.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createSceneHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindViewHolder((SceneViewHolder) holder, position);
        }

        public void bindViewHolder(SceneViewHolder holder, int position) {
            // The lamp is looked up again on each bind, so it may be null here.
            AbstractLamp lamp = MainActivity.from(LinkLampFragment.this.getContext()).bleController.findLampByAddress(lampUUID);
            SceneState sceneState = (SceneState) sceneList.get(position);
            holder.bindScene(lamp, sceneState);
        }

        public SceneViewHolder createSceneHolder(ViewGroup parent, int viewType) {
            LinkSceneView sceneView = new LinkSceneView(parent.getContext());
            // Item height equals the parent width, which makes items square and matches the
            // width-based page math in SceneSnapListener and the padding in onViewCreated.
            sceneView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, parent.getWidth()));

            return new SceneViewHolder(sceneView);
        }

        class SceneViewHolder extends RecyclerView.ViewHolder {

            SceneViewHolder(LinkSceneView view) {
                super(view);
            }

            void bindScene(AbstractLamp lamp, SceneState sceneState) {
                LinkSceneView sceneView = (LinkSceneView) itemView;

                sceneView.bind(lamp, sceneState);
            }
        }
    }

    // Snaps the list to whole items once scrolling stops
    private class SceneSnapListener extends RecyclerView.OnScrollListener {

        /**
         * Vertical offset in pixels, built from dy in onScrolled and reset by setPage; it is not
         * read back from the RecyclerView.
         */
        int scrolledDistance = 0;

        private void snapToNearest() {
            int currentPosition = currentPage();
            scrollToPage(currentPosition);
        }

        private int currentPage() {
            int fullSize = recyclerView.getWidth();
            // Width equals item height, so this rounds to the nearest item: width 600 and offset
            // 950 give 1.58, so page 2.
            return Math.round(((float) scrolledDistance) / ((float) fullSize));
        }

        private void scrollToPage(int page) {
            int fullSize = recyclerView.getWidth();
            int wantedDistance = fullSize * page;

            // The smooth scroll feeds its dy back through onScrolled, so the next idle call finds
            // diff 0 and does not scroll again. The scene is published on this first call, before
            // the snap animation ends.
            int diff = wantedDistance - scrolledDistance;
            if (diff != 0) {
                recyclerView.smoothScrollBy(0, diff);
            }

            showFragment((SceneState) sceneList.get(page));
        }

        void setPage(int pos) {
            layoutManager.scrollToPosition(pos);
            // Set directly to the offset the snap math expects; width 600 and pos 3 give 1800.
            scrolledDistance = recyclerView.getWidth() * pos;

            SceneState state = (SceneState) sceneList.get(pos);
            // Grouped scenes are left to the caller, which publishes them after setPage.
            if (state == null || !state.hasGroup()) {
                showFragment(state);
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            synchronized (this) {
                switch(newState) {
                    // Only the idle state snaps, so dragging and settling never trigger a scroll
                    // of their own.
                    case RecyclerView.SCROLL_STATE_IDLE:
                        snapToNearest();
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // Only dy counts because the list scrolls vertically.
            scrolledDistance += dy;
        }
    }

    /**
     * Inner, not static, so bind and the click handler can read this fragment's groupId and
     * linkedScenes.
     */
    public class LinkSceneView extends SceneView {

        @BindView(R.id.linkOverlay)
        View linkOverlay;

        public LinkSceneView(Context context) {
            super(context);

        }

        @Override
        protected void inflateContent(Context context) {
            // Uses the link item layout, which contains the linkOverlay view the binding expects.
            LayoutInflater.from(context).inflate(R.layout.view_scene_link, this, true);
        }

        @Override
        public void bind(AbstractLamp lamp, SceneState sceneState) {
            super.bind(lamp, sceneState);

            // Overlay fully shown for locked scenes and hidden for all others, including the empty
            // entry.
            if (!isSceneAvailable(sceneState)) {
                linkOverlay.setAlpha(1.0f);
            } else {
                linkOverlay.setAlpha(0.0f);
            }

            // The listener is set again on every bind, so a recycled view acts on the scene it now
            // shows.
            setOnClickListener((view) -> this.onOverlayClick(sceneState, view));
        }

        private void onOverlayClick(SceneState sceneState, View view) {
            // Only a locked scene reacts: it joins linkedScenes, so isSceneAvailable turns true,
            // and showFragment publishes it because the held value was null. Taps on available
            // scenes do nothing.
            if (!isSceneAvailable(sceneState)) {
                linkOverlay.animate().alpha(0.0f).setDuration(250).start();
                linkedScenes.add(sceneState);
                showFragment(sceneState);
            }
        }
    }

}
