/*
 * Builds the fixed lists of numbered, titled options that the option selector shows, one factory
 * per kind of setting, with titles and descriptions read from the string resources of the given
 * Context. Each option's int value is what the selector reports back on save, so values are not
 * list positions: the default list, for instance, puts value 2 first. findByValue maps a stored
 * value back to its option so the selector can preselect it.
 */
package eu.welsara.welsara.view.settings.selector;

import android.content.Context;

import eu.welsara.welsara.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SettingsOptionList extends ArrayList<SettingsOption> {

    public SettingsOptionList() {
        super();
    }

    /**
     * Copies the given options in order into this ArrayList, so the result stays resizable even
     * though the factories pass in a fixed-size Arrays.asList view.
     */
    public SettingsOptionList(List<SettingsOption> options) {
        super();
        this.addAll(options);
    }

    /**
     * Two options, values 0 and 1, whose description resources are format strings filled with the
     * lamp name and then the device name, in that order; the resources must place their format
     * arguments to match.
     */
    public static SettingsOptionList createIntegrationOptions(Context context, String lampName, String deviceName) {
        return new SettingsOptionList(Arrays.asList(
                new SettingsOption(0,
                                   context.getString(R.string.settings_integration_lamp_off),
                                   String.format(context.getString(R.string.settings_integration_lamp_off_description),
                                                 lampName,
                                                 deviceName)),
                new SettingsOption(1,
                                   context.getString(R.string.settings_integration_lamp_on),
                                   String.format(context.getString(R.string.settings_integration_lamp_on_description),
                                                 lampName,
                                                 deviceName))));
    }


    /**
     * Values are listed as 2, 1, 3, so the display order differs from numeric order and value 2
     * sits at the top.
     */
    public static SettingsOptionList createDefaultOptions(Context context) {
        return new SettingsOptionList(Arrays.asList(
                new SettingsOption(2,
                                   context.getString(R.string._default),
                                   context.getString(R.string._default_description)),

                new SettingsOption(1,
                                   context.getString(R.string.last_used),
                                   context.getString(R.string.last_used_description)),

                new SettingsOption(3,
                                   context.getString(R.string.smart),
                                   context.getString(R.string.smart_description))));
    }


    /**
     * Values 1 to 3 with no value 0, so a stored 0 finds no match in findByValue.
     */
    public static SettingsOptionList createPowerOptions(Context context) {
        return new SettingsOptionList(Arrays.asList(
                new SettingsOption(1,
                                   context.getString(R.string.off),
                                   context.getString(R.string.off_description)),

                new SettingsOption(2,
                                   context.getString(R.string.on),
                                   context.getString(R.string.on_description)),

                new SettingsOption(3,
                                   context.getString(R.string.schedule),
                                   context.getString(R.string.schedule_description))));
    }


    /**
     * Values 0 to 2; the smart option uses value 2 here but value 3 in the default list, so a
     * value only has meaning within its own list.
     */
    public static SettingsOptionList createClickOptions(Context context) {
        return new SettingsOptionList(Arrays.asList(
                new SettingsOption(0,
                                   context.getString(R.string.none),
                                   context.getString(R.string.click_none_description)),
                new SettingsOption(1,
                                   context.getString(R.string.next_scene),
                                   context.getString(R.string.click_next_scene_description)),
                new SettingsOption(2,
                                   context.getString(R.string.smart),
                                   context.getString(R.string.click_smart_description))));
    }

    /**
     * Two options, value 0 and value 1.
     */
    public static SettingsOptionList createScenePreviewOptions(Context context) {
        return new SettingsOptionList(Arrays.asList(
                new SettingsOption(0,
                                   context.getString(R.string.settings_scene_selection_preview_disabled),
                                   context.getString(R.string.settings_scene_selection_preview_disabled_description)),
                new SettingsOption(1,
                                   context.getString(R.string.settings_scene_selection_preview_enabled),
                                   context.getString(R.string.settings_scene_selection_preview_enabled_description))));
    }

    /**
     * Four options, values 0 to 3 in ascending order.
     */
    public static SettingsOptionList createProtectionOptions(Context context) {
        return new SettingsOptionList(Arrays.asList(
                new SettingsOption(0,
                                   context.getString(R.string.off),
                                   context.getString(R.string.off_description)),
                new SettingsOption(1,
                                   context.getString(R.string.protected_settings),
                                   context.getString(R.string.protected_settings_description)),
                new SettingsOption(2,
                                   context.getString(R.string.protected_scenes),
                                   context.getString(R.string.protected_scenes_description)),
                new SettingsOption(3,
                                   context.getString(R.string.protected_all),
                                   context.getString(R.string.protected_all_description))));
    }


    // values are weekday bit masks, bit 0 is Sunday
    public static SettingsOptionList createWeekdayOptions(Context context) {
        // Combined masks come first: 62 is 2+4+8+16+32, bits 1 to 5, the Monday to Friday entries
        // below; 65 is 64+1, Saturday and Sunday; 127 sets all seven bits. These options use the
        // two-argument constructor and pass no description.
        return new SettingsOptionList(Arrays.asList(
                new SettingsOption(127,
                        context.getString(R.string.everyday)),
                new SettingsOption(62,
                        context.getString(R.string.weekdays)),
                new SettingsOption(65,
                        context.getString(R.string.weekend)),
                new SettingsOption(2,
                        context.getString(R.string.monday)),
                new SettingsOption(4,
                        context.getString(R.string.tuesday)),
                new SettingsOption(8,
                        context.getString(R.string.wednesday)),
                new SettingsOption(16,
                        context.getString(R.string.thursday)),
                new SettingsOption(32,
                        context.getString(R.string.friday)),
                new SettingsOption(64,
                        context.getString(R.string.saturday)),
                new SettingsOption(1,
                        context.getString(R.string.sunday))
                ));
    }

    /**
     * Scans in order and returns the first option whose value equals the argument, so with
     * duplicate values the earlier entry wins. Returns null when none matches, for example a
     * weekday mask of 3 that is not one of the listed values.
     */
    public SettingsOption findByValue(int value){

        for(SettingsOption settingsOption : this){

            if (settingsOption.getValue() == value) return settingsOption;
        }

        return null;
    }
}
