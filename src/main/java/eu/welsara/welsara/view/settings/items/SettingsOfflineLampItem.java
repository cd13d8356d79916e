/*
 * A settings row that shows only a lamp's name. The item keeps the name string, and create
 * inflates the offline-lamp layout into a ViewHolder whose constructor resolves the lampName
 * TextView through ButterKnife. bind then copies the stored name into that view.
 */
package eu.welsara.welsara.view.settings.items;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import eu.welsara.welsara.R;

public class SettingsOfflineLampItem extends SettingsItem {

    private String lampName;

    public SettingsOfflineLampItem(String lampName) {
        this.lampName = lampName;
    }

    @Override
    public void bind(SettingsItemViewHolder holder) {
        // The cast assumes the adapter built this holder through
        // SettingsOfflineLampItem.ViewHolder.create for this item's type code.
        ViewHolder holder1 = (ViewHolder) holder;
        holder1.lampName.setText(lampName);
    }

    static public class ViewHolder extends SettingsItemViewHolder {

        @BindView(R.id.lampName)
        TextView lampName;

        /**
         * Private so that holders are built only through create, which inflates the right layout.
         */
        private ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        static public ViewHolder create(ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // attachToRoot is false: the parent supplies layout params, and RecyclerView attaches
            // the view itself.
            View view = inflater.inflate(R.layout.view_settings_offline_lamp, parent, false);
            return new ViewHolder(view);
        }

    }
}
