/*
 * Builds the main screen, where action-bar tabs and a ViewPager stay in step, and adds a one-time
 * donation prompt plus back handling for the donation tab. onCreate builds the tabs from the
 * main_menu array, then counts starts in shared preferences and shows DonationDialog on the third
 * start. SectionsPagerAdapter maps tab positions 0 to 4 to four ListMenuFragment menus and one
 * SpendFragment, caching each one so onBackPressed can ask the live SpendFragment whether to step
 * back. Accepting the donation dialog shows a thanks dialog and moves the pager to the donation
 * tab.
 */
package es.lorroto.asthma_info.icecream.ui;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import es.lorroto.asthma_info.ui.R;

public class MainActivity extends FragmentActivity implements DonationDialog.OnDonationDialogListener,
        AlertDialog.OnAlertDialogListener
{
    /**
     * Preference key counting app starts; the count stops at 3, once the donation dialog has been
     * shown.
     */
    public static final String KEY_START_NUMBER = "start_number";

    /**
     * Tab positions used by getItem; TAB_SPENDEN must stay the SpendFragment slot, because
     * onBackPressed casts the fragment at that position.
     */
    public static final int TAB_TEST = 0;
    public static final int TAB_METEO = 1;
    public static final int TAB_RATGEBER = 2;
    public static final int TAB_SPENDEN = 3;
    public static final int TAB_MORE = 4;

    SectionsPagerAdapter mSectionsPagerAdapter;

    ViewPager mViewPager;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        initTabs();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to 0 on first launch. Trace: starts one and two store 1 and 2; start three
        // reads 2, stores 3 and shows the dialog; later starts read 3, match neither branch, so
        // the dialog appears once.
        int start_number = prefs.getInt(KEY_START_NUMBER, 0);

        if (start_number < 2)
        {
            start_number++;
            // commit writes synchronously, so the new count is stored before onCreate continues.
            prefs.edit().putInt(KEY_START_NUMBER, start_number).commit();
        }
        else if (start_number == 2)
        {
            // third start: ask once for a donation
            start_number++;
            prefs.edit().putInt(KEY_START_NUMBER, start_number).commit();

            // Shown through the support fragment manager under the tag alert_dialog; the activity
            // implements the dialog's listener interface to receive the answer.
            DonationDialog.getInstance(null, getString(R.string.alert_three),
                    getString(R.string.yes), getString(R.string.no)).show(
                    this.getSupportFragmentManager(), "alert_dialog");
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The action-bar back item goes through onBackPressed, so it gets the same donation-tab
        // handling. It is consumed here, or the donation tab would step back a second time.
        if (item.getItemId() == R.id.action_back)
        {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void initTabs()
    {
        final ActionBar actionBar = getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        mViewPager = (ViewPager) findViewById(R.id.pager);

        // Tab taps move the pager here, and page changes select the tab in the listener below, so
        // swipes and taps stay in step.
        ActionBar.TabListener tabListener = new ActionBar.TabListener()
        {

            @Override
            public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft)
            {
                mViewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft)
            {
            }

            @Override
            public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft)
            {
            }
        };

        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
        {

            @Override
            public void onPageSelected(int position)
            {
                getActionBar().setSelectedNavigationItem(position);
            }
        });

        String[] tabs = getResources().getStringArray(R.array.main_menu);
        // Tab labels and page count come from the same array, while getItem has cases only for
        // positions 0 to 4.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(), tabs);

        mViewPager.setAdapter(mSectionsPagerAdapter);

        for (int i = 0; i < tabs.length; i++)
        {
            ActionBar.Tab tabSearch = actionBar.newTab().setText(mSectionsPagerAdapter.getPageTitle(i))
                    .setTabListener(tabListener);
            // Only the first tab starts selected, matching the pager's initial page 0.
            actionBar.addTab(tabSearch, i == 0 ? true : false);
        }


    }

    /**
     * Caches each fragment by position so repeated getItem calls return the same instance, also
     * the ones restored after recreation, which bypass getItem. onBackPressed depends on this to
     * reach the live SpendFragment.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter
    {

        String tabs[];
        /**
         * Same length as tabs; slot i holds the fragment for page i once it is created or
         * restored.
         */
        Fragment tabs_fragments[];

        public SectionsPagerAdapter(FragmentManager fm, String[] tabs)
        {
            super(fm);
            this.tabs = tabs;
            tabs_fragments = new Fragment[tabs.length];
        }

        @Override
        public Fragment getItem(int position)
        {

            // Reuses the cached instance; a new fragment is built only when the slot is empty.
            Fragment fragment = tabs_fragments[position];

            if (fragment == null)
            {

                switch (position)
                {
                    case TAB_TEST:
                        fragment = ListMenuFragment.getNewInstance(ListMenuFragment.Menus.Test);
                        break;
                    case TAB_METEO:
                        fragment = ListMenuFragment.getNewInstance(ListMenuFragment.Menus.Meteo);
                        break;
                    case TAB_RATGEBER:
                        fragment = ListMenuFragment.getNewInstance(ListMenuFragment.Menus.Guide);
                        break;
                    case TAB_SPENDEN:
                        fragment = SpendFragment.getInstance();
                        break;
                    case TAB_MORE:
                        fragment = ListMenuFragment.getNewInstance(ListMenuFragment.Menus.More);
                        break;
                }

                tabs_fragments[position] = fragment;
            }

            // Runs on every call, cached or not, so each request for a page fragment rebuilds the
            // options menu.
            MainActivity.this.invalidateOptionsMenu();

            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            // The base class returns the fragment already held by the fragment manager, or else
            // calls getItem; storing the result keeps the cache pointing at the live instance.
            tabs_fragments[position] = (Fragment) super.instantiateItem(container, position);
            return tabs_fragments[position];
        }

        @Override
        public int getCount()
        {
            return tabs.length;
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return tabs[position];
        }
    }

    @Override
    public void onDonationClickYes()
    {
        AlertDialog.getInstance(null, getString(R.string.thanks_dialog), getString(R.string.close))
                .show(this.getSupportFragmentManager(), "thanks");
        // Smooth-scrolls to the donation tab; the page-change listener then selects the matching
        // action-bar tab.
        mViewPager.setCurrentItem(TAB_SPENDEN, true);

    }

    @Override
    public void onDonationClickNo()
    {

    }

    @Override
    public void onClickClose()
    {
    }

    @Override
    public void onBackPressed()
    {
        if (mViewPager.getCurrentItem() == TAB_SPENDEN)
        {
            // Index 3 equals TAB_SPENDEN; because of the cache this returns the SpendFragment on
            // screen rather than a new one.
            SpendFragment spendFragment = (SpendFragment) mSectionsPagerAdapter.getItem(3);

            int viewDisplayed = spendFragment.getViewDisplayed();

            // A value above 0 sends this press to goBack and stops there; 0 or less falls through
            // to the default back handling.
            if (viewDisplayed > 0)
            {
                spendFragment.goBack();
                return;
            }
        }

        super.onBackPressed();
    }
}
