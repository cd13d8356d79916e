/*
 * A settings row with a title, a value and an optional description. create inflates the text
 * layout, and the ViewHolder constructor resolves the three TextViews through ButterKnife. bind
 * copies the item's strings into them and hides the description when it is null. The adapter also
 * uses this row as its fallback for unknown item classes and type codes.
 */
package eu.welsara.welsara.view.settings.items;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import eu.welsara.welsara.R;

public class SettingsTextItem extends SettingsItem {

    private String title;
    private String value;
    private String description;

    /**
     * Leaves value null, and bind passes it to setText as is.
     */
    public SettingsTextItem(String title, String description) {
        this.title = title;
        this.description = description;
    }

    public SettingsTextItem(String title, String value, String description) {
        this.title = title;
        this.value = value;
        this.description = description;
    }

    @Override
    public void bind(SettingsItemViewHolder holder) {
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.title.setText(this.title);
        // Visibility is set in both branches because a recycled holder may still carry the state
        // of the item it showed before; GONE also frees the line's space. For example, an item
        // with a null description, bound after one that had a description, hides the line again.
        if (this.description != null) {
            viewHolder.description.setVisibility(View.VISIBLE);
            viewHolder.description.setText(this.description);
        } else {
            viewHolder.description.setVisibility(View.GONE);
        }

        // Set unconditionally, so a null value replaces any text left from a previous item with
        // empty text.
        viewHolder.value.setText(this.value);
    }

    static public class ViewHolder extends SettingsItemViewHolder {

        @BindView(R.id.description)
        TextView description;

        @BindView(R.id.title)
        TextView title;

        @BindView(R.id.value)
        TextView value;

        private ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        static public ViewHolder create(ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.view_settings_text, parent, false);
            return new ViewHolder(view);
        }

    }
}
