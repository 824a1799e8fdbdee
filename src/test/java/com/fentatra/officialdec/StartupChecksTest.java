/*
 * Checks what FragmentMain does on start for a signed-in user against the in-memory Backend. When
 * all is well it does nothing. It shows one dialog each for maintenance, a blocked account and a
 * newer version. It returns to LoginActivity when the stored hash no longer matches, and it stops
 * when the network country is not Bangladesh. Backend or device state is always changed before the
 * activity under test is built, because the checks run while it starts.
 */
package com.fentatra.officialdec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fentatra.officialdec.activity.FragmentMain;
import com.fentatra.officialdec.helper.LoginSession;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stub.Backend;

public class StartupChecksTest extends AppTest {

    /**
     * Reads the text an AlertDialog shows in android.R.id.message, so the three start dialogs can
     * be told apart without relying on their order.
     */
    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void allWellLetsTheUserThrough() throws Exception {
        signIn();
        FragmentMain main = Robolectric.buildActivity(FragmentMain.class).setup().get();
        waitUntil(() -> ((TextView) main.findViewById(R.id.dash_name)).getText().length() > 0);
        for (int i = 0; i < 20; i++) waitUntil(() -> true);
        // Backend's seeded state has maintenance off, status active and version 1, so no start
        // dialog may appear and no other screen may open.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(LoginSession.getInstance(main).isLoggedIn());
    }

    @Test
    public void maintenanceBlockedUserAndNewerVersionEachShowADialog() throws Exception {
        signIn();
        Backend.setMaintenance(true, "Down for repair");
        Backend.setStatus(MOBILE, "blocked", "Your account is blocked");
        // Raises the version Backend reports above the seeded 1 and sets the URL that the update
        // dialog's button must open.
        Backend.setVersion(2, "https://server.example/web_pay/app-2.apk");
        FragmentMain main = Robolectric.buildActivity(FragmentMain.class).setup().get();
        waitUntil(() -> ShadowDialog.getShownDialogs().size() == 3);
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (Dialog dialog : dialogs) {
            String message = message(dialog);
            // The maintenance and blocked dialogs must not be dismissable. Any other shown dialog
            // is taken to be the update prompt.
            if (message.equals("Down for repair") || message.equals("Your account is blocked")) {
                assertFalse(shadowOf(dialog).isCancelable());
            } else {
                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                waitUntil(() -> true);
                // The update button must start an intent whose data is exactly the URL Backend
                // reported.
                assertEquals("https://server.example/web_pay/app-2.apk", shadowOf(main).getNextStartedActivity().getDataString());
            }
        }
        ((AlertDialog) dialogs.get(0)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Clicking the positive button of whichever dialog was shown first, just above, must end
        // with FragmentMain finishing.
        waitUntil(main::isFinishing);
    }

    @Test
    public void sessionThatNoLongerHoldsSendsTheUserToSignIn() throws Exception {
        // An unstarted activity serves only as a Context. It stores a hash Backend never issued,
        // so session() rejects it and the start checks must clear the session and open
        // LoginActivity.
        LoginSession.getInstance(Robolectric.buildActivity(FragmentMain.class).get()).saveSession(MOBILE, "stale");
        FragmentMain main = Robolectric.buildActivity(FragmentMain.class).setup().get();
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(LoginSession.getInstance(main).isLoggedIn());
    }

    @Test
    public void networkOutsideBangladeshIsStopped() throws Exception {
        signIn();
        // This activity is built without setup only to reach the TelephonyManager shadow, so the
        // country ISO is set before the real instance starts.
        FragmentMain probe = Robolectric.buildActivity(FragmentMain.class).get();
        shadowOf((TelephonyManager) probe.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("in");
        FragmentMain main = Robolectric.buildActivity(FragmentMain.class).setup().get();
        // There is no wait here, because the country dialog is expected to be showing as soon as
        // setup returns, before any network reply.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.country_blocked), message(dialog));
        assertFalse(shadowOf(dialog).isCancelable());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(main::isFinishing);
    }
}
