/*
 * Shows a stored medicament for editing and lets the hosting activity either save the edited name
 * or delete the entry, both by its database id. getInstance stores title, id, medicament string
 * and labels as arguments; onCreate extracts a display name from the stored string; onCreateView
 * prefills the field with it and wires the buttons. The second button deletes rather than cancels.
 */
package es.lorroto.asthma_info.icecream.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import es.lorroto.asthma_info.ui.R;

@SuppressWarnings("ALL")
public class EditMedicamentDialog extends DialogFragment {

    public final static String DLG_YES = "DLG_YES";
    public final static String DLG_NO = "DLG_NO";
    public final static String DLG_TITLE = "DLG_TITLE";
    public final static String DLG_MED = "DLG_MED";
    public final static String DLG_ID = "DLG_ID";

    /**
     * Both callbacks identify the entry by the database id passed to getInstance.
     */
    public interface OnEditMedicamentDialogListener {
        public void onClickEditMed(long db_id, String valueOld);
        public void onClickDeleteMed(long db_id);
    }

    String lbl_yes;
    String lbl_no;
    String title;
    String name;
    long med_id;
    OnEditMedicamentDialogListener listener;
    EditText et_name;

    public static DialogFragment getInstance(String title, long med_id, String medicament, String lbl_yes, String lbl_no) {
        DialogFragment f = new EditMedicamentDialog();

        Bundle args = new Bundle();
        args.putString(DLG_TITLE, title);
        args.putString(DLG_MED, medicament);
        args.putString(DLG_YES, lbl_yes);
        args.putString(DLG_NO, lbl_no);
        args.putLong(DLG_ID, med_id);

        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        if (args != null) {
            lbl_yes = args.getString(DLG_YES);
            lbl_no = args.getString(DLG_NO);
            med_id = args.getLong(DLG_ID);
            title = args.getString(DLG_TITLE);
            // getInstance must receive a non-null medicament, since it is split here without a
            // check.
            String med = args.getString(DLG_MED);
            // a medicament is stored as "name|type|unit"
            String[] med_split = med.split("\\|");
            // Exactly three parts yield the trimmed first part: "Salbutamol | spray | mg" gives
            // "Salbutamol"; any other count shows the whole string with bars turned to commas, so
            // "A|B|" splits into two parts and shows "A,B,".
            if (med_split.length == 3) {
                name = med_split[0].trim();
            } else {
                name = med.replace("|", ",");
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        listener = (OnEditMedicamentDialogListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dlg = super.onCreateDialog(savedInstanceState);
        if (title != null && !title.isEmpty()) {
            dlg.setTitle(title);
        } else {
            dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        return dlg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.medicament_dialog, container, false);
        Button btn_yes = (Button) v.findViewById(R.id.btn_yes);
        Button btn_no = (Button) v.findViewById(R.id.btn_no);
        et_name = (EditText) v.findViewById(R.id.et_name);

        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String medicament = et_name.getText().toString();
                // The edited text, not the stored one, is passed as the second argument.
                listener.onClickEditMed(med_id, medicament);
                dismiss();
            }
        });
        // This button deletes the entry by its id.
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClickDeleteMed(med_id);
                dismiss();
            }
        });
        btn_yes.setText(lbl_yes);
        btn_no.setText(lbl_no);
        // The field starts with the name extracted in onCreate.
        et_name.setText(name);
        return v;
    }
}
