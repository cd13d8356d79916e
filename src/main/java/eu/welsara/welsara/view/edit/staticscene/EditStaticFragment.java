/*
 * Edits a static two-channel light scene for one lamp. Two paint views are stacked in a scroll
 * view: the upper one stands for channel 1 and the lower one for channel 0, and the scroll
 * position sets which one is active through direction. Colour picks from either wheel update the
 * paint views and can be written to the pending scene held by EditFragment, through RxJava
 * subscriptions registered with addSubscriptions. Edit mode copies the pending snapshot, so each
 * brightness or rotation change rebuilds the active channel's model from that copy. Compass
 * readings from an OrientationTracker, which runs between onResume and onPause, rotate the paint
 * previews and drive an animated calibration hint; onSaveInstanceState and onCreate carry the
 * direction and both light models across recreation.
 */
package eu.welsara.welsara.view.edit.staticscene;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.ViewFlipper;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import eu.welsara.welsara.R;
import eu.welsara.welsara.util.AppPreferences;
import eu.welsara.welsara.util.AppUtils;
import eu.welsara.welsara.util.Analytics;
import eu.welsara.welsara.util.Geometry;
import eu.welsara.welsara.util.OrientationTracker;
import eu.welsara.welsara.model.color.ColorTemperature;
import eu.welsara.welsara.model.color.LightState;
import eu.welsara.welsara.model.lamp.AbstractLamp;
import eu.welsara.welsara.model.scene.SceneState;
import eu.welsara.welsara.view.MainActivity;
import eu.welsara.welsara.view._custom.BlurLayout;
import eu.welsara.welsara.view._custom.RestartingAnimatorListener;
import eu.welsara.welsara.view._custom.dragselector.DragSelectorListener;
import eu.welsara.welsara.view._custom.dragselector.DragSelectorView;
import eu.welsara.welsara.view._custom.dragselector.DragTarget;
import eu.welsara.welsara.view.calibration.CalibrationFragment;
import eu.welsara.welsara.view.edit.EditFragment;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Implements the drag selector, paint view and scroll view listener interfaces, so the colour
 * wheels, both paint views and the scroll view all report back to this fragment.
 */
