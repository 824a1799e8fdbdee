/*
 * Shows the app's two-page main screen, with a task page and a page titled "Profile" that holds
 * DashboardFragment, switched by swiping a ViewPager or tapping a CommonTabLayout. onCreate first
 * sends anyone without a login session to LoginActivity and stops there. Otherwise it asks
 * AppManager for maintenance, user-status and update checks, constructs AccountVerifier, and then
 * builds the pages. Fragments, tab entries and titles are matched by position, so index 0 is Task
 * and index 1 is the dashboard. Two listeners keep the tab strip and the pager in step, and
 * CountryChecker is constructed last, once the screen is in place.
 */
package com.fentatra.officialdec.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.fentatra.officialdec.AppManager;
import com.fentatra.officialdec.LoginActivity;
import com.fentatra.officialdec.R;
import com.fentatra.officialdec.TabEntity;
import com.fentatra.officialdec.TabsPagerAdapter;
import com.fentatra.officialdec.fragment.DashboardFragment;
import com.fentatra.officialdec.fragment.TaskFragment;
import com.fentatra.officialdec.helper.LoginSession;
import com.fentatra.officialdec.startup.AccountVerifier;
import com.fentatra.officialdec.startup.CountryChecker;

import java.util.ArrayList;

public class FragmentMain extends AppCompatActivity {

    private ViewPager viewPager;
    private CommonTabLayout tabLayout;
    public ArrayList<Fragment> fragments = new ArrayList<>();
    public ArrayList<CustomTabEntity> tabEntities = new ArrayList<>();
    /**
     * Shared by the tab entries and the pager adapter, so the order must match the order of
     * fragments.
     */
    public String[] titles = {"Task", "Profile"};

    /**
     * The Task tab uses the same drawable for both states, so only the second tab's icon changes
     * when it is selected.
     */
    public final Integer[] selectedIcons = new Integer[]{R.drawable.ic_tab_task, R.drawable.tab_setting_s};
    public final Integer[] unselectedIcons = new Integer[]{R.drawable.ic_tab_task, R.drawable.tab_setting};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //Initially if the user is not logged in
        // we will redirect him to Login Screen
        if (!LoginSession.getInstance(this).isLoggedIn()) {
            // The return below stops the rest of onCreate, so without a session none of the checks
            // run and no pages are built.
            finish();
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }

        //here checking maintenance
        AppManager.getInstance(this).checkMaintenance();

        //here checking perticuler users status
        AppManager.getInstance(this).checkUserStatus();

        //here checking update
        AppManager.getInstance(this).checkForUpdate();

        // Only the constructor runs here; no reference to the object is kept.
        new AccountVerifier(this);

        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_pager);

        // The list is emptied before the two pages are added, so it holds exactly these two.
        fragments.clear();
        fragments.add(new TaskFragment());
        fragments.add(new DashboardFragment());

        tabEntities.add(new TabEntity(titles[0], selectedIcons[0], unselectedIcons[0]));
        tabEntities.add(new TabEntity(titles[1], selectedIcons[1], unselectedIcons[1]));

        // The adapter receives the same fragment list and titles array, so pager position n shows
        // fragments[n].
        TabsPagerAdapter pagerAdapter = new TabsPagerAdapter(getSupportFragmentManager(), fragments, titles);

        viewPager.setAdapter(pagerAdapter);
        tabLayout.setTabData(tabEntities);

        // With two pages and a limit of two, the pager keeps both fragments alive instead of
        // tearing one down when the other is shown.
        viewPager.setOffscreenPageLimit(fragments.size());

        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // A tap on a tab moves the pager to the matching page.
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // A swipe moves the tab highlight, so the tab strip follows the pager whichever
                // one the user touched.
                tabLayout.setCurrentTab(position);
            }
        });

        // Opens on the Task page, position 0.
        viewPager.setCurrentItem(0);

        //Start CountryChecker
        new CountryChecker(this);
    }

}
