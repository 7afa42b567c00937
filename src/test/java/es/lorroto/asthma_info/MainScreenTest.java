/*
 * Robolectric tests of app start-up. start() runs the launcher activity and follows it into the
 * main screen. The test checks that a splash left with back starts nothing, that the main screen
 * has five tabs named after main_menu, and that the medicament table holds the med_list entries
 * plus one stored beforehand.
 */
package es.lorroto.asthma_info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import es.lorroto.asthma_info.helper.DbHelper;
import es.lorroto.asthma_info.icecream.ui.MainActivity;
import es.lorroto.asthma_info.icecream.ui.SplashActivity;
import es.lorroto.asthma_info.ui.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /** Starts the app from its launcher activity and returns the main screen it opens. */
    static MainActivity start() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // Runs the main looper four seconds ahead so the splash screen's delayed start of the next
        // activity fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // MainActivity is built with the very intent the splash sent, so any extras it carries
        // reach it.
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    @Test
    public void splashOpensFiveTabsAndFillsTheMedTable() {
        DbHelper custom = new DbHelper(RuntimeEnvironment.getApplication()).open();
        custom.insertMed("Eigenes Spray", true);
        custom.close();
        // A splash left with back and destroyed must not start the main screen once its delay has
        // passed.
        ActivityController<SplashActivity> left = Robolectric.buildActivity(SplashActivity.class).setup();
        left.get().onBackPressed();
        left.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(shadowOf(left.get()).getNextStartedActivity());

        MainActivity main = start();

        ActionBar bar = main.getActionBar();
        String[] tabs = main.getResources().getStringArray(R.array.main_menu);
        assertEquals(5, bar.getTabCount());
        for (int i = 0; i < tabs.length; i++)
            assertEquals(tabs[i], bar.getTabAt(i).getText());

        DbHelper db = new DbHelper(main).open();
        Cursor c = db.fetchAllMeds();
        // The entry stored before start-up survives next to the seeded list, giving one row more
        // than med_list.
        assertEquals(main.getResources().getStringArray(R.array.med_list).length + 1, c.getCount());
        c.close();
        db.close();
    }
}
