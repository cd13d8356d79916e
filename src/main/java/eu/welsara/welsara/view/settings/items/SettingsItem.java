/*
 * Base of every settings row. Each subclass pushes its own data into a holder through bind, and
 * all holders share the SettingsItemViewHolder type that the adapter works with.
 */
package eu.welsara.welsara.view.settings.items;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class SettingsItem {

    abstract public void bind(SettingsItemViewHolder holder);

    static public class SettingsItemViewHolder extends RecyclerView.ViewHolder {
        public SettingsItemViewHolder(View itemView) {
            super(itemView);
        }
    }

}
