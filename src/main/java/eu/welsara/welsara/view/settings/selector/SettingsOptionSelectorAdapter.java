/*
 * Renders each SettingsOption as a single text row in the scrolling selector by inflating the text
 * row layout and writing the option's title into it. The description is not shown in the row; the
 * scroll view shows it separately for the selected item.
 */
package eu.welsara.welsara.view.settings.selector;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import eu.welsara.welsara.R;
import eu.welsara.welsara.view._custom.scrollselector.SelectorAdapter;

public class SettingsOptionSelectorAdapter extends SelectorAdapter<SettingsOption> {

    @Override
    public SelectorAdapter<SettingsOption>.BaseViewHolder onCreateViewHolder(
            ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // Passing the parent with attachToRoot false applies the parent's layout params without
        // adding the row to it.
        View view = layoutInflater.inflate(R.layout.scrollview_text, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends SelectorAdapter<SettingsOption>.BaseViewHolder {

        @BindView(R.id.textView)
        TextView textView;

        ViewHolder(View view) {
            super(view);
        }

        @Override
        protected View getTargetView() {
            return textView;
        }

        @Override
        public void bind(SettingsOption option){
            // The base binding runs first, then the row shows the option's title.
            super.bind(option);

            textView.setText(option.getTitle());
        }
    }
}
