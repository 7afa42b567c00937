/*
 * Fills in the personal and doctor forms of the settings screen, saves them, and checks that both
 * a newly created settings activity and the database return the values. The settings list drives a
 * ViewFlipper whose first child is the list and whose later children are the forms. Saving valid
 * personal data flips back to the list, while an invalid date keeps the form open. The birth date
 * is entered through a date picker opened by touching its field, shown as day.month.year and
 * stored as yyyyMMdd. A second test builds a version 1 database by hand and checks that opening
 * the app keeps its rows and adds the e-mail column.
 */
package es.lorroto.asthma_info;

import static org.junit.Assert.assertEquals;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ViewFlipper;

import es.lorroto.asthma_info.helper.DbHelper;
import es.lorroto.asthma_info.icecream.ui.ListMenuFragment;
import es.lorroto.asthma_info.icecream.ui.MainActivity;
import es.lorroto.asthma_info.icecream.ui.SettingsActivity;
import es.lorroto.asthma_info.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Replaced by a new activity partway through the first test, so each helper reads whichever
     * instance is current.
     */
    SettingsActivity settings;

    String text(int id) {
        return ((EditText) settings.findViewById(id)).getText().toString();
    }

    void type(int id, String text) {
        ((EditText) settings.findViewById(id)).setText(text);
    }

    /**
     * Row r of lv_settings opens flipper child r + 1, because child 0 is the list itself.
     */
    void openForm(int row) {
        ((ListView) settings.findViewById(R.id.lv_settings)).performItemClick(null, row, row);
        assertEquals(row + 1, ((ViewFlipper) settings.findViewById(R.id.vf_more)).getDisplayedChild());
    }

    DatePicker touchBirthDate() {
        // A touch, not a click, opens the picker, so a down event is built using the current
        // uptime as its time.
        long now = SystemClock.uptimeMillis();
        settings.findViewById(R.id.et_birthdate)
                .dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Robolectric keeps the last dialog shown, which is the picker that the touch opened.
        return ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker();
    }

    void pickBirthDate(int year, int month, int day) {
        // DatePicker months are zero-based: (1990, 2, 5) is 5 March 1990, shown as "5.3.1990 "
        // with a trailing space.
        touchBirthDate().updateDate(year, month, day);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the queued work from the dialog's OK button finish before the field is read.
        AppDriver.idle();
    }

    @Test
    public void personalAndDoctorDataAreStoredAndShownAgain() {
        settings = AppDriver.<SettingsActivity>openRow(MainActivity.TAB_MORE, ListMenuFragment.MORE_MENU_SETTINGS).get();
        openForm(0);
        type(R.id.et_name, "Anna");
        type(R.id.et_lastname, "Muster");
        type(R.id.et_email, "anna@example.org");
        pickBirthDate(1990, 2, 5);
        assertEquals("5.3.1990 ", text(R.id.et_birthdate));
        settings.findViewById(R.id.btn_personal).performClick();
        // Being back on child 0 means the personal form was accepted and closed.
        assertEquals(0, ((ViewFlipper) settings.findViewById(R.id.vf_more)).getDisplayedChild());
        openForm(1);
        type(R.id.et_dr_name, "Dr. Meier");
        type(R.id.et_dr_email, "meier@example.org");
        settings.findViewById(R.id.btn_dr).performClick();
        // Saving the doctor data a second time must update the one row; the count of one below
        // confirms it.
        openForm(1);
        type(R.id.et_dr_email, "praxis@example.org");
        settings.findViewById(R.id.btn_dr).performClick();

        // A new activity holds nothing in memory, so every value from here on comes from the
        // database.
        settings = Robolectric.setupActivity(SettingsActivity.class);
        assertEquals("Anna Muster anna@example.org 5.3.1990 ",
                text(R.id.et_name) + " " + text(R.id.et_lastname) + " " + text(R.id.et_email) + " " + text(R.id.et_birthdate));
        assertEquals("Dr. Meier praxis@example.org", text(R.id.et_dr_name) + " " + text(R.id.et_dr_email));
        DatePicker picker = touchBirthDate();
        // The picker reopens on the stored date, again with the zero-based month 2.
        assertEquals("1990-2-5", picker.getYear() + "-" + picker.getMonth() + "-" + picker.getDayOfMonth());
        openForm(0);
        // "morgen" is not a date: the flipper stays on child 1 and the stored date is still
        // 19900305.
        type(R.id.et_birthdate, "morgen");
        settings.findViewById(R.id.btn_personal).performClick();
        assertEquals(1, ((ViewFlipper) settings.findViewById(R.id.vf_more)).getDisplayedChild());

        DbHelper db = new DbHelper(settings).open();
        Cursor personal = db.fetchPersonalData(), doctor = db.fetchDrData();
        assertEquals(1, personal.getCount());
        assertEquals(1, doctor.getCount());
        personal.moveToFirst();
        // Column 4 of the personal row holds the birth date as yyyyMMdd.
        assertEquals("19900305", personal.getString(4));
        personal.close();
        doctor.close();
        db.close();
    }

    @Test
    public void versionOneDatabaseGainsThePersonalEmailAndKeepsItsRows() {
        // Builds the version 1 schema by hand under the app's database name "asthma"; its
        // personal_settings table has no email column.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath("asthma"), null);
        old.execSQL("create table questionary (_id integer primary key autoincrement, guid text not null, date date not null);");
        old.execSQL("create table answers (_id integer primary key autoincrement, guid text not null, question int not null,answer text not null);");
        old.execSQL("create table meds (_id integer primary key autoincrement, name text not null,custom boolean not null);");
        old.execSQL("create table personal_settings (_id integer primary key autoincrement, name text not null, lastname text not null,date date not null);");
        old.execSQL("create table dr_settings (_id integer primary key autoincrement, name text not null,email text not null);");
        old.execSQL("insert into personal_settings (name, lastname, date) values (?, ?, ?)", new Object[] { "Anna", "Muster", "19900305" });
        old.execSQL("insert into questionary (guid, date) values (?, ?)", new Object[] { "g1", "202601010000" });
        // Marking the file as version 1 lets the test check the app's upgrade from that version
        // when the activity opens it.
        old.setVersion(1);
        old.close();

        settings = Robolectric.setupActivity(SettingsActivity.class);
        // The row written before the upgrade must still load and show.
        assertEquals("Anna Muster 5.3.1990 ", text(R.id.et_name) + " " + text(R.id.et_lastname) + " " + text(R.id.et_birthdate));
        openForm(0);
        type(R.id.et_email, "anna@example.org");
        settings.findViewById(R.id.btn_personal).performClick();

        DbHelper db = new DbHelper(settings).open();
        Cursor personal = db.fetchPersonalData(), tests = db.fetchAllQuestionary();
        personal.moveToFirst();
        // Reading the e-mail by column name shows that the upgraded table now has that column and
        // that the save wrote into it.
        assertEquals("anna@example.org", personal.getString(personal.getColumnIndex(DbHelper.KEY_EMAIL)));
        // The questionary row written before the upgrade is kept.
        assertEquals(1, tests.getCount());
        personal.close();
        tests.close();
        db.close();
    }
}
