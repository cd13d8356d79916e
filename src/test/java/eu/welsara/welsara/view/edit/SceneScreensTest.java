/*
 * Drives the scene screens end to end under Robolectric against simulated lamps: adding catalogue
 * scenes, painting and rotating in the static editor, renaming, deleting, and linking scenes
 * across two lamps. Each test opens an App with hints marked seen and the home screen up. It then
 * acts through taps, drags and wedge actions, and awaits the effect on a SimulatedLamp's stored
 * scene bytes, ids and names, or on the app's lamp model. Try-with-resources closes the App at the
 * end of every test. Small helpers open the editor, paint, pick on a colour wheel, find the
 * visible scene list and read a scene's group field.
 */
package eu.welsara.welsara.view.edit;

import static eu.welsara.welsara.testing.Host.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import eu.welsara.welsara.R;
import eu.welsara.welsara.model.lamp.AbstractLamp;
import eu.welsara.welsara.model.scene.SceneState;
import eu.welsara.welsara.testing.App;
import eu.welsara.welsara.testing.Host;
import eu.welsara.welsara.testing.Screens;
import eu.welsara.welsara.testing.SimulatedLamp;
import eu.welsara.welsara.view._custom.glyph.GlyphButton;
import eu.welsara.welsara.view.catalog.CatalogFragment;
import eu.welsara.welsara.view.edit.dynamicscene.EditDynamicFragment;
import eu.welsara.welsara.view.edit.staticscene.EditStaticFragment;
import eu.welsara.welsara.view.link.LinkFragment;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h820dp")
public class SceneScreensTest {

    @Test
    public void catalogueSceneAddedToALampIsOnTheLamp() throws Exception {
        try (App app = new App("Bedroom").hintsSeen().home()) {
            SimulatedLamp device = app.lamps.get(0);
            // Scene 1's bytes are kept so the test can later show that neither leaving an editor
            // nor saving a new scene changes an existing one.
            byte[] morning = device.scene(1);
            app.wedge(R.id.wedgeLamp, R.id.addScene);
            await("catalogue", () -> app.screen() instanceof CatalogFragment && app.shows("Sunset"));
            Screens.save(app.activity, "catalog");
            app.tap("Warm Glow");
            await("editor", () -> app.screen() instanceof EditStaticFragment);
            Screens.settle(500);
            app.activity.onBackPressed();
            await("back in the catalogue", () -> app.screen() instanceof CatalogFragment);
            // Opening Warm Glow and pressing back without saving must leave the lamp's ids at 1,
            // 2, 3, so merely viewing a catalogue scene writes nothing.
            assertEquals(Arrays.asList(1, 2, 3), device.sceneIds());
            assertArrayEquals(morning, device.scene(1));

            app.tap("Sunset");
            await("editor", () -> app.screen() instanceof EditStaticFragment);
            Screens.settle(500);
            Screens.save(app.activity, "edit_static");
            app.tap("Save");
            // A saved catalogue scene takes the next free id, 4 here, while scenes 1 to 3 keep
            // their names and bytes, as the checks below confirm.
            await("scene on the lamp", () -> device.sceneIds().size() == 4);
            Screens.settle(500);
            assertEquals(Arrays.asList(1, 2, 3, 4), device.sceneIds());
            assertEquals("Sunset", device.sceneName(4));
            assertEquals("Dim", device.sceneName(3));
            assertArrayEquals(morning, device.scene(1));
        }
    }

    @Test
    public void dynamicSceneOpensItsEditor() throws Exception {
        try (App app = new App("Bedroom").hintsSeen().home()) {
            app.wedge(R.id.wedgeLamp, R.id.addScene);
            await("catalogue", () -> app.shows("Sunset"));
            // Fireplace is not visible at first, so Sunset is dragged 500 pixels to the left to
            // bring the dynamic part of the catalogue into view.
            app.drag("Sunset", -500);
            await("dynamic scene in the catalogue", () -> app.shows("Fireplace"));
            app.tap("Fireplace");
            await("dynamic editor", () -> app.screen() instanceof EditDynamicFragment);
            Screens.settle(500);
            Screens.save(app.activity, "edit_dynamic");
            app.tap("Save");
            await("scene on the lamp", () -> "Fireplace".equals(app.lamps.get(0).sceneName(4)));
            // the next sync reads the dynamic scene back
            assertTrue(Host.result(app.lamp(0).refresh()));
            assertEquals("Fireplace", app.lamp(0).findSceneById(4).sceneName);
        }
    }

