/*
 * Shows the phone now linked to the account. When the start button is pressed, it turns on the
 * auto-fetch-code flag in LoginSp and pushes Step2Fragment with the same phone into R.id.root. The
 * header's left icon closes the activity. Views and clicks are wired by Step1Fragment_ViewBinding
 * through ButterKnife.bind in onViewCreated.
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
import cn.symetix.gallavia.utils.sp.ISp;
import cn.symetix.gallavia.utils.sp.LoginSp;

import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.StringUtils;

public class Step1Fragment extends BaseFragment
{

	public TextView tv_tip;

	final String phone;

	/**
	 * The framework makes the fragment anew through this on restore; ChangePhoneNumberActivity then
	 * puts a new step one with its phone in its place.
	 */
	public Step1Fragment()
	{
		this(null);
	}

	public Step1Fragment(String phone)
	{
		this.phone = phone;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.change_phone_step1, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		ButterKnife.bind(this, view);

		// The phone is shown as formatted by StringUtils.getShowHidePhone, after the fixed prefix
		// text.
		String now_phone = StringUtils.getShowHidePhone(phone);
		tv_tip.setText("您已关联手机号：" + now_phone);
	}

	public void onViewClick(View view)
	{
		int id = view.getId();
		if (R.id.iv_header_left_icon == id) {
			getActivity().finish();
		} else if (R.id.btn_start == id) {
			LoginSp sp = ISp.BaseSp.getSp(getActivity(), LoginSp.class);
			// The flag is written only when it is false, so a value already true is left
			// untouched.
			if (!sp.isNeedAutoGetVerifiCode()) {
				sp.setAutoGetVerifiCode(true);
			}
			KShareUtil.pushNow(getActivity(), new Step2Fragment(phone), R.id.root);
		}
	}
}
