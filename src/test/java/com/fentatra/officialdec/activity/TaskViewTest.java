/*
 * Runs the daily task screen against Backend, moving the main looper's clock by hand. Each of four
 * visits opens one of the day's links and, after a 30-second wait, is counted by the server, which
 * issues a new token. The claim opens the fifth link and adds TASK_PAY to earn. Two more tests
 * cover a link count that disagrees with the links sent and a token that does not match.
 */
package com.fentatra.officialdec.activity;

import static com.fentatra.officialdec.AppTest.MOBILE;
import static com.fentatra.officialdec.AppTest.signIn;
import static com.fentatra.officialdec.AppTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fentatra.officialdec.AppTest;
import com.fentatra.officialdec.R;

import java.time.Duration;
import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stub.Backend;

public class TaskViewTest extends AppTest {

    /**
     * Signs in, builds TaskView with TVC 0 and the given token, and waits until btnVisit is
     * enabled before any test clicks it.
     */
    private TaskView open(int token) throws Exception {
        signIn();
        Intent intent = new Intent().putExtra("TVC", 0).putExtra("TOKEN", token);
        TaskView taskView = Robolectric.buildActivity(TaskView.class, intent).setup().get();
        waitUntil(() -> taskView.findViewById(R.id.btnVisit).isEnabled());
        return taskView;
    }

    /**
     * Idles the main looper for the given seconds of fake time, running delayed posts that fall
     * due. No real time passes.
     */
    private static void advance(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void visitsEveryLinkThenClaimsAndTheCreditShowsOnTheProfile() throws Exception {
        TaskView taskView = open(Backend.token(MOBILE));
        TextView label = taskView.findViewById(R.id.visit);
        // There are four visits, not five, because Backend's task-instant.php refuses once
        // taskView reaches LINKS_A_DAY - 1, keeping the last link for the claim.
        assertEquals("Visit: 0/4", label.getText().toString());
        for (int i = 0; i < 4; i++) {
            taskView.findViewById(R.id.btnVisit).performClick();
            advance(1);
            Intent browser = shadowOf(taskView).getNextStartedActivity();
            // Click i opens link i+1 of Backend.links(), which is dated today.
            assertEquals("https://news.example/" + LocalDate.now() + "/post-" + (i + 1), browser.getDataString());
            advance(30);
            // Each counted visit rotates the user's token, so TaskView's field matching Backend's
            // shows the report was accepted and the new token stored.
            waitUntil(() -> taskView.token == Backend.token(MOBILE));
            assertEquals("Visit: " + (i + 1) + "/4", label.getText().toString());
        }
        assertEquals(View.GONE, taskView.findViewById(R.id.btnVisit).getVisibility());

        taskView.findViewById(R.id.btnClaim).performClick();
        advance(1);
        // The claim opens the fifth link, the one no visit used.
        assertEquals("https://news.example/" + LocalDate.now() + "/post-5", shadowOf(taskView).getNextStartedActivity().getDataString());
        advance(40);
        waitUntil(() -> shadowOf(taskView).peekNextStartedActivity() != null);
        // The toast is claim.php's message, with TASK_PAY formatted as 5.00.
        assertEquals("5.00 added to your income", ShadowToast.getTextOfLatestToast());
        Intent home = shadowOf(taskView).getNextStartedActivity();
        assertEquals(FragmentMain.class.getName(), home.getComponent().getClassName());

        FragmentMain main = Robolectric.buildActivity(FragmentMain.class, home).setup().get();
        TextView earn = main.findViewById(R.id.dash_earn);
        waitUntil(() -> earn.getText().length() > 0);
        // Backend seeds 120 for 01711000001, so after one claim profile.php reports 120 + 5 =
        // 125.00.
        assertEquals("125.00", earn.getText().toString());
    }

    @Test
    public void aLinkCountThatDiffersFromTheLinksSentLimitsVisitsToTheLinks() throws Exception {
        // Backend now reports 30 links while still sending 5. The screen must warn about the
        // mismatch and still allow only 4 visits.
        Backend.setReportedLinkCount(30);
        TaskView taskView = open(Backend.token(MOBILE));
        assertEquals("Link Count Problem!", ShadowToast.getTextOfLatestToast());
        assertEquals("Visit: 0/4", ((TextView) taskView.findViewById(R.id.visit)).getText().toString());
    }

    @Test
    public void staleTokenIsRefusedWithTheServersMessage() throws Exception {
        // One above the current token never matches, so the visit report gets task-instant.php's
        // Invalid token error. 31 seconds outlasts the 30-second wait.
        TaskView taskView = open(Backend.token(MOBILE) + 1);
        taskView.findViewById(R.id.btnVisit).performClick();
        advance(31);
        waitUntil(() -> "Invalid token".equals(ShadowToast.getTextOfLatestToast()));
    }
}
