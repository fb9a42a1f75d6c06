/*
 * Runs the SMS step. On view creation it requests a code with purpose changephone and starts a
 * 60-second resend countdown. Once the user has typed the code, it asks the server to validate it.
 * change_obj carries both requests, and its parseOut stores the returned smssid; on a code of 0 it
 * opens EnterPhoneActivity with type BIND and changephone true, then finishes this activity. The
 * handler drives the countdown by reposting this Runnable each second, and result_smssid and
 * count_down are shared by the callbacks, the click handler and run.
 */
package cn.symetix.gallavia.login.phone_number;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.gallavia.blackbeauty.login.activity.EnterPhoneActivity;
import cn.gallavia.blackbeauty.login.fragment.EnterPhoneFragment;
import cn.gallavia.blackbeauty.login.view.VerificationCodeView;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.BaseFragment;
import cn.symetix.gallavia.utils.CommonUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.utils.StringUtils;
import com.garretra.kshare.utils.Toaster;

public class Step2Fragment extends BaseFragment implements Runnable
{
	final Handler handler = KShareApplication.getInstance().getHandler();
	final String phone;
	String result_smssid;
	final ChangePhoneObject change_obj = new ChangePhoneObject()
	{
		@Override
		public void parseOut(APIKey key, Object output)
		{
			// Responses can arrive after the fragment has left its activity, and they are dropped
			// then.
			if (getActivity() == null)
				return;
			if (key == APIKey.APIKEY_COMMON_SMSCODE_V3) {
				try {
					// Reads result.smssid. Any parse failure or missing object ends in the
					// network-error toast and leaves result_smssid null, so typed codes are
					// ignored until a resend.
					JSONObject jsonObject = JSON.parseObject(output.toString()).getJSONObject("result");
					String smssid = jsonObject.getString("smssid");
					jsonObject.getString("phone");
					result_smssid = smssid;
				} catch (Throwable e) {
					Toaster.showShort(getActivity(), getString(R.string.neterror));
				}
			} else if (key == APIKey.APIKEY_COMMON_VALIDATESMS) {
				try {
					JSONObject jsonObject = JSON.parseObject(output.toString());
					// A missing code unboxes null and throws, which ends in the same error toast
					// as a nonzero code.
					int code = jsonObject.getInteger("code");
					if (code == 0) {
						Intent i = new Intent(getActivity(), EnterPhoneActivity.class);
						i.putExtra("type", EnterPhoneFragment.Type.BIND);
						i.putExtra("newauth", false);
						i.putExtra("changephone", true);
						getActivity().startActivity(i);
						getActivity().finish();
					} else {
						Toaster.showShort(getActivity(), getString(R.string.error));
					}
				} catch (Throwable e) {
					Toaster.showShort(getActivity(), getString(R.string.error));
				}
			}
		}
	};

	public VerificationCodeView verifiCodeView;

	public TextView tv_verification_by;

	public TextView tv_count_down_time;

	public TextView tv_reacquire;

	/**
	 * The framework makes the fragment anew through this on restore; ChangePhoneNumberActivity then
	 * puts a new step one with its phone in its place.
	 */
	public Step2Fragment()
	{
		this(null);
	}

	public Step2Fragment(String phone)
	{
		this.phone = phone;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.frag_verification_code, null);
	}

	int count_down = 60;

	void sendSMS()
	{
		// This is cleared first so that a code typed before the new SMS response arrives is not
		// checked against the old sid.
		result_smssid = null;
		// send msm code
		change_obj.sendSMS();
		// 开启定时器
		count_down = 60;
		// Removing the pending tick before posting keeps a single tick chain when a resend happens
		// while a countdown is still scheduled.
		handler.removeCallbacks(this);
		handler.post(this);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		ButterKnife.bind(this, view);
		// frag_verification_code.xml also serves the login code page, whose boxes (verifiCodeView) show; this step's are vcv_input
		view.findViewById(R.id.verifiCodeView).setVisibility(View.GONE);
		verifiCodeView.setVisibility(View.VISIBLE);

		String show_phone = StringUtils.getShowHidePhone(phone);
		String str = String.format(getString(R.string.login_verification_by), show_phone);
		tv_verification_by.setText(str);
		verifiCodeView.setCallBack(new VerificationCodeView.CallBack()
		{

			@Override
			public void onSucess(String code)
			{
				// With no sid yet, the typed code is ignored and the boxes keep their content.
				if (TextUtils.isEmpty(result_smssid))
					return;
				verifiCodeView.clear();
				// 校验手机验证码
				change_obj.checkSMS(result_smssid, code);
			}
		});
		// 弹出键盘
		verifiCodeView.showSoftInput();
		sendSMS();
	}

	public void onViewClick(View view)
	{
		int id = view.getId();

		if (R.id.iv_header_left_icon == id) {
			getActivity().finish();
		} else if (R.id.tv_reacquire == id) {
			if (CommonUtils.isFastClick()) {
				return;
			}
			// Resending is allowed only once the countdown has reached zero.
			if (count_down != 0)
				return;
			sendSMS();
		}
	}

	@Override
	public void run()
	{
		handler.removeCallbacks(this);
		// Example: starting from 60, the label shows 60S down to 1S, one step a second. About 60
		// seconds after the start, count_down is 0 and the reacquire text returns.
		if (count_down == 0) {
			tv_reacquire.setText(R.string.login_reacquire);
		} else {
			tv_reacquire.setText(String.valueOf(count_down) + "S");
			count_down--;
			handler.postDelayed(this, 1000);
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// 移除所有事件
		handler.removeCallbacks(this);
	}
}
