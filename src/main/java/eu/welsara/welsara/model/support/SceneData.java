/*
 * Copies a scene's name, group, priority as sort, id and owner flag for a support report, and adds
 * uplight and downlight data for one profile value only.
 */
package eu.welsara.welsara.model.support;

import eu.welsara.welsara.DoNotStrip;
import eu.welsara.welsara.model.scene.SceneState;

@DoNotStrip
public class SceneData {

    public SceneData(SceneState scene) {
        this.name = scene.sceneName;
        this.group = scene.groupId;
        this.sort = scene.priority;
        this.id = scene.sceneId;
        this.isMaster = scene.groupOwner;

        // For any other profile, uplight and downlight stay null.
        if (scene.profile == 2) {
            this.uplight = new IndirectLightModelData(scene.color);
            this.downlight = new DirectLightModelData(scene.intensity);
        }
    }

    public DirectLightModelData downlight;
    public int group;
    public int id;
    public boolean isMaster;
    public String name;
    public int sort;
    public IndirectLightModelData uplight;
}
