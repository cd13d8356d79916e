/*
 * Configures a drag selector for a single lamp with three drop targets (settings, add-scene and
 * trash), each pairing a main view with a label view from view_drag_selector_lamp. The caller
 * passes the lamp and scene state through bind. The targets are built once, when the base class
 * first asks for them. Their isActive checks read the lamp and scene fields on each call, so a
 * later bind changes which targets are active without rebuilding the list. Add-scene needs an
 * online lamp, and trash also needs a bound scene whose profile is not 1.
 */
package eu.welsara.welsara.view.home.lamps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import butterknife.BindView;

import eu.welsara.welsara.R;
import eu.welsara.welsara.model.lamp.AbstractLamp;
import eu.welsara.welsara.model.scene.SceneState;
import eu.welsara.welsara.view._custom.dragselector.DragSelectorView;
import eu.welsara.welsara.view._custom.dragselector.DragTarget;

import java.util.Arrays;
import java.util.List;

public class DragSelectorLampView extends DragSelectorView {

    /**
     * Filled in by DragSelectorLampView_ViewBinding and set back to null on unbind, so after
     * unbinding the targets' getPrimaryView and getSecondaryView return null.
     */
    @BindView(R.id.settings) View settings;
    @BindView(R.id.settingsLabel) View settingsLabel;
    @BindView(R.id.trash) View trash;
    @BindView(R.id.trashLabel) View trashLabel;
    @BindView(R.id.addScene) View addScene;
    @BindView(R.id.addSceneLabel) View addSceneLabel;

    /**
     * Both stay null until bind is called, and the activity checks treat a null lamp or scene as
     * inactive.
     */
    private AbstractLamp lamp;
    private SceneState scene;

    public DragSelectorLampView(Context context) {
        super(context);
    }

    public DragSelectorLampView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragSelectorLampView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DragSelectorLampView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    /**
     * True only when a lamp is bound and the current value of its status subject is STATUS_ONLINE;
     * any other value hides add-scene and trash.
     */
    private boolean showExtraViews() {
        return lamp != null && lamp.getStatusSubject().getValue() == AbstractLamp.Status.STATUS_ONLINE;
    }

    /**
     * A null scene gives false, so trash stays hidden until a scene is bound; for example profile
     * 2 gives true.
     */
    private boolean positionExtraViews() {
        //trash is only offered when the profile is not 1
        return scene != null && scene.profile != 1;
    }

    /**
     * Only stores the references and redraws nothing; the new values take effect the next time a
     * target's isActive is evaluated.
     */
    public void bind(AbstractLamp lamp, SceneState scene) {
        this.lamp  = lamp;
        this.scene = scene;
    }

    /**
     * Cached target list, null until the first getExtraViews call and only assigned inside that
     * null branch.
     */
    private List<DragTarget> extraViews;
    @Override protected List<DragTarget> getExtraViews() {

        // Locking on the view makes the null check and the creation one step, so callers on
        // different threads get the same list instead of two.
        synchronized (this){
            if(extraViews == null) {
                extraViews= Arrays.asList(new DragTarget[]{
                    new DragTarget() {
                        @Override
                        public View getPrimaryView() {
                            return settings;
                        }

                        @Override
                        public View getSecondaryView() {
                            return settingsLabel;
                        }

                        @Override
                        public float getAngle() {
                            // 0*Math.PI is 0; the other targets use 0.785 and 1.57, close to a
                            // quarter and a half of π, so the three are spaced evenly from
                            // settings.
                            return (float) (0*Math.PI);
                        }

                        // Settings overrides no isActive, so whether it is offered comes from
                        // DragTarget itself rather than from the lamp's status.
                        @Override
                        public String getLabel() {
                            return "settings";
                        }
                    },
                    new DragTarget() {
                        @Override
                        public View getPrimaryView() {
                            return addScene;
                        }

                        @Override
                        public View getSecondaryView() {
                            return addSceneLabel;
                        }

                        @Override
                        public float getAngle() {
                            return 0.785f;
                        }

                        @Override
                        public String getLabel() {
                            return "addScene";
                        }

                        @Override
                        public boolean isActive() {
                            // Offered whenever the bound lamp is online, whatever the scene.
                            return showExtraViews();
                        }
                    },

                    new DragTarget() {
                        @Override
                        public View getPrimaryView() {
                            return trash;
                        }

                        @Override
                        public View getSecondaryView() {
                            return trashLabel;
                        }

                        @Override
                        public float getAngle() {
                            return 1.57f;
                        }

                        @Override
                        public String getLabel() {
                            return "trash";
                        }

                        @Override
                        public boolean isActive() {
                            // Needs both checks; for example an online lamp with profile 1 shows
                            // add-scene but not trash.
                            return showExtraViews() && positionExtraViews();
                        }
                    },

                });
            }
            // Every call returns the same fixed-size list from Arrays.asList.
            return extraViews;
        }
    }

    @Override protected int getLayout() {
        // The layout must contain every id bound here, since each lookup is required.
        return R.layout.view_drag_selector_lamp;
    }
}
