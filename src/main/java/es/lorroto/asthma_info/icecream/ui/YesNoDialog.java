/*
 * A dialog fragment that asks a two-way question and reports the answer to the activity hosting
 * it. getInstance stores the title, message and button labels in the arguments bundle under the
 * DLG_ keys. onCreateView reads them back into the inflated layout, and each button calls the
 * listener and then dismisses. The host activity must implement OnYesNoDialogListener, since
 * onAttach casts it.
 */
package es.lorroto.asthma_info.icecream.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import es.lorroto.asthma_info.ui.R;

public class YesNoDialog extends DialogFragment {

	/**
	 * These keys are shared by getInstance and onCreateView, so renaming one breaks the other.
	 */
	public static final String	DLG_TITLE	= "DLG_TITLE";
	public static final String	DLG_TEXT	= "DLG_TEXT";
	public static final String	DLG_YES		= "DLG_YES";
	public static final String	DLG_NO		= "DLG_NO";

	public static DialogFragment getInstance(String title, String text, String yes_btn, String no_btn) {

		YesNoDialog dlg = new YesNoDialog();
		Bundle args = new Bundle();

		args.putString(DLG_TITLE, title);
		args.putString(DLG_TEXT, text);
		args.putString(DLG_YES, yes_btn);
		args.putString(DLG_NO, no_btn);

		dlg.setArguments(args);

		return dlg;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the host activity does not implement
		// OnYesNoDialogListener.
		listener = (OnYesNoDialogListener) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Clearing the listener stops the fragment from keeping a reference to the activity after
		// detach.
		listener = null;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dlg = super.onCreateDialog(savedInstanceState);
		// The window title is removed, so only the inflated layout is shown.
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		return dlg;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = null;
		v = inflater.inflate(R.layout.yesno_dialog, container, false);

		Button btn_yes = (Button) v.findViewById(R.id.btn_yes);
		Button btn_no = (Button) v.findViewById(R.id.btn_no);
		TextView tv_message = (TextView) v.findViewById(R.id.tv_message);

		btn_yes.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The answer is reported before dismissing, while the fragment is still attached
				// and listener is non-null.
				listener.onClickYes();
				dismiss();
			}
		});

		btn_no.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClickNo();
				dismiss();
			}
		});

		Bundle args = getArguments();
		// If the dialog was created without getInstance, there are no arguments, and the texts
		// stay as the layout defines them.
		if (args != null) {
			tv_message.setText(args.getString(DLG_TEXT));
			btn_yes.setText(args.getString(DLG_YES));
			btn_no.setText(args.getString(DLG_NO));
			getDialog().setTitle(args.getString(DLG_TITLE));
		}
		return v;
	}

	public interface OnYesNoDialogListener {
		public void onClickYes();

		public void onClickNo();
	}

	OnYesNoDialogListener	listener;

}
