/*
 * Shows a swipeable pager of lamps, either the stored lamps or the demo lamps, with wedge-shaped
 * drag selectors and an animated preview of the selected lamp's scene. Most actions (settings,
 * catalog, link, edit, delete, firmware update, recovery) open for the lamp at selectedIndex, and
 * each returns early when the adapter has no lamp there. Rx subscriptions start in onStart and
 * onResume and are all disposed in onPause. The selected lamp's status and firmware stream is
 * replaced whenever the page or the lamp list changes, and it drives the wedges and the update
 * prompt. Unlinking clears a scene group on every lamp that has a scene in that group.
 */
package eu.welsara.welsara.view.home.lamps;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.zafarkhaja.semver.Version;
import com.viewpagerindicator.CirclePageIndicator;

import eu.welsara.welsara.ApiConfig;
import eu.welsara.welsara.R;
import eu.welsara.welsara.controller.dfu.FirmwareInfo;
import eu.welsara.welsara.controller.lamp.LampController;
import eu.welsara.welsara.extension.ValueHolder;
import eu.welsara.welsara.model.lamp.AbstractLamp;
import eu.welsara.welsara.model.lamp.LampList;
import eu.welsara.welsara.model.scene.SceneState;
import eu.welsara.welsara.util.Analytics;
import eu.welsara.welsara.util.AppPreferences;
import eu.welsara.welsara.util.AppUtils;
import eu.welsara.welsara.view.BaseFragment;
import eu.welsara.welsara.view.MainActivity;
import eu.welsara.welsara.view._custom.AnimatedScenePreview;
import eu.welsara.welsara.view._custom.BlurLayout;
import eu.welsara.welsara.view._custom.ButtonHighlight;
import eu.welsara.welsara.view._custom.dragselector.DragSelectorListener;
import eu.welsara.welsara.view._custom.dragselector.DragSelectorView;
import eu.welsara.welsara.view._custom.dragselector.DragTarget;
import eu.welsara.welsara.view.catalog.CatalogFragment;
import eu.welsara.welsara.view.edit.EditFragment;
import eu.welsara.welsara.view.link.LinkFragment;
import eu.welsara.welsara.view.settings.SettingsFragment;
import eu.welsara.welsara.view.update.RecoveryFragment;
import eu.welsara.welsara.view.update.UpdateFragment;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class LampsFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

	/**
	 * Bundle keys shared by the demo factory, onSaveInstanceState and onCreate.
	 */
	private static final String KEY_DEMO_MODE = "demoMode";
	private static final String KEY_SELECTED_LAMP_INDEX = "selectedLampIndex";

	@BindView(R.id.viewPager) ViewPager viewPager;
	@BindView(R.id.viewPagerIndicator) CirclePageIndicator viewPagerIndicator;
	@BindView(R.id.header) View header;
	@BindView(R.id.uiFrame) FrameLayout uiFrame;
	@BindView(R.id.scenePreview) AnimatedScenePreview scenePreview;
	@BindView(R.id.scenePreviewContainer) FrameLayout scenePreviewContainer;
	@BindView(R.id.wedgeLamp) DragSelectorLampView wedgeLamp;
	@BindView(R.id.blurWedgeLamp) BlurLayout blurWedgeLamp;
	@BindView(R.id.wedgeScene) DragSelectorSceneView wedgeScene;
	@BindView(R.id.blurWedgeScene) BlurLayout blurWedgeScene;
	@BindView(R.id.hint_scroll) ScrollHintView hintScroll;

	@BindView(R.id.mainContainer) View mainContainer;
	@BindView(R.id.blurMain) BlurLayout blurMain;

	@BindView(R.id.promotionContainer) View promotionContainer;
	@BindView(R.id.blurPromotion) BlurLayout blurPromotion;
	@BindView(R.id.promotionHighlight) ButtonHighlight promotionHighlight;
	@BindView(R.id.promotion) Button promotion;
	@BindView(R.id.update) Button update;
	@BindView(R.id.blurUpdate) BlurLayout blurUpdate;

	/**
	 * Restored in onCreate from saved state or arguments; the demo instance sets demoMode to true.
	 */
	private boolean demoMode = false;
	private int selectedIndex = 0;
	/**
	 * Created lazily by addSubscriptions and set back to null on dispose, so the next add after
	 * onPause starts a fresh container.
	 */
	private CompositeDisposable subscriptions;
	/**
	 * Also held inside subscriptions, so onPause disposes it along with the rest.
	 */
	private Disposable lampSubscription;
	private LampPagerAdapter lampAdapter;
	/**
	 * Raised by onScenePressed and cleared by a page drag, by resetTutorialCounter, or when the
	 * tutorial is shown.
	 */
	private int tutorialCounter = 0;
	/**
	 * Shared by both wedges; the view argument tells which wedge is dragged, so the other wedge
	 * and the rest of the screen are blurred.
	 */
	private DragSelectorListener dragListener = new DragSelectorListener() {
		@Override
		public void onDragStarted(DragSelectorView view) {
			blurUpdate.showOverlay();
			blurPromotion.showOverlay();
			blurMain.showOverlay();
			// Identity test: any view other than wedgeLamp counts as the scene wedge.
			BlurLayout otherWedge = view == wedgeLamp ? blurWedgeScene : blurWedgeLamp;
			otherWedge.showOverlay();
		}

		@Override
		public void onTargetSelected(DragSelectorView view, DragTarget target) {
			// Overlays are cleared before dispatching, so an action that opens another screen
			// starts with the blur removed.
			blurUpdate.hideOverlay();
			blurPromotion.hideOverlay();
			blurMain.hideOverlay();
			BlurLayout otherWedge = view == wedgeLamp ? blurWedgeScene : blurWedgeLamp;
			otherWedge.hideOverlay();

			AbstractLamp lamp = lampAdapter.getLamp(selectedIndex);
			// A null target or a missing lamp still clears the overlays but runs no action; a
			// label not listed here does nothing.
			if (lamp != null && target != null) {
				if (target.getLabel().equals("settings")) {
					Analytics.logEvent("ShowSettings",
							new Analytics.EventParam("demo", demoMode ? 1 : 0),
							new Analytics.EventParam("source", "wedge"));
					openSettings();
				} else if (target.getLabel().equals("addScene")) {
					openCatalog();
				} else if (target.getLabel().equals("trash")) {
					confirmDeleteScene();
				} else if (target.getLabel().equals("link")) {
					Analytics.logEvent("LinkScenes");
					openLink(lamp);
				} else if (target.getLabel().equals("unlink")) {
					unlinkScene(lamp);
				} else if (target.getLabel().equals("edit")) {
					openEditor(false);
				}
			}
		}

		@Override
		public void onDragCancelled(DragSelectorView view) {
			blurUpdate.hideOverlay();
			blurPromotion.hideOverlay();
			blurMain.hideOverlay();
			BlurLayout otherWedge = view == wedgeLamp ? blurWedgeScene : blurWedgeLamp;
			otherWedge.hideOverlay();
		}
	};
	/**
	 * Guards the firmware prompt so at most one dialog is shown per resume; onResume resets it.
	 */
	boolean updateShown = false;

	/**
	 * Turns the lamp list into a ValueHolder around strongest(), so scrollToLamp can test isEmpty
	 * instead of checking for null.
	 */
	private static ValueHolder<AbstractLamp> wrapLampList(LampList lampList) {
		return new ValueHolder<>(lampList.strongest());
	}

	public static LampsFragment newInstance() {
		LampsFragment homeFragment = new LampsFragment();
		return homeFragment;
	}

	/**
	 * Marks the instance as demo through its arguments, so onCreate reads the same key that state
	 * saving uses.
	 */
	public static LampsFragment newDemoInstance() {
		LampsFragment lampsFragment = new LampsFragment();
		Bundle args = new Bundle();
		args.putBoolean(KEY_DEMO_MODE, true);
		lampsFragment.setArguments(args);
		return lampsFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_lamps, container, false);
		ButterKnife.bind(this, view);
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Saved state wins over the arguments, so a restored fragment keeps the page it was on,
		// not page 0.
		Bundle bundle = savedInstanceState;
		if (bundle == null) {
			bundle = getArguments();
		}
		if (null != bundle) {
			demoMode = bundle.getBoolean(KEY_DEMO_MODE, false);
			selectedIndex = bundle.getInt(KEY_SELECTED_LAMP_INDEX, 0);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Child fragment manager, because the pages are nested in this fragment.
		lampAdapter = new LampPagerAdapter(getChildFragmentManager());

		viewPager.setAdapter(lampAdapter);
		if(!demoMode) {
			// Seeds the pager with the subject's current value; onResume then subscribes for later
			// changes.
			lampAdapter.setLamps(MainActivity.from(getContext()).bleController.storedLamps.getValue());
		} else {
			lampAdapter.setLamps(MainActivity.from(getContext()).bleController.demoLamps.getValue());
		}
		// The page listener is added after this call, so the initial position does not trigger
		// onPageSelected; onResume loads the lamp stream instead.
		viewPager.setCurrentItem(selectedIndex);
		viewPager.addOnPageChangeListener(this);
		viewPagerIndicator.setViewPager(viewPager);
		wedgeLamp.setDragSelectorListener(dragListener);
		wedgeScene.setDragSelectorListener(dragListener);
	}

	public void openLink(AbstractLamp lamp) {

		// Unlike openEditor, an offline lamp gets a toast here instead of a silent return.
		if (lamp.getStatusSubject().getValue() != AbstractLamp.Status.STATUS_ONLINE) {
			Toast.makeText(getActivity(), R.string.editing_is_only_available_for_connected_lamps, Toast.LENGTH_LONG).show();
			return;
		}

		SceneState scene = lamp.getSelectedScene();
		if (scene == null) {
			return;
		}
		// LinkFragment gets both ids of the selected scene, plus demoMode.
		showFragment(LinkFragment.newInstance(demoMode, lamp.getAddress(), scene.sceneId, scene.groupId));
	}

	public void updateScenePreview(AbstractLamp lamp, SceneState scene) {
		scenePreview.setScene(lamp.getAddress(), scene);
	}

	public void openEditor(boolean animated) {

		AbstractLamp lamp = lampAdapter.getLamp(selectedIndex);
		if (lamp == null) {
			return;
		}

		// Offline lamps are ignored without feedback.
		if (lamp.getStatusSubject().getValue() != AbstractLamp.Status.STATUS_ONLINE) {
			return;
		}

		SceneState selectedScene = lamp.getSelectedScene();
		// Only scenes for which isDefaultProfile() returns true open the editor; any other scene
		// does nothing here.
		if (selectedScene != null && selectedScene.isDefaultProfile()) {
			// The long-press path uses openFragment's custom fade and scale animations; the wedge
			// path uses plain showFragment.
			if (animated) {
				openFragment(
						EditFragment.newInstance(lamp.getAddress(), selectedScene, false)
				);
			} else {
				showFragment(EditFragment.newInstance(lamp.getAddress(), selectedScene, false));
			}
		}
	}

	// shows the main UI again and, after three presses, the scene list tutorial
	public void onSceneReleased() {
		showMainUi();
		if (tutorialCounter >= 3) {
			tutorialCounter = 0;
			showSceneTutorial();
		}
	}

	public void onScenePressed() {
		hideMainUi();
		tutorialCounter++;
	}

	@Override
	public void onPageSelected(int i) {
		// The status stream must be rebound to the new lamp before refreshUi reads it.
		selectedIndex = i;
		reloadSelectedLamp();
		refreshUi();
	}

	public void confirmDeleteScene() {
		AbstractLamp lamp = lampAdapter.getLamp(selectedIndex);
		if (lamp == null) {
			return;
		}

		SceneState selectedScene = lamp.getSelectedScene();

		// Scenes whose profile is 1, and no scene at all, are never offered for deletion.
		if (selectedScene == null || selectedScene.profile == 1) {
			return;
		}

		// The lambda captures this lamp and scene, so the confirmation acts on the lamp that was
		// selected when the dialog opened.
		new AlertDialog.Builder(getActivity())
				.setTitle(R.string.remove_this_scene_)
				.setMessage(R.string.this_action_cannot_be_undone)
				.setPositiveButton(R.string.delete, (dialog, which) -> deleteScene(lamp, selectedScene, dialog, which))
				.setNegativeButton(R.string.delete_cancel, null)
				.create()
				.show();
	}

	public void openCatalog() {
		AbstractLamp lamp = lampAdapter.getLamp(selectedIndex);
		if (lamp != null) {
			showFragment(CatalogFragment.newInstance(lamp.getAddress()));
		}
	}

	public void openSettings() {
		AbstractLamp lamp = lampAdapter.getLamp(selectedIndex);
		if (lamp != null) {
			showFragment(SettingsFragment.newInstance(lamp.getAddress()));
		}
	}

	public void openUpdate() {
		AbstractLamp lamp = lampAdapter.getLamp(selectedIndex);
		if (lamp != null) {
			showFragment(UpdateFragment.newInstance(lamp.getAddress()));
		}
	}

	public void confirmRecovery() {
		AbstractLamp lamp = lampAdapter.getLamp(selectedIndex);
		if (lamp == null) {
			return;
		}

		new AlertDialog.Builder(getActivity())
				.setTitle(R.string.recovery_title)
				.setMessage(R.string.recovery_message)
				.setPositiveButton(R.string.recover_action, (dialog, which) -> openRecovery(lamp, dialog, which))
				.setNegativeButton(R.string.factory_reset_cancel, null)
				.create()
				.show();
	}

	public void showMainUi() {
		AppUtils.fadeInDefault(header);
		AppUtils.fadeInDefault(uiFrame);

		scenePreview.animate().scaleX(1).scaleY(1).setDuration(100).start();
		scenePreviewContainer.animate().alpha(1).setDuration(100).start();
	}

	/**
	 * Fades out the header and controls, and grows the preview and dims its container over 100 ms;
	 * showMainUi reverses both to scale 1 and alpha 1.
	 */
	public void hideMainUi() {
		AppUtils.fadeOutDefault(header);
		AppUtils.fadeOutDefault(uiFrame);

		float s = getPreviewScale();
		scenePreview.animate().scaleX(s).scaleY(s).setDuration(100).start();
		float alpha = ApiConfig.getPreviewAlpha(getContext());
		scenePreviewContainer.animate().alpha(alpha).setDuration(100).start();
	}

	/**
	 * Scale that widens the preview by the difference between the two margins on each side. For
	 * example, width 300, margin 20 and list margin 10 give (300 + 20) / 300 ≈ 1.067.
	 */
	private float getPreviewScale() {
		int w = scenePreview.getWidth();
		int m = getResources().getDimensionPixelSize(R.dimen.scene_preview_margin);
		int lm = getResources().getDimensionPixelSize(R.dimen.scene_preview_list_margin);
		float r = (float)(w + (m - lm) * 2) / (float)w;
		return r;
	}

	public void updatePageIndicator() {
		// INVISIBLE rather than GONE, so the layout keeps the indicator's space when there is only
		// one lamp or none.
		viewPagerIndicator.setVisibility(lampAdapter.lamps.size() > 1 ? View.VISIBLE : View.INVISIBLE);
	}

	public void refreshUi() {
		refreshSelectedLamp();
		updatePageIndicator();
	}

	public void showSceneTutorial() {
		hintScroll.show();
		Analytics.logEvent("SceneListTutorialShown");
	}

	public void refreshAfterEvent() {
		refreshUi();
	}

	@Override
	public void onPageScrolled(int i, float v, int i1) {

	}

	@Override
	public void onPageScrollStateChanged(int i) {
		// Swiping between lamps restarts the count, so the tutorial needs three scene presses
		// without a page drag in between.
		if (i == ViewPager.SCROLL_STATE_DRAGGING) {
			tutorialCounter = 0;
		}
	}

	public void openSettingsFromTap() {
		Analytics.logEvent("ShowSettings",
				new Analytics.EventParam("demo", demoMode ? 1 : 0),
				new Analytics.EventParam("source", "tap"));
		openSettings();
	}

	public void openEditorFromLongPress() {
		openEditor(true);
	}

	public void resetTutorialCounter() {
		tutorialCounter = 0;
	}

	public void unlinkScene(AbstractLamp lamp) {
		if (lamp.getStatusSubject().getValue() != AbstractLamp.Status.STATUS_ONLINE) {
			Toast.makeText(getActivity(), R.string.editing_is_only_available_for_connected_lamps, Toast.LENGTH_LONG).show();
			return;
		}

		SceneState scene = lamp.getSelectedScene();
		if (scene == null) {
			return;
		}

		// A scene with no group has nothing to unlink.
		if (!scene.hasGroup()) {
			return;
		}

		// The combined Boolean is discarded; only a failure is reported, as a communication error
		// dialog.
		addSubscriptions(
				combineSceneStates(scene.groupId)
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(LampsFragment::ignoreValue, this::showCommunicationError)
		);
	}

	private static void ignoreValue(Boolean value) {
	}

	private void showCommunicationError(Throwable throwable) {
		AppUtils.createErrorDialog(getContext(), R.string.communication_error).show();
		AppUtils.logException(throwable);
	}

	public void updateScenePreviewIfCurrent(AbstractLamp lamp, SceneState scene) {
		AbstractLamp selectedLamp = lampAdapter.getLamp(selectedIndex);
		// Reference equality: the preview changes only when the same lamp object is selected.
		if (lamp == selectedLamp) {
			scenePreview.setScene(lamp.getAddress(), scene);
		}
	}

	public void openFragment(BaseFragment fragment) {
		showFragmentWithAnimation(fragment, R.animator.fade_in, R.animator.scale_and_fade_out, R.animator.fade_in, R.animator.fade_out);
	}

	@Override
	public void onStart() {
		super.onStart();
		LampController bleController = MainActivity.from(getContext()).bleController;
		// Demo mode keeps its initial page; a real session jumps to the strongest lamp.
		if (bleController != null && !demoMode) {
			// One second after subscribing, the first lamp list emitted is used once. Since
			// onPause disposes the container, pausing before that time cancels the jump.
			addSubscriptions(
					bleController.storedLamps.delay(1000, TimeUnit.MILLISECONDS)
							.firstOrError()
							.map(LampsFragment::wrapLampList)
							.observeOn(AndroidSchedulers.mainThread())
							.subscribe(strongest -> scrollToLamp(bleController, strongest), AppUtils::logException)
			);
		}
	}

	private void scrollToLamp(LampController bleController, ValueHolder<AbstractLamp> selectedLamp) {
		if (!selectedLamp.isEmpty()) {
			// The index is looked up in the subject's current list, which may differ from the
			// delayed emission; a lamp no longer present gives -1 and no scroll.
			int index = bleController.storedLamps.getValue().indexOf(selectedLamp.getValue());
			if (index >= 0) {
				selectedIndex = index;
				viewPager.setCurrentItem(selectedIndex);
			}
		}
	}

	@Override
	public void onHiddenChanged(boolean isHidden) {
		super.onHiddenChanged(isHidden);
		if (!isHidden) {
			// Restores full scale and opacity on the container and frame before refreshing, so the
			// screen reappears at its normal look.
			mainContainer.setScaleX(1.0F);
			mainContainer.setScaleY(1.0F);
			uiFrame.setAlpha(1.0F);
			refreshUi();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(KEY_DEMO_MODE, demoMode);
		outState.putInt(KEY_SELECTED_LAMP_INDEX, selectedIndex);
	}

	private void openRecovery(AbstractLamp lamp, DialogInterface dialog, int which) {
		showFragment(RecoveryFragment.newInstance(lamp.getAddress()));
	}

	/**
	 * The scene removed is the one whose id is selected at confirmation time; the captured scene
	 * only supplies the logged list index.
	 */
	private void deleteScene(AbstractLamp lamp, SceneState selectedScene, DialogInterface dialog, int which) {
		// The logged index is -1 if the scene is no longer in the scene list.
		Analytics.logEvent("DeleteScene", new Analytics.EventParam("listIndex", lamp.getScenes().getValue().indexOf(selectedScene)));
		lamp.removeSceneById(lamp.getSelectedSceneId().getValue()).observeOn(AndroidSchedulers.mainThread()).subscribe(this::refreshView,
				this::onCommunicationError);
	}

	private void onUpdatePromptAccepted(DialogInterface dialog, int which) {
		openUpdate();
	}

	/**
	 * Only reachable from the prompt dialog, which is built only when firmwareInfo is not empty,
	 * so getValue has a value here.
	 */
	private static void onUpdateDismissed(AbstractLamp lamp, ValueHolder<FirmwareInfo> firmwareInfo, DialogInterface dialog, int which) {
		Analytics.logEvent("UpdateDismissed",
				new Analytics.EventParam("currentVersion", lamp.getFirmwareVersion()),
				new Analytics.EventParam("offeredVersion", firmwareInfo.getValue().version),
				new Analytics.EventParam("firmwareInstanceId", lamp.getFirmwareInstance()));
	}

	private void updateLampState(AbstractLamp lamp, Pair<AbstractLamp.Status, ValueHolder<FirmwareInfo>> state) {
		updateLampView(lamp, state.first, state.second);
	}

	/**
	 * Binds both wedges and decides whether the update button and prompt appear; it runs for each
	 * status or firmware-info emission of the selected lamp.
	 */
	private void updateLampView(AbstractLamp lamp, AbstractLamp.Status status, ValueHolder<FirmwareInfo> firmwareInfo) {
		boolean showUpdate = false;
		if (lamp != null) {
			SceneState scene = lamp.getSelectedScene();
			// The scene wedge is made visible only when a scene is selected; the lamp wedge is
			// always bound, even with a null scene.
			if (scene != null) {
				wedgeScene.setVisibility(View.VISIBLE);
				wedgeScene.bind(lampAdapter.lamps.size(), lamp, scene);
			}
			wedgeLamp.setVisibility(View.VISIBLE);
			wedgeLamp.bind(lamp, scene);

			Version offeredVersion;
			Version currentVersion;
			if (status == AbstractLamp.Status.STATUS_ONLINE && !firmwareInfo.isEmpty()) {
				offeredVersion = AppUtils.parseFirstWord((firmwareInfo.getValue()).version);
				currentVersion = AppUtils.parseFirstWord(lamp.getFirmwareVersion());

				// Requires an online lamp, firmware info and two parseable versions. For example,
				// current 1.0.0 and offered 1.1.0 show the update button.
				showUpdate = offeredVersion != null && currentVersion != null && offeredVersion.greaterThan(currentVersion);
				// updateShown limits the prompt to once until onResume resets it, even when several
				// lamps or status events qualify.
				if (!updateShown && showUpdate) {
					Version lastNotifiedVersion = AppUtils.parseFirstWord(AppPreferences.getLastNotifiedUpdate(lamp));
					// The dialog appears only for a version newer than the last one recorded for
					// this lamp. If 1.1.0 was already recorded, the button still shows but no
					// dialog opens.
					if (lastNotifiedVersion == null || lastNotifiedVersion.lessThan(offeredVersion)) {
						// Recorded before the dialog is shown, so dismissing it still counts as
						// notified.
						AppPreferences.setLastNotifiedUpdate(lamp, (firmwareInfo.getValue()).version);

						updateShown = true;
						new AlertDialog.Builder(getContext())
								.setMessage(String.format(getString(R.string.update_prompt), (firmwareInfo.getValue()).version))
								.setNegativeButton(R.string.update_prompt_ignore, (dialog, which) -> onUpdateDismissed(lamp, firmwareInfo, dialog, which))
								.setPositiveButton(R.string.update_prompt_accept, (dialog, which) -> onUpdatePromptAccepted(dialog, which))
								.create()
								.show();
					}
				}
			}
		}

		// Runs on every call, so the button hides again when the lamp goes offline or the firmware
		// info empties.
		update.setVisibility(showUpdate ? View.VISIBLE : View.GONE);
	}

	@OnClick(R.id.promotion)
	public void onPromotionClick() {
		Context context = getContext();
		// The fragment may be detached, in which case getContext returns null and the click is
		// ignored.
		if (context != null) {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(context.getString(R.string.url_promo)));
			context.startActivity(i);
		}
	}

	@OnClick(R.id.update)
	public void onUpdateClick() {
		openUpdate();
	}

	/**
	 * The success flag is ignored; any completed removal refreshes the UI.
	 */
	private void refreshView(Boolean isMainSuccess) {
		refreshUi();
	}

	private void onCommunicationError(Throwable throwable) {
		AppUtils.createErrorDialog(getContext(), R.string.communication_error).show();
		AppUtils.logException(throwable);
	}

	private void refreshSelectedLamp() {
		AbstractLamp lamp = lampAdapter.getLamp(selectedIndex);
		if (lamp != null) {
			SceneState scene = lamp.getSelectedScene();
			updateScenePreview(lamp, scene);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Allows one firmware prompt again each time the screen resumes.
		updateShown = false;

		LampController bleController = MainActivity.from(getContext()).bleController;
		if (bleController != null) {
			// Subscribes to the same source that onViewCreated used for the initial list, so later
			// changes replace the pager contents.
			if (!demoMode) {
				addSubscriptions(
						bleController.storedLamps
								.observeOn(AndroidSchedulers.mainThread())
								.subscribe(this::updateLampList, AppUtils::logException)
				);
			} else {
				addSubscriptions(
						bleController.demoLamps
								.observeOn(AndroidSchedulers.mainThread())
								.subscribe(this::updateLampList, AppUtils::logException)
				);
			}
		}

		reloadSelectedLamp();
		refreshUi();

		// In demo mode, the promotion highlight appears three seconds after resuming, unless
		// onPause disposes the timer first.
		if (demoMode) {
			addSubscriptions(
					Observable.timer(3, TimeUnit.SECONDS)
							.observeOn(AndroidSchedulers.mainThread())
							.subscribe(this::showPromotion, AppUtils::logException)
			);
		}
	}

	private void updateLampList(LampList lamps) {
		// Runs on the main thread through observeOn, which notifyDataSetChanged inside setLamps
		// needs.
		lampAdapter.setLamps(lamps);
		// a lamp that appears while the screen is shown gets its status stream too
		reloadSelectedLamp();
		refreshUi();
	}

	private void showPromotion(Long aLong) {
		promotionHighlight.setButton(promotion);
		promotionHighlight.show();
		promotionContainer.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Disposes every stream added through addSubscriptions, including the lamp status stream,
		// the demo timer and the pending scroll from onStart.
		disposeSubscriptions();
		hintScroll.hide();
		promotionHighlight.hide();
	}

	/**
	 * Reducer for combineSceneStates: true only when every update reported true.
	 */
	private static Boolean and(Boolean left, Boolean right) {
		return left && right;
	}

	private static void ignoreResult(Boolean result) {
	}

	public void selectGroupOnAllLamps(int id) {
		// Group id 0 is skipped; combineSceneStates writes 0 to detach a scene from its group.
		if (id != 0) {
			for (AbstractLamp lamp : lampAdapter.lamps) {
				SceneState listScene = lamp.findSceneByGroupId(id);
				if (listScene != null) {
					// Selection results are discarded and not observed on the main thread, because
					// no UI work follows.
					addSubscriptions(
							lamp.selectScene(listScene.sceneId)
									.subscribe(LampsFragment::ignoreResult, AppUtils::logException)
					);
				}
			}
		}
	}

	/**
	 * Returns a Single that is true only when every lamp accepted its updated scene.
	 */
	public Single<Boolean> combineSceneStates(int currentGroupId) {
		List<Single<Boolean>> list = new ArrayList<>();

		for (AbstractLamp lamp : lampAdapter.lamps) {
			SceneState scene = lamp.findSceneByGroupId(currentGroupId);
			if (scene != null) {
				// The group is cleared on each scene object right away, while the lamp updates run
				// only when the returned Single is subscribed.
				scene.groupId = 0;
				list.add(lamp.updateScene(scene));
			}
		}

		// The concat runs the updates one after another and stops at the first error. With no
		// matching lamp the reduce is empty, and toSingle signals NoSuchElementException, which
		// unlinkScene shows as a communication error.
		return Single.concat(list).reduce(LampsFragment::and).toSingle();
	}

	// Only the previous lamp's status stream is replaced; the other subscriptions stay.
	private void reloadSelectedLamp() {
		AbstractLamp lamp = lampAdapter.getLamp(selectedIndex);
		if (lampSubscription != null) lampSubscription.dispose();
		lampSubscription = null;
		if (lamp != null) {
			// The stream emits each time the status or the firmware info changes and pairs the
			// latest of both, so updateLampView always sees the current status and firmware info.
			addSubscriptions(lampSubscription =
					Observable.combineLatest(lamp.getStatusSubject(), lamp.getFirmwareInfo(), Pair<AbstractLamp.Status, ValueHolder<FirmwareInfo>>::new)
							.observeOn(AndroidSchedulers.mainThread())
							.subscribe(state -> updateLampState(lamp, state), AppUtils::logException)
			);
		}
	}

	private void disposeSubscriptions() {
		if (subscriptions != null) {
			subscriptions.dispose();
			subscriptions = null;
		}
	}

	protected void addSubscriptions(Disposable... disposables) {
		// Lazy creation lets subscriptions be added again after disposeSubscriptions has nulled
		// the container.
		if (subscriptions == null) {
			subscriptions = new CompositeDisposable();
		}
		subscriptions.addAll(disposables);
	}

	/**
	 * Pager over a private copy of the lamp list; its methods lock on the adapter around list
	 * access.
	 */
	private class LampPagerAdapter extends FragmentPagerAdapter {

		private LampList lamps = new LampList();

		LampPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int index) {
			synchronized (this) {
				AbstractLamp lamp = lamps.get(index);
				if (lamp != null) {
					return LampFragment.newInstance(lamp.getAddress());
				}
			}
			return null;
		}

		public void setLamps(LampList lamps) {
			synchronized (this) {
				this.lamps.clear();
				// Copies entries rather than keeping the caller's list, so the passed list can
				// change later without affecting the pager until setLamps is called again.
				this.lamps.addAll(lamps);
				notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			synchronized (this) {
				return lamps.size();
			}
		}

		@Override
		public long getItemId(int position) {
			AbstractLamp lamp = lamps.get(position);
			if (lamp != null) {
				// Ids come from the lamp address, so FragmentPagerAdapter ties each page fragment
				// to a lamp rather than to a position.
				return lamp.getAddress().hashCode();
			} else {
				return super.getItemId(position);
			}
		}

		public AbstractLamp getLamp(int position) {
			synchronized (this) {
				// An index at or past the end, for example a restored selectedIndex after lamps
				// were removed, yields null, which callers treat as no lamp.
				if (position < lamps.size()) {
					return lamps.get(position);
				}
			}

			return null;
		}
	}
}
