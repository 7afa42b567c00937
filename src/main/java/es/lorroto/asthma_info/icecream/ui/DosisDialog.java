/*
 * Lets the user edit a dose text for one list position and returns both to the hosting activity.
 * getInstance stores title, position, current dose and button labels as arguments; onCreate copies
 * title, dose and position into fields, while onCreateView reads the labels directly. The OK
 * button returns the position with the edited text, so the host knows which row changed.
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
public class DosisDialog extends DialogFragment {

	public final static String DLG_YES = "DLG_YES";
	public final static String DLG_NO = "DLG_NO";
	public final static String DLG_TITLE = "DLG_TITLE";
    public final static String DLG_POS = "DLG_POS";
    public final static String DLG_DOSIS = "DLG_DOSIS";

	public interface OnDosisListener {
        void onClickOK(int position, String dosis);
		void onClickCancel();
	}

	/**
	 * Filled from the arguments; it stays 0 when there are none, as getInt defaults to 0.
	 */
	int position;
	String dosis;

	String title;
	OnDosisListener listener;

	EditText et_name;

	public static DialogFragment getInstance(String title, int position, String dosis, String lbl_yes, String lbl_no) {
		DialogFragment f = new DosisDialog();

		Bundle args = new Bundle();
		args.putString(DLG_TITLE, title);
		args.putString(DLG_YES, lbl_yes);
		args.putString(DLG_NO, lbl_no);
        args.putInt(DLG_POS, position);
        args.putString(DLG_DOSIS, dosis);

		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();

		if (args != null) {
			title = args.getString(DLG_TITLE);
			dosis = args.getString(DLG_DOSIS);
			position = args.getInt(DLG_POS);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		listener = (OnDosisListener) activity;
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
		View v = inflater.inflate(R.layout.insert_med, container, false);
		Button btn_yes = (Button) v.findViewById(R.id.btn_ok);
		Button btn_no = (Button) v.findViewById(R.id.btn_cancel);
        et_name = (EditText) v.findViewById(R.id.et_name);

        // The field is prefilled only when a dose was passed; otherwise it starts with the
        // layout's text.
        if (dosis != null) {
            et_name.setText(dosis);
        }

		btn_yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // The text is returned exactly as typed, together with the position passed to
                // getInstance.
                listener.onClickOK(position, et_name.getText().toString());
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

		Bundle args = getArguments();
		if (args != null) {
			// Button labels come from the arguments, as they are not copied into fields in
			// onCreate.
			btn_yes.setText(args.getString(DLG_YES));
			btn_no.setText(args.getString(DLG_NO));
			getDialog().setTitle(args.getString(DLG_TITLE));
		}

		return v;
	}
}
