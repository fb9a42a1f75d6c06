/*
 * Narrows the inherited song list to category theme 59 for child mode, adds pull to refresh, and
 * makes the sing button start recording. The stored privacy_tip flag sets the title text and
 * decides what the close button does. If the flag is set, close opens ChildModeSettingActivity
 * with mode 1. Otherwise close shows the privacy agreement as a dialog with clickable links.
 * Accepting the agreement stores the flag, starts MainHostActivity and finishes the hosting
 * activity.
 */
package com.garretra.kshare.childmode;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.widget.TextView;

import cn.gallavia.blackbeauty.main.ui.MainHostActivity;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.dialogs.PrivacyAgreementDialog;
import cn.symetix.gallavia.main.BanzouCategorySongsAdapter;
import cn.symetix.gallavia.main.BanzouListInCategoryFragment;
import cn.symetix.gallavia.ui.PrivacyWebView;
import cn.symetix.gallavia.ui.SimpleTextActivity;
import cn.symetix.gallavia.utils.RoomUtil;
import cn.symetix.gallavia.utils.SharedPreferencesUtil;
import cn.symetix.gallavia.widget.SimpleDialog;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.requestobjs.Channel;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.UrlConfig;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class ChildModeMainFragment extends BanzouListInCategoryFragment implements BanzouCategorySongsAdapter.ClickListener, OnRefreshListener {

    public SmartRefreshLayout refresh_layout;
    TextView title_tv;

    /**
     * Overrides the hook with nothing, so this screen adds no header of its own.
     */
    @Override
    protected void initHeadView() {

    }

    @Override
    protected void initData() {
        super.themeId = "59";
        super.initData();
        // Set after super.initData() so that song row clicks reach onClick below.
        mAdapter.click_listener = this;
        refresh_layout.setOnRefreshListener(this);
        // Read once here; onActivityCreated and closeClick both use this stored value.
        hasAgreePrivacyAgreement = SharedPreferencesUtil.getSimpleBoolean(getContext(), "privacy_tip");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        title_tv.setText(hasAgreePrivacyAgreement ? "青少年模式开启中" : "基本功能模式");
    }

    public void closeClick() {
        if (hasAgreePrivacyAgreement){
            ChildModeSettingActivity.launch(getActivity(), 1);
        }else{
            showFirstPrivacyDialog();
        }

    }

    private PrivacyAgreementDialog dialog;
    private void showFirstPrivacyDialog() {

        // Returns early while the dialog from an earlier call is still showing, so repeated close
        // taps do not stack dialogs.
        if(dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing()){
            return ;
        }

        String privacy_tip_context_clickspan = getString(R.string.privacy_tip_context_clickspan);
        String privacy_tip_content_clickspan3 = getString(R.string.privacy_tip_content_clickspan3);
        String privacy_tip_content_clickspan4 = getString(R.string.privacy_tip_content_clickspan4);
        String context = getString(R.string.privacy_tip_context2);
        SpannableString requestSpan = new SpannableString(context);
        int start = -1;
        do {
            // indexOf treats the starting -1 as 0. Each match gets a click span that opens the
            // privacy page, and start then moves past the match to look for the next one, until
            // indexOf returns -1. A link phrase found at 10 and at 40 gets two spans.
            start = context.indexOf(privacy_tip_context_clickspan, start);
            if (start > -1) {
                requestSpan.setSpan(new SimpleDialog.ContextClickSpan() {
                    @Override
                    public void onClick(View widget) {
                        PrivacyWebView.launch(getContext(), getString(R.string.setting_privacy_tip), UrlConfig.getConfigUrl("common_privacy"), false, "file:///android_asset/html/privacy.html");
                    }
                }, start, start + privacy_tip_context_clickspan.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                start = start + privacy_tip_context_clickspan.length();
            }
        } while (start > -1);
        start = -1;

        do {
            // Same scan for the agreement link, which opens the user agreement page.
            start = context.indexOf(privacy_tip_content_clickspan3, start);
            if (start > -1) {
                requestSpan.setSpan(new SimpleDialog.ContextClickSpan() {
                    @Override
                    public void onClick(View widget) {
                        PrivacyWebView.launch(getContext(), getString(R.string.setting_default_agreement), UrlConfig.getConfigUrl("common_acallow"), false, "file:///android_asset/html/agreement.html");
                    }
                }, start, start + privacy_tip_content_clickspan3.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                start = start + privacy_tip_content_clickspan3.length();
            }
        } while (start > -1);
        start = -1;
        do {
            // Same scan for the basic function mode link, which opens a text screen describing
            // that mode.
            start = context.indexOf(privacy_tip_content_clickspan4, start);
            if (start > -1) {
                requestSpan.setSpan(new SimpleDialog.ContextClickSpan() {
                    @Override
                    public void onClick(View widget) {
                        SimpleTextActivity.launche(getContext(), "什么是基本功能模式", getString(R.string.base_function_desc));
                    }
                }, start, start + privacy_tip_content_clickspan4.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                start = start + privacy_tip_content_clickspan4.length();
            }
        } while (start > -1);

        dialog = new PrivacyAgreementDialog();
        dialog.setContent(requestSpan);
        dialog.setOnAgreementAndLogin(new SimpleDialog.OnButtonClick() {
            @Override
            public void OnButtonClick(Dialog dialog, View v) {
                // Acceptance is stored before the main app starts, so later screens read
                // privacy_tip as true.
                SharedPreferencesUtil.setSimpleBoolean(getContext(), "privacy_tip", true);
                dialog.dismiss();
                KShareApplication.getInstance().initOnBaseFunModel();
                MainHostActivity.launch(getContext());
                // The hosting activity is finished on a later turn of the main loop, after
                // MainHostActivity has been started.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        getActivity().finish();
                    }
                });
            }
        });
        dialog.setOnRefuseListener(new SimpleDialog.OnButtonClick() {
            @Override
            public void OnButtonClick(Dialog dialog, View v) {
                // Refusing only closes the dialog; privacy_tip stays unset, so the next close tap
                // shows the dialog again.
                dialog.dismiss();
                dialog.hide();
            }
        });

        dialog.show(getChildFragmentManager(), dialog.getClass().getSimpleName());
    }

    private boolean hasAgreePrivacyAgreement;

    @Override
    public void onClick(BanzouCategorySongsAdapter.ViewHolder h, View v, Song song) {
        if (v == h.song_item_btn && null != song) {
            Song mSong = null;
            // Prefers a downloaded copy of the song, looked up by uid, and falls back to the list
            // item before starting the mic and recording flow.
            mSong = Channel.getDownloadSong(song.uid);
            if (null == mSong) {
                mSong = song;
            }
            RoomUtil.getMicAndRecord(getActivity(), mSong);
        }
    }

    @Override
    protected int getViewRes() {
        return R.layout.activity_child_mode_main;
    }

    @Override
    public void onRefresh(RefreshLayout layout) {
        // Does nothing when the song source has not been created yet. Otherwise it reloads the
        // list and ends the refresh animation after a fixed 1.5 s, not when the data arrives.
        if(null != mBanzouSongs){
            mBanzouSongs.refresh();
            refresh_layout.postDelayed(()->{
                layout.finishRefresh();
            }, 1500);
        }
    }
}
