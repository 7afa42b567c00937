/*
 * Drives a three-step donation screen held in a ViewFlipper: a start page, an amount page with a
 * seek bar, and a page that sends an SMS. The donation and next buttons move forward to children 1
 * and 2, while the back button and the action_back menu item step back one child through goBack.
 * The chf field is shared: the seek bar writes the amount text into it and the SMS button appends
 * it to the message body.
 */
package es.lorroto.asthma_info.icecream.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import es.lorroto.asthma_info.helper.FunctionHelper;
import es.lorroto.asthma_info.ui.R;

public class SpendFragment extends Fragment {

	Button btn_donation, btn_back, btn_send_sms, btn_next_donation;
	SeekBar sb_money;
	TextView tv_money, tv_header, tv_r3_txt;
	ViewFlipper vf_donation;
	/**
	 * Amount text last shown in tv_r3_txt and appended to the SMS body.
	 */
	String chf;

	public static SpendFragment getInstance() {
		SpendFragment f = new SpendFragment();
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// very important line, it will set this fragment up to receive
		// onOptionsItemSelected() events
		setHasOptionsMenu(true);

	}

	// handle the back action of the options menu
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;

		// back icon
		if (item.getItemId() == R.id.action_back) {
			goBack();
			result = true;
		} else {
			// Other items go to the superclass, which returns false by default, so the activity
			// can handle them.
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	public void goBack() {
		int displayedView;

		// vf_donation is null until onCreateView has run, so this does nothing before then; on
		// child 0 it does nothing either.
		if (vf_donation != null) {
			displayedView = vf_donation.getDisplayedChild();
			// go back
			if (displayedView > 0) {
				vf_donation.setDisplayedChild(displayedView - 1);
				getActivity().invalidateOptionsMenu();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view;

		view = inflater.inflate(R.layout.donation_fragment, container, false);
		initControls(view);
		initListeners();
		return view;
	}

	public void initSpinner(String[] options, Spinner spinner_options) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item,
				options);
		adapter.setDropDownViewResource(R.layout.spinner_simple_item);
		spinner_options.setAdapter(adapter);
	}

	public void initControls(View v) {
		btn_donation = (Button) v.findViewById(R.id.btn_donation);
		vf_donation = (ViewFlipper) v.findViewById(R.id.vf_donation);
		btn_back = (Button) v.findViewById(R.id.btn_back);
		btn_send_sms = (Button) v.findViewById(R.id.btn_send_sms);
		btn_next_donation = (Button) v.findViewById(R.id.btn_next_donation);
		tv_r3_txt = (TextView) v.findViewById(R.id.tv_r3_txt);
		tv_money = (TextView) v.findViewById(R.id.tv_money);
		sb_money = (SeekBar) v.findViewById(R.id.sb_money);

		initSeekBar();
	}

	public void initSeekBar() {
		tv_money.setText(String.valueOf(5));
		sb_money.setProgress(0);
		// A max of 19 gives 20 positions, 0 to 19.
		sb_money.setMax(19);

		// Progress is 0 here, so the initial amount is 5 and chf reads "CHF 5." followed by an en
		// dash.
		int value = 5 + sb_money.getProgress();
		tv_money.setText(String.valueOf(value));
		chf = "CHF " + String.valueOf(value) + ".\u2013";
		tv_r3_txt.setText(chf);
	}

	public void initListeners() {
		sb_money.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Steps of five: progress 0 gives 5, 3 gives 20 and 19 gives 100, and chf then
				// reads, for example, "20 CHF".
				int value = 5 + progress * 5;
				tv_money.setText(String.valueOf(value));
				chf = String.valueOf(value) + " CHF";
				tv_r3_txt.setText(chf);
			}
		});

		btn_donation.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				vf_donation.setDisplayedChild(1);
				getActivity().invalidateOptionsMenu();
			}
		});

		btn_next_donation.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				vf_donation.setDisplayedChild(2);
				getActivity().invalidateOptionsMenu();
			}
		});

		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				goBack();
			}
		});

		btn_send_sms.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The sms: URI addresses PHONE_NUMBER (488), and the "sms_body" extra pre-fills
				// the text in the messaging app.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + FunctionHelper.PHONE_NUMBER));

				String sms_body = getResources().getString(R.string.sms_body);
				// The body is the sms_body string followed directly by chf, so any spacing between
				// them must come from the string resource.
				intent.putExtra("sms_body", sms_body + chf);
				startActivity(intent);
			}
		});
	}

	/**
	 * Returns 0 before onCreateView as well as on the first page.
	 */
	public int getViewDisplayed() {
		if (vf_donation != null) {
			return vf_donation.getDisplayedChild();
		} else {
			return 0;
		}
	}
}
