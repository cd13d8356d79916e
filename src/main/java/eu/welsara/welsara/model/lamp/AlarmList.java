/*
 * A list of scenes that can look up a scene's position by id and sort itself by priority, breaking
 * ties by id.
 */
package eu.welsara.welsara.model.lamp;

import eu.welsara.welsara.model.scene.SceneState;

import java.util.ArrayList;
import java.util.Collections;

public class AlarmList extends ArrayList<SceneState> {
    /**
     * Lower values come first. Priorities 2,1,1 with ids 7,9,4 sort as (1,4), (1,9), (2,7).
     */
    private static int compareScenes(SceneState a, SceneState b) {
        int aPriority = a.priority, bPriority = b.priority;
        if (aPriority == bPriority) {
            aPriority = a.sceneId;
            bPriority = b.sceneId;
        }
        return Integer.compare(aPriority, bPriority);
    }

    /**
     * Returns -1 when no scene has the id.
     */
    public int indexOfId(int sceneId) {
        for (int i = 0; i < size(); i++) {
            if (get(i).sceneId == sceneId) {
                return i;
            }
        }
        return -1;
    }

    public void sortScenes() {
        Collections.sort(this, AlarmList::compareScenes);
    }
}
