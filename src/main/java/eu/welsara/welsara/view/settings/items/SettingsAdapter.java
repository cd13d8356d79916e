/*
 * Feeds a RecyclerView with a mixed list of settings rows. getItemViewType maps each item's
 * runtime class to an int code, and RecyclerView passes that code to onCreateViewHolder, which
 * builds the matching holder. onBindViewHolder then hands the holder back to the item at that
 * position, and the item fills in its own views. The codes in getItemViewType and
 * createHolderForType must stay paired, or an item would receive a holder of another class and the
 * cast inside its bind would fail.
 */
package eu.welsara.welsara.view.settings.items;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.List;

public class SettingsAdapter extends RecyclerView.Adapter {

    /**
     * Starts as an immutable empty list, so getItemCount returns 0 before setItems is ever called.
     */
    private List<SettingsItem> items = Collections.emptyList();

    /**
     * Type codes shared by getItemViewType and createHolderForType. They are final ints with
     * constant initializers, which is what lets them serve as switch case labels.
     */
    private final int typeHeader = 0;
    private final int typeButton = 1;
    private final int typeLampName = 2;
    private final int typeAlarm = 3;
    private final int typeTimePicker = 4;
    private final int typeText = 5;
    private final int typeLabel = 6;
    private final int typeAbout = 7;
    private final int typeOfflineLamp = 8;
    private final int typeSpinning = 9;
    private final int typeRegulatory = 10;

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The first matching instanceof wins, so if one item class extends another, the subclass
        // check must come before its parent's.
        SettingsItem item = this.items.get(position);

        if (item instanceof SettingsHeaderItem) {
            return typeHeader;
        } else if (item instanceof SettingsLampNameItem) {
            return typeLampName;
        } else if (item instanceof SettingsButtonItem) {
            return typeButton;
        } else if (item instanceof SettingsAlarmItem) {
            return typeAlarm;
        } else if (item instanceof SettingsTimePickerItem) {
            return typeTimePicker;
        } else if (item instanceof SettingsTextItem) {
            return typeText;
        } else if (item instanceof SettingsLabelItem) {
            return typeLabel;
        } else if (item instanceof SettingsAboutItem) {
            return typeAbout;
        } else if (item instanceof SettingsOfflineLampItem) {
            return typeOfflineLamp;
        } else if (item instanceof SettingsSpinningItem) {
            return typeSpinning;
        } else if (item instanceof SettingsRegulatoryItem) {
            return typeRegulatory;
        }

        // Item classes not listed above fall back to the text row type.
        return typeText;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolderForType(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((SettingsItem.SettingsItemViewHolder) holder, position);
    }

    /**
     * Delegates to the item itself. For example, a SettingsSpinningItem at position 3 got code 9,
     * so its holder is a SettingsSpinningItem.ViewHolder, which its bind casts back to.
     */
    public void bindHolder(SettingsItem.SettingsItemViewHolder holder, int position) {
        SettingsItem item = items.get(position);
        item.bind(holder);
    }

    public void setItems(List<SettingsItem> items) {
        // The list is kept by reference, not copied, so later changes to it show only after
        // another notify call. notifyDataSetChanged redraws every row, since no finer change is
        // reported.
        this.items = items;
        notifyDataSetChanged();
    }

    public SettingsItem.SettingsItemViewHolder createHolderForType(ViewGroup parent, int type) {
        switch (type) {
            case typeHeader:
                return SettingsHeaderItem.ViewHolder.create(parent);
            case typeButton:
                return SettingsButtonItem.ViewHolder.create(parent);
            case typeLampName:
                return SettingsLampNameItem.ViewHolder.create(parent);
            case typeAlarm:
                return SettingsAlarmItem.ViewHolder.create(parent);
            case typeTimePicker:
                return SettingsTimePickerItem.ViewHolder.create(parent);
            case typeText:
                return SettingsTextItem.ViewHolder.create(parent);
            case typeLabel:
                return SettingsLabelItem.ViewHolder.create(parent);
            case typeAbout:
                return SettingsAboutItem.ViewHolder.create(parent);
            case typeOfflineLamp:
                return SettingsOfflineLampItem.ViewHolder.create(parent);
            case typeSpinning:
                return SettingsSpinningItem.ViewHolder.create(parent);
            case typeRegulatory:
                // The regulatory row's holder class is RegulatoryViewHolder rather than
                // ViewHolder.
                return SettingsRegulatoryItem.RegulatoryViewHolder.create(parent);


        }

        // Unmatched codes get a text holder, mirroring the fallback in getItemViewType.
        return SettingsTextItem.ViewHolder.create(parent);
    }
}
