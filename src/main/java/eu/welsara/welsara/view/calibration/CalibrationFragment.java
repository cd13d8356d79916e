/*
 * Lets the user line up a lamp graphic with the phone's orientation reading and store the
 * resulting angle on the lamp found by lampUuid. While the fragment is resumed, OrientationTracker
 * readings update four signal dots and lampAngle, and a ViewFlipper switches between a preparation
 * page, an alignment page and a low-accuracy page. Starting alignment sends a fixed-colour scene
 * to the lamp. Drags on the lamp view, routed through CalibrationGestureDetector, set
 * directionalOffset, and save writes that value to the lamp. On leaving, the scene controller
 * created during alignment can be reapplied before the back navigation finishes.
 */
package eu.welsara.welsara.view.calibration;

import android.graphics.PointF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import eu.welsara.welsara.R;
import eu.welsara.welsara.model.color.ColorTemperature;
import eu.welsara.welsara.model.color.LightState;
import eu.welsara.welsara.model.cache.StateCache;
import eu.welsara.welsara.model.lamp.AbstractLamp;
import eu.welsara.welsara.model.scene.SceneState;
import eu.welsara.welsara.util.Analytics;
import eu.welsara.welsara.util.AppUtils;
import eu.welsara.welsara.util.Geometry;
import eu.welsara.welsara.util.OrientationTracker;
import eu.welsara.welsara.view.BaseFragment;
import eu.welsara.welsara.view.MainActivity;

public class CalibrationFragment extends BaseFragment implements CalibrationGestureDetector.GestureTouchListener {
    /**
     * Child indexes in viewFlipper; only onResume selects pageDone, which it does when accuracy is
     * below medium.
     */
    private final int pagePrepare = 0;
    private final int pageAlign = 1;
    private final int pageDone = 2;

    /**
     * Added to every rotation, so a lampAngle of 0 with an offset of 0 still turns the graphics by
     * 90 degrees.
     */
    public final float baseAngle = 90;

    /**
     * User-chosen angle in degrees: loaded from the lamp in onResume, changed by drags and written
     * back in onSave.
     */
    public float directionalOffset = 0;
    /**
     * Set only by sendAlignmentCommand; handleBackPress treats a non-null value as a sign that
     * alignment has started.
     */
    StateCache calibrationModel;

    @BindView(R.id.viewFlipper)
    ViewFlipper viewFlipper;

    @BindView(R.id.btn_save)
    View buttonSave;

    @BindView(R.id.prepareToCalibrateLampView)
    View prepareToCalibrateLampView;

    @BindView(R.id.calibratePhoneUnreliable)
    View calibratePhoneUnreliable;

    @BindView(R.id.calibratePhoneLow)
    View calibratePhoneLow;

    @BindView(R.id.calibratePhoneMedium)
    View calibratePhoneMedium;

    @BindView(R.id.calibratePhoneHigh)
    View calibratePhoneHigh;

    @BindView(R.id.calibrateLampView)
    View calibrateLampView;

    @BindView(R.id.calibrateLampRotatingView)
    View calibrateLampRotatingView;

    @BindView(R.id.calibrateLampTouchView)
    View calibrateLampTouchView;

    private OrientationTracker orientationTracker = new OrientationTracker();
    private CalibrationGestureDetector gestureDetector;
    private String lampUuid;
    private boolean restoreSceneOnExit;
    public float lampAngle = 0;
    /**
     * True from a down inside the touch area until the next up or cancel; while it is set,
     * readings store the angle but don't rotate the views.
     */
    private boolean dragging = false;

    /**
     * Both values go into the arguments under the same keys that onCreate and onSaveInstanceState
     * use, so they survive the fragment being recreated.
     */
    public static CalibrationFragment newInstance(String lampUuid, boolean restoreSceneOnExit) {
        CalibrationFragment calibrationFragment = new CalibrationFragment();
        Bundle bundle = new Bundle();
        bundle.putString("lampUUID", lampUuid);
        bundle.putBoolean("restoreSceneOnExit", restoreSceneOnExit);
        calibrationFragment.setArguments(bundle);
        return calibrationFragment;
    }

