package es.lorroto.asthma_info;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import java.util.function.BooleanSupplier;

import es.lorroto.asthma_info.helper.DbHelper;
import es.lorroto.asthma_info.icecream.ui.MainActivity;
import es.lorroto.asthma_info.ui.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Drives the app as a user does: from the main screen's tabs and rows to the screens they open. */
public class AppDriver {

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets background work and the main looper run until the condition holds, 10 s at most. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The list of the given tab of the main screen. */
    public static ListView tabList(MainActivity main, int tab) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        main.getActionBar().setSelectedNavigationItem(tab);
        idle();
        return (ListView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView()
                .findViewById(R.id.lv_menu);
    }

    /** Taps a row of a list and returns the intent that it started. */
    public static Intent tap(Activity activity, ListView list, int row) {
        list.performItemClick(null, row, row);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("row " + row + " starts nothing", intent);
        return intent;
    }

    /** Opens the activity that an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> open(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
            idle();
            return controller;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the app, taps a row of a tab and opens the screen it starts. */
    public static <T extends Activity> ActivityController<T> openRow(int tab, int row) {
        MainActivity main = MainScreenTest.start();
        return open(tap(main, tabList(main, tab), row));
    }

    /** Stores a test of the given date (yyyyMMddHHmm) with answers for questions 1, 2, ... */
    public static String saveTest(String date, String... answers) {
        DbHelper db = new DbHelper(RuntimeEnvironment.getApplication()).open();
        String guid = "guid-" + date + "-" + answers.length;
        db.insertQuestionary(guid, date);
        for (int i = 0; i < answers.length; i++)
            if (answers[i] != null)
                db.insertAnswer(i + 1, answers[i], guid);
        db.close();
        return guid;
    }
}
