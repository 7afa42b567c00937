/*
 * Shows a yes/no prompt and reports the answer to the hosting activity. getInstance packs title,
 * text and both button labels into the arguments; onCreateView reads them straight into the views;
 * onAttach binds the activity as listener. Each button calls its listener method before
 * dismissing.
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
public class DonationDialog extends DialogFragment {

	public final static String DLG_YES = "DLG_YES";
	public final static String DLG_NO = "DLG_NO";
	public final static String DLG_TITLE = "DLG_TITLE";
	public final static String DLG_TEXT = "DLG_TEXT";

	public interface OnDonationDialogListener {
		public void onDonationClickYes();
		public void onDonationClickNo();
	}

	OnDonationDialogListener listener;

	public static DialogFragment getInstance(String title, String text, String lbl_yes, String lbl_no) {
		DialogFragment f = new DonationDialog();

		Bundle args = new Bundle();
		args.putString(DLG_TITLE, title);
		args.putString(DLG_TEXT, text);
		args.putString(DLG_YES, lbl_yes);
		args.putString(DLG_NO, lbl_no);

		f.setArguments(args);
		return f;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the host does not implement
		// OnDonationDialogListener.
		listener = (OnDonationDialogListener) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dlg = super.onCreateDialog(savedInstanceState);
		// The title bar is removed no matter which title was passed.
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);

		return dlg;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.donation_dialog, container, false);
		Button btn_yes = (Button) v.findViewById(R.id.btn_yes);
		Button btn_no = (Button) v.findViewById(R.id.btn_no);
		TextView tv_message = (TextView) v.findViewById(R.id.tv_message);
		// The listener is told first, then the dialog dismisses.
		btn_yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onDonationClickYes();
				dismiss();
			}
		});
		btn_no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onDonationClickNo();
				dismiss();
			}
		});

		Bundle args = getArguments();
		// Without arguments the message and both buttons keep the texts defined in the layout.
		if (args != null) {
			tv_message.setText(args.getString(DLG_TEXT));
			btn_yes.setText(args.getString(DLG_YES));
			btn_no.setText(args.getString(DLG_NO));
			getDialog().setTitle(args.getString(DLG_TITLE));
		}

		return v;
	}
}