    /**
     * Any reading, whatever its accuracy, moves the flipper off pageDone.
     */
    private void onOrientationReading(OrientationTracker.OrientationReading reading) {
        // Switch from the low-accuracy page back to the start page.
        if (viewFlipper.getDisplayedChild() == pageDone) {
            viewFlipper.setDisplayedChild(pagePrepare);
        }

        updateSignalIndicators(reading.accuracy);
        setLampAngle(reading.angle);
    }

    /**
     * A dot turns dark gray while accuracy is below its level and light gray once that level is
     * reached. Accuracy 2 gives light gray for unreliable, low and medium and dark gray for high;
     * accuracy -1 darkens all four.
     */
    private void updateSignalIndicators(int accuracy) {
        calibratePhoneUnreliable.setBackgroundResource(accuracy < 0 ? R.drawable.circle_darkgray : R.drawable.circle_lightgray);
        calibratePhoneLow.setBackgroundResource(accuracy < 1 ? R.drawable.circle_darkgray : R.drawable.circle_lightgray);
        calibratePhoneMedium.setBackgroundResource(accuracy < 2 ? R.drawable.circle_darkgray : R.drawable.circle_lightgray);
        calibratePhoneHigh.setBackgroundResource(accuracy < 3 ? R.drawable.circle_darkgray : R.drawable.circle_lightgray);
    }

    /**
     * The rotation is baseAngle + lampAngle + directionalOffset, e.g. 90 + 30 + 45 = 165 degrees,
     * applied to both lamp views; any running animation is cleared first so only the newest
     * rotation runs.
     */
    private void updateLampRotation(boolean enableAnimations) {
        float rotation = baseAngle + lampAngle + directionalOffset;
        prepareToCalibrateLampView.clearAnimation();
        calibrateLampRotatingView.clearAnimation();

        if (enableAnimations) {
            AppUtils.rotateViewWithDuration(prepareToCalibrateLampView, rotation, 100);
            AppUtils.rotateViewWithDuration(calibrateLampRotatingView, rotation, 100);
        } else {
            prepareToCalibrateLampView.setRotation(rotation);
            calibrateLampRotatingView.setRotation(rotation);
        }
    }

    // Medium accuracy or better.
    private boolean isSignalStrong(int accuracy) {
        // onResume uses this to choose between pageDone and pagePrepare.
        return accuracy >= 2;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_calibration, container, false);

        ButterKnife.bind(this, view);

