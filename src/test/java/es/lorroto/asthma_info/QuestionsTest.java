/*
 * Drives the twelve-question asthma test screen in Robolectric the way a user would. The helpers
 * pick spinner entries, click radio buttons and press the menu's next and back items, and the
 * tests then read the journal text, the database and the shared Questions object. The medication
 * picker passes its choice back only through that shared object, so the questions screen is paused
 * and resumed before it shows the chosen med. The last test skips the UI and sends every answer
 * type through Save and Load.
 */
package es.lorroto.asthma_info;

import static es.lorroto.asthma_info.AppDriver.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import es.lorroto.asthma_info.classes.Med;
import es.lorroto.asthma_info.classes.QuestionType1;
import es.lorroto.asthma_info.classes.QuestionType12;
import es.lorroto.asthma_info.classes.QuestionType2;
import es.lorroto.asthma_info.classes.QuestionType3;
import es.lorroto.asthma_info.classes.QuestionType4;
import es.lorroto.asthma_info.classes.Questions;
import es.lorroto.asthma_info.helper.DbHelper;
import es.lorroto.asthma_info.helper.FunctionHelper;
import es.lorroto.asthma_info.icecream.ui.ListMenuFragment;
import es.lorroto.asthma_info.icecream.ui.MainActivity;
import es.lorroto.asthma_info.icecream.ui.MedikamenteActivity;
import es.lorroto.asthma_info.icecream.ui.QuestionsActivity;
import es.lorroto.asthma_info.ui.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class QuestionsTest {

    /**
     * Set by openTest, which must run before any helper below; screen is kept so a test can pause
     * and resume the activity.
     */
    ActivityController<QuestionsActivity> screen;
    QuestionsActivity q;

    <T extends View> T view(int id) {
        return q.findViewById(id);
    }

    void next() {
        shadowOf(q).clickMenuItem(R.id.action_next);
    }

    void back() {
        shadowOf(q).clickMenuItem(R.id.action_back);
    }

    /**
     * Every single-choice page uses the same sp_single spinner, so one helper answers any of them
     * and moves on.
     */
    void choose(int option) {
        ((Spinner) view(R.id.sp_single)).setSelection(option);
        next();
    }

    /**
     * The counter reads "current/total", e.g. "8/12" once seven pages are answered.
     */
    String number() {
        return ((TextView) view(R.id.tv_question_number)).getText().toString();
    }

    QuestionsActivity openTest() {
        screen = AppDriver.openRow(MainActivity.TAB_TEST, ListMenuFragment.TEST_MENU_TEST);
        q = screen.get();
        return q;
    }

    /** Answers questions 1 to 11: peak flow 420, ACT 25, question 7 "Einmal", ... */
    void answerTo12() {
        ((Spinner) view(R.id.sp_1)).setSelection(4);
        ((Spinner) view(R.id.sp_2)).setSelection(2);
        // The two spinners of question 1, set to 4 and 2 above, give the peak flow 420 the journal
        // later shows: hundreds from the first, tens from the second.
        next();
        // Questions 2 to 6 each get entry 2, which together puts the later ACT result in the "gut
        // kontrolliert" band.
        for (int i = 2; i <= 6; i++)
            choose(2);
        choose(1);
        assertEquals("8/12", number());
        // Clicking r_42 and ticking the first box of ll_4option make the journal list "Pollen" as
        // the trigger.
        view(R.id.r_42).performClick();
        ((CheckBox) ((LinearLayout) view(R.id.ll_4option)).getChildAt(0)).setChecked(true);
        next();
        view(R.id.r_2).performClick();
        ((EditText) view(R.id.et_other)).setText("Husten");
        next();
        ((Spinner) view(R.id.sp_single)).setSelection(6);
        // Entry 6 on question 10 shows as "Lebensqualität: 7"; going back and then forward checks
        // that neither direction loses an answer, neither question 9's free text nor question 10's
        // spinner.
        back();
        assertEquals("9/12", number());
        assertEquals("Husten", ((EditText) view(R.id.et_other)).getText().toString());
        next();
        assertEquals(6, ((Spinner) view(R.id.sp_single)).getSelectedItemPosition());
        next();
        // Entry 0 on question 11 is reported as "Keine Absenzen".
        choose(0);
        assertEquals("12/12", number());
    }

    @Test
    public void twelveQuestionsSaveTheTestAndShowTheJournal() {
        // Seeds an earlier test with peak flow 400, so the journal average is (400 + 420) / 2 =
        // 410 and the database ends up with two tests.
        AppDriver.saveTest("201001010000", "{option1:4,option2:0,option3:0}");
        openTest();
        answerTo12();
        // r_12_1 answers question 12 without medication, so the journal must not mention
        // "Medikamente".
        view(R.id.r_12_1).performClick();
        next();

        String journal = ((TextView) view(R.id.tv_answers)).getText().toString();
        // The heading carries today's date in dd.MM.yyyy form, so the expected text is built at
        // run time.
        String today = new SimpleDateFormat("dd.MM.yyyy").format(new Date());
        for (String part : new String[] { "Test vom " + today, "420 l/min (Durchschnitt: 410 l/min)",
                "gut kontrolliert", "Arztbesuche: Einmal", "Auslöser: Pollen", "Ja, Husten",
                "Lebensqualität: 7", "Keine Absenzen" })
            assertTrue(part + " in " + journal, journal.contains(part));
        assertFalse(journal.contains("Medikamente"));

        DbHelper db = new DbHelper(q).open();
        assertEquals(2, db.fetchAllQuestionary().getCount());
        db.close();

        // A new test must start with empty answers, checked through the counter and the first
        // spinner.
        view(R.id.btn_new_test).performClick();
        assertEquals("1/12", number());
        assertEquals(0, ((Spinner) view(R.id.sp_1)).getSelectedItemPosition());
    }

    @Test
    public void question12AddsCheckedMedsWithTheirDose() {
        openTest();
        answerTo12();
        view(R.id.r_12_2).performClick();
        // The add button starts the medication list in selection mode; Robolectric records the
        // intent instead of launching it, so the test opens it by hand.
        view(R.id.btn_add_medikamente).performClick();
        Intent add = shadowOf(q).getNextStartedActivity();
        assertTrue(add.getBooleanExtra(FunctionHelper.SELECTABLELIST_KEY, false));

        MedikamenteActivity meds = AppDriver.<MedikamenteActivity>open(add).get();
        ListView list = meds.findViewById(R.id.lv_medikamente);
        // Each click toggles a row: row 0 on, row 1 on, row 0 off, leaving only row 1 chosen.
        shadowOf(list).performItemClick(0);
        shadowOf(list).performItemClick(1);
        shadowOf(list).performItemClick(0);
        // The picker writes into the shared Questions object, where index 11 is question 12, so
        // the choice is checked there directly.
        QuestionType12 q12 = (QuestionType12) Questions.getQuestions().get(11);
        assertEquals(1, q12.meds.size());
        Med chosen = q12.meds.get(0);
        assertEquals(list.getItemIdAtPosition(1), chosen._id);
        meds.finish();

        // Pausing and resuming mirrors the return from the picker; afterwards lv_meds must hold
        // the one chosen med.
        screen.pause().resume();
        ListView lv_meds = view(R.id.lv_meds);
        assertEquals(1, lv_meds.getCount());
        lv_meds.performItemClick(null, 0, 0);
        // Runs the pending fragment transaction; until then the "dosis" dialog cannot be found by
        // its tag.
        idle();
        DialogFragment dosis = (DialogFragment) q.getSupportFragmentManager().findFragmentByTag("dosis");
        ((EditText) dosis.getView().findViewById(R.id.et_name)).setText("2 Hübe");
        ((Button) dosis.getView().findViewById(R.id.btn_ok)).performClick();
        // The dialog edits the same Med object held in question 12, so the new dose is visible on
        // chosen without reloading.
        assertEquals("2 Hübe", chosen.dosis);

        // Next on the last page shows the journal, which joins each med's name and dose with a
        // space.
        next();
        String journal = ((TextView) view(R.id.tv_answers)).getText().toString();
        assertTrue(journal, journal.contains(chosen.name + " 2 Hübe"));
    }

    @Test
    public void everyQuestionTypeIsLoadedBackFromItsSavedAnswer() {
        Questions questions = Questions.getQuestions();
        // Resetting before and after the save means the second half sees only what Load reads
        // back.
        questions.initQuestions();
        QuestionType1 q1 = (QuestionType1) questions.get(0);
        // Five and one give 510 by the same hundreds-and-tens rule as the 420 above.
        q1.option1 = 5;
        q1.option2 = 1;
        ((QuestionType2) questions.get(1)).option = 3;
        QuestionType4 q8 = (QuestionType4) questions.get(7);
        q8.yes = true;
        q8.option = new int[] { 0, 1, 1 };
        // Quotes and a backslash in the free texts, and pipes in the med name, check that saving
        // escapes them and loading restores them unchanged.
        q8.text = "Heu \"Gras\" \\";
        QuestionType3 q9 = (QuestionType3) questions.get(8);
        q9.yes = true;
        q9.text = "Husten \"nachts\"";
        QuestionType12 q12 = (QuestionType12) questions.get(11);
        q12.yes = true;
        q12.meds.add(new Med(7, "Salbutamol-Spray|0|Salbutamol", "1 Hub"));
        // The answers are stored under the object's guid, which Load needs after the reset.
        questions.Save(RuntimeEnvironment.getApplication());

        questions.initQuestions();
        questions.Load(new DbHelper(RuntimeEnvironment.getApplication()), questions.getGuid());
        assertEquals(510, questions.get(0).GetValue());
        assertEquals(3, questions.get(1).GetValue());
        q8 = (QuestionType4) questions.get(7);
        assertTrue(q8.yes);
        assertEquals("[0, 1, 1] Heu \"Gras\" \\", java.util.Arrays.toString(q8.option) + " " + q8.text);
        q9 = (QuestionType3) questions.get(8);
        assertTrue(q9.yes);
        assertEquals("Husten \"nachts\"", q9.text);
        q12 = (QuestionType12) questions.get(11);
        assertTrue(q12.yes);
        assertEquals("7 Salbutamol-Spray|0|Salbutamol 1 Hub",
                q12.meds.get(0)._id + " " + q12.meds.get(0).name + " " + q12.meds.get(0).dosis);
    }
}
