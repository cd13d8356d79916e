/*
 * A settings row that shows a lamp's name on a button; tapping it calls the item's
 * SelectionListener. The item holds the name and the listener, and bind copies both into the
 * holder. The holder's onClick calls whichever listener the most recent bind supplied.
 */
package eu.welsara.welsara.view.settings.items;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import eu.welsara.welsara.R;

public class SettingsLampNameItem extends SettingsItem {
    private String name;
    private SelectionListener listener;

    public SettingsLampNameItem(String name, SelectionListener listener) {
        this.name = name;
        this.listener = listener;
    }

    @Override
    public void bind(SettingsItemViewHolder holder) {
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.button.setText(name);
        // Rebinding replaces the listener, so a recycled holder reports to the item it now shows.
        viewHolder.listener = listener;
    }

    public interface SelectionListener {
        void onSelected();
    }

    public static class ViewHolder extends SettingsItemViewHolder {

        @BindView(R.id.button)
        Button button;

        private SelectionListener listener;

        private ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public static ViewHolder create(ViewGroup parent) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_settings_lamp_name, parent, false);
            return new ViewHolder(v);
        }

        @OnClick
        public void onClick() {
            // A null listener makes taps do nothing.
            if (listener != null)
                listener.onSelected();
        }
    }
}
