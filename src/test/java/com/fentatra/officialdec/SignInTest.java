/*
 * Runs a signed-out start of FragmentMain through to a signed-in one. FragmentMain must hand off
 * to LoginActivity and finish. The login screen then rejects a missing password locally and a
 * wrong one with the server's text. With the right password it stores the session and returns to
 * FragmentMain.
 */
package com.fentatra.officialdec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.fentatra.officialdec.activity.FragmentMain;
import com.fentatra.officialdec.helper.LoginSession;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stub.Backend;

public class SignInTest extends AppTest {

    @Test
    public void signedOutUserSignsInFromTheLauncher() throws Exception {
        FragmentMain main = Robolectric.buildActivity(FragmentMain.class).setup().get();
        Intent toLogin = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        assertTrue(main.isFinishing());
        // Gives pending work twenty waitUntil rounds before checking that FragmentMain started
        // nothing after the one LoginActivity intent.
        for (int i = 0; i < 20; i++) waitUntil(() -> true);
        assertNull(shadowOf(main).getNextStartedActivity());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        EditText mobile = login.findViewById(R.id.login_mobile);
        EditText password = login.findViewById(R.id.login_password);
        mobile.setText(MOBILE);
        login.findViewById(R.id.login_button).performClick();
        // Only the mobile is filled, so the toast must be the local login_empty string, with no
        // server reply involved.
        assertEquals(login.getString(R.string.login_empty), ShadowToast.getTextOfLatestToast());

        password.setText("wrong");
        login.findViewById(R.id.login_button).performClick();
        // The expected text is exactly the error Backend's login.php returns, so the toast must
        // show the server's message as sent.
        waitUntil(() -> "Wrong mobile number or password".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!LoginSession.getInstance(login).isLoggedIn());

        // pass1234 is the password Backend seeds for 01711000001, so this step passes only when
        // MOBILE is that user.
        password.setText("pass1234");
        login.findViewById(R.id.login_button).performClick();
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(FragmentMain.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // Backend.hash creates a user's hash once and then reuses it, so it returns the same value
        // login.php handed to the app.
        assertEquals(Backend.hash(MOBILE), LoginSession.getInstance(login).getHash());
        assertEquals(MOBILE, LoginSession.getInstance(login).getMobile());
    }
}
