/*
 * Serializable snapshot of one lamp's scenes, settings, selected scene and device strings; the
 * strings start empty rather than null.
 */
package eu.welsara.welsara.model.support;

import eu.welsara.welsara.DoNotStrip;
import eu.welsara.welsara.model.lamp.Settings;

import java.util.List;

@DoNotStrip
public class LampData {
    public List<SceneData> scenes;
    public Settings settings;

    public int selectedSceneId;

    public String model = "";
    public String serial = "";
    public String firmware = "";
    public String revision = "";
    public int version;
}
