/*
 * Holds one int, ticketId, which stays 0 until set.
 */
package eu.welsara.welsara.model.support;

import eu.welsara.welsara.DoNotStrip;

@DoNotStrip
public class SupportResponse {
    public int ticketId;

}