        return view;
    }

    /**
     * Readings from the sensor animate the graphic, while setDirectionalOffset and onTouchMove set
     * the rotation at once.
     */
    public void setLampAngle(float degrees) {
        lampAngle = degrees;

        if (!dragging) {
            updateLampRotation(true);
        }
    }

    /**
     * Sets the amount the graphics should be rotated by.
     *
     * @param degrees The angle.
     */
    public void setDirectionalOffset(float degrees) {
        directionalOffset = degrees;
        updateLampRotation(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A saved state bundle takes priority over the creation arguments, and both carry the same
        // keys; if neither exists, lampUuid stays null.
        Bundle bundle = savedInstanceState != null ? savedInstanceState : getArguments();
        if (bundle != null) {
            lampUuid = bundle.getString("lampUUID");
            restoreSceneOnExit = bundle.getBoolean("restoreSceneOnExit");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("lampUUID", lampUuid);
        outState.putBoolean("restoreSceneOnExit", restoreSceneOnExit);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The detector is built on each view creation because it needs the activity; touches on
        // calibrateLampView pass through it to onDown, onTouchMove and onTouchUp.
        gestureDetector = new CalibrationGestureDetector(getActivity(), this);
        calibrateLampView.setOnTouchListener((v, event) -> forwardTouchEvent(v, event));
    }

    @Override
    public void onResume() {
        super.onResume();

        // The tracker is started before its current value is read, because the page chosen below
        // depends on that reading's accuracy.
        orientationTracker.start(getActivity());

        if (!isSignalStrong(orientationTracker.rawOrientation.getValue().accuracy)) {
            viewFlipper.setDisplayedChild(pageDone);
        } else {
            viewFlipper.setDisplayedChild(pagePrepare);
        }

        // If no lamp matches, the offset is not loaded and no readings are subscribed, so the
        // graphic never follows the phone.
        final AbstractLamp lamp = MainActivity.from(getActivity()).bleController.findLampByAddress(lampUuid);
        if (lamp != null) {
            // The lamp's brightness value serves as the stored offset in degrees, and onSave
            // writes the offset back through setBrightness.
            setDirectionalOffset((float)lamp.getBrightness().getValue());

            addSubscriptions(
                    orientationTracker.rawOrientation.subscribe(this::onOrientationReading, AppUtils::logException));
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops readings while the fragment is paused; onResume starts the tracker again.
        orientationTracker.stop();
    }

    @Override
    public boolean onDown(MotionEvent event) {
        // Returning false for a touch outside the area makes the view drop the rest of that
        // gesture, so a move that starts elsewhere never reaches onTouchMove.
        if (isWithinTouchRadius(toLampPoint(event))) {
            dragging = true;
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onTouchUp(MotionEvent event) {
        dragging = false;
        return true;
    }

    /**
     * Converts the touch point into the lamp's coordinate system.
     *
     * @param event The touch event info.
     * @return The coordinates of the touch.
     */
    private PointF toLampPoint(MotionEvent event) {
        // Moves the origin to the centre of calibrateLampView, with y still pointing down; the
        // width and height are halved in integer division before the float subtraction.
        return new PointF(
                event.getX() - calibrateLampView.getWidth() / 2,
                event.getY() - calibrateLampView.getHeight() / 2);
    }

    private PointF getLampCenter() {
        // (dx, dy) is the touch view's centre relative to calibrateLampView's centre; it is then
        // turned by the rotating view's current angle. At rotation 0, cos is 1 and sin is 0, so
        // the result is (-dx, dy).
        float dx = calibrateLampTouchView.getLeft() + (calibrateLampTouchView.getWidth() - calibrateLampView.getWidth()) * 0.5f;
        float dy = calibrateLampTouchView.getTop() + (calibrateLampTouchView.getHeight() - calibrateLampView.getHeight()) * 0.5f;
        float angle = calibrateLampRotatingView.getRotation() * (float)(Math.PI / 180);

        float cosa = (float)Math.cos(angle);
        float sina = (float)Math.sin(angle);
        return new PointF(-cosa * dx - sina * dy, cosa * dy - sina * dx);
    }

    private float getTouchRadius() {
        return calibrateLampTouchView.getWidth() * 0.5f;
    }

    /**
     * Tests a square box, not a circle: with radius 50, a point 40 right and 40 below the centre,
     * about 57 away, still counts.
     */
    private boolean isWithinTouchRadius(PointF point) {
        PointF center = getLampCenter();
        float radius = getTouchRadius();
        float dx = Math.abs(center.x - point.x);
        float dy = Math.abs(center.y - point.y);
        return dx <= radius && dy <= radius;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onTouchMove(MotionEvent event) {
        PointF point = toLampPoint(event);

        // atan2(x, -y) times 180/π gives the touch angle clockwise from straight up, so (0, -100)
        // is 0 and (100, 0) is 90. After subtracting lampAngle and 90, the sum 90 + lampAngle +
        // offset equals that angle before wrapping, so the graphic follows the finger. For
        // example, a touch at 90 with lampAngle 30 gives -30 before wrapDegrees360.
        directionalOffset = Geometry.wrapDegrees360((float)Math.atan2(point.x, -point.y) * 57.295776f - lampAngle - 90);
        updateLampRotation(false);
        return true;
    }

    /**
     * Requires the intensity segments to have at least two groups, because it reads the first
     * index of the last group and of the second-to-last group.
     */
    private void sendAlignmentCommand() {
        AbstractLamp lamp = MainActivity.from(getActivity()).bleController.findLampByAddress(lampUuid);
        if (lamp != null) {
            SceneState initialState = new SceneState(lamp.getDescriptor().getSchedule());

            // Give the first values of the last two intensity entries a fixed
            // 2700 K colour temperature at full level.
            int origHighIndex = initialState.intensity.segments.getGroupCount() - 1;
            int origHighValue = initialState.intensity.segments.getIndices(origHighIndex).get(0);
            int origHighDuringValue = initialState.intensity.segments.getIndices(initialState.intensity.segments.getGroupCount() - 2).get(0);
            initialState.intensity.packing = 2700;
            LightState calibrationColor = LightState.ofColor(new ColorTemperature(initialState.intensity.packing));
            initialState.intensity.applyStep(calibrationColor, 1, origHighValue);
            initialState.intensity.applyStep(calibrationColor, 1, origHighDuringValue);

            // The controller is kept in calibrationModel for the restore on exit; the Boolean
            // result of applyCurrent is dropped.
            calibrationModel = lamp.createController(initialState, true);

            addSubscriptions(calibrationModel.applyCurrent()
                    .subscribe(CalibrationFragment::ignoreResult, AppUtils::logException));
        }
    }

    private static void ignoreResult(Boolean value) {
    }

    /**
     * Shows the alignment page and the save button, then sends the scene; each call builds a new
     * controller and replaces calibrationModel.
     */
    @OnClick(R.id.buttonStartAlignment)
    public void onStartAlignment() {
        viewFlipper.setDisplayedChild(pageAlign);

        buttonSave.setVisibility(View.VISIBLE);

        sendAlignmentCommand();
    }

    @OnClick(R.id.btn_cancel)
    public void onCancel() {
        AbstractLamp lamp = MainActivity.from(getActivity()).bleController.findLampByAddress(lampUuid);
        if (lamp != null) {
            // The analytics event is logged only when the lamp is found, but back handling runs
            // either way.
            Analytics.logEvent("DirectionalAccuracyCancel",
                    new Analytics.EventParam("firmwareInstanceId", lamp.getFirmwareInstance()));
        }

        handleBackPress();
    }

    @OnClick(R.id.btn_save)
    public void onSave() {
        AbstractLamp lamp = MainActivity.from(getActivity()).bleController.findLampByAddress(lampUuid);
        if (lamp != null) {
            Analytics.logEvent("DirectionalAccuracySaved",
                    new Analytics.EventParam("firmwareInstanceId", lamp.getFirmwareInstance()),
                    new Analytics.EventParam("savedToLamp", true));

            // The float offset is truncated to an int, so 330.7 becomes 330. Closing waits for the
            // write: if it fails, the error only reaches logException and the screen stays open.
            // If no lamp is found, nothing is saved and the screen also stays open.
            addSubscriptions(lamp.setBrightness((int)this.directionalOffset).subscribe(this::onSaveComplete, AppUtils::logException));
        }
    }

    /**
     * Goes through this class's handleBackPress, so a pending scene restore still runs after
     * saving; the success flag is not checked.
     */
    private void onSaveComplete(Boolean success) {
        this.handleBackPress();
    }

    private boolean forwardTouchEvent(View view, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Calls the base handleBackPress directly so the restore isn't started a second time.
     */
    private void onRestoreComplete(Boolean success) {
        super.handleBackPress();
    }

    @Override
    public boolean handleBackPress() {
        // When a restore is due, it is applied asynchronously and true is returned to hold off
        // back navigation, which onRestoreComplete then finishes. If applyState fails, the screen
        // stays open.
        if (restoreSceneOnExit && (calibrationModel != null)) {
            addSubscriptions(calibrationModel.applyState()
                    .subscribe(this::onRestoreComplete, AppUtils::logException));
            return true;
        } else {
            return super.handleBackPress();
        }
    }
}
