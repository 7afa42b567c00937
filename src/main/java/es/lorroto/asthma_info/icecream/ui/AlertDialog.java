/*
 * Shows a one-button message and tells the hosting activity when it is closed. getInstance packs
 * the title, message and button label into the arguments; onCreateView reads them straight into
 * the views; onAttach binds the activity as listener and onDetach clears it.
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
public class AlertDialog extends DialogFragment {

	public final static String DLG_CLOSE = "DLG_CLOSE";
	public final static String DLG_TITLE = "DLG_TITLE";
	public final static String DLG_TEXT = "DLG_TEXT";

	public interface OnAlertDialogListener {
		void onClickClose();
	}

	OnAlertDialogListener listener;

	public static DialogFragment getInstance(String title, String text, String label_close) {
		DialogFragment f = new AlertDialog();

		Bundle args = new Bundle();
		args.putString(DLG_TITLE, title);
		args.putString(DLG_TEXT, text);
		args.putString(DLG_CLOSE, label_close);

		f.setArguments(args);
		return f;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the host does not implement OnAlertDialogListener.
		listener = (OnAlertDialogListener) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dlg = super.onCreateDialog(savedInstanceState);
		// The title bar is always removed, whatever title was passed.
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);

		return dlg;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.alert_dialog, container, false);
		Button btn_close = (Button) v.findViewById(R.id.btn_close);
		TextView tv_message = (TextView) v.findViewById(R.id.tv_message);
		btn_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClickClose();
				dismiss();
			}
		});

		Bundle args = getArguments();
		// Without arguments the message and button keep whatever text the layout defines.
		if (args != null) {
			tv_message.setText(args.getString(DLG_TEXT));
			btn_close.setText(args.getString(DLG_CLOSE));
			getDialog().setTitle(args.getString(DLG_TITLE));
		}

		return v;
	}
}
