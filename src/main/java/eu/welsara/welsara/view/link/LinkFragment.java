package eu.welsara.welsara.view.link;

import android.os.Bundle;
import android.support.v4.app.g;
import android.support.v4.app.l;
import android.support.v4.app.r;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.viewpagerindicator.CirclePageIndicator;

import eu.welsara.welsara.R;
import eu.welsara.welsara.extension.ValueHolder;
import eu.welsara.welsara.model.lamp.AbstractLamp;
import eu.welsara.welsara.model.lamp.LampList;
import eu.welsara.welsara.model.scene.SceneState;
import eu.welsara.welsara.util.AppUtils;
import eu.welsara.welsara.view.BaseFragment;
import eu.welsara.welsara.view.MainActivity;
import eu.welsara.welsara.view._custom.glyph.GlyphButton;

import io.b.l_2;
import io.b.s;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Shows one page per lamp so a scene can be picked on each and all picks linked under one group
 * id. The pager opens on the lamp named by pivotLampUUID.
 */
public class LinkFragment extends BaseFragment {

    @BindView
    public ViewPager viewPager;
    @BindView
    CirclePageIndicator viewPagerIndicator;
    @BindView
    GlyphButton buttonSave;
    @BindView
    TextView title;

    private String pivotLampUUID;
    private int pivotSceneId;
    private int pivotGroupId;
    private boolean demoMode;
    private LinkPagerAdapter pagerAdapter;
    /**
     * Holds the scene picked on each lamp page. A lamp with nothing picked has no entry, so size()
     * is the number of lamps taking part.
     */
    private Map<AbstractLamp, SceneState> linkedScenes = new HashMap<>();

    /**
     * groupId 0 means the pivot scene is in no group yet, and onSave then draws a new id. These
     * bundle keys must match the ones read in a(Bundle) and written in e(Bundle).
     */
    public static LinkFragment newInstance(boolean demoMode, String lampUUID, int sceneId, int groupId) {
        LinkFragment fragment = new LinkFragment();

        Bundle bundle = new Bundle();
        bundle.putBoolean("demoMode", demoMode);
        bundle.putString("pivotLampUUID", lampUUID);
        bundle.putInt("pivotSceneID", sceneId);
        bundle.putInt("pivotGroupID", groupId);
        fragment.g(bundle);

        return fragment;
    }

    private static Boolean mergeResults(Boolean i1, Boolean i2) {
        return i1 && i2;
    }

    /**
     * A null scene removes the lamp, so picking the empty entry lowers the count. Save is shown
     * from two scenes up, or for an existing group so that going below two can dissolve it.
     */
    private void updateLinkedScene(AbstractLamp lamp, SceneState sceneState) {
        if (sceneState != null) {
            linkedScenes.put(lamp, sceneState);
        } else {
            linkedScenes.remove(lamp);
        }

        if (linkedScenes.size() >= 2) {
            title.setText(String.format(a(R.string.link_x_scenes), linkedScenes.size()));
            buttonSave.setVisibility(View.VISIBLE);
        } else if (pivotGroupId != 0)  {
            title.setText(a(R.string.unlink_scenes));
            buttonSave.setVisibility(View.VISIBLE);
        } else {
            title.setText(a(R.string.select_at_least_2_scenes));
            buttonSave.setVisibility(View.INVISIBLE);
        }
    }

    private void onLinkSaved(Boolean success) {
        handleBackPress();
    }

    private void onLinkError(Throwable t) {
        AppUtils.createErrorDialog(m(), R.string.communication_error).show();
        AppUtils.logException(t);
    }

    private static Boolean mergeAllResults(Boolean i1, Boolean i2) {
        return i1 && i2;
    }

    private void onSceneLinked(Boolean success) {
        handleBackPress();
    }

    private void onSceneLinkError(Throwable t) {
        AppUtils.createErrorDialog(m(), R.string.communication_error).show();
        AppUtils.logException(t);
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_link, container, false);
        ButterKnife.a(this, view);

