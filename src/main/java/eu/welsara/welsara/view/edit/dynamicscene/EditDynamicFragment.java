package eu.welsara.welsara.view.edit.dynamicscene;

import android.os.Bundle;
import android.support.v4.app.g;
import android.support.v4.app.l;
import android.support.v4.app.r;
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

/**
 * Edit screen for dynamic scenes: a pager over the lamp's scene list, a preview of the selected
 * scene and three toggles.
 */
public class EditDynamicFragment extends EditFragment {

    @BindView
    AnimatedScenePreview scenePreview;
    @BindView
    ViewPager viewPager;
    @BindView
    CirclePageIndicator viewPagerIndicator;
    @BindView
    CustomToggle toggleMode, toggleLoops, toggleDuration;

    private int selectedPage;
    private AlarmList sceneList;

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View convertView = inflater.inflate(R.layout.fragment_edit_dynamic, container, false);
        ButterKnife.bind(this, convertView);
        return convertView;
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);

        // If no lamp matches lampUuid, sceneList keeps its previous value.
        AbstractLamp lamp = MainActivity.from(m()).bleController.findLamp(lampUuid);
        if (lamp != null) {
            String uuid = lamp.getDescriptor().getUuid();
            sceneList = MainActivity.from(m()).bleController.findSceneList(uuid);
        }

        // The adapter reads sceneList directly for page count and content, so it relies on the
        // lookup above having set it.
        ScenePagerAdapter adapter = new ScenePagerAdapter(r());
        viewPager.setAdapter(adapter);
        viewPagerIndicator.setViewPager(viewPager);
        viewPager.a(new ViewPager.f() {
            @Override
            public void a(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void a_(int position) {
                // Only a real page change refreshes the preview. Repeated callbacks for the same
                // page are ignored.
                if (selectedPage != position) {
                    selectedPage = position;
                    showHintAfterDelay();
                }
            }

            @Override
            public void b(int state) {
            }
        });

        toggleMode.setTitle("Mode");
        // Values are string resource IDs, which CustomToggle passes to setText(int).
        toggleMode.setValues(Arrays.asList(R.string.glyph_repeat, R.string.glyph_oneway));

        toggleLoops.setTitle("Loops");
        toggleLoops.setValues(Arrays.asList(R.string._1, R.string._2, R.string._4, R.string._8));

        toggleDuration.setTitle("Duration");
        toggleDuration.setValues(Arrays.asList(R.string._10min, R.string._15min, R.string._30min, R.string._1h));

        // selectedPage starts at 0 and the listener fires only on a change, so the first page's
        // preview is shown here.
        showHintAfterDelay();
    }

    /**
     * Shows the scene at selectedPage in the preview, and does nothing when the lamp is not found.
     */
    private void showHintAfterDelay() {
        MainActivity activity = MainActivity.from(m());
        AbstractLamp lamp = activity.bleController.findLamp(lampUuid);
        if (lamp != null) {
            SceneState scene = sceneList.get(selectedPage);
            scenePreview.setScene("dynamicPreviewID", scene);
        }
    }

    /**
     * One page per entry in sceneList, each showing that scene's name.
     */
    private class ScenePagerAdapter extends r {

        ScenePagerAdapter(l fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public g a(int position) {
            SceneState scene = sceneList.get(position);
            return EditDynamicItemFragment.newInstance(scene.sceneName);
        }

        @Override
        public int b() {
            return sceneList.size();
        }
    }
}
