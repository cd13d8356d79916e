/*
 * A settings row that shows a time in a TimePicker and reports the user's changes. The item holds
 * the hour, the minute and a callback. The ViewHolder registers one time-changed listener on the
 * picker at construction and forwards each event to whichever OnTimePickedListener it holds at
 * that moment. bind swaps that listener: it detaches it, writes the item's time into the picker,
 * then attaches the item's own, so only changes made after binding reach the callback.
 */
package eu.welsara.welsara.view.settings.items;

import android.os.Build;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TimePicker;

import butterknife.BindView;
import butterknife.ButterKnife;

import eu.welsara.welsara.R;

public class SettingsTimePickerItem extends SettingsItem {

    private int hour;
    private int minute;
    private OnTimePickedListener listener;

    public SettingsTimePickerItem(int hour, int minute, OnTimePickedListener listener) {
        this.hour = hour;
        this.minute = minute;
        this.listener = listener;
    }

    @Override
    public void bind(SettingsItemViewHolder holder) {
        ViewHolder viewHolder = (ViewHolder) holder;
        // The item shown before must not take this item's time as a change of its own.
        viewHolder.listener = null;
        // setHour and setMinute exist only from API level 23; older versions need setCurrentHour
        // and setCurrentMinute.
        if (Build.VERSION.SDK_INT >= 23) {
            viewHolder.timePicker.setHour(this.hour);
            viewHolder.timePicker.setMinute(this.minute);
        } else {
            viewHolder.timePicker.setCurrentHour(this.hour);
            viewHolder.timePicker.setCurrentMinute(this.minute);
        }
        // Attached only after the time is written. For example, binding 07:30 fires the picker's
        // change event while listener is still null, so nothing is reported.
        viewHolder.listener = this.listener;
    }

    static public class ViewHolder extends SettingsItemViewHolder {

        @BindView(R.id.timePicker)
        TimePicker timePicker;

        /**
         * Changes with each binding, while the picker's own callback is set once in the
         * constructor and reads this field when an event arrives.
         */
        private OnTimePickedListener listener;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // Follows the device's 12- or 24-hour setting, read once when the holder is created.
            timePicker.setIs24HourView(DateFormat.is24HourFormat(itemView.getContext()));
            timePicker.setOnTimeChangedListener((view, hour, minute) -> onTimeChanged(view, hour, minute));
        }

        static public ViewHolder create(ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.view_settings_time_picker, parent, false);
            return new ViewHolder(view);
        }

        /**
         * Drops events while no listener is attached, which bind relies on while it updates the
         * picker.
         */
        private void onTimeChanged(TimePicker view, int hour, int minute) {
            if (listener != null) {
                listener.onTimePicked(hour, minute);
            }
        }

    }

    /**
     * Receives each time the picker reports, with the hour and minute passed on unchanged.
     */
    public interface OnTimePickedListener {

        void onTimePicked(int hour, int minute);

    }
}
