/*
 * Robolectric tests of the medicament list opened from the test tab: searching, and adding,
 * renaming and deleting meds through its dialogs. They also check how a stored line splits into
 * name, form and substance. Each row reads "name, form, substance", and new and renamed entries
 * show that the list is ordered by name.
 */
package es.lorroto.asthma_info;

import static es.lorroto.asthma_info.AppDriver.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import es.lorroto.asthma_info.icecream.ui.ListMenuFragment;
import es.lorroto.asthma_info.icecream.ui.MainActivity;
import es.lorroto.asthma_info.icecream.ui.MedikamenteActivity;
import es.lorroto.asthma_info.ui.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MedikamenteTest {

    MedikamenteActivity meds;
    ListView list;

    @Before
    public void open() {
        meds = AppDriver.<MedikamenteActivity>openRow(MainActivity.TAB_TEST, ListMenuFragment.TEST_MENU_MEDIKAMENTE).get();
    }

    /**
     * Renders row i through the adapter and also refreshes the list field, so row() must run
     * before list is read.
     */
    String row(int i) {
        list = meds.findViewById(R.id.lv_medikamente);
        return ((TextView) list.getAdapter().getView(i, null, list)).getText().toString();
    }

    /**
     * Search runs from the button here, and the test also triggers it with the enter key.
     */
    void search(String text) {
        ((EditText) meds.findViewById(R.id.et_search)).setText(text);
        meds.findViewById(R.id.ib_search).performClick();
    }

    View dialog(String tag) {
        idle();
        return ((DialogFragment) meds.getSupportFragmentManager().findFragmentByTag(tag)).getView();
    }

    void add(String name) {
        shadowOf(meds).clickMenuItem(R.id.action_add);
        View add = dialog("add_medicament");
        ((EditText) add.findViewById(R.id.et_name)).setText(name);
        add.findViewById(R.id.btn_yes).performClick();
    }

    /**
     * Uses the list field set by the last row() call.
     */
    View edit(int i) {
        list.performItemClick(null, i, list.getItemIdAtPosition(i));
        return dialog("edit_medicament");
    }

    @Test
    public void searchesAddsEditsAndDeletesMeds() {
        assertEquals("Budesonid-Pulver, Pulverinhalator, Budesonid", row(0));
        assertEquals("Salbutamol-Spray, Dosieraerosol, Salbutamol", row(4));

        // Matching ignores case: "pulver" finds two meds, "mont" finds one, and a blank query
        // shows all five again.
        search("pulver");
        assertEquals(2, list.getCount());
        EditText field = meds.findViewById(R.id.et_search);
        field.setText("mont");
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(1, list.getCount());
        assertEquals("Montelukast, Tablette, Montelukast", row(0));
        search(" ");
        assertEquals(5, list.getCount());

        add("Eigenes Spray");
        // A blank name adds nothing, so only one row is added.
        add("  ");
        assertEquals(6, list.getCount());
        assertEquals("Eigenes Spray", row(1));

        View edit = edit(1);
        ((EditText) edit.findViewById(R.id.et_name)).setText("Anderes Spray");
        edit.findViewById(R.id.btn_yes).performClick();
        assertEquals("Anderes Spray", row(0));
        // Renaming moves the entry to row 0, and the edit dialog's no button deletes it, bringing
        // the list back to five.
        edit(0).findViewById(R.id.btn_no).performClick();
        assertEquals(5, list.getCount());
        assertEquals("Budesonid-Pulver, Pulverinhalator, Budesonid", row(0));
    }

    @Test
    public void aMedLineIsSplitOnlyWithThreeParts() {
        // A name|form|substance line is split only when it has exactly three parts. Form 2 shows
        // as Tablette and a non-number form as Dosieraerosol, while a two-part line stays as
        // typed; the edit dialog shows just the name part.
        add("Zzz|2|Wirkstoff");
        add("Zzz|oops");
        add("Zzzz|x|Stoff");
        assertEquals("Zzz, Tablette, Wirkstoff", row(5));
        assertEquals("Zzz|oops", row(6));
        assertEquals("Zzzz, Dosieraerosol, Stoff", row(7));
        assertEquals("Zzz", ((EditText) edit(5).findViewById(R.id.et_name)).getText().toString());
    }
}
