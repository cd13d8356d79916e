/*
 * Walks the help request flow that starts from onboarding's Support button, against the test
 * server. One test goes from e-mail entry through the server's verification link to a stored
 * support request and a final dialog. The other checks that the e-mail check still refuses a bad
 * address after a good one has enabled Proceed.
 */
package eu.welsara.welsara.view.troubleshooting;

import static eu.welsara.welsara.testing.Host.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.gson.JsonObject;

import eu.welsara.welsara.R;
import eu.welsara.welsara.testing.App;
import eu.welsara.welsara.testing.Screens;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h820dp")
public class RequestHelpTest {

    /** From the onboarding's support button to the request form, with the e-mail typed in. */
    private static void enterEmail(App app, String email) {
        await("onboarding", () -> app.shows("Support"));
        app.tap("Support");
        await("troubleshooting", () -> app.shows("Request help"));
        app.tap("Request help");
        EditText field = app.activity.findViewById(R.id.editText);
        field.setText(email);
        // Done is sent both before and after the agreement box is ticked; the tests rely on
        // Proceed being enabled once this helper returns with a valid address.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        ((CheckBox) app.activity.findViewById(R.id.checkBoxAgreement)).setChecked(true);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Screens.settle(200);
    }

    @Test
    public void requestGoesFromUserThroughVerificationToATicket() throws Exception {
        try (App app = new App().launch()) {
            enterEmail(app, "ada@example.org");
            Screens.settle(1000);
            Screens.save(app.activity, "request_help");
            app.tap("Proceed");
            await("verification", () -> app.shows("Check your e-mail"));

            // the user opens the link in the e-mail, in the mail app, and comes back
            app.controller.pause();
            String link = app.server.verificationLink("ada@example.org");
            HttpURLConnection open = (HttpURLConnection) new URL(link).openConnection();
            assertEquals(200, open.getResponseCode());
            app.controller.resume();

            // Only after the resume does the app move on to the message page, so the await must
            // follow resume().
            await("message page", () -> app.shows("Describe the problem"));
            ((EditText) app.activity.findViewById(R.id.message)).setText("The lamp blinks.");
            app.tap("Send request");
            await("ticket", () -> !app.server.supportRequests.isEmpty());
            JsonObject request = app.server.supportRequests.get(0);
            assertEquals("The lamp blinks.", request.get("text").getAsString());
            // The ticket id is the one the test server assigns; the request text must match what
            // was typed.
            assertEquals(1001, request.get("ticketId").getAsInt());
            await("done", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        }
    }

    @Test
    public void invalidEmailIsRefusedEvenAfterAValidOne() throws Exception {
        try (App app = new App().launch()) {
            enterEmail(app, "ada@example.org");
            assertTrue(((Button) app.activity.findViewById(R.id.buttonProceed)).isEnabled());
            EditText field = app.activity.findViewById(R.id.editText);
            // Replacing a valid address with an invalid one must disable Proceed again and set an
            // error on the field.
            field.setText("not an address");
            field.onEditorAction(EditorInfo.IME_ACTION_DONE);
            assertFalse(((Button) app.activity.findViewById(R.id.buttonProceed)).isEnabled());
            assertTrue(field.getError() != null);
        }
    }
}
