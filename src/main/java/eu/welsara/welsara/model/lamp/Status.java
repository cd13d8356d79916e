/*
 * Plain holder of four integer fields, with no behavior.
 */
package eu.welsara.welsara.model.lamp;

import eu.welsara.welsara.DoNotStrip;

@DoNotStrip
public class Status {
    public int hot, uptime, flags, power;
}
