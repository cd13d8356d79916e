/*
 * A settings row with a title and an optional description line. The item holds the strings, create
 * inflates the spinning layout, and the ViewHolder constructor resolves both TextViews through
 * ButterKnife. bind writes the title and shows or hides the description.
 */
package eu.welsara.welsara.view.settings.items;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import eu.welsara.welsara.R;

public class SettingsSpinningItem extends SettingsItem {

    private String title;
    private String description;

    public SettingsSpinningItem(String title) {
        this.title = title;
        // With description null, bind hides the description view.
        this.description = null;
    }

    @Override
    public void bind(SettingsItemViewHolder holder) {
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.title.setText(this.title);
        // Holders are recycled, so visibility is set in both branches; otherwise a row would keep
        // whatever the previous item chose. GONE also removes the view's space from the layout.
        if (this.description != null) {
            viewHolder.description.setVisibility(View.VISIBLE);
            viewHolder.description.setText(this.description);
        } else {
            viewHolder.description.setVisibility(View.GONE);
        }
    }

    static public class ViewHolder extends SettingsItemViewHolder {

        @BindView(R.id.title)
        TextView title;

        @BindView(R.id.description)
        TextView description;

        private ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        static public ViewHolder create(ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.view_settings_spinning, parent, false);
            return new ViewHolder(view);
        }

    }
}
