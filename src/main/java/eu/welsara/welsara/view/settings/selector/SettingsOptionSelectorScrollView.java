/*
 * Scrolling selector of SettingsOption items. It supplies its layout, row adapter and row height
 * to the generic SelectorScrollView. Each time the selected item is set, it also shows that
 * option's description in an animated text switcher.
 */
package eu.welsara.welsara.view.settings.selector;

import android.content.Context;
import android.util.AttributeSet;

import butterknife.BindView;

import eu.welsara.welsara.R;
import eu.welsara.welsara.view._custom.AnimatedTextSwitcher;
import eu.welsara.welsara.view._custom.scrollselector.SelectorAdapter;
import eu.welsara.welsara.view._custom.scrollselector.SelectorScrollView;

public class SettingsOptionSelectorScrollView extends SelectorScrollView<SettingsOption> {

    public SettingsOptionSelectorScrollView(Context context) {
        super(context);
    }

    public SettingsOptionSelectorScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingsOptionSelectorScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * setSelectedItem writes to this field, so it must be bound before any selection is set.
     */
    @BindView(R.id.textDescriptionSwitcher) AnimatedTextSwitcher textDescriptionSwitcher;

    @Override
    public void setSelectedItem(SettingsOption item) {
        super.setSelectedItem(item);

        // A null item, as findByValue returns for an unlisted value, sets the description to an
        // empty string.
        textDescriptionSwitcher.setText(item != null ? item.getDescription() : "");
    }

    @Override
    protected int getLayout() {
        return R.layout.view_selector_settings_option;
    }

    @Override
    protected SelectorAdapter<SettingsOption> createAdapter() {
        return new SettingsOptionSelectorAdapter();
    }

    @Override
    public int getItemHeight() {
        // Height of one row, read from a dimension resource and converted to whole pixels.
        return getResources().getDimensionPixelSize(R.dimen.scrollview_text_height);
    }
}
