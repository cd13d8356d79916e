/*
 * Shows the scene catalog for one lamp as a two-column grid, and opens the scene editor for a
 * tapped scene as a new scene. The lamp UUID comes in through the arguments from newInstance, or
 * from saved state after recreation. onViewCreated looks up the lamp, fetches its catalog by
 * descriptor name and sorts it. It then wires SceneAdapter, HeaderSpanLookup and SpacingDecoration
 * onto sceneList. The adapter and the span lookup share the same view-type scheme: position 0 is a
 * header, position 1 is a full-width scene, and every later position is a half-width scene. The
 * fields scenes, adapter and layoutManager are set in onViewCreated and are read by the inner
 * classes.
 */
package eu.welsara.welsara.view.catalog;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import eu.welsara.welsara.R;
import eu.welsara.welsara.model.lamp.AbstractLamp;
import eu.welsara.welsara.model.lamp.AlarmList;
import eu.welsara.welsara.model.scene.SceneState;
import eu.welsara.welsara.view.BaseFragment;
import eu.welsara.welsara.view.MainActivity;
import eu.welsara.welsara.view._custom.SceneView;
import eu.welsara.welsara.view.edit.EditFragment;

public class CatalogFragment extends BaseFragment {
    /**
     * The same key is written by newInstance and onSaveInstanceState and read back in onCreate, so
     * all three must use it.
     */
    private static final String PARAM_LAMP_UUID = "lampUUID";
    /**
     * CatalogFragment_ViewBinding assigns this in onCreateView and sets it back to null on unbind,
     * so it is usable only between those two points.
     */
    @BindView(R.id.sceneList)
    RecyclerView sceneList;
    private String lampUuid;
    /**
     * Adapter position p shows scenes.get(p - 1), because position 0 is taken by the header row.
     */
    private AlarmList scenes;
    private RecyclerView.Adapter adapter;
    /**
     * This is kept as a field so HeaderSpanLookup can return its span count for full-width rows.
     */
    private GridLayoutManager layoutManager;

    /**
     * The lamp is passed by UUID instead of as an object, so that it survives fragment recreation
     * through the Bundle.
     */
    public static CatalogFragment newInstance(String lampUUID) {
        CatalogFragment fragment = new CatalogFragment();

        // pass lamp UUID via arguments
        Bundle args = new Bundle();
        args.putString(PARAM_LAMP_UUID, lampUUID);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_catalog, container, false);

