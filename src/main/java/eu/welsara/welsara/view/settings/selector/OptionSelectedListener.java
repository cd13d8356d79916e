/*
 * Receives the value a selector fragment saved, tagged with the request code it was started with.
 */
package eu.welsara.welsara.view.settings.selector;

public interface OptionSelectedListener {

    void onOptionSelected(int requestCode, int value);
}
