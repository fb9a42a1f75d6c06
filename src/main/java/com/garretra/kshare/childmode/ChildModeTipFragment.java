/*
 * Shows the child-mode tip screen, whose title, body, button and forgot-password link all depend
 * on whether child mode is on. When child mode is on, the button pushes ChildModePassFragment with
 * code 2. Otherwise it first asks the server through BindInfo whether a phone is bound, then
 * pushes the code-3 fragment or prompts the user to bind a phone. The forgot and bind paths hand
 * off to EnterPhoneActivity and finish the host activity.
 */
package com.garretra.kshare.childmode;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.gallavia.blackbeauty.login.activity.EnterPhoneActivity;
import cn.gallavia.blackbeauty.login.fragment.EnterPhoneFragment;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.BaseFragment;

import com.garretra.kshare.requestobjs.BindInfo;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.widget.MMAlert;

public class ChildModeTipFragment extends BaseFragment {

    View tv_forget_pwd;
    
    public TextView head_title;
    
    public TextView tv_content;
    
    public TextView btn_start;
    
    /**
     * Read once when the fragment is constructed, so the screen does not follow later changes to
     * the flag.
     */
    final boolean is_child = PreferencesUtils.isChildMode();
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	return inflater.inflate(R.layout.frag_child_mode_tip, null);
    }

	@Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ButterKnife.bind(this, view);
        head_title.setText(is_child ? R.string.setting_child_mode_on : R.string.setting_child_mode_off);
        tv_content.setText(is_child ? R.string.tip_child_mode_on : R.string.tip_child_mode);
        btn_start.setText(is_child ? R.string.tip_close_child_mode : R.string.tip_start_child_mode);
        // The forgot-password entry shows only while child mode is on.
        tv_forget_pwd.setVisibility(is_child ? View.VISIBLE : View.GONE);
    }
	
    public void back() {
        getActivity().finish();
    }
	
    public void forget() {
        EnterPhoneActivity.launch(getActivity(), EnterPhoneFragment.Type.FORGOT_PASSWORD_CHILD_MODE);
        getActivity().finish();
    }

    public void start() {
        // 请求服务器有没有绑定过手机
        if (!is_child) {
            // Disabled until the request finishes or fails, so repeated taps can't start parallel
            // BindInfo requests.
            btn_start.setEnabled(false);
            final BindInfo bindInfo = new BindInfo();
            bindInfo.setListener(new SimpleRequestListener() {
                @Override
                public void onRequestFailed(RequestObj obj) {
                    super.onRequestFailed(obj);
                    btn_start.setEnabled(true);
                }
    
                @Override
                public void onRequestFinished(RequestObj obj) {
                    btn_start.setEnabled(true);
                    if(bindInfo.hasBindPhone) {
                        // The container id matches the one ChildModeSettingActivity gives its root
                        // FrameLayout.
                        KShareUtil.push(getActivity(),new ChildModePassFragment(3),com.zhihu.matisse.R.id.root);
                    } else {
                        MMAlert.showMyAlertDialog(getActivity(),getString(R.string.account_no_bound_phone_tip),"需要绑定手机号才可以开启青少年模式，忘记密码时，可通过短信验证找回密码",R.string.login_bind_phone,R.string.cancel,new MMAlert.OnAlertSelectId() {
                            @Override
                            public void onClick(int which) {
                                // Only the 102 selection leads to phone binding; any other choice
                                // does nothing here.
                                if (which == 102) {
                                    EnterPhoneActivity.launch(getActivity(), EnterPhoneFragment.Type.BIND);
                                    getActivity().finish();
                                }
                            }
                        });
                    }
                }
            });
            // The request is sent only after the listener is set, so both callbacks are in place.
            bindInfo.getBindInfo();
        } else {
            KShareUtil.push(getActivity(),new ChildModePassFragment(2),com.zhihu.matisse.R.id.root);
        }
    }
    
    
}
