/*
 * Lets the user pick one scene on each lamp and link those scenes under a shared group id, or
 * clear an existing group. Each lamp is a LinkLampFragment page in a ViewPager. The adapter
 * subscribes to each page's selected scene and feeds it into updateLinkedScene, which keeps
 * linkedScenes and sets the title and the Save button. onSave then sends scene updates to the
 * lamps in the adapter, one after another, and either closes the screen or shows an error.
 * onCreate reads the pivot fields, and onViewCreated must build pagerAdapter before linkScenes or
 * unlinkGroup can run.
 */
package eu.welsara.welsara.view.link;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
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

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class LinkFragment extends BaseFragment {

    @BindView(R.id.viewPager)
    public ViewPager viewPager;
    @BindView(R.id.viewPagerIndicator)
    CirclePageIndicator viewPagerIndicator;
    @BindView(R.id.btn_save)
    GlyphButton buttonSave;
    @BindView(R.id.title)
    TextView title;

    /**
     * Address of the lamp the screen was opened from; its page is shown first and opens on that
     * lamp's selected scene.
     */
    private String pivotLampUUID;
    private int pivotSceneId;
    /**
     * Group being edited; 0 until onSave assigns one, and from then on it is the id written by
     * both save paths.
     */
    private int pivotGroupId;
    private boolean demoMode;
    /**
     * Null until onViewCreated, so linkScenes and unlinkGroup need the view to exist.
     */
    private LinkPagerAdapter pagerAdapter;
    /**
     * At most one selected scene per lamp, so size() counts lamps with a selection and a page that
     * changes scene replaces its entry.
     */
    private Map<AbstractLamp, SceneState> linkedScenes = new HashMap<>();

    /**
     * groupId 0 means the pivot scene is in no group yet, and onSave then draws a new id. These
     * bundle keys must match the ones read in onCreate and written in onSaveInstanceState.
     */
    public static LinkFragment newInstance(boolean demoMode, String lampUUID, int sceneId, int groupId) {
        LinkFragment fragment = new LinkFragment();

        Bundle bundle = new Bundle();
        bundle.putBoolean("demoMode", demoMode);
        bundle.putString("pivotLampUUID", lampUUID);
        bundle.putInt("pivotSceneID", sceneId);
        bundle.putInt("pivotGroupID", groupId);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Folds the unlinkGroup results pairwise, so the total is true only if every update gave true;
     * true, false, true gives false.
     */
    private static Boolean mergeResults(Boolean i1, Boolean i2) {
        return i1 && i2;
    }

    /**
     * Called on the main thread for every selection a page publishes; null means that lamp has no
     * usable scene and drops out.
     */
    private void updateLinkedScene(AbstractLamp lamp, SceneState sceneState) {
        if (sceneState != null) {
            linkedScenes.put(lamp, sceneState);
        } else {
            linkedScenes.remove(lamp);
        }

        // With 3 lamps selected the title becomes link_x_scenes formatted with 3; with fewer than
        // 2, Save stays visible only when an existing group can be unlinked.
        if (linkedScenes.size() >= 2) {
            title.setText(String.format(getString(R.string.link_x_scenes), linkedScenes.size()));
            buttonSave.setVisibility(View.VISIBLE);
        } else if (pivotGroupId != 0)  {
            title.setText(getString(R.string.unlink_scenes));
            buttonSave.setVisibility(View.VISIBLE);
        } else {
            title.setText(getString(R.string.select_at_least_2_scenes));
            buttonSave.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The Boolean is not read, so a false result also leaves the screen.
     */
    private void onLinkSaved(Boolean success) {
        handleBackPress();
    }

    /**
     * Any failed update in the chain ends here; the screen stays open so the user can retry.
     */
    private void onLinkError(Throwable t) {
        AppUtils.createErrorDialog(getContext(), R.string.communication_error).show();
        AppUtils.logException(t);
    }

    /**
     * Same AND fold as mergeResults, used for the linkScenes chain.
     */
    private static Boolean mergeAllResults(Boolean i1, Boolean i2) {
        return i1 && i2;
    }

    /**
     * Unlink result handler; like onLinkSaved it leaves the screen whatever the Boolean is.
     */
    private void onSceneLinked(Boolean success) {
        handleBackPress();
    }

    private void onSceneLinkError(Throwable t) {
        AppUtils.createErrorDialog(getContext(), R.string.communication_error).show();
        AppUtils.logException(t);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_link, container, false);
        ButterKnife.bind(this, view);

        return view;
    }

    /**
     * For each lamp, first takes the scene already in groupId out of the group, then puts that
     * lamp's chosen scene in it. groupId is set on the SceneState objects while the list is built,
     * before any update is subscribed.
     */
    public Single<Boolean> linkScenes(Map<AbstractLamp, SceneState> sceneStates, int groupId) {
        List<Single<Boolean>> observables = new ArrayList<>();

        for (AbstractLamp lamp : pagerAdapter.lamps) {
            // This clear step means a lamp left without a selection no longer keeps a scene in the
            // group.
            SceneState sceneState = lamp.findSceneByGroupId(groupId);
            if (sceneState != null) {
                sceneState.groupId = 0;
                Single<Boolean> observable = lamp.updateScene(sceneState);
                observables.add(observable);
            }

            // Lamps missing from sceneStates get no second update.
            sceneState = sceneStates.get(lamp);
            if (sceneState != null) {
                sceneState.groupId = groupId;
                Single<Boolean> observable = lamp.updateScene(sceneState);
                observables.add(observable);
            }
        }

        // concat subscribes to each update only after the previous one succeeds, and the first
        // error ends the chain. If no lamp needed an update the reduce has nothing to fold, and
        // toSingle signals NoSuchElementException to the error handler.
        return Single.concat(observables).reduce(LinkFragment::mergeAllResults).toSingle();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state is read before the arguments. If both are null, the fields keep false,
        // null and 0.
        Bundle bundle = (savedInstanceState != null) ? savedInstanceState : getArguments();
        if (bundle != null) {
            demoMode = bundle.getBoolean("demoMode");
            pivotLampUUID = bundle.getString("pivotLampUUID");
            pivotSceneId = bundle.getInt("pivotSceneID");
            pivotGroupId = bundle.getInt("pivotGroupID");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The child fragment manager ties the page fragments to this fragment's lifecycle.
        pagerAdapter = new LinkPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        // This must be the same list LinkLampFragment uses for its arrows, so both agree on page
        // order.
        LampList lampList;
        if (!demoMode) {
            lampList = MainActivity.from(getContext()).bleController.storedLamps.getValue();
        } else {
            lampList = MainActivity.from(getContext()).bleController.demoLamps.getValue();
        }

        pagerAdapter.setLamps(lampList);

        AbstractLamp pivotLamp = MainActivity.from(getContext()).bleController.findLampByAddress(pivotLampUUID);
        if (pivotLamp != null) {
            // Jumps straight to the pivot page, with no animation.
            int pos = pagerAdapter.lamps.indexOf(pivotLamp);
            viewPager.setCurrentItem(pos, false);
        }

        // Set after the adapter so the indicator reads the final page count.
        viewPagerIndicator.setViewPager(viewPager);
    }

    /**
     * Clears groupId on the scene of every lamp in the adapter that carries it, in sequence.
     */
    public Single<Boolean> unlinkGroup(int groupId) {
        List<Single<Boolean>> observables = new ArrayList<>();

        for (AbstractLamp lamp : pagerAdapter.lamps) {
            SceneState sceneState = lamp.findSceneByGroupId(groupId);
            if (sceneState != null) {
                sceneState.groupId = 0;
                Single<Boolean> observable = lamp.updateScene(sceneState);
                observables.add(observable);
            }
        }

        return Single.concat(observables).reduce(LinkFragment::mergeResults).toSingle();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Keys must match the ones onCreate reads, or a restored fragment opens with default
        // values.
        outState.putBoolean("demoMode", demoMode);
        outState.putString("pivotLampUUID", pivotLampUUID);
        outState.putInt("pivotSceneID", pivotSceneId);
        outState.putInt("pivotGroupID", pivotGroupId);
    }

    @OnClick
    public void onCancel() {
        // Leaves without sending any update; selections held in linkedScenes are dropped with the
        // fragment.
        handleBackPress();
    }


    @OnClick
    public void onSave() {
        if (pivotGroupId == 0) {
            // New group: pick a non-negative random id
            pivotGroupId = new Random().nextInt() & Integer.MAX_VALUE;
        }

        Disposable subscription;
        // Fewer than 2 selections means unlinking; 2 or more relink the group, which also clears
        // scenes left out of the new selection.
        if (linkedScenes.size() < 2) {
            subscription = unlinkGroup(pivotGroupId).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onSceneLinked, this::onSceneLinkError);
        } else {
            subscription = linkScenes(linkedScenes, pivotGroupId).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onLinkSaved, this::onLinkError);
        }

        // Handed to BaseFragment's addSubscriptions along with the page subscriptions.
        addSubscriptions(subscription);
    }

    /**
     * Has one LinkLampFragment per entry in lamps. Access is synchronized on the adapter, so
     * getItem, getCount and setLamps see the same list.
     */
    private class LinkPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Starts empty so getCount is 0 until setLamps runs.
         */
        public LampList lamps = new LampList();

        LinkPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Unwraps the holder; a null value removes the lamp from linkedScenes.
         */
        private void applyScene(AbstractLamp lamp, ValueHolder<SceneState> sceneStateValue) {
            updateLinkedScene(lamp, sceneStateValue.get());
        }

        @Override
        public Fragment getItem(int position) {
            synchronized (this) {
                LinkLampFragment fragment = null;

                // Looked up on each call; if no pivot lamp is found, no page gets a fragment.
                AbstractLamp pivotLamp = MainActivity.from(LinkFragment.this.getContext()).bleController.findLampByAddress(pivotLampUUID);

                if (pivotLamp != null) {
                    final AbstractLamp lamp = lamps.get(position);
                    if (lamp != null) {
                        // Identity check: only the pivot page opens on the lamp's currently
                        // selected scene, while the others open via the groupId variant.
                        if (lamp == pivotLamp) {
                            fragment = LinkLampFragment.newInstance(demoMode, lamp.getAddress(), lamp.getSelectedSceneId().getValue(), pivotGroupId);
                        } else {
                            fragment = LinkLampFragment.newInstance(demoMode, lamp.getAddress(), pivotGroupId);
                        }

                        // The page's BehaviorSubject emits its current value at once, which starts
                        // as a null holder, so a newly created page first removes its lamp from
                        // linkedScenes until it publishes a scene.
                        Observable<ValueHolder<SceneState>> sceneStateObservable = fragment.selectedSceneObservable();
                        addSubscriptions(sceneStateObservable.observeOn(AndroidSchedulers.mainThread()).subscribe(value -> applyScene(lamp, value), AppUtils::logException));
                    }
                }

                // Null when the pivot lamp or the lamp at this position is missing.
                return fragment;
            }
        }

        public void setLamps(LampList lamps) {
            synchronized (this) {
                this.lamps = lamps;
                // Makes the pager call getCount again and rebuild its pages for the new list.
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            synchronized (this) {
                return lamps.size();
            }
        }
    }
}
