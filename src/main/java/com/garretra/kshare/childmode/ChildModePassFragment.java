/*
 * Four-digit password screen that serves three actions, chosen by the constructor argument.
 * act_timeout checks the stored child mode password, resets play time and reopens
 * ChildModeMainActivity. act_close checks it, finishes every activity, erases the password and
 * returns to MainHostActivity. act_open asks for a new password twice and, when both entries
 * match, saves it and starts ChildModeMainActivity. Wrong input shows a toast and clears the code
 * view for another try.
 */
package com.garretra.kshare.childmode;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.gallavia.blackbeauty.login.view.VerificationCodeView;
import cn.gallavia.blackbeauty.main.ui.MainHostActivity;
import cn.gallavia.blackbeauty.utils.ActivityTaskManager;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.BaseFragment;

import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.ToastUtils;

public class ChildModePassFragment extends BaseFragment {

    /**
     * Values for action. Any other value, such as the default 0 from the no-argument constructor
     * without saved state, makes input do nothing.
     */
    public static final int act_timeout = 1;
    public static final int act_close = 2;
    public static final int act_open = 3;

    int action;
    final boolean is_child = PreferencesUtils.isChildMode();
    public TextView title_header;

    public ChildModePassFragment() {
    }

    public ChildModePassFragment(int action) {
        this.action = action;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_child_mode_pass, null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The action is saved because a recreated fragment is built through the no-argument
        // constructor and would otherwise lose it.
        outState.putInt("action", action);
    }

    public VerificationCodeView verifiCodeView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Restores the saved action, keeping the field's current value when the key is absent.
            action = savedInstanceState.getInt("action", action);
        }
        // Binding fills verifiCodeView and title_header, so it must run before they are used
        // below.
        ButterKnife.bind(this, view);
        verifiCodeView.set4Key();
        verifiCodeView.passMode(true);
        verifiCodeView.setCallBack(new VerificationCodeView.CallBack() {
            @Override
            public void onSucess(String value) {
                if (action == act_timeout) {
                    if (TextUtils.equals(value, PreferencesUtils.getChildModePass())) {
                        ChildModeStat.get().resetPlayTime();
                        Intent intent = new Intent(getActivity(), ChildModeMainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivity().startActivity(intent);
                        // The lock screen is finished after the child main screen is started, so
                        // back does not return to it.
                        getActivity().finish();
                    } else {
                        ToastUtils.show(getActivity(), getString(R.string.password_error));
                        verifiCodeView.clear();
                    }
                } else if (action == act_close) {
                    if (TextUtils.equals(value, PreferencesUtils.getChildModePass())) {
                        getActivity().finish();
                        ActivityTaskManager.finishAll();
                        // Clears the stored password before the main screen is opened.
                        PreferencesUtils.setChildModePass(null);
                        Context activity = getActivity();
                        Intent intent = new Intent(activity, MainHostActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                    } else {
                        ToastUtils.show(getActivity(), getString(R.string.password_error));
                        verifiCodeView.clear();
                    }
                } else if (action == act_open) {
                    // First entry: remember it and ask for the same code again.
                    if (TextUtils.isEmpty(last_pass)) {
                        title_header.setText(R.string.register_public_repassword);
                        verifiCodeView.clear();
                        last_pass = value;
                    } else {
                        // The second entry must equal the first; a mismatch drops last_pass and
                        // returns to the first step.
                        if (TextUtils.equals(last_pass, value)) {
                            PreferencesUtils.setChildModePass(value);
                            getActivity().finish();
                            // Any existing MainHostActivity is finished directly, and also through
                            // ActivityTaskManager, before child mode starts.
                            MainHostActivity mainHostActivity = MainHostActivity.get();
                            if (mainHostActivity != null)
                                mainHostActivity.finish();
                            ActivityTaskManager.finishAll();
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), ChildModeMainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } else {
                            ToastUtils.show(getActivity(), getString(R.string.login_PasswordthintToast_ForRepass));
                            verifiCodeView.clear();
                            last_pass = null;
                            title_header.setText(R.string.inputpassword);
                        }
                    }
                }
            }
        });
        verifiCodeView.showSoftInput();
    }

    /**
     * Holds the first entry during act_open. It is not saved with the instance state, so a
     * recreated fragment starts over.
     */
    String last_pass = null;

    public void back() {
        getActivity().finish();
    }
}