    private static void openEditor(App app) {
        app.wedge(R.id.wedgeScene, R.id.edit);
        await("editor", () -> app.screen() instanceof EditStaticFragment);
        Screens.settle(500);
    }

    /**
     * Taps the paint view's interaction surface at three quarters of its width and half its
     * height, then lets the UI settle for 300 ms.
     */
    private static void paint(App app, int paintViewId) {
        View surface = app.activity.findViewById(paintViewId).findViewById(R.id.sceneInteractionSurface);
        app.tapAt(surface, 0.75f, 0.5f);
        Screens.settle(300);
    }

    /** Drags from the wheel's button to the right, four fifths of the wheel's radius, and lets go. */
    private static void pick(App app, int wheelId) {
        View wheel = app.activity.findViewById(wheelId);
        // With a circle 500 pixels wide, for example, the swipe runs 200 pixels, which is four
        // fifths of the 250-pixel radius.
        app.swipe(wheel.findViewById(R.id.touchView), wheel.findViewById(R.id.circle).getWidth() * 0.4f, 0);
    }

    @Test
    public void paintingWithBothWheelsIsSavedToTheLampAndCancelRestoresIt() throws Exception {
        try (App app = new App("Bedroom").hintsSeen().home()) {
            SimulatedLamp device = app.lamps.get(0);
            byte[] before = device.scene(1);
            openEditor(app);
            paint(app, R.id.paintViewDown);
            app.tap("Close");
            // Close without saving must leave scene 1 byte for byte as it was before the editor
            // opened.
            await("home", () -> !(app.screen() instanceof EditFragment));
            assertArrayEquals(before, device.scene(1));

            openEditor(app);
            // Morning opens on its lower view: a temperature, then paint
            pick(app, R.id.colorWheelDown);
            paint(app, R.id.paintViewDown);
            // a tap on the upper view's edge scrolls to it: a colour, then paint
            View scroll = app.activity.findViewById(R.id.scrollView);
            View root = app.activity.getWindow().getDecorView();
            int[] at = new int[2];
            scroll.getLocationInWindow(at);
            // The y fraction targets a point a twelfth of the scroll view's height below its top:
            // with the top at 100 pixels and a height of 1200, it is (100 + 100) divided by the
            // decor view's height.
            app.tapAt(root, 0.5f, (at[1] + scroll.getHeight() / 12f) / root.getHeight());
            Screens.draw(app.activity, 1000);
            // The upper wheel being enabled is taken as the sign that the upper view is now the
            // active one, so it can be picked on.
            await("upper view", () -> app.activity.findViewById(R.id.colorWheelUp).isEnabled());
            pick(app, R.id.colorWheelUp);
            paint(app, R.id.paintViewUp);
            app.tap("Save");
            await("painted scene on the lamp", () -> !Arrays.equals(before, device.scene(1)));
            byte[] saved = device.scene(1);
            assertEquals("Morning", device.sceneName(1));
            // The saved scene is read as little-endian, so byte 8 is the low byte of the short and
            // byte 9 the high byte.
            assertEquals(4000, ByteBuffer.wrap(saved).order(ByteOrder.LITTLE_ENDIAN).getShort(8));
            boolean hue = false;
            // The 16 frames are 4 bytes each from byte 10; frame 2, for example, is tested on
            // bytes 18 and 19. A single frame with a nonzero first byte and a second byte of 1 is
            // enough to pass.
            for (int frame = 0; frame < 16; frame++) hue |= saved[10 + 4 * frame] != 0 && saved[11 + 4 * frame] == 1;
            assertTrue(hue);
        }
    }

    @Test
    public void rotationToolTurnsThePaintedSceneAtEachSmallStep() throws Exception {
        try (App app = new App("Bedroom").hintsSeen().home()) {
            openEditor(app);
            pick(app, R.id.colorWheelDown);
            paint(app, R.id.paintViewDown);
            EditFragment editor = (EditFragment) app.screen();
            // The painted intensity is captured before any rotation, so the comparison below sees
            // only the tool's effect.
            byte[] painted = editor.pending.snapshot.intensity.toBuffer().array();
            app.tap("Tools");
            app.activity.findViewById(R.id.editToolsRadioRotation).performClick();
            Screens.settle(300);
            RecyclerView wheel = app.activity.findViewById(R.id.editToolsRotation);
            // a slow finger: one pixel at a time, an item's width in all
            for (int i = 0; i < 24; i++) wheel.scrollBy(1, 0);
            Screens.settle(300);
            // The buffers must differ after 24 single-pixel scrolls, so rotation has to take
            // effect at these small steps and not only when a whole item is crossed.
            assertFalse(Arrays.equals(painted, editor.pending.snapshot.intensity.toBuffer().array()));
        }
    }

