/*
 * Plain holder of six integer fields, with no behavior.
 */
package eu.welsara.welsara.model.lamp;

import eu.welsara.welsara.DoNotStrip;

@DoNotStrip
public class Event {
    public int weekDay, hourOfDay, fromScene, toScene, source, ambientLight;
}
