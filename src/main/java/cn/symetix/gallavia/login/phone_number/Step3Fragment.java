/*
 * Holds the old phone, the smssid and a phone, and reuses the phone-input layout. It hides the
 * second tip and the password-login link, labels the next button with the get-code string, and
 * finishes the activity when the header icon is pressed.
 */
package cn.symetix.gallavia.login.phone_number;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.BaseFragment;

public class Step3Fragment extends BaseFragment
{
	public TextView tv_tip1;
	public TextView tv_tip2;
	public TextView tv_login_from_password;
	public TextView btn_next;

	final String old_phone;
	final String phone, smssid;

	public Step3Fragment(String old_phone, String smssid, String phone)
	{
		this.old_phone = old_phone;
		this.phone = phone;
		this.smssid = smssid;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		return inflater.inflate(R.layout.frag_phone_number_input, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		ButterKnife.bind(this, view);

		// INVISIBLE, not GONE, keeps the space of the hidden views so the rest of the layout does
		// not shift.
		tv_tip2.setVisibility(View.INVISIBLE);
		tv_login_from_password.setVisibility(View.INVISIBLE);
		btn_next.setText(R.string.login_get_code);
	}

	public void onViewClick(View view) {

		int id = view.getId();

		if (R.id.iv_header_left_icon == id) {
			getActivity().finish();
		}
	}
}
