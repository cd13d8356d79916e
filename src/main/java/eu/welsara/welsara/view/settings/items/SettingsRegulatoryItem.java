/*
 * A settings row whose content comes entirely from the regulatory layout. bind leaves the holder
 * untouched and RegulatoryViewHolder has no bound fields, so the row shows the layout exactly as
 * inflated.
 */
package eu.welsara.welsara.view.settings.items;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import eu.welsara.welsara.R;

public class SettingsRegulatoryItem extends SettingsItem {

    @Override
    public void bind(SettingsItemViewHolder holder) {

    }

    public static class RegulatoryViewHolder extends SettingsItemViewHolder {

        private RegulatoryViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public static RegulatoryViewHolder create(ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Inflated without attaching, since RecyclerView adds the view to the parent itself.
            View view = inflater.inflate(R.layout.view_settings_regulatory, parent, false);
            return new RegulatoryViewHolder(view);
        }
    }
}
