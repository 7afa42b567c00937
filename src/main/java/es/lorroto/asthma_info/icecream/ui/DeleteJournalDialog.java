/*
 * Asks the user to confirm deleting a journal entry identified by a guid string and reports the
 * choice to the hosting activity. getInstance stores title, guid, message and button labels as
 * arguments; onCreate copies them into fields; onCreateView only inflates the layout, and
 * onViewCreated wires the buttons and fills the optional message. Both buttons call the listener
 * before dismissing.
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
import android.widget.TextView;

import es.lorroto.asthma_info.ui.R;

@SuppressWarnings("ALL")
public class DeleteJournalDialog extends DialogFragment {

	public final static String DLG_YES = "DLG_YES";
	public final static String DLG_NO = "DLG_NO";
	public final static String DLG_TITLE = "DLG_TITLE";
	public final static String DLG_MESS = "DLG_MESS";
	public final static String DLG_ID = "DLG_ID";

	public interface OnDeleteJournalDialogListener {
		public void onClickDeleteJournal(String guid);
		public void onClickCancel();
	}

	String lbl_yes;
	String lbl_no;
	/**
	 * Passed back unchanged to the listener; this dialog deletes nothing itself.
	 */
	String guid;
	String title;
	String message;
	OnDeleteJournalDialogListener listener;

	TextView tv_name;


	/**
	 * Note the argument order: the guid comes second, before the message.
	 */
	public static DialogFragment getInstance(String title, String guid, String message, String lbl_yes, String lbl_no) {
		DialogFragment f = new DeleteJournalDialog();

		Bundle args = new Bundle();
		args.putString(DLG_TITLE, title);
		args.putString(DLG_MESS, message);
		args.putString(DLG_YES, lbl_yes);
		args.putString(DLG_NO, lbl_no);
		args.putString(DLG_ID, guid);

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
			guid = args.getString(DLG_ID);
			title = args.getString(DLG_TITLE);
			message = args.getString(DLG_MESS);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the host does not implement
		// OnDeleteJournalDialogListener.
		listener = (OnDeleteJournalDialogListener) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dlg = super.onCreateDialog(savedInstanceState);

		// A null or empty title removes the title bar instead.
		if (title != null && !title.isEmpty()) {
			dlg.setTitle(title);
		} else {
			dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}

		return dlg;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.journal_dialog, container, false);

		return v;
	}

	/**
	 * Runs after onCreateView has returned the inflated view, so the buttons and text view can be
	 * found here.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		Button btn_yes = (Button) view.findViewById(R.id.btn_yes);
		Button btn_no = (Button) view.findViewById(R.id.btn_no);
		tv_name = (TextView) view.findViewById(R.id.tv_name);

		btn_yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClickDeleteJournal(guid);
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

		// Only a null message hides the text view; an empty string leaves it visible with no text.
		if (message == null) {
			tv_name.setVisibility(View.GONE);
		}
		else {
			tv_name.setVisibility(View.VISIBLE);
			tv_name.setText(message);
		}
	}
}