    @Test
    public void editorOfALampNoLongerKnownIsLeftByBack() throws Exception {
        try (App app = new App("Bedroom").hintsSeen().home()) {
            SceneState dynamic = app.lamp(0).getSelectedScene().copy();
            // Setting profile 3 is what sends the editor to EditDynamicFragment, as the await
            // below shows; the address passed with it is a literal of its own.
            dynamic.profile = 3;
            app.activity.showFragmentWithFade(EditFragment.newInstance("C4:64:E3:00:00:99", dynamic, false));
            await("dynamic editor", () -> app.screen() instanceof EditDynamicFragment);
            Screens.settle(500);
            // Back must leave the editor even though it was opened directly and not from a lamp
            // page.
            app.activity.onBackPressed();
            await("home", () -> !(app.screen() instanceof EditFragment));
        }
    }

    @Test
    public void renameSavesTheNameAndRefusesAnOverlongOne() throws Exception {
        try (App app = new App("Bedroom").hintsSeen().home()) {
            openEditor(app);
            app.tap("Morning");
            View rename = app.activity.findViewById(R.id.editSceneName);
            EditText field = rename.findViewById(R.id.editText);
            // The 19-character name must disable Save and set an error on the field at once, with
            // no settling in between.
            field.setText("A name far too long");
            assertFalse(rename.findViewById(R.id.btn_save).isEnabled());
            assertTrue(field.getError() != null);
            field.setText("Sunrise");
            Screens.settle(1000);
            Screens.save(app.activity, "scene_name");
            rename.findViewById(R.id.btn_save).performClick();
            Screens.settle(500);
            app.tap("Save");
            // The rename only reaches the lamp after the editor's own Save, so the await checks
            // the simulated lamp and not the field.
            await("renamed on the lamp", () -> "Sunrise".equals(app.lamps.get(0).sceneName(1)));
        }
    }

    @Test
    public void deletingASceneRemovesItFromTheLamp() throws Exception {
        try (App app = new App("Bedroom").hintsSeen().home()) {
            app.wedge(R.id.wedgeLamp, R.id.trash);
            app.answerDialog(DialogInterface.BUTTON_POSITIVE);
            // Deleting the selected first scene must remove id 1 on the lamp and leave two scenes
            // in the app's model.
            await("scene removed", () -> !app.lamps.get(0).sceneIds().contains(1));
            assertEquals(2, app.lamp(0).getScenes().getValue().size());
            // Both the lamp and the app's model must move the selection to the next scene, id 2.
            await("next scene selected", () -> app.lamps.get(0).selectedSceneId() == 2 && app.lamp(0).getSelectedSceneId().getValue() == 2);

            app.wedge(R.id.wedgeLamp, R.id.trash);
            app.answerDialog(DialogInterface.BUTTON_POSITIVE);
            // The second deletion leaves only scene 3, which then becomes the selected one in the
            // app's model.
            await("second scene removed", () -> app.lamps.get(0).sceneIds().equals(Arrays.asList(3)));
            await("last scene selected", () -> app.lamp(0).getSelectedSceneId().getValue() == 3);
        }
    }

