/*
 * A settings row with a title, an optional description and a tap action. The item holds the texts
 * and a SelectionListener. bind copies them into the holder, and the holder's onClick passes the
 * tap on to that listener.
 */
package eu.welsara.welsara.view.settings.items;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import eu.welsara.welsara.R;

public class SettingsButtonItem extends SettingsItem {
    private String title;
    private String description;
    private SelectionListener listener;

    /**
     * Same as the three-argument form with a null description, which hides the description view.
     */
    public SettingsButtonItem(String title, SelectionListener listener) {
        this.title = title;
        this.description = null;
        this.listener = listener;
    }

    public SettingsButtonItem(String title, String description, SelectionListener listener) {
        this.title = title;
        this.description = description;
        this.listener = listener;
    }

    @Override
    public void bind(SettingsItemViewHolder holder) {
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.title.setText(title);

        // Visibility is set in both branches because holders are reused. A row that once showed a
        // description must hide it again when the next item has none. An empty string still counts
        // as present and leaves the view visible with no text.
        if (description != null) {
            viewHolder.description.setVisibility(View.VISIBLE);
            viewHolder.description.setText(description);
        } else {
            viewHolder.description.setVisibility(View.GONE);
        }

        // The listener is replaced on every bind, so a reused holder never calls the previous
        // item's listener. A null listener makes taps do nothing.
        viewHolder.listener = listener;
    }

    public interface SelectionListener {
        void onSelected();
    }

    public static class ViewHolder extends SettingsItemViewHolder {

        @BindView(R.id.title)
        TextView title;

        @BindView(R.id.description)
        TextView description;

        private SelectionListener listener;

        private ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public static ViewHolder create(ViewGroup parent) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_settings_button, parent, false);
            return new ViewHolder(v);
        }

        @OnClick
        public void onClick() {
            if (listener != null)
                listener.onSelected();
        }
    }
}
