/*
 * Configures a drag selector for a scene with three drop targets (edit, link and unlink), placed
 * at 0, -0.785 and -1.57, the mirror of the lamp selector's angles. Bind supplies a linked count,
 * a lamp and a scene state. The targets are created once, on first request, and each isActive
 * reads those fields when it is called, so later binds take effect without rebuilding. All three
 * targets need an online lamp. Edit also needs the default profile, link needs a linked count
 * above 1, and unlink needs that count plus a scene with a group.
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

public class DragSelectorSceneView extends DragSelectorView {

    @BindView(R.id.link) View link;
    @BindView(R.id.linkLabel) View linkLabel;
    @BindView(R.id.unlink) View unlink;
    @BindView(R.id.unlinkLabel) View unlinkLabel;
    @BindView(R.id.edit) View edit;
    @BindView(R.id.editLabel) View editLabel;

    /**
     * Compared against 1 by link and unlink; it is 0 until bind, so both stay hidden until a count
     * of at least 2 is bound.
     */
    private int linkedCount;
    private AbstractLamp lamp;
    private SceneState scene;

    public DragSelectorSceneView(Context context) {
        super(context);
    }

    public DragSelectorSceneView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragSelectorSceneView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DragSelectorSceneView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Asks the lamp through isOnline rather than reading its status subject; a null lamp gives
     * false.
     */
    private boolean showExtraViews() {
        return lamp != null && lamp.isOnline();
    }

    /**
     * A null scene counts as not default, which hides edit.
     */
    private boolean positionExtraViews() {
        if(scene != null){
            return scene.isDefaultProfile();
        }
        return false;
    }

    /**
     * True only for a bound scene that has a group; only unlink uses it.
     */
    private boolean expandMainUI() {
        return scene !=null && scene.hasGroup();
    }

    /**
     * Stores values only, to be read later by isActive; for example bind(1, onlineLamp, scene) can
     * show at most edit, since link and unlink need a count of 2 or more.
     */
    public void bind(int linkedCount, AbstractLamp lamp, SceneState scene) {
        this.linkedCount = linkedCount;
        this.lamp = lamp;
        this.scene = scene;
    }

    private List<DragTarget> extraViews;
    @Override protected List<DragTarget> getExtraViews() {

        synchronized (this) {
            if (extraViews == null) {
                // The list is fixed-size, built once and shared by every later call.
                extraViews = Arrays.asList(
                    new DragTarget() {
                        @Override
                        public View getPrimaryView() {
                            return edit;
                        }

                        @Override
                        public View getSecondaryView() {
                            return editLabel;
                        }

                        @Override
                        public float getAngle() {
                            // -0.0f compares equal to 0.0f, so edit sits at angle zero.
                            return -0.0f;
                        }

                        @Override
                        public String getLabel() {
                            return "edit";
                        }

                        @Override
                        public boolean isActive() { return showExtraViews() && positionExtraViews(); }
                    },
                    new DragTarget() {
                        @Override
                        public View getPrimaryView() {
                            return link;
                        }

                        @Override
                        public View getSecondaryView() {
                            return linkLabel;
                        }

                        @Override
                        public float getAngle() {
                            return -0.785f;
                        }

                        @Override
                        public String getLabel() {
                            return "link";
                        }

                        @Override
                        public boolean isActive() {
                            // For example, an online lamp with linkedCount 3 shows link;
                            // linkedCount 1 or 0 hides it whatever the scene.
                            return showExtraViews()
                                   && linkedCount > 1;
                        }
                    },
                    new DragTarget() {
                        @Override
                        public View getPrimaryView() {
                            return unlink;
                        }

                        @Override
                        public View getSecondaryView() {
                            return unlinkLabel;
                        }

                        @Override
                        public float getAngle() {
                            return -1.57f;
                        }

                        @Override
                        public String getLabel() {
                            return "unlink";
                        }

                        @Override
                        public boolean isActive() { return showExtraViews() && expandMainUI() && linkedCount > 1; }
                    }
                );
            }
            return extraViews;
        }
    }

    @Override protected int getLayout() {
        // The layout must define all six ids bound here, because each lookup is required.
        return R.layout.view_drag_selector_scene;
    }

}