public class EditStaticFragment extends EditFragment implements DragSelectorListener,
        PaintView.Listener, ScrollView.ScrollViewListener {

    @BindView(R.id.blurEditHeader)
    BlurLayout blurEditHeader;
    @BindView(R.id.compassHint)
    View compassHint;
    @BindView(R.id.colorWheelUp)
    ColorWheelViewUp colorWheelUp;
    @BindView(R.id.colorWheelDown)
    ColorWheelViewDown colorWheelDown;
    @BindView(R.id.blurColorPicker)
    BlurLayout blurFrame;
    @BindView(R.id.scrollView)
    ScrollView scrollView;
    @BindView(R.id.paintViewUp)
    PaintViewUp paintViewUp;
    @BindView(R.id.paintViewDown)
    PaintViewDown paintViewDown;
    @BindView(R.id.hintUpDown)
    UpDownHintView hintUpDown;
    @BindView(R.id.hintLongPress)
    ColorPickerHintView hintColorPicker;
    @BindView(R.id.editTools)
    View editTools;
    @BindView(R.id.editToolsContainer)
    View editToolsContainer;
    @BindView(R.id.editToolsViewFlipper)
    ViewFlipper editToolsViewFlipper;
    @BindView(R.id.editToolsBrightness)
    EditToolBrightness editToolsBrightness;
    @BindView(R.id.editToolsRotation)
    EditToolRotation editToolsRotation;
    @BindView(R.id.editToolsRadioBrightness)
    RadioButton editToolsRadioBrightness;
    @BindView(R.id.colorWheelHolder)
    View colorWheelHolder;
    /**
     * 1 means the upper paint view and channel 1 are active, 0 means the lower one and channel 0,
     * and -1 means neither, as happens mid-scroll; setDirection keeps it in step with the view
     * modes.
     */
    private int direction = -1;
    /**
     * Counts drags on the colour wheels that were cancelled or that selected on the upper wheel;
     * the third one shows the long-press hint and clears the count.
     */
    int tapCount = 0;
    private OrientationTracker orientationTracker = new OrientationTracker();
    /**
     * Null whenever the compass hint is not animating; a non-null value stops startCompassHint
     * from building and starting a second set.
     */
    private AnimatorSet compassAnimator = null;
    /**
     * Reused buffer for getLocationOnScreen, so a tap allocates nothing; index 0 holds x and index
     * 1 holds y.
     */
    private int[] location = new int[2];
    /**
     * A single tap outside the active paint view scrolls to the other one and marks the up/down
     * hint as seen.
     */
    private GestureDetector.OnGestureListener tapListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Upper view inactive: a tap whose raw y lies above the lower view's top edge counts.
            // For example, with the lower view's top at 800 px, a tap at 300 scrolls to offset 0.
            if (paintViewUp.getMode() == PaintView.Mode.MODE_INACTIVE) {
                paintViewDown.getLocationOnScreen(location);
                if (e.getRawY() < location[1]) {
                    AppPreferences.markSettingsHintShown("HintUpDown");
                    hintUpDown.hide();
                    smoothScrollToDirection(1);
                }
            } else if (paintViewDown.getMode() == PaintView.Mode.MODE_INACTIVE) {
                // Lower view inactive: only taps below the upper view's bottom edge (its top y
                // plus its height) count.
                paintViewUp.getLocationOnScreen(location);
                if (e.getRawY() > location[1] + paintViewUp.getHeight()) {
                    AppPreferences.markSettingsHintShown("HintUpDown");
                    hintUpDown.hide();
                    smoothScrollToDirection(0);
                }
            }
            return super.onSingleTapUp(e);
        }
    };
    /**
     * The upper wheel only updates channel 1, while the lower wheel updates both channels.
     */
    private ColorPickListener upWheelListener = this::onUpColorWheelChanged;
    private ColorPickListener downWheelListener = this::onDownColorWheelChanged;
    /**
     * Copy of the pending snapshot made by setupEditTools, which applyLightModel rebuilds from; it
     * is null until edit mode is first entered, and applyLightModel does nothing while it is null.
     */
    private SceneState sceneState;
    /**
     * Exponent for a power-of-two scale, so 0 leaves the model unchanged; setupEditTools resets it
     * each time edit mode is entered.
     */
    private float exposure;
    private EditToolBrightness.OnBrightnessChangedListener brightnessListener = new EditToolBrightness.OnBrightnessChangedListener() {
        @Override
        public void onValueChanged(float value) {
            exposure = value;
            applyLightModel();
        }
    };
    /**
     * Passed to resample by applyLightModel; setupEditTools resets it to 0.
     */
    private float rotationAngle;
    private EditToolRotation.OnRotationChangedListener rotationListener = new EditToolRotation.OnRotationChangedListener() {
        @Override
        public void onValueChanged(float value) {
            rotationAngle = value;
            applyLightModel();
        }
    };
    /**
     * Created in onViewCreated, so onTouch depends on the view having been created first.
     */
    private GestureDetector gestureDetector;

    public EditStaticFragment() {
    }

    /**
     * The bundle from createArguments also sets the starting direction to the scene's dominant
     * channel.
     */
    public static EditStaticFragment newInstance(String lampUuid, SceneState sceneState, boolean fading) {
        EditStaticFragment fragment = new EditStaticFragment();
        fragment.setArguments(createArguments(lampUuid, sceneState, fading));
        return fragment;
    }

    private static void onDialogClick(DialogInterface dialog, int id) {
    }

    /**
     * sceneState must not be null, because dominantChannel is called on it.
     */
    protected static Bundle createArguments(String lampUuid, SceneState sceneState, boolean fading) {
        Bundle args = EditFragment.createArguments(lampUuid, sceneState, fading);
        args.putInt("currentDirection", sceneState.dominantChannel());
        return args;
    }

    private static void onStateSaved(Boolean saved) {
    }

    private static void onUpLightSaved(Boolean saved) {
    }

    private static void onDownLightSaved(Boolean saved) {
    }

    private static void onCompassSaved(Boolean ignored) {
    }

    private static void onCancelFinished(Boolean saved) {
    }

    private static void onSaveFinished(Boolean saved) {
    }

    /**
     * Multiplies the value by the scale; for example, scale 2 and value 0.3 give 0.6.
     */
    private static float scaleByBrightness(float scale, float value) {
        return value * scale;
    }

    private static float scaleByRotation(float scale, float value) {
        return value * scale;
    }

    /**
     * Called after each layout of the lower paint view, so the lower half of the up/down hint
     * follows that view's position.
     */
    private void onDownLayoutChange(View v, int l, int t, int r, int b, int lOld, int tOld, int rOld, int bOld) {
        hintUpDown.down.attachTo(paintViewDown);
    }

    private void onUpLayoutChange(View v, int l, int t, int r, int b, int lOld, int tOld, int rOld, int bOld) {
        hintUpDown.up.attachTo(paintViewUp);
    }

    private void onUpColorWheelChanged(ColorWheelView colorWheel, LightState lightState) {
        onUpColorPicked(lightState);
    }

    // A colour picked on the lower wheel is applied to both channels.
    private void onDownColorWheelChanged(ColorWheelView colorWheel, LightState lightState) {
        onDownColorPicked(lightState);
        onUpColorPicked(lightState);
    }

    /**
     * Channel 0 counterpart of onUpColorPicked; it uses the lower paint view and wheel and
     * preference slot 0.
     */
    private void onDownColorPicked(LightState lightState) {
        if (!lightState.on) {
            if (pending != null) {
                int channel = 0;
                addSubscriptions(pending.setChannel(channel, lightState).subscribe(EditStaticFragment::onStateSaved, AppUtils::logException));
            }
            AppPreferences.saveLastPickedColor(lightState, 0);
        }
        // Runs for every picked state, whatever the branch above did, so the lower paint view and
        // wheel always show the latest pick.
        paintViewDown.setPickedColor(lightState);
        paintViewDown.refresh();
        colorWheelDown.setPickedColor(lightState);
    }

    /**
     * The preference slot 1 written here is what onViewCreated later reads to seed the upper paint
     * view and wheel.
     */
    private void onUpColorPicked(LightState lightState) {
        if (!lightState.on) {
            if (pending != null) {
                int channel = 1;
                addSubscriptions(pending.setChannel(channel, lightState).subscribe(EditStaticFragment::onUpLightSaved, AppUtils::logException));
            }
            AppPreferences.saveLastPickedColor(lightState, 1);
        }
        paintViewUp.setPickedColor(lightState);
        paintViewUp.refresh();
        colorWheelUp.setPickedColor(lightState);
    }

    /**
     * Runs on the main thread for each filtered orientation reading from the subscription made in
     * onResume, then rotates the previews with animation.
     */
    private void updateCompassState(AbstractLamp bleLamp, OrientationTracker.OrientationReading rawOrientation) {
        if (!bleLamp.isPaired() && rawOrientation.accuracy >= 2) {
            stopCompassHint();
        } else {
            startCompassHint();
        }
        applyLightState(rawOrientation, true);
    }

    /**
     * Divides the offset by the scroll range and clamps the result to 0..1; for example, with a
     * range of 600, offset 300 gives 0.5 and offset 700 gives 1.
     */
    private float toScrollFraction(int offset) {
        return Geometry.clamp((float) offset / (float) getMaxScroll(), 0f, 1f);
    }

    private Observable<OrientationTracker.OrientationReading> observeState(Boolean enabled) {
        return orientationTracker.filteredOrientation;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_edit_static, container, false);

        // Fills the @BindView fields and wires the click and check handlers; every use of those
        // fields in onViewCreated depends on this bind.
        ButterKnife.bind(this, v);

        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a pending scene nothing is restored and direction stays -1.
        if (pending != null) {
            // The saved bundle takes precedence over the creation arguments. Only the bundle
            // filled by onSaveInstanceState carries the light models.
            Bundle args = savedInstanceState != null ? savedInstanceState : getArguments();
            if (args != null) {
                // Both bundle sources carry this key: createArguments writes it, and so does
                // onSaveInstanceState.
                direction = args.getInt("currentDirection");
                if (args.containsKey("directLightModel")) {
                    byte[] bytes = args.getByteArray("directLightModel");
                    // The bytes are read little-endian. The keys and layout must match what onSaveInstanceState
                    // writes from toBuffer().
                    pending.snapshot.intensity.fromBuffer(AppUtils.wrapLittleEndian(bytes));
                }
                // Read the same way as the direct model, from the buffer written by
                // onSaveInstanceState.
                if (args.containsKey("indirectLightModel")) {
                    byte[] bytes = args.getByteArray("indirectLightModel");
                    pending.snapshot.color.fromBuffer(AppUtils.wrapLittleEndian(bytes));
                }
            }
        }
    }

    @Override
    public void onTouch(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (pending != null) {
            // The lower paint view and wheel start from a colour built from the intensity model's
            // packing value, and the upper side starts from the last colour saved for channel 1.
            paintViewUp.setLightPaint(pending);
            paintViewDown.setLightPaint(pending);
            paintViewDown.setPickedColor(LightState.ofColor(new ColorTemperature(pending.snapshot.intensity.packing)));
            colorWheelDown.setPickedColor(LightState.ofColor(new ColorTemperature(pending.snapshot.intensity.packing)));
        }
        paintViewUp.setListener(this);
        paintViewDown.setListener(this);
        paintViewUp.setPickedColor(AppPreferences.getLastPickedColor(1));
        colorWheelUp.setPickedColor(AppPreferences.getLastPickedColor(1));
        colorWheelUp.setDragSelectorListener(this);
        colorWheelDown.setDragSelectorListener(this);
        colorWheelUp.setColorWheelListener(upWheelListener);
        colorWheelDown.setColorWheelListener(downWheelListener);
        gestureDetector = new GestureDetector(getActivity(), tapListener);
        // Every relayout of the scroll view resizes the paint views from its new height, b - t.
        scrollView.addOnLayoutChangeListener((v, l, t, r, b, lOld, tOld, rOld, bOld) -> fitPaintViews(b - t));
        // Waits until the content is taller than the viewport, then removes itself, so the first
        // scroll to the dominant channel happens only once.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (getMaxScroll() > 0) {
                    scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    scrollToDominantChannel();
                }
            }
        });
        paintViewUp.addOnLayoutChangeListener((v, l, t, r, b, lOld, tOld, rOld, bOld) -> onUpLayoutChange(v, l, t, r, b, lOld, tOld, rOld, bOld));
        paintViewDown.addOnLayoutChangeListener((v, l, t, r, b, lOld, tOld, rOld, bOld) -> onDownLayoutChange(v, l, t, r, b, lOld, tOld, rOld, bOld));
        editToolsBrightness.setListener(brightnessListener);
        editToolsRotation.setListener(rotationListener);
    }

    /**
     * Adds the integer from the lamp's getBrightness() to the reading's angle; for example, 30 and
     * 45.5 give 75.5. Both paint views get that rotation. If no lamp matches lampUuid, nothing
     * changes.
     */
    public void applyLightState(OrientationTracker.OrientationReading rawOrientation, boolean animate) {
        MainActivity activity = MainActivity.from(getContext());
        AbstractLamp bleLamp = activity.bleController.findLampByAddress(lampUuid);
        if (bleLamp != null) {
            int angle = bleLamp.getBrightness().getValue();
            float rotation = angle + rawOrientation.angle;
            paintViewUp.setPreviewRotation(rotation, animate);
            paintViewDown.setPreviewRotation(rotation, animate);
        }
    }

    /**
     * Blurs the colour picker frame while a wheel is being dragged and hides both hints.
     */
    @Override
    public void onDragStarted(DragSelectorView view) {
        blurFrame.showOverlay();
        hintUpDown.hide();
        if (hintColorPicker.isVisible()) {
            hintColorPicker.hide();
        }
    }

    @Override
    public void onTargetSelected(DragSelectorView view, DragTarget target) {
        blurFrame.hideOverlay();
        if (view == colorWheelDown) {
            resetTapCount();
        } else {
            incrementTapCount();
        }
    }

    /**
     * Sets complementary progress on the two paint views, and sets the direction only within 1% of
     * either end. For example, with a range of 600, y = 3 gives 0.005 and direction 1, y = 300
     * gives -1, and y = 597 gives 0.
     */
    @Override
    public void onScrollChanged(ScrollView view, int x, int y, int oldX, int oldY) {
        AppPreferences.markSettingsHintShown("HintUpDown");
        hintUpDown.hide();
        float scroll = toScrollFraction(y);
        paintViewUp.applyProgress(scroll);
        paintViewDown.applyProgress(1f - scroll);
        setDirection(scroll <= 0.01f ? 1 : scroll >= 0.99f ? 0 : -1);
    }

    @Override
    public void onUpdate() {
        hintUpDown.hide();
        resetTapCount();
    }

    @Override
    public void onDragCancelled(DragSelectorView view) {
        blurFrame.hideOverlay();
        incrementTapCount();
    }

    @Override
    public void startEditingName() {
        if (!hintColorPicker.isVisible()) {
            hintUpDown.hide();
            super.startEditingName();
        }
    }

    /**
     * Synchronized together with stopCompassHint. The analytics event is logged on every call,
     * even while the animation is already running. One cycle is three swings to -60 degrees and
     * back, 190 ms per leg, then an 860 ms hold, which makes 2000 ms.
     */
    private synchronized void startCompassHint() {
        MainActivity activity = MainActivity.from(getContext());
        AbstractLamp lamp = activity.bleController.findLampByAddress(lampUuid);
        if (lamp != null) {
            Analytics.logEvent("CompassCalibrationHinted",
                    new Analytics.EventParam("firmwareInstanceId", lamp.getFirmwareInstance()));
        }
        if (compassAnimator == null) {
            compassAnimator = new AnimatorSet();
            String property = "rotation";
            compassAnimator.playSequentially(
                    ObjectAnimator.ofFloat(compassHint, property, 0, -60).setDuration(190),
                    ObjectAnimator.ofFloat(compassHint, property, -60, 0).setDuration(190),
                    ObjectAnimator.ofFloat(compassHint, property, 0, -60).setDuration(190),
                    ObjectAnimator.ofFloat(compassHint, property, -60, 0).setDuration(190),
                    ObjectAnimator.ofFloat(compassHint, property, 0, -60).setDuration(190),
                    ObjectAnimator.ofFloat(compassHint, property, -60, 0).setDuration(190),
                    ObjectAnimator.ofFloat(compassHint, property, 0, 0).setDuration(860));
            compassAnimator.addListener(new RestartingAnimatorListener());
            compassAnimator.start();
        }
    }

    /**
     * Cancels the set and nulls it, so the next startCompassHint builds and starts a new one.
     */
    private synchronized void stopCompassHint() {
        if (compassAnimator != null) {
            compassAnimator.cancel();
            compassAnimator = null;
        }
    }

    private void resetTapCount() {
        tapCount = 0;
    }

    /**
     * For example, three cancelled drags in a row show the hint; a lower-wheel selection between
     * them starts the count again.
     */
    private void incrementTapCount() {
        tapCount++;
        if (tapCount >= 3) {
            resetTapCount();
            hintColorPicker.show();
        }
    }

    /**
     * Needs a settled direction, so mid-scroll (-1) this does nothing. The snapshot is taken
     * first, then the wheels, compass and tools button fade out, the active paint view switches to
     * editing and the other one is hidden.
     */
    private void enterEditMode() {
        if (direction == -1) {
            return;
        }

        setupEditTools();

        AppUtils.fadeOutDefault(colorWheelHolder);
        AppUtils.fadeOutDefault(compassHint);
        AppUtils.fadeOutDefault(editTools);
        blurEditHeader.showOverlay();
        if (direction == 1) {
            paintViewUp.setMode(PaintView.Mode.MODE_EDITING);
            paintViewDown.setMode(PaintView.Mode.MODE_INVISIBLE);
        } else {
            paintViewUp.setMode(PaintView.Mode.MODE_INVISIBLE);
            paintViewDown.setMode(PaintView.Mode.MODE_EDITING);
        }
        AppUtils.fadeInDefault(editToolsContainer);
    }

    /**
     * Restores the active and inactive modes from the current direction without scrolling, then
     * brings back the controls that enterEditMode faded out.
     */
    private void exitEditMode() {
        onEditToolsHidden();

        AppUtils.fadeOutDefault(editToolsContainer);
        if (direction == 1) {
            paintViewUp.setMode(PaintView.Mode.MODE_ACTIVE);
            paintViewDown.setMode(PaintView.Mode.MODE_INACTIVE);
        } else {
            paintViewUp.setMode(PaintView.Mode.MODE_INACTIVE);
            paintViewDown.setMode(PaintView.Mode.MODE_ACTIVE);
        }
        AppUtils.fadeInDefault(colorWheelHolder);
        AppUtils.fadeInDefault(compassHint);
        AppUtils.fadeInDefault(editTools);
        blurEditHeader.hideOverlay();
    }

    /**
     * Resets exposure and rotation to neutral so the tools start from the unchanged copy.
     * Direction 0 sets up the brightness tool from the intensity model, 1 from the colour model,
     * and -1 sets up neither.
     */
    private void setupEditTools() {
        if (pending != null) {
            sceneState = pending.snapshot.copy();
            exposure = 0f;
            rotationAngle = 0f;
            editToolsRadioBrightness.setChecked(true);
            switch (direction) {
                case 0: {
                    editToolsBrightness.setup(pending.snapshot.intensity);
                    break;
                }
                case 1: {
                    editToolsBrightness.setup(pending.snapshot.color);
                    break;
                }
                default: {
                    break;
                }
            }
            editToolsRotation.centerOnDefault();
        }
    }

    // Rebuilds the edited light model from the snapshot taken when editing started.
    private void applyLightModel() {
        if (pending != null && sceneState != null) {
            // For example, exposure 1 gives a scale of 2, -1 gives 0.5 and 0 gives 1.
            float scale = (float) Math.pow(2f, exposure);
            switch (direction) {
                case 0: {
                    // Starting again from the copy keeps changes from compounding: two moves to
                    // exposure 1 leave a scale of 2, not 4.
                    pending.snapshot.intensity = sceneState.intensity.copy();
                    pending.snapshot.intensity.applyEasing(x -> scaleByBrightness(scale, x));
                    pending.snapshot.intensity.resample(rotationAngle);
                    paintViewDown.refresh();
                    // Refreshes the lower paint view and pushes the rebuilt intensity model
                    // through pending.
                    addSubscriptions(pending.applyIntensity().subscribe(EditStaticFragment::onSaveFinished, AppUtils::logException));
                    break;
                }
                case 1: {
                    pending.snapshot.color = sceneState.color.copy();
                    pending.snapshot.color.applyEasing(x -> scaleByRotation(scale, x));
                    pending.snapshot.color.resample(rotationAngle);
                    paintViewUp.refresh();
                    addSubscriptions(pending.applyColor().subscribe(EditStaticFragment::onCancelFinished, AppUtils::logException));
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    private void onEditToolsHidden() {
    }

    @OnClick
    public void onEditToolsContainer() {
        exitEditMode();
    }

    /**
     * Channel 1 sits at the top, offset 0; any other channel maps to the full scroll range.
     */
    int scrollOffsetFor(int channel) {
        return channel == 1 ? 0 : getMaxScroll();
    }

    /**
     * Each paint view is active, and each wheel enabled, only for its own channel, so -1 makes
     * both inactive. Analytics are logged only for a settled direction.
     */
    void setDirection(int direction) {
        this.direction = direction;
        paintViewUp.setMode(direction == 1 ? PaintView.Mode.MODE_ACTIVE : PaintView.Mode.MODE_INACTIVE);
        colorWheelUp.setEnabled(direction == 1);
        paintViewDown.setMode(direction == 0 ? PaintView.Mode.MODE_ACTIVE : PaintView.Mode.MODE_INACTIVE);
        colorWheelDown.setEnabled(direction == 0);
        if (direction != -1) {
            Analytics.logEvent("LightModeToggled",
                    new Analytics.EventParam("toggles", 0),
                    new Analytics.EventParam("direction", direction == 0 ? "up to down" : "down to up"));
        }
    }

    void scrollToDominantChannel() {
        // Equal top and bottom padding centre one paint view. For example, a 1200 px scroll view
        // with an 800 px paint view gets 200 px on each side.
        int padding = (scrollView.getHeight() - paintViewUp.getHeight()) / 2;
        scrollView.setPadding(0, padding, 0, padding);
        if (pending != null) {
            int channel = pending.snapshot.dominantChannel();
            if (channel == 1) {
                paintViewUp.applyProgress(0f);
                paintViewDown.applyProgress(1f);
                setDirection(1);
            } else {
                paintViewUp.applyProgress(1f);
                paintViewDown.applyProgress(0f);
                setDirection(0);
            }
            int scrollOffset = scrollOffsetFor(channel);
            scrollView.scrollTo(0, scrollOffset);
            // The listener is attached only after the initial position is set, since onScrollChanged
            // marks the up/down hint as shown.
            scrollView.setScrollViewListener(this);
        }
    }

    /**
     * Each paint view leaves a sixth of the scroll view's height above and below it, so on any
     * phone the two overrun the scroll view, the neighbour's edge stays in sight, and the scroll
     * range is exactly one paint view, as ScrollView's snapping expects.
     */
    private void fitPaintViews(int scrollHeight) {
        // Integer division removes two sixths of the height, rounded down per sixth; for example,
        // 1000 gives 1000 - 166 * 2 = 668.
        int height = scrollHeight - scrollHeight / 6 * 2;
        // Resizing only when the height differs stops requestLayout from retriggering the layout
        // listener in an endless loop.
        if (paintViewUp.getLayoutParams().height != height) {
            paintViewUp.getLayoutParams().height = height;
            paintViewDown.getLayoutParams().height = height;
            paintViewUp.requestLayout();
            paintViewDown.requestLayout();
        }
    }

    /**
     * Content height plus vertical padding, minus the viewport; this is 0 or less while the
     * content fits, which the global layout listener in onViewCreated waits past. With no child it
     * returns 0.
     */
    public int getMaxScroll() {
        View child = scrollView.getChildAt(0);
        if (child != null) {
            return child.getHeight() + scrollView.getPaddingTop() + scrollView.getPaddingBottom() - scrollView.getHeight();
        } else {
            return 0;
        }
    }

    void smoothScrollToDirection(int direction) {
        int scrollOffset = scrollOffsetFor(direction);
        scrollView.smoothScrollTo(0, scrollOffset);
    }

    @OnClick
    public void onCompassHint() {
        MainActivity activity = MainActivity.from(getContext());
        AbstractLamp lamp = activity.bleController.findLampByAddress(lampUuid);
        if (lamp != null) {
            Analytics.logEvent("CompassCalibrationTapped",
                    new Analytics.EventParam("firmwareInstanceId", lamp.getFirmwareInstance()));
        }
        showFragment(CalibrationFragment.newInstance(lampUuid, false));
    }

    @OnClick
    public void onEditTools() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            enterEditMode();
        } else {
            AppUtils.createDialogWithAction(getActivity(), R.string.editing_tools_android_4, (dialog, id) -> onDialogClick(dialog, id)).show();
        }
    }

    @OnCheckedChanged
    public void onEditToolsRadioButtonCheckChanged(CompoundButton button, boolean checked) {
        if (checked) {
            switch (button.getId()) {
                case R.id.editToolsRadioBrightness: {
                    editToolsViewFlipper.setDisplayedChild(0);
                    break;
                }
                case R.id.editToolsRadioRotation: {
                    editToolsViewFlipper.setDisplayedChild(1);
                    break;
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
        if (pending != null) {
            out.putInt("currentDirection", direction);
            // The keys must match those read in onCreate. Both models are stored so that unsaved edits
            // survive recreation.
            out.putByteArray("directLightModel", pending.snapshot.intensity.toBuffer().array());
            out.putByteArray("indirectLightModel", pending.snapshot.color.toBuffer().array());
        }
    }

    @Override
    public void onResume() {
        // The tracker is started before its raw reading is read, and the previews are set without
        // animation. A known lamp is refreshed, then its filtered orientation drives
        // updateCompassState; with a pending scene, the current state and the upper paint view's
        // colour on channel 1 are pushed as well.
        super.onResume();
        orientationTracker.start(getContext());
        OrientationTracker.OrientationReading rawOrientation = orientationTracker.rawOrientation.getValue();
        applyLightState(rawOrientation, false);
        MainActivity activity = MainActivity.from(getContext());
        AbstractLamp lamp = activity.bleController.findLampByAddress(lampUuid);
        if (lamp != null) {
            addSubscriptions(
                    lamp.refresh().flatMapObservable(this::observeState).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(reading -> updateCompassState(lamp, reading), AppUtils::logException));
            if (pending != null) {
                addSubscriptions(pending.applyCurrent().subscribe(EditStaticFragment::onCompassSaved, AppUtils::logException),
                        pending.setChannel(1, paintViewUp.pickedColor).subscribe(EditStaticFragment::onDownLightSaved, AppUtils::logException));
            }
        }
        // Paired with disposeAll in onPause.
        paintViewDown.createDisposables();
        paintViewUp.createDisposables();
        // The up/down hint shows when both models are non-flat, or when it has never been marked
        // as seen.
        boolean hasCustomModel = pending != null && !pending.snapshot.color.isFlat() && !pending.snapshot.intensity.isFlat();
        if (hasCustomModel || !AppPreferences.hasSeenSettingsHint("HintUpDown")) {
            hintUpDown.show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        stopCompassHint();
        paintViewDown.disposeAll();
        paintViewUp.disposeAll();
        orientationTracker.stop();
        hintUpDown.hide();
        hintColorPicker.hide();
    }
}
