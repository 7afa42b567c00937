/*
 * Asks the user for a medicament name and reports the typed text to the hosting activity.
 * getInstance stores the title and button labels as fragment arguments, onCreate copies them into
 * fields, onAttach binds the activity as listener, onCreateDialog decides on a title bar, and
 * onCreateView wires the two buttons, each of which calls the listener and then dismisses.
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
public class AddMedicamentDialog extends DialogFragment {

	public final static String DLG_YES = "DLG_YES";
	public final static String DLG_NO = "DLG_NO";
	public final static String DLG_TITLE = "DLG_TITLE";
	public final static String DLG_TEXT = "DLG_TEXT";

	/**
	 * The hosting activity must implement this, or onAttach fails.
	 */
	public interface OnMedicamentDialogListener {
		public void onClickAdd(String medicament);
		public void onClickCancel();
	}

	String lbl_yes;
	String lbl_no;
	String title;
	OnMedicamentDialogListener listener;

	EditText et_name;

	String[] typs;

	/**
	 * Values go into the arguments Bundle so the framework can restore them when the fragment is
	 * recreated.
	 */
	public static DialogFragment getInstance(String title, String lbl_yes, String lbl_no) {
		DialogFragment f = new AddMedicamentDialog();

		Bundle args = new Bundle();
		args.putString(DLG_TITLE, title);
		args.putString(DLG_YES, lbl_yes);
		args.putString(DLG_NO, lbl_no);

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
			title = args.getString(DLG_TITLE);
		}

		typs = getResources().getStringArray(R.array.typ_list);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the host activity does not implement
		// OnMedicamentDialogListener.
		listener = (OnMedicamentDialogListener) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dlg = super.onCreateDialog(savedInstanceState);

		// A null or empty title removes the title bar; the window feature is requested here,
		// before onCreateView supplies any content.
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
				// The text is passed exactly as typed, untrimmed, so it may be an empty string.
				String medicament = et_name.getText().toString();
				listener.onClickAdd(medicament);
				dismiss();
			}
		});
		btn_no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClickCancel();
				dismiss();
			}
		});
		btn_yes.setText(lbl_yes);
		btn_no.setText(lbl_no);
		return v;
	}
}
