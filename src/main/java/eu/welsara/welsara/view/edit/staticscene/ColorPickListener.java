/*
 * Callback that receives a color wheel view together with the light state picked on it.
 */
package eu.welsara.welsara.view.edit.staticscene;

import eu.welsara.welsara.model.color.LightState;

public interface ColorPickListener {

    void onPickedColor(ColorWheelView colorWheelView, LightState lightState);
}
