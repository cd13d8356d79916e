/*
 * A plain text row in the settings list. The item keeps one string and bind writes it into the
 * holder's TextView. The holder is inflated from the label layout and has no click handling.
 */
package eu.welsara.welsara.view.settings.items;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import eu.welsara.welsara.R;

public class SettingsLabelItem extends SettingsItem {
    private String text;

    public SettingsLabelItem(String text) {
        this.text = text;
    }

    @Override
    public void bind(SettingsItemViewHolder holder) {
        ViewHolder viewHolder = (ViewHolder) holder;
        // A null text leaves the view empty.
        viewHolder.text.setText(text);
    }

    public static class ViewHolder extends SettingsItemViewHolder {

        @BindView(R.id.text)
        TextView text;

        private ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public static ViewHolder create(ViewGroup parent) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_settings_label, parent, false);
            return new ViewHolder(v);
        }
    }
}
