/*
 * Full-screen dialog with a transparent window that shows the download, privacy and hepai settings
 * kept in its fields and in its WeiBo. Tapping a row opens SongPrivateSetSelectFragment as a child
 * dialog offering two options, with the current one marked. The choice comes back through
 * EventBus: VideoCanDownSetEvent updates download or hepai, and WeiboPrivateSetEvent updates
 * privacy. Each handler then redraws the labels with setViewStatus. Registration starts in
 * createView and ends in onDestroyView, so events are handled only while the view exists.
 */
package cn.symetix.gallavia.ui;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.gallavia.blackbeauty.base.ui.BaseDialogFragment;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.event.VideoCanDownSetEvent;
import cn.symetix.gallavia.event.WeiboPrivateSetEvent;
import cn.symetix.gallavia.mv.NoDoubleClickListener;
import cn.symetix.gallavia.room.bean.StringSelectBean;

import com.garretra.kshare.requestobjs.WeiBo;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SongPrivateSetFragment extends BaseDialogFragment {
    @BindView(R.id.zuopin_private_set_rl)
    public RelativeLayout zuopin_private_set_rl;
    @BindView(R.id.zuopin_private_set_hp)
    View zuopin_private_set_hp;
    @BindView(R.id.zuopin_allow_down_rl)
    public RelativeLayout zuopin_allow_down_rl;
    @BindView(R.id.empty_vw)
    View empty_vw;
    @BindView(R.id.cancel_tv)
    TextView cancel_tv;
    @BindView(R.id.down_tv_msg)
    TextView down_tv_msg;

    @BindView(R.id.tv_hp)
    TextView tv_hp;

    @BindView(R.id.private_tv_msg)
    TextView private_tv_msg;

    /**
     * A value of 1 is shown as allowed, and any other value as not allowed.
     */
    private int isCanDown;
    //隐私设置
    private int isPrivate;
    private boolean isVideo;
    private String tid;
    /**
     * The caller's WeiBo object itself is held and changed by hepai results, so the caller sees
     * the new is_hepai. A fragment recreated by the system gets a copy from its arguments.
     */
    private WeiBo weibo;

    /**
     * The way to create this fragment; the public constructor is for the system's recreation.
     */
    public static SongPrivateSetFragment getInstance(String tid, int isCanDown, int isPrivate, boolean isVideo, WeiBo weibo) {
        SongPrivateSetFragment fragment = new SongPrivateSetFragment(weibo);
        Bundle arg = new Bundle();
        arg.putString("tid", tid);
        arg.putBoolean("isVideo", isVideo);
        arg.putInt("isCanDown", isCanDown);
        arg.putInt("isPrivate", isPrivate);
        arg.putSerializable("weibo", weibo);
        fragment.setArguments(arg);
        return fragment;
    }

    private SongPrivateSetFragment(WeiBo weibo) {
        this.weibo = weibo;
    }

    public SongPrivateSetFragment() {
    }


    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        View c = inflater.inflate(R.layout.fragment_song_private_set, null);
        ButterKnife.bind(this, c);
        EventBus.getDefault().register(this);
        return c;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Tapping the empty area or cancel closes the dialog. dismissAllowingStateLoss still works
        // after the state has been saved.
        empty_vw.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        cancel_tv.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                dismissAllowingStateLoss();
            }
        });

        // Labels are filled only after the views are bound, because setViewStatus writes to them.
        setViewStatus();
    }

    /**
     * Redraws everything from the fields. The download row is visible only when isVideo is true.
     * Hepai shows "all" only for is_hepai 1, download shows "allow" only for 1, and privacy shows
     * "only self" only for 1. weibo must be non-null here.
     */
    private void setViewStatus() {
        if (isVideo) {
            zuopin_allow_down_rl.setVisibility(View.VISIBLE);
        } else {
            zuopin_allow_down_rl.setVisibility(View.GONE);
        }
        tv_hp.setText(weibo.is_hepai == 1 ? getResources().getString(R.string
                .hepai_all) : getResources().getString(R.string.hepai_only_self));

        down_tv_msg.setText(isCanDown == 1 ? getResources().getString(R.string.allow) : getResources().getString(R.string.not_allow));
        private_tv_msg.setText(isPrivate == 1 ? getResources().getString(R.string.privacy_only_self) : getResources().getString(R.string.privacy_all_people));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Stretches the dialog window to the full screen and gives it a fully transparent
        // background.
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }
    }

    @OnClick({R.id.zuopin_private_set_rl, R.id.zuopin_private_set_hp, R.id.zuopin_allow_down_rl})
    public void onClick(View view) {
        // Builds two options, where the second StringSelectBean argument is 1 for the current
        // value. Example: isCanDown 1 gives [not allow 0, allow 1], isCanDown 0 gives [not allow
        // 1, allow 0], and any other value marks neither. The privacy list marks "only self" for 1
        // and "all people" for 0. The hepai list marks "all" for 1 and "only self" for anything
        // else.
        ArrayList<StringSelectBean> stringSelectBeans = new ArrayList<StringSelectBean>();
        String type = "";
        switch (view.getId()) {
            case R.id.zuopin_allow_down_rl:
                stringSelectBeans.add(new StringSelectBean(getResources().getString(R.string.not_allow), isCanDown == 0 ? 1 : 0));
                stringSelectBeans.add(new StringSelectBean(getResources().getString(R.string.allow), isCanDown == 1 ? 1 : 0));
                type = "down";
                break;
            case R.id.zuopin_private_set_rl:
                stringSelectBeans.add(new StringSelectBean(getResources().getString(R.string.privacy_only_self), isPrivate == 1 ? 1 : 0));
                stringSelectBeans.add(new StringSelectBean(getResources().getString(R.string.privacy_all_people), isPrivate == 0 ? 1 : 0));

                type = "private";
                break;
            case R.id.zuopin_private_set_hp:
                type = "hepai";
                stringSelectBeans.add(new StringSelectBean(getResources().getString(R.string.hepai_all), weibo.is_hepai == 1 ? 1 : 0));
                stringSelectBeans.add(new StringSelectBean(getResources().getString(R.string.hepai_only_self), weibo.is_hepai == 1 ? 0 : 1));
                break;
        }
        // For any other view id, type stays empty and no selector is shown.
        if (!TextUtils.isEmpty(type)) {
            SongPrivateSetSelectFragment fragment = SongPrivateSetSelectFragment.getInstance(tid, type, stringSelectBeans);
            fragment.show(getChildFragmentManager(), SongPrivateSetSelectFragment.class.getSimpleName());
        }
    }

    @Subscribe
    public void onVideoCanDownSetEvent(VideoCanDownSetEvent event) {
        // A "hepai" result is written to weibo.is_hepai. Any other type, not only "down", sets
        // isCanDown.
        if ("hepai".equals(event.type)) {
            weibo.is_hepai = event.isCanDown();
        } else {
            this.isCanDown = event.isCanDown();
        }
        setViewStatus();
    }

    @Subscribe
    public void onWeiboPrivateSetEvent(WeiboPrivateSetEvent weiboPrivateSetEvent) {
        this.isPrivate = weiboPrivateSetEvent.getIs_private();
        setViewStatus();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Returns true only when the dialog exists and is currently showing. Before creation or after
     * dismissal it returns false.
     */
    public boolean isShowIng() {
        Dialog dialog = getDialog();
        if (null != dialog && dialog.isShowing()) {
            return true;
        }
        return false;
    }
}
