/*
 * Per-lamp support report holding errors, events, online flag, protocol id and status. localData
 * and remoteData start as empty LampData instances, while the lists start null.
 */
package eu.welsara.welsara.model.support;

import eu.welsara.welsara.DoNotStrip;
import eu.welsara.welsara.model.lamp.Event;
import eu.welsara.welsara.model.lamp.Status;

import java.util.List;

@DoNotStrip
public class SupportPayload
{

    public List<eu.welsara.welsara.model.lamp.Error> errors;
    public List<Event> events;
    public LampData localData = new LampData();
    public boolean online;
    public String protocolId;
    public LampData remoteData = new LampData();
    public Status status;
}
