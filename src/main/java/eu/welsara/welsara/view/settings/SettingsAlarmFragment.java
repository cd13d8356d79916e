/*
 * Edits one alarm of one lamp: either a clone of the alarm at alarmIndex or a new alarm when the
 * index is -1. onCreate restores the lamp id, index and any working alarm from saved state or
 * arguments, and onCreateView finds the lamp and builds the working alarm if none exists yet.
 * Results from the child day and scene selectors come back through onOptionSelected, are queued,
 * and are only written into the alarm when the view is created again. createItems shows time, day
 * and scene rows for that alarm. onSave marks the alarm active and writes it to the lamp, closing
 * on success or showing an error dialog on failure.
 */
package eu.welsara.welsara.view.settings;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import eu.welsara.welsara.R;
import eu.welsara.welsara.model.lamp.AbstractLamp;
import eu.welsara.welsara.model.lamp.Alarm;
import eu.welsara.welsara.model.scene.SceneState;
import eu.welsara.welsara.util.AppUtils;
import eu.welsara.welsara.view.MainActivity;
import eu.welsara.welsara.view.settings.items.SettingsButtonItem;
import eu.welsara.welsara.view.settings.items.SettingsItem;
import eu.welsara.welsara.view.settings.items.SettingsItemFragment;
import eu.welsara.welsara.view.settings.items.SettingsTimePickerItem;
import eu.welsara.welsara.view.settings.selector.OptionSelectedListener;
import eu.welsara.welsara.view.settings.selector.SettingsOption;
import eu.welsara.welsara.view.settings.selector.SettingsOptionList;
import eu.welsara.welsara.view.settings.selector.SettingsOptionSelectorFragment;
import eu.welsara.welsara.view.settings.selector.SettingsSceneSelectorFragment;

import io.reactivex.Single;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Queue;

public class SettingsAlarmFragment extends SettingsItemFragment implements OptionSelectedListener {

    /**
     * Used as the address passed to findLampByAddress.
     */
    private String lampUuid;
    /**
     * -1 means a new alarm that save appends; any other value is the position of the alarm to
     * replace.
     */
    private int alarmIndex;

    /**
     * Working copy being edited. It stays null until onCreate restores it or onCreateView builds
     * it.
     */
    private Alarm alarm;

    /**
     * Selector results as (extra, selected) pairs, waiting for applyPendingValues.
     */
    private Queue<Pair<Integer, Integer>> pendingValues = new ArrayDeque<>();

    /**
     * Index -1 makes onCreateView build a fresh alarm and makes saveAlarm add rather than replace.
     */
    public static SettingsAlarmFragment newInstanceForLamp(String lampUuid) {
        return newInstance(lampUuid, -1);
    }

    /**
     * Uses the same keys as onSaveInstanceState, so onCreate can read either bundle the same way.
     */
    public static SettingsAlarmFragment newInstance(String lampUuid, int alarmIndex) {
        SettingsAlarmFragment fragment = new SettingsAlarmFragment();
        Bundle bundle = new Bundle();
        bundle.putString("lampUUID", lampUuid);
        bundle.putInt("alarmIndex", alarmIndex);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings_alarm, container, false);
        ButterKnife.bind(this, view);

