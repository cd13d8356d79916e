/*
 * Builds the dynamic-scene edit screen. It finds the lamp for lampUuid through the BLE controller,
 * loads that lamp's dynamic previews into sceneList and pages through them, with one
 * EditDynamicItemFragment per scene showing its name. Swiping to a page records it in selectedPage
 * and redraws the scene preview for that entry. Three toggles below offer fixed lists of mode,
 * loop and duration options. The pager adapter and showSelectedScene both read sceneList, so it is
 * filled before the adapter is attached.
 */
package eu.welsara.welsara.view.edit.dynamicscene;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.viewpagerindicator.CirclePageIndicator;

import eu.welsara.welsara.R;
import eu.welsara.welsara.model.lamp.AbstractLamp;
import eu.welsara.welsara.model.lamp.AlarmList;
import eu.welsara.welsara.model.scene.SceneState;
import eu.welsara.welsara.view.MainActivity;
import eu.welsara.welsara.view._custom.AnimatedScenePreview;
import eu.welsara.welsara.view.edit.EditFragment;

import java.util.Arrays;

public class EditDynamicFragment extends EditFragment {

    @BindView(R.id.scenePreview)
    AnimatedScenePreview scenePreview;
    @BindView(R.id.viewPager)
    ViewPager viewPager;
    @BindView(R.id.viewPagerIndicator)
    CirclePageIndicator viewPagerIndicator;
    @BindView(R.id.toggle_mode)
    CustomToggle toggleMode;
    @BindView(R.id.toggle_loops)
    CustomToggle toggleLoops;
    @BindView(R.id.toggle_duration)
    CustomToggle toggleDuration;

    /**
     * Index into sceneList of the page on screen; starts at 0.
     */
    private int selectedPage;
    private AlarmList sceneList = new AlarmList();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View convertView = inflater.inflate(R.layout.fragment_edit_dynamic, container, false);
        ButterKnife.bind(this, convertView);
        return convertView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // If no lamp matches lampUuid, sceneList keeps its previous value, empty at first.
        AbstractLamp lamp = MainActivity.from(getContext()).bleController.findLampByAddress(lampUuid);
        if (lamp != null) {
            String uuid = lamp.getDescriptor().getName();
            // The key for the preview lookup is the lamp's descriptor name, not lampUuid.
            sceneList = MainActivity.from(getContext()).bleController.getDynamicPreviews(uuid);
        }

        ScenePagerAdapter adapter = new ScenePagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        viewPagerIndicator.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Ignores repeat events for the page that is already shown.
                if (selectedPage != position) {
                    selectedPage = position;
                    showSelectedScene();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        toggleMode.setTitle("Mode");
        // The values are string resource IDs, and each toggle starts on its first entry until the
        // user clicks it.
        toggleMode.setValues(Arrays.asList(R.string.glyph_repeat, R.string.glyph_oneway));

        toggleLoops.setTitle("Loops");
        toggleLoops.setValues(Arrays.asList(R.string._1, R.string._2, R.string._4, R.string._8));

        toggleDuration.setTitle("Duration");
        toggleDuration.setValues(Arrays.asList(R.string._10min, R.string._15min, R.string._30min, R.string._1h));

        // The listener reacts only when the position differs from selectedPage, which starts at 0,
        // so page 0 is drawn here.
        showSelectedScene();
    }

    /**
     * Looks the lamp up again on each call and draws nothing if it is not found. Otherwise it
     * passes the scene at selectedPage to the preview under a fixed ID, so selectedPage must be a
     * valid index into sceneList.
     */
    private void showSelectedScene() {
        MainActivity activity = MainActivity.from(getContext());
        AbstractLamp lamp = activity.bleController.findLampByAddress(lampUuid);
        if (lamp != null) {
            SceneState scene = sceneList.get(selectedPage);
            scenePreview.setScene("dynamicPreviewID", scene);
        }
    }

    /**
     * Reads sceneList on every call, so the page count follows its size and an empty list gives no
     * pages.
     */
    private class ScenePagerAdapter extends FragmentStatePagerAdapter {

        ScenePagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            SceneState scene = sceneList.get(position);
            // Only the scene's name reaches the page fragment.
            return EditDynamicItemFragment.newInstance(scene.sceneName);
        }

        @Override
        public int getCount() {
            return sceneList.size();
        }
    }
}
