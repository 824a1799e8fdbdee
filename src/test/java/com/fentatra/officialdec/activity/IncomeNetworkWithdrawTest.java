/*
 * Covers the income screen, the referral list and the withdraw WebView against the in-memory
 * Backend, with a session made before each test. The income test first posts a withdrawal straight
 * to the withdraw page so that the redeem tab has a row, then reads both tabs. The network test
 * reads the users seeded as referred by the signed-in user. The TopUp test calls the WebViewClient
 * by hand to check URL routing, the load-error views and the up button.
 */
package com.fentatra.officialdec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fentatra.officialdec.AppTest;
import com.fentatra.officialdec.R;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import stub.Backend;

public class IncomeNetworkWithdrawTest extends AppTest {

    /**
     * The withdraw page's path. Backend answers every web/ path as HTML, but only this one with
     * content; any other gives an empty body and a 404.
     */
    private static final String WITHDRAW_URL = "https://backend.example/web_pay/web/withdraw-api.php";

    @Before
    public void session() {
        signIn();
    }

    /**
     * Waits until the list has an adapter and a bound holder at position, so rows filled from a
     * network reply exist before they are read. It then returns the text of the view with that id
     * in the row.
     */
    private static String rowText(RecyclerView list, int position, int id) throws Exception {
        waitUntil(() -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(position) != null);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void ownIncomeShowsEarningsTransactionsAndWithdrawals() throws Exception {
        // The withdraw page's form, posted as the WebView posts it.
        HttpURLConnection post = (HttpURLConnection) new URL(WITHDRAW_URL + "?mobile=" + MOBILE + "&hash=" + Backend.hash(MOBILE)).openConnection();
        // setDoOutput turns the request into a POST, which is what makes Backend's page() treat
        // the body as a withdrawal.
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            // Backend parses the body like a query string. 20 is above zero and below the seeded
            // 120, so the withdrawal is accepted and earn falls to 100.00.
            out.write("number=01899000000&amount=20".getBytes(StandardCharsets.UTF_8));
        }
        // Reading the response completes the request, and the balance line confirms 120 - 20 =
        // 100.00.
        assertTrue(new String(post.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("Balance: 100.00"));

        SelftIncomeActivity income = Robolectric.buildActivity(SelftIncomeActivity.class,
                new Intent().putExtra("SELF_EARN", "100.00")).setup().get();
        assertEquals("100.00", ((TextView) income.findViewById(R.id.self_earn_income_)).getText().toString());
        FragmentPagerAdapter tabs = (FragmentPagerAdapter) ((ViewPager) income.findViewById(R.id.viewPager)).getAdapter();
        assertEquals("Transaction", tabs.getPageTitle(0));
        // Tab 0 is fed by income-record.php. Its first row is the Daily task Backend seeds, dated
        // yesterday.
        RecyclerView transactions = tabs.getItem(0).getView().findViewById(R.id.fragment_recycler_view);
        assertEquals("Daily task", rowText(transactions, 0, R.id.row_name));
        assertEquals(LocalDate.now().minusDays(1).toString(), rowText(transactions, 0, R.id.row_date));
        // Tab 1 is fed by redeem-record.php, so its first row is the withdrawal posted above, with
        // status Pending.
        RecyclerView redeems = tabs.getItem(1).getView().findViewById(R.id.fragment_recycler_view);
        assertEquals("01899000000", rowText(redeems, 0, R.id.row_mobile));
        assertEquals("20.00", rowText(redeems, 0, R.id.row_amount));
        assertEquals("Pending", rowText(redeems, 0, R.id.row_status));

        income.findViewById(R.id.self_income_top_up).performClick();
        assertEquals(TopUp.class.getName(), shadowOf(income).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void myNetworkListsTheReferredUsers() throws Exception {
        MyNetworkUsers network = Robolectric.buildActivity(MyNetworkUsers.class,
                new Intent().putExtra("NETWORK_AMOUNT", "75.50")).setup().get();
        // The header must echo the NETWORK_AMOUNT extra. The rows come from network-user.php,
        // which lists the seeded users whose referrer is the signed-in mobile.
        assertEquals("75.50", ((TextView) network.findViewById(R.id.network_amount)).getText().toString());
        RecyclerView users = network.findViewById(R.id.network_row_recycle);
        assertEquals("Karim Ahmed", rowText(users, 0, R.id.row_name));
        assertEquals("45.50", rowText(users, 0, R.id.row_amount));
        assertEquals("Salma Akter", rowText(users, 1, R.id.row_name));
        // There are exactly two rows: Karim and Salma are the only seeded users referred by
        // 01711000001, listed in the LinkedHashMap's insertion order.
        assertEquals(2, users.getAdapter().getItemCount());
    }

    @Test
    public void withdrawPageKeepsItsUrlSendsOthersOutAndShowsLoadErrors() {
        TopUp topUp = Robolectric.buildActivity(TopUp.class).setup().get();
        WebView web = topUp.findViewById(R.id.web);
        String url = WITHDRAW_URL + "?mobile=" + MOBILE + "&hash=" + Backend.hash(MOBILE);
        // TopUp must load the withdraw page with the session's mobile and hash appended as query
        // parameters.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        WebViewClient client = shadowOf(web).getWebViewClient();
        // The withdraw URL stays inside the WebView (false). Any other URL is handed out as a VIEW
        // intent (true).
        assertFalse(client.shouldOverrideUrlLoading(web, url));
        assertTrue(client.shouldOverrideUrlLoading(web, "https://pay.example/help"));
        Intent out = shadowOf(topUp).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("https://pay.example/help", out.getDataString());

        // A host-lookup failure must hide the WebView and show both the errorDialog view and a
        // dialog.
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "offline", url);
        assertEquals(View.GONE, web.getVisibility());
        assertEquals(View.VISIBLE, topUp.findViewById(R.id.errorDialog).getVisibility());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        shadowOf(topUp.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(web, "wallet://pay"));

        // android.R.id.home is the up button, and selecting it must finish TopUp.
        topUp.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(topUp.isFinishing());
    }
}