        // If the lamp is not found, no alarm is built, nothing is applied, and createItems later
        // returns no rows.
        AbstractLamp lamp = MainActivity.from(getContext()).bleController.findLampByAddress(lampUuid);
        if (lamp != null) {
            // An alarm restored from state, or built by an earlier onCreateView, is kept so edits
            // survive view recreation.
            if (alarm == null) {
                if (alarmIndex != -1) {
                    // Edits a clone, not the list entry, so the lamp's settings change only
                    // through setAlarm on save. alarmIndex must be a valid position in alarms.
                    alarm = lamp.getSettings().getValue().alarms.get(alarmIndex).clone();
                } else {
                    alarm = new Alarm();
                    // Every day. This mask is looked up among the weekday options to
                    // label the day button.
                    alarm.dayOfWeek = Alarm.EVERYDAY;

                    // A new alarm defaults to the current local time, for example 14:05 when
                    // opened at 14:05.
                    Calendar now = Calendar.getInstance();
                    alarm.hour = now.get(Calendar.HOUR_OF_DAY);
                    alarm.minute = now.get(Calendar.MINUTE);

                    // The lamp's currently selected scene becomes the alarm's default scene.
                    alarm.sceneID = lamp.getSelectedSceneId().getValue();
                }
            }

            if (alarm != null) {
                // Picks up selector results queued while this view was away.
                applyPendingValues(alarm);
            }
        }

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state wins over arguments. Arguments carry no "alarm" key, so a fresh fragment
        // gets null here and builds the alarm in onCreateView.
        Bundle bundle = savedInstanceState;
        if (bundle == null) {
            bundle = getArguments();
        }
        if (bundle != null) {
            lampUuid = bundle.getString("lampUUID");
            alarmIndex = bundle.getInt("alarmIndex");
            alarm = bundle.getParcelable("alarm");
        }
    }

    public void pickDayOfWeek() {
        // 6 identifies the day-of-week selection in onOptionSelected
        showFragment(SettingsOptionSelectorFragment.newInstance(alarm.dayOfWeek, this, 6));
    }

    public void pickScene() {
        // 258 identifies the scene selection in onOptionSelected
        showFragment(SettingsSceneSelectorFragment.newInstance(lampUuid, alarm.sceneID, this, 258));
    }

    @Override
    public List<SettingsItem> createItems() {
        List<SettingsItem> items = new ArrayList<>();

        AbstractLamp lamp = MainActivity.from(getContext()).bleController.findLampByAddress(lampUuid);
        if (lamp != null && alarm != null) {
            // The time picker writes straight into the alarm through setTime, without using the
            // queue.
            items.add(new SettingsTimePickerItem(alarm.hour, alarm.minute, this::setTime));
            // Labels the day button by finding the option whose value equals the day mask. A mask
            // with no matching option shows an empty label.
            SettingsOption option = SettingsOptionList.createWeekdayOptions(getActivity()).findByValue(alarm.dayOfWeek);
            items.add(new SettingsButtonItem(getString(R.string.day_of_the_week), option != null ? option.getTitle() : "", this::pickDayOfWeek));

            SceneState scene = lamp.findSceneById(alarm.sceneID);
            // An unknown scene id gives a null subtitle.
            items.add(new SettingsButtonItem(getString(R.string.default_scene), scene != null ? scene.sceneName : null, this::pickScene));
        }

        return items;
    }

    @OnClick
    public void onCancel() {
        handleBackPress();
    }

    @OnClick
    public void onSave() {
        // Every saved alarm is enabled, whether it is new or an edited one.
        alarm.active = true;
        // On success the screen closes. On error a dialog is shown, the exception is logged, and
        // the screen stays open.
        addSubscriptions(saveAlarm().subscribe(this::onSaveResult, this::onSaveError));
    }

    /**
     * The Boolean is ignored, so even false (for example when the lamp was not found) closes the
     * screen.
     */
    private void onSaveResult(Boolean result) {
        handleBackPress();
    }

    private void onSaveError(Throwable throwable) {
        AppUtils.createErrorDialog(getContext(), R.string.communication_error).show();
        AppUtils.logException(throwable);
    }

    /**
     * Replaces the alarm at alarmIndex, or appends it when the index is -1. A missing lamp yields
     * false without contacting anything.
     */
    private Single<Boolean> saveAlarm() {
        AbstractLamp lamp = MainActivity.from(getContext()).bleController.findLampByAddress(lampUuid);
        if (lamp != null) {
            if (alarmIndex != -1) {
                return lamp.setAlarm(alarmIndex, alarm);
            } else {
                return lamp.addAlarmToSettings(alarm);
            }
        }

        return Single.just(false);
    }

    @Override
    public void onOptionSelected(int extra, int selected) {
        // Only queues the result. The alarm changes in applyPendingValues, which runs from
        // onCreateView.
        pendingValues.add(new Pair<>(extra, selected));
    }

    private void applyPendingValues(Alarm alarm) {
        Pair<Integer, Integer> pair;
        // Drains in arrival order, so a later result for the same extra wins: (6, a) then (6, b)
        // leaves dayOfWeek = b. Pairs with any other extra are removed and dropped.
        while ((pair = pendingValues.peek()) != null) {
            pair = pendingValues.poll();

            switch (pair.first) {
                case 6: // day-of-week selection
                    alarm.dayOfWeek = pair.second;
                    break;
                case 258: // scene selection
                    alarm.sceneID = pair.second;
                    break;
            }
        }
    }

    private void setTime(int hour, int minute) {
        alarm.hour = hour;
        alarm.minute = minute;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stores the edited alarm alongside the id and index so onCreate can restore all three.
        outState.putString("lampUUID", lampUuid);
        outState.putInt("alarmIndex", alarmIndex);
        outState.putParcelable("alarm", alarm);
    }
}
