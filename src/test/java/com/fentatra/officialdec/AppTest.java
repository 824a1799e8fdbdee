/*
 * Base for the Robolectric tests: before each test the backend is started and the phone's network
 * country is set to bd. signIn stores a session for the fixed test mobile with the backend's hash.
 * waitUntil pumps the main looper so that queued Volley answers reach their listeners.
 */
package com.fentatra.officialdec;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.fentatra.officialdec.helper.LoginSession;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.Backend;

/** Every test runs against a freshly seeded backend stand-in, on a network in Bangladesh. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    public static final String MOBILE = "01711000001";

    @Before
    public void startBackend() throws Exception {
        Backend.start();
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("bd");
    }

    public static void signIn() {
        // Writes the session directly and skips LoginActivity, so a test can open signed-in
        // screens at once.
        LoginSession.getInstance(RuntimeEnvironment.getApplication()).saveSession(MOBILE, Backend.hash(MOBILE));
    }

    /** Runs the main looper at least once, where Volley delivers its answers, until the condition holds. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // The i == 0 test forces one idle even when the condition already holds. At most 300
        // rounds of 50 ms each give about 15 seconds before the final assert fails.
        for (int i = 0; i == 0 || i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}
