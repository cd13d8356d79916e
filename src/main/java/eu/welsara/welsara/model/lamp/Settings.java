/*
 * Plain holder of lamp settings with starting values; alarms begins as an empty list, so callers
 * can add alarms without a null check.
 */
package eu.welsara.welsara.model.lamp;

import eu.welsara.welsara.DoNotStrip;

import java.util.ArrayList;
import java.util.List;

/**
 * Lamp settings.
 */
@DoNotStrip
public class Settings {
    public int protocolVersion = 1;
    public int defaultSceneId;
    public int initialScene = 2;
    public int presenceDetection = 2;
    public int clickDetection = 0;
    public int securityMode = 0;
    public String lampName = "New Lamp";
    public List<Alarm> alarms = new ArrayList<>();
}