    @Test
    public void linkingTwoLampsScenesGivesBothOneGroupPickingItSelectsBothAndUnlinkingClearsIt() throws Exception {
        try (App app = new App("Bedroom", "Kitchen").hintsSeen().home()) {
            ViewPager lamps = app.activity.findViewById(R.id.viewPager);
            AbstractLamp shown = app.activity.bleController.storedLamps.getValue().get(lamps.getCurrentItem());
            // The pager's current page need not be the first App lamp, so the simulated device is
            // chosen by comparing the shown lamp with app.lamp(0).
            SimulatedLamp shownDevice = app.lamps.get(shown == app.lamp(0) ? 0 : 1);
            SimulatedLamp otherDevice = app.lamps.get(shown == app.lamp(0) ? 1 : 0);
            float row = app.activity.getResources().getDimension(R.dimen.scrollview_scene_height);
            // Dragging the list up by one row height, from Morning at the top, brings the shown
            // lamp to scene 2.
            pickScene(app, -row);
            await("scene 2 shown", () -> shownDevice.selectedSceneId() == 2);

            // the shown lamp's second scene and, by swiping its list, the other's third
            app.wedge(R.id.wedgeScene, R.id.link);
            await("link screen", () -> app.screen() instanceof LinkFragment);
            Screens.settle(500);
            ViewPager pager = app.activity.findViewById(R.id.viewPager);
            // With two lamps, the other page index is 1 minus the current one: 0 gives 1 and 1
            // gives 0.
            int other = 1 - pager.getCurrentItem();
            // From page 0 the swipe is 0.6 of the pager width to the left (1 times minus the
            // width); from page 1 it is the same distance to the right.
            app.swipe(pager, (other - pager.getCurrentItem()) * -pager.getWidth() * 0.6f, 0);
            await("other lamp", () -> pager.getCurrentItem() == other);
            Screens.draw(app.activity, 1000);
            RecyclerView list = (RecyclerView) onScreen(pager);
            // The drag is three list widths long, far more than the list's rows; the assertion
            // below expects it to end on Dim, which the first test shows is scene 3 on these
            // lamps.
            app.drag(list, -3 * list.getWidth());
            await("two scenes", () -> app.shows("Link 2 scenes"));
            assertEquals("Dim", Screens.centredScene(list));
            // the glyph font of Save loads
            assertNotNull(new GlyphButton(app.activity).getPaint().getTypeface());
            Screens.save(app.activity, "link");
            app.tap("Save");
            // Linking must give scene 2 of the shown lamp and scene 3 of the other the same
            // nonzero group.
            await("linked", () -> group(shownDevice, 2) != 0 && group(shownDevice, 2) == group(otherDevice, 3));
            // The OR is zero only if each of the four unlinked scenes has group 0; one nonzero
            // group anywhere fails it.
            assertEquals(0, group(shownDevice, 1) | group(shownDevice, 3) | group(otherDevice, 1) | group(otherDevice, 2));
            await("home", () -> !(app.screen() instanceof LinkFragment));
            Screens.settle(500);

            // picking the linked scene on one lamp's page selects the group's scene on both
            Host.result(shown.selectScene(1));
            Host.result(app.activity.bleController.findLampByAddress(otherDevice.address()).selectScene(1));
            pickScene(app, -row);
            // Picking scene 2 on the shown lamp must also select the group's scene 3 on the other
            // lamp, without adding or removing any scene.
            await("group's scene on both", () -> shownDevice.selectedSceneId() == 2 && otherDevice.selectedSceneId() == 3);
            assertEquals(Arrays.asList(1, 2, 3), shownDevice.sceneIds());
            assertEquals(Arrays.asList(1, 2, 3), otherDevice.sceneIds());

            app.wedge(R.id.wedgeScene, R.id.unlink);
            // Unlinking clears the group on both linked scenes back to 0.
            await("unlinked", () -> group(shownDevice, 2) == 0 && group(otherDevice, 3) == 0);
        }
    }

    /** Drags the shown lamp's scene list from its first scene by dy. */
    private static void pickScene(App app, float dy) {
        ArrayList<View> first = new ArrayList<>();
        // findViewsWithText fills the list with matches; the drag uses the first one, so this
        // throws if no Morning view is found in the visible page.
        onScreen(app.activity.findViewById(R.id.viewPager)).findViewsWithText(first, "Morning", View.FIND_VIEWS_WITH_TEXT);
        app.drag(first.get(0), dy);
    }

    /** The scene list of the lamp page now on screen. */
    private static View onScreen(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        // Searches depth first and returns the first RecyclerView whose left edge lies within its
        // own width from the screen's left; a page shifted a full width away fails this test. It
        // returns null if no such list is found.
        if (view instanceof RecyclerView && at[0] >= 0 && at[0] < view.getWidth()) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = onScreen(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static int group(SimulatedLamp lamp, int sceneId) {
        // Reads the little-endian int at bytes 4 to 7 of the stored scene; the tests treat 0 as no
        // group.
        return ByteBuffer.wrap(lamp.scene(sceneId)).order(ByteOrder.LITTLE_ENDIAN).getInt(4);
    }
}
