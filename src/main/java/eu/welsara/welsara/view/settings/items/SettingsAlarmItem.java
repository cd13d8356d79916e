/*
 * A settings row for one lamp alarm, showing the alarm's time and weekday, the name of the scene
 * it triggers, and an on/off switch. The item keeps the lamp, the alarm and the listener and
 * passes them to the holder on bind. The holder formats the row and reports taps and switch
 * changes back through AlarmListener. Toggling writes the new state directly into the Alarm object
 * before the listener is told.
 */
package eu.welsara.welsara.view.settings.items;

import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import eu.welsara.welsara.R;
import eu.welsara.welsara.model.lamp.AbstractLamp;
import eu.welsara.welsara.model.lamp.Alarm;
import eu.welsara.welsara.model.scene.SceneState;
import eu.welsara.welsara.view.settings.selector.SettingsOption;
import eu.welsara.welsara.view.settings.selector.SettingsOptionList;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

public class SettingsAlarmItem extends SettingsItem {

    private AbstractLamp lamp;
    private Alarm alarm;
    private AlarmListener listener;

    public SettingsAlarmItem(AbstractLamp lamp, Alarm alarm, AlarmListener listener) {
        this.lamp = lamp;
        this.alarm = alarm;
        this.listener = listener;
    }

    @Override
    public void bind(SettingsItemViewHolder holder) {
        ((ViewHolder) holder).bind(lamp, alarm, listener);
    }

    /**
     * onToggled fires after alarm.active has already changed. onSelected fires on a tap on the
     * row.
     */
    public interface AlarmListener {
        void onToggled();
        void onSelected();
    }

    public static class ViewHolder extends SettingsItemViewHolder {
        @BindView(R.id.title)
        TextView title;

        @BindView(R.id.description)
        TextView description;

        @BindView(R.id.activeToggle)
        SwitchCompat activeToggle;

        /**
         * hintDelete and main are public, unlike the other views, so code outside the holder can
         * reach them.
         */
        @BindView(R.id.hintDelete)
        public FrameLayout hintDelete;

        @BindView(R.id.main)
        public FrameLayout main;

        public AbstractLamp lamp;
        public Alarm alarm;

        private AlarmListener listener;

        public ViewHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);
        }

        public static ViewHolder create(ViewGroup parent) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_settings_alarm, parent, false);
            return new ViewHolder(v);
        }

        public void bind(AbstractLamp lamp, Alarm alarm, AlarmListener listener) {
            this.lamp = lamp;
            this.alarm = alarm;
            this.listener = listener;

            // Resets any horizontal offset on main so that a reused row starts in its normal
            // position.
            main.setTranslationX(0);

            // The Date(year, month, day, hour, minute) constructor counts the year from 1900 and
            // rolls day 0 back one day, so the date part carries no meaning. Only hour and minute
            // matter, because the SHORT time format prints just the time. For example, hour 7 and
            // minute 5 give 7:05 AM in a US locale.
            Date alarmTime = new Date(0, 0, 0, alarm.hour, alarm.minute);
            DateFormat formatter = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());
            // The weekday label comes from the weekday option list, matched on alarm.dayOfWeek. An
            // unmatched value gives an empty label.
            SettingsOption selectedWeekday = SettingsOptionList.createWeekdayOptions(this.itemView.getContext())
                    .findByValue(alarm.dayOfWeek);
            String weekday = selectedWeekday != null ? selectedWeekday.getLabel() : "";
            // Locale.US only governs the pattern, which contains no numbers, so the time keeps its
            // default-locale form. A result looks like "7:05 AM Monday". With no weekday, the
            // title ends in a trailing space.
            String formattedAlarmTime = String.format(Locale.US, "%s %s", formatter.format(alarmTime), weekday);
            title.setText(formattedAlarmTime);

            SceneState scene = lamp.findSceneById(alarm.sceneID);
            // With no matching scene, description is cleared, so a reused view shows no other
            // row's scene.
            if (scene != null) {
                description.setText(scene.sceneName);
            } else {
                description.setText(null);
            }

            // setChecked fires onToggle, but the equality check there keeps this from being
            // reported as a change.
            activeToggle.setChecked(alarm.active);
        }

        @OnClick
        public void onClick() {
            // If listener is null, taps are ignored.
            if (listener != null)
                listener.onSelected();
        }

        @OnCheckedChanged
        public void onToggle(CompoundButton btn, boolean checked) {
            // Only a real change is applied and reported. This filters out the echo from
            // setChecked in bind and any repeated event with the same state.
            if (checked != alarm.active) {
                alarm.active = checked;

                if (listener != null)
                    listener.onToggled();
            }
        }

    }
}
