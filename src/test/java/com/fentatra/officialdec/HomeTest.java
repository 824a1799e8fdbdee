/*
 * Opens the signed-in home screen before each test and checks what the user sees there. The tab
 * layout and pager start on the first page and follow each other both ways. The Task page shows
 * the count and passes its extras to TaskView, and the Profile page shows its values and passes
 * extras to the income and network screens. Checks that depend on the network use waitUntil for
 * the Volley answers before reading views.
 */
package com.fentatra.officialdec;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.fentatra.officialdec.activity.FragmentMain;
import com.fentatra.officialdec.activity.MyNetworkUsers;
import com.fentatra.officialdec.activity.SelftIncomeActivity;
import com.fentatra.officialdec.activity.TaskView;
import com.flyco.tablayout.CommonTabLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import stub.Backend;

public class HomeTest extends AppTest {

    private FragmentMain main;

    @Before
    public void openHome() {
        // The session must be stored before the activity is built, because its pages read it when
        // they send their first requests.
        signIn();
        main = Robolectric.buildActivity(FragmentMain.class).setup().get();
    }

    @Test
    public void opensOnTaskAndKeepsTabsAndPagerInStep() {
        CommonTabLayout tabs = main.findViewById(R.id.tab_layout);
        ViewPager pager = main.findViewById(R.id.view_pager);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(0, tabs.getCurrentTab());

        ((ViewGroup) tabs.getChildAt(0)).getChildAt(1).performClick();
        // After the click on the second tab, the pager must have moved to page 1.
        assertEquals(1, pager.getCurrentItem());

        // The reverse direction: moving the pager must move the selected tab back.
        pager.setCurrentItem(0);
        assertEquals(0, tabs.getCurrentTab());
    }

    @Test
    public void taskPageOpensTaskViewWithTheServersVisitsAndToken() throws Exception {
        // The button is enabled only after TaskFragment has stored the server's values, so waiting
        // on it means the extras are filled.
        waitUntil(() -> main.findViewById(R.id.task_start).isEnabled());
        assertEquals("Visits today: 0", ((TextView) main.findViewById(R.id.task_visits)).getText().toString());
        main.findViewById(R.id.task_start).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(TaskView.class.getName(), intent.getComponent().getClassName());
        assertEquals(0, intent.getIntExtra("TVC", -1));
        // The token must be the backend's token for this mobile, not the field's default 0.
        assertEquals(Backend.token(MOBILE), intent.getIntExtra("TOKEN", -1));
    }

    @Test
    public void profilePageShowsTheUserAndOpensIncomeAndNetwork() throws Exception {
        TextView earn = main.findViewById(R.id.dash_earn);
        // Non-empty earnings text shows that the profile answer has been delivered.
        waitUntil(() -> earn.getText().length() > 0);
        assertEquals("Rahim Uddin", ((TextView) main.findViewById(R.id.dash_name)).getText().toString());
        assertEquals(MOBILE, ((TextView) main.findViewById(R.id.dash_mobile)).getText().toString());

        earn.performClick();
        Intent income = shadowOf(main).getNextStartedActivity();
        assertEquals(SelftIncomeActivity.class.getName(), income.getComponent().getClassName());
        // The extras carry the displayed strings exactly, two decimals included.
        assertEquals("120.00", income.getStringExtra("SELF_EARN"));

        main.findViewById(R.id.dash_network).performClick();
        Intent network = shadowOf(main).getNextStartedActivity();
        assertEquals(MyNetworkUsers.class.getName(), network.getComponent().getClassName());
        assertEquals("75.50", network.getStringExtra("NETWORK_AMOUNT"));
    }
}
