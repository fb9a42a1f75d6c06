/*
 * Shows the current account's private-message and interaction privacy settings, and opens an
 * editor for each one. The static launch method checks the account's vip and peerage values before
 * it opens the screen. initView binds the views and sends row taps to onClick. onResume reads the
 * account Extension again each time the screen comes back to the front, so values changed on a
 * launched PrivateSelectFragment show on return. Each row launch passes the tapped view's id under
 * "title".
 */
package com.garretra.kshare.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.symetix.gallavia.R;

import com.garretra.kshare.CommonFragmentActivity;
import com.garretra.kshare.Session;
import com.garretra.kshare.dialog.MyDialogFragment;
import com.garretra.kshare.requestobjs.Extension;

public class PrivateMsgFragment extends DefaultBaseFragment implements View.OnClickListener{
    @BindView(R.id.tv_msg)
    public TextView tv_msg;

    @BindView(R.id.daily_setting_value_tv)
    public TextView daily_setting_value_tv;

    @BindView(R.id.head_title)
    public TextView head_title;

    @BindView(R.id.at_me_value_tv)
    public TextView at_me_value_tv;

    @BindView(R.id.comment_zuopin_value_tv)
    public TextView comment_zuopin_value_tv;

    /**
     * Opens the screen only when the account has a nonzero vip or peerage value. When both are 0,
     * it shows a dialog instead, tagged with request code 1122 and offering cancel or opening VIP,
     * and launches no screen. For example, vip 0 and peerage 2 opens the screen, while vip 0 and
     * peerage 0 shows the dialog.
     */
    public static void launch(FragmentActivity context){
        Extension extension = Session.getCurrentAccount().getExtension();
        if (extension.vip == 0 && extension.peerage == 0) {
            MyDialogFragment.createBuilder(context,
                    context.getSupportFragmentManager()).setMessage(R.string.tip_msg_need_vip)
                    .setNegativeButtonText(R.string.cancel)
                    .setRequestCode(1122).setPositiveButtonText(R.string.tip_open_vip).show();
        }else {
            CommonFragmentActivity.launch(context, PrivateMsgFragment.class);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    protected int preContentView() {
        return R.layout.frag_private_msg;
    }
    @Override
    protected void initView(View view) {
        // Binding must happen before head_title is used on the next line, because the bound fields
        // stay null until then.
        ButterKnife.bind(this, view);

        head_title.setText(R.string.setting_default_privacy_msg);
        view.findViewById(R.id.daily_share_setting_rl).setOnClickListener(this);
        view.findViewById(R.id.btn_privacy_setting).setOnClickListener(this);
        view.findViewById(R.id.btn_msg).setOnClickListener(this);
        view.findViewById(R.id.btn_back).setOnClickListener(this);
        view.findViewById(R.id.at_me_rl).setOnClickListener(this);
        view.findViewById(R.id.comment_zuopin_rl).setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }


    @Override
    public void onResume() {
        super.onResume();
        Extension extension = Session.getCurrentAccount().getExtension();
        // A msg_lowkey of 0 shows everyone; any other value shows followers only.
        tv_msg.setText(extension.msg_lowkey == 0 ? R.string.all_people : R.string.privacy_only_follower);
        // The meaning is the reverse of msg_lowkey: any nonzero disable_news_forward shows
        // forwarding forbidden, and 0 shows everyone.
        daily_setting_value_tv.setText(extension.disable_news_forward != 0 ? R.string.privacy_share_forbid: R.string.all_people);
        at_me_value_tv.setText(getAtOptionValue(extension));
        comment_zuopin_value_tv.setText(getReplyOptionValue(extension));
    }

    /**
     * Maps at_option values 0, 1 and 2 to their labels. Any other value, such as 3 or -1, returns
     * an empty string, so the row shows blank instead of failing.
     */
    private String getAtOptionValue(Extension extension) {
        if (extension.at_option == 0) {
            return getString(R.string.all_people);
        } else if (extension.at_option == 1) {
            return getString(R.string.at_me_only_my_follow);
        } else if (extension.at_option == 2) {
            return getString(R.string.at_me_mutual_follow);
        }

        return "";
    }

    /**
     * Applies the same mapping as getAtOptionValue to reply_option, with the same three labels and
     * the same empty string for any other value.
     */
    private String getReplyOptionValue(Extension extension) {
        if (extension.reply_option == 0) {
            return getString(R.string.all_people);
        } else if (extension.reply_option == 1) {
            return getString(R.string.at_me_only_my_follow);
        } else if (extension.reply_option == 2) {
            return getString(R.string.at_me_mutual_follow);
        }

        return "";
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (R.id.btn_back == id) {
            getActivity().finish();
        } else if (R.id.btn_msg == id) {
            // Every settings row launches the same PrivateSelectFragment. The tapped view's id
            // under "title" is the only thing that tells the four launches apart.
            Bundle bundle = new Bundle();
            bundle.putInt("title", id);
            CommonFragmentActivity.launch(getContext(), PrivateSelectFragment.class, bundle);
        } else if (R.id.btn_privacy_setting == id) {
            // Opens the personal privacy screen with no arguments.
            CommonFragmentActivity.launch(getContext(), PrivateMsgPersonalFragment.class);
        } else if (R.id.daily_share_setting_rl == id) {
            Bundle bundle = new Bundle();
            bundle.putInt("title", id);
            CommonFragmentActivity.launch(getContext(), PrivateSelectFragment.class, bundle);
        } else if (R.id.at_me_rl == id) {
            Bundle bundle = new Bundle();
            bundle.putInt("title", id);
            CommonFragmentActivity.launch(getContext(), PrivateSelectFragment.class, bundle);
        } else if (R.id.comment_zuopin_rl == id) {
            Bundle bundle = new Bundle();
            bundle.putInt("title", id);
            CommonFragmentActivity.launch(getContext(), PrivateSelectFragment.class, bundle);
        }
    }
}
