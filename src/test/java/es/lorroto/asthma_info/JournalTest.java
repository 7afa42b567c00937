/*
 * Robolectric tests of the journal screen opened from the test tab: listing stored tests newest
 * first, showing one test's answers, filtering by age, deleting a test with its answers, and
 * mailing a test once personal and doctor data exist. Tests go straight into the database through
 * AppDriver.saveTest before the screen opens. The screen's state is read from its ViewFlipper
 * child index: 0 is the list, 1 a test's answers and 2 the send options.
 */
package es.lorroto.asthma_info;

import static es.lorroto.asthma_info.AppDriver.idle;
import static es.lorroto.asthma_info.AppDriver.saveTest;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.DialogFragment;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import es.lorroto.asthma_info.helper.DbHelper;
import es.lorroto.asthma_info.icecream.ui.JournalActivity;
import es.lorroto.asthma_info.icecream.ui.ListMenuFragment;
import es.lorroto.asthma_info.icecream.ui.MainActivity;
import es.lorroto.asthma_info.icecream.ui.SettingsActivity;
import es.lorroto.asthma_info.ui.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class JournalTest {

    /**
     * A peak-flow answer that the journal shows as 420 l/min.
     */
    static final String PEAK = "{option1:4,option2:2,option3:0}";

    JournalActivity journal;

    /**
     * Stamp of the moment the given number of days before now, in the yyyyMMddHHmm form that
     * saveTest stores.
     */
    static String daysAgo(int days) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -days);
        return new SimpleDateFormat("yyyyMMddHHmm").format(cal.getTime());
    }

    /**
     * Rewrites a yyyyMMddHHmm stamp into the dd.MM.yyyy HH:mm text the journal rows show, using
     * fixed substrings, so the input must be exactly twelve digits.
     */
    static String shown(String date) {
        return date.substring(6, 8) + "." + date.substring(4, 6) + "." + date.substring(0, 4) + " "
                + date.substring(8, 10) + ":" + date.substring(10, 12);
    }

    JournalActivity open() {
        journal = AppDriver.<JournalActivity>openRow(MainActivity.TAB_TEST, ListMenuFragment.TEST_MENU_JOURNAL).get();
        return journal;
    }

    ListView list() {
        return journal.findViewById(R.id.lv_journal);
    }

    /**
     * Picks an entry of the action bar's filter list and idles so the list reloads before it is
     * read.
     */
    void filter(int option) {
        journal.getActionBar().setSelectedNavigationItem(option);
        idle();
    }

    int displayed() {
        return ((ViewFlipper) journal.findViewById(R.id.vs_journal)).getDisplayedChild();
    }

    String answers() {
        return ((TextView) journal.findViewById(R.id.tv_answers)).getText().toString();
    }

    /**
     * Idles first so that a dialog fragment committed by the last click is attached and can be
     * found by its tag.
     */
    DialogFragment dialog(String tag) {
        idle();
        return (DialogFragment) journal.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Opening the journal lands on the newest test's answers (child 1). The back menu item returns
     * to the list, where the all filter shows both tests newest first.
     */
    @Test
    public void listsTestsNewestFirstShowsAndDeletesThem() {
        String older = daysAgo(2), newer = daysAgo(1);
        String olderGuid = saveTest(older, PEAK);
        saveTest(newer, PEAK);
        open();
        assertEquals(1, displayed());
        assertTrue(answers().contains(shown(newer)));
        shadowOf(journal).clickMenuItem(R.id.action_back);
        filter(JournalActivity.OPTION_FILTER_ALL);
        assertEquals(2, list().getCount());
        assertEquals(shown(newer), list().getItemAtPosition(0));
        assertEquals(shown(older), list().getItemAtPosition(1));

        // A row tap opens that test's answers, and the back item returns to the list (child 0).
        list().performItemClick(null, 1, 1);
        assertEquals(1, displayed());
        assertTrue(answers().contains(shown(older)));
        assertTrue(answers().contains("420 l/min"));
        shadowOf(journal).clickMenuItem(R.id.action_back);
        assertEquals(0, displayed());

        // A long press asks through the delete_journal dialog. Yes removes the row and also the
        // test's answers from the database, so a fetch by its guid finds none.
        list().getOnItemLongClickListener().onItemLongClick(list(), null, 1, 1);
        DialogFragment delete = dialog("delete_journal");
        delete.getView().findViewById(R.id.btn_yes).performClick();
        assertEquals(1, list().getCount());
        assertEquals(shown(newer), list().getItemAtPosition(0));
        DbHelper db = new DbHelper(journal).open();
        Cursor answers = db.fetchAnswersByGuid(olderGuid);
        assertEquals(0, answers.getCount());
        answers.close();
        db.close();
    }

    /**
     * The ages 6, 8, 40 and 400 days fall between the filter bounds, so the options keep different
     * counts. counts[option] is the expected count, and the loop ends on option 0, which keeps
     * only the six-day test.
     */
    @Test
    public void filtersListTheTestsSinceTheirBound() {
        for (int days : new int[] { 6, 8, 40, 400 })
            saveTest(daysAgo(days), PEAK);
        open();
        shadowOf(journal).clickMenuItem(R.id.action_back);
        int[] counts = { 1, 1, 2, 3, 4 };
        for (int option = JournalActivity.OPTION_FILTER_ALL; option >= 0; option--) {
            filter(option);
            assertEquals("filter " + option, counts[option], list().getCount());
        }
        // Only the dd.MM.yyyy part is compared, because daysAgo runs again here and its minutes
        // may differ from the stored stamp.
        assertEquals(shown(daysAgo(6)).substring(0, 10), list().getItemAtPosition(0).toString().substring(0, 10));
    }

    /**
     * With only peak flow and one ACT answer stored and no personal or doctor data, the doctor
     * choice is disabled and send first asks to open the settings.
     */
    @Test
    public void sendingAsksForMissingDataThenMailsTheTestToTheDoctorAfterSettings() {
        saveTest(daysAgo(1), PEAK, "{option:2}");
        ActivityController<JournalActivity> controller = AppDriver.openRow(MainActivity.TAB_TEST, ListMenuFragment.TEST_MENU_JOURNAL);
        journal = controller.get();
        assertFalse(((RadioButton) journal.findViewById(R.id.rb_arzt)).isEnabled());
        journal.findViewById(R.id.btn_send).performClick();
        dialog("ask").getView().findViewById(R.id.btn_yes).performClick();
        Intent settings = shadowOf(journal).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());

        // The journal is stopped while SettingsActivity fills in both forms and restarted
        // afterwards, as when the user comes back, so it can pick up the saved data.
        controller.pause().stop();
        SettingsTest form = new SettingsTest();
        form.settings = AppDriver.<SettingsActivity>open(settings).get();
        form.openForm(0);
        form.type(R.id.et_name, "Anna");
        form.type(R.id.et_lastname, "Muster");
        form.type(R.id.et_email, "anna@example.org");
        // The month argument counts from zero: 2 appears as 03 in the mail body.
        form.pickBirthDate(1990, 2, 5);
        form.settings.findViewById(R.id.btn_personal).performClick();
        form.openForm(1);
        form.type(R.id.et_dr_name, "Dr. Meier");
        form.type(R.id.et_dr_email, "meier@example.org");
        form.settings.findViewById(R.id.btn_dr).performClick();
        form.settings.finish();
        controller.restart().resume();
        idle();
        // Back in the journal the test is still shown, and send now moves on to the send options
        // instead of asking.
        assertEquals(1, displayed());
        journal.findViewById(R.id.btn_send).performClick();
        assertEquals(2, displayed());
        ((RadioButton) journal.findViewById(R.id.rb_arzt)).performClick();
        journal.findViewById(R.id.btn_send2).performClick();

        // The mail goes through a chooser: the doctor's address is the recipient and the user's is
        // in copy. The HTML body opens with the user's name and birth date, then gives peak flow,
        // ACT and each question with its answer.
        Intent chooser = shadowOf(journal).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/html", mail.getType());
        assertArrayEquals(new String[] { "meier@example.org" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertArrayEquals(new String[] { "anna@example.org" }, mail.getStringArrayExtra(Intent.EXTRA_CC));
        assertEquals("Asthma-Test", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        assertTrue(body, body.startsWith("Anna Muster\n05.03.1990\n"));
        for (String part : new String[] { "420 l/min", "Peak-Flow: 420",
                "ACT: 5", "Wie hoch ist Ihr Peak-Flow-Wert (l/min)?\n420", "Nehmen Sie Medikamente?" })
            assertTrue(part + " in " + body, body.contains(part));
    }
}
