/*
 * Pairs an email with a verified flag that starts false.
 */
package eu.welsara.welsara.model.support;

import eu.welsara.welsara.DoNotStrip;

@DoNotStrip
public class SupportUser {

    public boolean verified = false;
    public String email;


}