        return view;
    }

    /**
     * On each lamp, any scene already holding groupId is first cleared to 0, and then the picked
     * scene is given groupId. This way a lamp whose pick changed leaves no old member behind. If
     * both are the same entry, the later write keeps it in the group. The groupId field of the
     * passed scenes is changed in place. Lamps with neither add no update.
     */
    public s<Boolean> linkScenes(Map<AbstractLamp, SceneState> sceneStates, int groupId) {
        List<s<Boolean>> observables = new ArrayList<>();

        for (AbstractLamp lamp : pagerAdapter.lamps) {
            SceneState sceneState = lamp.findAlarmByIndex(groupId);
            if (sceneState != null) {
                sceneState.groupId = 0;
                s<Boolean> observable = lamp.updateAlarmEntry(sceneState);
                observables.add(observable);
            }

            sceneState = sceneStates.get(lamp);
            if (sceneState != null) {
                sceneState.groupId = groupId;
                s<Boolean> observable = lamp.updateAlarmEntry(sceneState);
                observables.add(observable);
            }
        }

        return s.a(observables).a(LinkFragment::mergeAllResults).b();
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);

        // Saved state is read before the bundle from i(). If both are null, the fields keep false,
        // null and 0.
        Bundle bundle = (savedInstanceState != null) ? savedInstanceState : i();
        if (bundle != null) {
            demoMode = bundle.getBoolean("demoMode");
            pivotLampUUID = bundle.getString("pivotLampUUID");
            pivotSceneId = bundle.getInt("pivotSceneID");
            pivotGroupId = bundle.getInt("pivotGroupID");
        }
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);

        pagerAdapter = new LinkPagerAdapter(r());
        viewPager.setAdapter(pagerAdapter);

        LampList lampList;
        // Demo mode pages through demoLamps. LinkLampFragment picks its list the same way, so lamp
        // positions agree between the two.
        if (!demoMode) {
            lampList = MainActivity.from(m()).bleController.lamps.b();
        } else {
            lampList = MainActivity.from(m()).bleController.demoLamps.b();
        }

        pagerAdapter.setLamps(lampList);

        AbstractLamp pivotLamp = MainActivity.from(m()).bleController.findLamp(pivotLampUUID);
        // If the pivot lamp is not found, the pager stays on its starting page.
        if (pivotLamp != null) {
            int pos = pagerAdapter.lamps.indexOf(pivotLamp);
            viewPager.a(pos, false);
        }

        viewPagerIndicator.setViewPager(viewPager);
    }

    /**
     * Clears groupId to 0 on every lamp's scene that holds it. A lamp without one adds nothing.
     */
    public s<Boolean> unlinkGroup(int groupId) {
        List<s<Boolean>> observables = new ArrayList<>();

        for (AbstractLamp lamp : pagerAdapter.lamps) {
            SceneState sceneState = lamp.findAlarmByIndex(groupId);
            if (sceneState != null) {
                sceneState.groupId = 0;
                s<Boolean> observable = lamp.updateAlarmEntry(sceneState);
                observables.add(observable);
            }
        }

        return s.a(observables).a(LinkFragment::mergeResults).b();
    }

    @Override
    public void e(Bundle outState) {
        super.e(outState);

        outState.putBoolean("demoMode", demoMode);
        outState.putString("pivotLampUUID", pivotLampUUID);
        outState.putInt("pivotSceneID", pivotSceneId);
        outState.putInt("pivotGroupID", pivotGroupId);
    }

    @OnClick
    public void onCancel() {
        handleBackPress();
    }


    @OnClick
    public void onSave() {
        if (pivotGroupId == 0) {
            // New group: pick a non-negative random id
            pivotGroupId = new Random().nextInt() & Integer.MAX_VALUE;
        }

        io.b.b.c_2 subscription;
        // Two scenes are needed for a link. With fewer, saving dissolves the group instead.
        if (linkedScenes.size() < 2) {
            subscription = unlinkGroup(pivotGroupId).a(io.b.a.b.a_2.a())
                    .a(this::onSceneLinked, this::onSceneLinkError);
        } else {
            subscription = linkScenes(linkedScenes, pivotGroupId).a(io.b.a.b.a_2.a())
                    .a(this::onLinkSaved, this::onLinkError);
        }

        addSubscriptions(new io.b.b.c_2[]{subscription});
    }

    /**
     * Has one LinkLampFragment per entry in lamps. Access is synchronized on the adapter, so a(),
     * b() and setLamps see the same list.
     */
    private class LinkPagerAdapter extends r {
        public LampList lamps = new LampList();

        LinkPagerAdapter(l fm) {
            super(fm);
        }

        private void applyScene(AbstractLamp lamp, ValueHolder<SceneState> sceneStateValue) {
            updateLinkedScene(lamp, sceneStateValue.get());
        }

        @Override
        public g a(int position) {
            // Returns null if either the pivot lamp or the lamp at this position is not found.
            synchronized (this) {
                LinkLampFragment fragment = null;

                AbstractLamp pivotLamp = MainActivity.from(LinkFragment.this.m()).bleController.findLamp(pivotLampUUID);

                if (pivotLamp != null) {
                    final AbstractLamp lamp = lamps.get(position);
                    if (lamp != null) {
                        // Only the pivot lamp's page opens on that lamp's current scene. The other
                        // pages get sceneId -1 and open on their scene in pivotGroupId, if any.
                        if (lamp == pivotLamp) {
                            fragment = LinkLampFragment.newInstance(demoMode, lamp.getUuid(), (Integer) lamp.getCurrentSceneId().b(), pivotGroupId);
                        } else {
                            fragment = LinkLampFragment.newInstance(demoMode, lamp.getUuid(), pivotGroupId);
                        }

                        l_2<ValueHolder<SceneState>> sceneStateObservable = fragment.selectedSceneObservable();
                        // Every selection this page emits, a null one included, updates
                        // linkedScenes for this lamp.
                        addSubscriptions(new io.b.b.c_2[]{sceneStateObservable.a(io.b.a.b.a_2.a()).a((value) -> this.applyScene(lamp, value), AppUtils::logException)});
                    }
                }

                return fragment;
            }
        }

        public void setLamps(LampList lamps) {
            synchronized (this) {
                this.lamps = lamps;
                c();
            }
        }

        @Override
        public int b() {
            synchronized (this) {
                return lamps.size();
            }
        }
    }
}
