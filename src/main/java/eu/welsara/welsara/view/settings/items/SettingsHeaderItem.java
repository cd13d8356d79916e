/*
 * A non-interactive section header in the settings list. The item holds a title string and bind
 * writes it into the holder's TextView. create inflates that TextView from the header layout.
 */
package eu.welsara.welsara.view.settings.items;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import eu.welsara.welsara.R;

public class SettingsHeaderItem extends SettingsItem {
    private String title;

    public SettingsHeaderItem(String title) {
        this.title = title;
    }

    @Override
    public void bind(SettingsItemViewHolder holder) {
        // The cast assumes this item is paired with a SettingsHeaderItem.ViewHolder. Any other
        // holder type throws ClassCastException.
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.title.setText(title);
    }

    public static class ViewHolder extends SettingsItemViewHolder {

        @BindView(R.id.title)
        TextView title;

        private ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public static ViewHolder create(ViewGroup parent) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_settings_header, parent, false);
            return new ViewHolder(v);
        }
    }
}
