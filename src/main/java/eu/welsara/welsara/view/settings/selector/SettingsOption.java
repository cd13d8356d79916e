package eu.welsara.welsara.view.settings.selector;

/**
 * One choice of a selector: the value it sets, its title and an optional description.
 */
public class SettingsOption {
    private final int value;
    private final String title;
    private final String description;

    public SettingsOption(int value, String title, String description) {
        this.value = value;
        this.title = title;
        this.description = description;
    }

    public SettingsOption(int value, String title) {
        this(value, title, null);
    }

    public int getValue() {
        return value;
    }

    public String getTitle() {
        return title;
    }

    /** The title, as a row shows it. */
    public String getLabel() {
        return getTitle();
    }

    public String getDescription() {
        return description;
    }
}