        // The binding has to happen here, before onViewCreated touches sceneList.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null savedInstanceState is used ahead of the arguments. Both sources must hold the UUID
        // under PARAM_LAMP_UUID. If neither is present, lampUuid stays null.
        Bundle bundle = savedInstanceState == null ? getArguments() : savedInstanceState;
        if (bundle != null) {
            // retrieve passed fields
            lampUuid = bundle.getString(PARAM_LAMP_UUID);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AbstractLamp lamp = MainActivity.from(getContext()).bleController.findLampByAddress(lampUuid);
        // If no lamp matches the UUID, an empty AlarmList is used, so the grid shows only the
        // header.
        scenes = lamp != null ? MainActivity.from(getContext()).bleController.getSceneCatalog(lamp.getDescriptor().getName()) : new AlarmList();
        // Sorting happens before the adapter is created, so the adapter positions follow the
        // sorted order.
        scenes.sortScenes();

        adapter = new SceneAdapter();
        sceneList.setAdapter(adapter);

        // Two spans, vertical, not reversed: half-width scenes sit two to a row.
        layoutManager = new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false);
        // The lookup queries adapter, which was assigned above; setting the lookup before the
        // adapter exists would make getSpanSize fail.
        layoutManager.setSpanSizeLookup(new HeaderSpanLookup());
        sceneList.addItemDecoration(new SpacingDecoration());
        sceneList.setLayoutManager(layoutManager);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A recreated fragment reads this copy in onCreate in preference to its arguments.
        outState.putString(PARAM_LAMP_UUID, lampUuid);
    }

    /**
     * The click is bound to btn_cancel by CatalogFragment_ViewBinding; closing goes through
     * handleBackPress.
     */
    @OnClick
    public void onCancel() {
        handleBackPress();
    }

    private class SpacingDecoration extends RecyclerView.ItemDecoration {

        /**
         * The spacing is one twentieth of the list width. For example, a 1080 px wide list gives
         * 54 px.
         */
        private int getSpacing(RecyclerView parent) {
            return parent.getWidth() / 20;
        }


        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int spacing = getSpacing(parent);
            outRect.left = spacing;
            outRect.right = spacing;
            // Vertical gaps are 1.35 times the horizontal ones, cut down to an int. For example,
            // spacing 54 gives (int) 72.9 = 72 px on the top and on the bottom.
            outRect.top = outRect.bottom = (int) (spacing * 1.35f);
        }
    }

    /**
     * Used for view type 1, the first scene; it changes only the inflated layout and keeps the
     * rest of the HalfSpanSceneView behaviour.
     */
    public class FullSpanSceneView extends HalfSpanSceneView {

        public FullSpanSceneView(Context context) {
            super(context);
        }

        @Override
        protected void inflateContent(Context context) {
            LayoutInflater.from(context).inflate(R.layout.view_scene_catalog_fullspan, this, true);
        }
    }

    /**
     * Used for view type 2, every scene after the first; it fills itself with the half-span
     * catalog layout.
     */
    public class HalfSpanSceneView extends SceneView {

        public HalfSpanSceneView(Context context) {
            super(context);
        }

        @Override
        protected void inflateContent(Context context) {
            LayoutInflater.from(context).inflate(R.layout.view_scene_catalog_halfspan, this, true);
        }
    }

    /**
     * There is one row per scene plus a leading header. For example, with 5 scenes there are 6
     * items: the header at 0, scene 0 full width at 1, and scenes 1–4 in two rows of two at
     * positions 2–5.
     */
    class SceneAdapter extends RecyclerView.Adapter {
        private void openEditor(SceneState scene, View view) {
            // Catalog scenes are always opened with isNew true, so EditFragment seeds the draft
            // from the catalog scene and not from the lamp's own scene.
            showFragment(EditFragment.newInstance(lampUuid, scene, true));
        }

        @Override
        public int getItemCount() {
            // The + 1 is the header row; an empty catalog still yields one item.
            return scenes.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 is the header, 1 is the full-width scene and anything higher is a
            // half-width scene; HeaderSpanLookup depends on these exact numbers.
            if (position == 0) {
                return 0;
            } else if (position == 1) {
                return 1;
            }
            return 2;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup root, int type) {
            return createSceneViewHolder(root, type);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindScene((SceneViewHolder) holder, position);
        }

        public void bindScene(SceneViewHolder holder, int position) {
            // Type 0, the header, has nothing to bind and falls through the switch untouched.
            switch (getItemViewType(position)) {
                case 1:
                case 2:
                    int index = sceneIndex(position);
                    SceneState scene = scenes.get(index);
                    SceneView sceneView = (SceneView) holder.itemView;
                    sceneView.bind(null, scene);
                    // The listener captures this position's scene; when the holder is recycled and
                    // rebound, the listener is replaced, so a tap always opens the scene currently
                    // shown.
                    sceneView.setOnClickListener(view -> openEditor(scene, view));
                    break;
            }
        }

        public SceneViewHolder createSceneViewHolder(ViewGroup root, int type) {
            // Type 0 inflates the header layout; any type other than 0 and 1 falls to the
            // half-span view.
            switch (type) {
                case 0:
                    View view = LayoutInflater.from(root.getContext()).inflate(R.layout.view_catalog_header, root, false);
                    return new SceneViewHolder(view);
                case 1:
                    FullSpanSceneView fullSpanSceneView = new FullSpanSceneView(root.getContext());
                    return new SceneViewHolder(fullSpanSceneView);
                default:
                    HalfSpanSceneView halfSpanSceneView = new HalfSpanSceneView(root.getContext());
                    return new SceneViewHolder(halfSpanSceneView);
            }
        }

        int sceneIndex(int position) {
            // This maps an adapter position to a scene index by skipping the header. For example,
            // position 3 gives scenes.get(2).
            return position - 1;
        }

        class SceneViewHolder extends RecyclerView.ViewHolder {
            SceneViewHolder(View itemView) {
                super(itemView);
            }
        }
    }

    /**
     * This must classify positions the same way SceneAdapter.getItemViewType does, because it
     * calls that method directly.
     */
    private class HeaderSpanLookup extends GridLayoutManager.SpanSizeLookup {
        @Override
        public int getSpanSize(int position) {
            // Types 0 and 1 take all of layoutManager's spans. Every other item takes 1 of the 2
            // spans, so two scenes share a row.
            switch (adapter.getItemViewType(position)) {
                case 0:
                case 1:
                    return layoutManager.getSpanCount();
                default:
                    return 1;
            }
        }
    }
}
