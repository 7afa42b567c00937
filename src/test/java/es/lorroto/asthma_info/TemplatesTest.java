/*
 * Saves tests with chosen answers through AppDriver.saveTest, which returns a key that the
 * FunctionHelper template methods take to pick that test, then checks the journal and e-mail text
 * built from them. Each answer is a small JSON-like string. The arguments after the date follow
 * question order, and a null or missing entry leaves that question unanswered. JUnit creates a new
 * instance for each test, so each test gets its own DbHelper, closed afterwards.
 */
package es.lorroto.asthma_info;

import static es.lorroto.asthma_info.AppDriver.saveTest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import es.lorroto.asthma_info.helper.DbHelper;
import es.lorroto.asthma_info.helper.FunctionHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules behind the journal and the e-mail: ACT bands, peak-flow average, answer templates. */
@RunWith(RobolectricTestRunner.class)
public class TemplatesTest {

    /**
     * Option 2 as the answer to one ACT question; five of them land in the good band.
     */
    static final String ACT_2 = "{option:2}";

    Context ctx = RuntimeEnvironment.getApplication();
    /**
     * FunctionHelper is a singleton, so all tests share this instance while each one has its own
     * db.
     */
    FunctionHelper f = FunctionHelper.getFunctionHelper();
    DbHelper db = new DbHelper(ctx);

    @After
    public void close() {
        db.close();
    }

    /**
     * The tests use only the first two values, as hundreds and tens: peak(5, 2, 0) reads as 520.
     */
    String peak(int a, int b, int c) {
        return "{option1:" + a + ",option2:" + b + ",option3:" + c + "}";
    }

    @Test
    public void actPointsFallIntoThreeBands() {
        // The null skips question 1, the peak flow, so only the five ACT answers count.
        String good = saveTest("202601010000", null, ACT_2, ACT_2, ACT_2, ACT_2, ACT_2);
        // Replacing one option 2 with option 0 brings the score down to 23, the middle band.
        String partly = saveTest("202601020000", null, ACT_2, ACT_2, ACT_2, ACT_2, "{option:0}");
        String poor = saveTest("202601030000", null, "{option:3}", "{option:3}", "{option:1}", "{option:4}", ACT_2);
        db.open();
        assertTrue(f.getACTTemplate(ctx, good, db).contains("gut kontrolliert"));
        assertTrue(f.getACTTemplate(ctx, partly, db).contains("teilweise kontrolliert"));
        assertTrue(f.getACTTemplate(ctx, poor, db).contains("nicht kontrolliert"));
        assertEquals("ACT: 23", f.getACTEmailTemplate(ctx, partly, db));
        assertEquals("ACT: 12", f.getACTEmailTemplate(ctx, poor, db));
    }

    @Test
    public void peakFlowAveragesTheThreeMostRecentAnsweredTests() {
        db.open();
        // With no tests saved the average is 0.
        assertEquals(0, f.getAveragePeakFlow(db));
        saveTest("202601010000", peak(1, 0, 0));
        saveTest("202601020000", peak(2, 0, 0));
        saveTest("202601030000", peak(3, 0, 0));
        saveTest("202601040000", peak(4, 0, 0));
        // A test without a peak flow answer is skipped, so the three newest answered tests are
        // 400, 300 and 200, which gives 300.
        saveTest("202601050000", null, ACT_2);
        assertEquals(300, f.getAveragePeakFlow(db));
        String newest = saveTest("202601060000", peak(5, 2, 0));
        // Adding 520 pushes 200 out of the window: (520 + 400 + 300) / 3 = 406.67, truncated to
        // 406.
        assertEquals(406, f.getAveragePeakFlow(db));
        assertEquals("Peak-Flow: 520", f.getPeakFlowEmailTemplate(ctx, newest, db));
    }

    @Test
    public void answerTemplatesShowYesNoAndNothingWithoutAnswer() {
        // Index i holds the answer to question i + 1; entries left null stay unanswered.
        String[] yes = new String[12], no = new String[12];
        yes[7] = "{boolean:true,option:[1,0,1],text:\"\"}";
        no[7] = "{boolean:false,option:[],text:\"\"}";
        yes[8] = "{boolean:true,option:0,text:\"Husten\"}";
        no[8] = "{boolean:false,option:0,text:\"\"}";
        yes[10] = "{option:2}";
        no[10] = "{option:0}";
        yes[11] = "{boolean:true,meds:[{id:3,name:\"Montelukast\",dosis:\"10 mg\"}]}";
        no[11] = "{boolean:false,meds:[]}";
        String y = saveTest("202601010000", yes), n = saveTest("202601020000", no);
        // A test saved with only a date has no answers at all.
        String none = saveTest("202601030000");
        db.open();

        assertTrue(f.getQuestion8Template(ctx, y, db).contains("Pollen, Hausstaub"));
        assertEquals("", f.getQuestion8Template(ctx, n, db));
        assertTrue(f.getQuestion9Template(ctx, y, db).contains("Ja, Husten"));
        assertTrue(f.getQuestion9Template(ctx, n, db).contains("Keine"));
        assertTrue(f.getQuestion11Template(ctx, y, db).contains("2 bis 3 Tage"));
        assertTrue(f.getQuestion11Template(ctx, n, db).contains("Keine Absenzen"));
        assertTrue(f.getQuestion12Template(ctx, y, db).contains("Montelukast 10 mg<br/>"));
        assertEquals("", f.getQuestion12Template(ctx, n, db));
        // The journal shows nothing for an unanswered question, even where an explicit "no" answer
        // produces text.
        for (String empty : new String[] { f.getQuestion8Template(ctx, none, db),
                f.getQuestion9Template(ctx, none, db), f.getQuestion11Template(ctx, none, db),
                f.getQuestion12Template(ctx, none, db), f.getPeakFlowTemplate(ctx, none, db) })
            assertEquals("", empty);

        // These e-mail templates end with a line break and the answer, writing "Nein" or "Nie" for
        // a no instead of dropping it.
        assertTrue(f.getQuestion8EmailTemplate(ctx, y, db).endsWith("<br/>Pollen, Hausstaub"));
        assertTrue(f.getQuestion8EmailTemplate(ctx, n, db).endsWith("<br/>Nein"));
        assertTrue(f.getQuestion9EmailTemplate(ctx, y, db).endsWith("<br/>Husten"));
        assertTrue(f.getQuestion9EmailTemplate(ctx, n, db).endsWith("<br/>Nein"));
        assertTrue(f.getQuestion11EmailTemplate(ctx, n, db).endsWith("<br/>Nie"));
        assertTrue(f.getQuestion12EmailTemplate(ctx, y, db).endsWith("<br/>Montelukast 10 mg<br/>"));
        assertTrue(f.getQuestion12EmailTemplate(ctx, n, db).endsWith("<br/>Nein"));
        // An unanswered question 12 still prints its prompt, ending in "?", followed by an empty
        // answer.
        assertTrue(f.getQuestion12EmailTemplate(ctx, none, db).endsWith("?<br/>"));
        assertEquals("Lebensqualität: ", f.getLebensqualitaetEmailTemplate(ctx, none, db));
    }
}
