/*
 * Support message with an email, free text and a payload describing the app, the device and the
 * lamps. Constructing it builds the payload, which in turn builds empty App and Device parts.
 */
package eu.welsara.welsara.model.support;

import eu.welsara.welsara.DoNotStrip;

import java.util.List;

@DoNotStrip
public class SupportRequest
{

    public String email;
    public Payload payload;
    public String text;

    public SupportRequest()
    {
        payload = new Payload();
    }

    /**
     * Non-static inner class, so each Payload is tied to its SupportRequest; lamps starts null and
     * protocolVersion starts at 2.
     */
    @DoNotStrip
    public class Payload
    {

        public App app;
        public Device device;
        public List<SupportPayload> lamps;
        public int protocolVersion = 2;
        public long timestamp;

        public Payload()
        {
            app = new App();
            device = new Device();
        }

        @DoNotStrip
        public class App
        {

            public String version;
            public int selectedLamp;
        }

        @DoNotStrip
        public class Device
        {

            public boolean bluetoothOn;
            public String manufacturer;
            public String model;
            public String os;
            public String osVersion;
        }
    }
}
