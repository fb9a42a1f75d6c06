/*
 * Bottom-sheet dialog that loads the VIP plan list, shows it as a three-column grid and hands the
 * tapped plan to a ChargeVipCallBack. onCreate binds the views. initView then sets the title, grid
 * and agreement row. initData starts the plan request, whose result refills the adapter and then
 * runs initPromotion to mark promoted plans. A tap counts only when the agreement box is ticked or
 * the agreement row is hidden; the dialog then dismisses itself. The close button, back and
 * outside touches cancel it instead.
 */
package cn.symetix.gallavia.pay;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.ui.SettingAboutActivity;
import cn.symetix.gallavia.utils.DisplayUtils;
import cn.symetix.gallavia.widget.BaseRecyclerAdapter;
import cn.symetix.gallavia.widget.RecyclerViewHolder;

import com.garretra.kshare.GlideApp;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.http.KHttpRequest;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.PayVipList;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.UrlConfig;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.UIUtil;

import java.util.List;

public class ChargeVipListDialog extends Dialog {

    @BindView(R.id.rcv)
    public RecyclerView rcv;

    @BindView(R.id.iv_icon)
    public ImageView iv_icon;

    @BindView(R.id.rl_promotion)
    public View rl_promotion;

    @BindView(R.id.checkbox)
    CheckBox checkBox;

    @BindView(R.id.tv_promotion)
    public TextView tv_promotion;

    @BindView(R.id.text_title)
    public TextView tv_title;

    @BindView(R.id.iv_close)
    public ImageView iv_close;
    @BindView(R.id.rl_container)
    View rl_container;
    @BindView(R.id.agreement_ll)
    View agreement_ll;

    private PayVipList vipList;

    /**
     * Binds one plan per cell: its label and price and, when initPromotion has set a promotion
     * icon, that icon loaded with Glide inside the ccl container, which is hidden otherwise.
     */
    public class VipListAdapter extends BaseRecyclerAdapter<PayVipList.VipData> {

        VipListAdapter(Context context, int layout) {
            super(context, layout);
        }

        @Override
        public void bindData(RecyclerViewHolder holder, PayVipList.VipData item, int position) {
            holder.setText(R.id.tv_month, item.text);
            holder.setText(R.id.tv_price, String.valueOf(item.total_fee));
            View ccl = holder.getView(R.id.ccl);
            ImageView iv_promotion = (ImageView) holder.getView(R.id.iv_promotion);
            // Cells are recycled, so ccl visibility is set on both branches; a reused cell must
            // not keep a badge from an earlier plan.
            if (!TextUtils.isEmpty(item.promotionIcon)) {
                GlideApp.with(getContext())
                        .load(item.promotionIcon)
                        .into(iv_promotion);
                ccl.setVisibility(View.VISIBLE);
            } else {
                ccl.setVisibility(View.GONE);
            }
            holder.getView(0).setOnClickListener(v -> {
                // 未勾选协议时不能充值
                if (!ChargeVipListDialog.this.checkBox.isChecked() && showagreement) {
                    Toaster.showShort(getContext(), "请勾选协议");
                    return;
                }
                if (mCallBack != null) {
                    mCallBack.onItemSelect(item);
                }
                // dismiss() rather than cancel() keeps the cancel listener from firing, so the
                // host sees only the selection.
                ChargeVipListDialog.this.dismiss();
            });
        }
    }

    private ChargeVipCallBack mCallBack;
    private VipListAdapter mAdapter;

    /**
     * Gift recipient named in the title; null means the user is buying for themselves.
     */
    private Account toAccount;

    /**
     * When true, plan taps need the agreement checkbox ticked and the agreement row is shown.
     */
    private boolean showagreement;

    ChargeVipListDialog(Context context, Account toAccount, boolean showagreement) {
        super(context, R.style.BottomSheetDialogStyle);
        this.toAccount = toAccount;
        this.showagreement = showagreement;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_charge_vip_list);
        // Full width and content height, pinned to the bottom of the screen.
        if (getWindow() != null) {
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            getWindow().setGravity(Gravity.BOTTOM);
        }
        // Views must be bound before initView and initData touch rcv, tv_title and the agreement
        // views.
        ButterKnife.bind(this);

        initView();
        initData();
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
    }

    private void initView() {
        if (toAccount != null) {
            // Fallback used when the recipient has no nickname.
            String nickname = "Ta";

            if (!TextUtils.isEmpty(toAccount.nickname)) {
                int length = toAccount.nickname.length();
                // Keeps at most 14 characters and appends "..." only when something was cut: a
                // 20-character nickname shows its first 14 plus "...", while a 14-character one is
                // shown whole.
                boolean isLong = length > 14;
                nickname = toAccount.nickname.substring(0, Math.min(14, length));
                nickname += isLong ? "..." : "";
            }
            tv_title.setText(String.format(getContext().getString(R.string.charge_vip_title_gift), nickname));
        } else {
            tv_title.setText(getContext().getString(R.string.charge_vip_title));
        }

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
        rcv.setLayoutManager(gridLayoutManager);
        mAdapter = new VipListAdapter(getContext(), R.layout.item_charge_vip);
        rcv.setAdapter(mAdapter);

        if (showagreement) {
            agreement_ll.setVisibility(View.VISIBLE);
        } else {
            // Without the agreement row the list container gets 16 dp of bottom padding instead.
            rl_container.setPadding(0, 0, 0, DisplayUtils.dip2px(KShareApplication.getInstance(), 16));
            agreement_ll.setVisibility(View.GONE);
        }
    }

    private void initData() {
        vipList = new PayVipList();
        vipList.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_UseALL);
        vipList.getVipList();
        vipList.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj obj) {
                // Replaces the adapter's list rather than appending to it, so another finished
                // request does not duplicate the plans.
                if (mAdapter != null) {
                    mAdapter.getDataList().clear();
                    mAdapter.addAll(vipList.mVipDatas);
                }
                initPromotion();
            }
        });
        // Spacing by column, taken as position mod 3. The left column gets 10 dp outside and 5 dp
        // inside, the middle 5 dp on each side, the right 5 dp inside and 10 dp outside, and every
        // cell 20 dp above. For example, position 5 gives 5 % 3 = 2, the right column.
        rcv.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int i = parent.getChildPosition(view);
                switch (i % 3) {
                    case 0:
                        outRect.left = UIUtil.getInstance().dp2px(10);
                        outRect.right = UIUtil.getInstance().dp2px(5);
                        break;
                    case 1:
                        outRect.left = UIUtil.getInstance().dp2px(5);
                        outRect.right = UIUtil.getInstance().dp2px(5);
                        break;
                    case 2:
                        outRect.left = UIUtil.getInstance().dp2px(5);
                        outRect.right = UIUtil.getInstance().dp2px(10);
                        break;
                }
                outRect.top = UIUtil.getInstance().dp2px(20);
                outRect.bottom = 0;
            }
        });
    }

    private void initPromotion() {
        // A response without a promotion hides the banner.
        if (vipList.promotion == null) {
            rl_promotion.setVisibility(View.GONE);
            return;
        }
        rl_promotion.setVisibility(View.VISIBLE);
        GlideApp.with(getContext())
                .load(vipList.promotion.icon)
                .into(iv_icon);
        tv_promotion.setText(vipList.promotion.content);
        String iconUrl = vipList.promotion.promotion_icon;
        List<String> list = vipList.promotion.promotion_list;
        // Plans whose text appears in promotion_list get the promotion icon; nothing is marked
        // when that list is null or empty or the icon URL is empty.
        if (list != null && list.size() > 0 && !TextUtils.isEmpty(iconUrl)) {
            for (PayVipList.VipData data : vipList.mVipDatas) {
                if (list.contains(data.text)) {
                    data.promotionIcon = iconUrl;
                }
            }
        }
        // Rebinds all cells so the icons set above become visible.
        mAdapter.notifyDataSetChanged();
    }

    @OnClick(R.id.iv_close)
    void onCloseClick() {
        // cancel() triggers the OnCancelListener, which the activity uses to report a cancelled
        // payment.
        cancel();
    }

    @OnClick(R.id.text_has_read)
    void onCheckBoxChecked() {
        // Tapping the label toggles the checkbox as if the box itself had been tapped.
        checkBox.performClick();
    }

    @OnClick(R.id.text_agreement)
    void onAgreementClick() {
        // Opens the agreement page with its title, the URL configured under "common_vip_contract",
        // a false flag and a bundled asset page.
        SettingAboutActivity.launch(getContext(),
                getContext().getString(R.string.ac_vip_agreement),
                UrlConfig.getConfigUrl("common_vip_contract"), false,
                "file:///android_asset/html/vip_charge_agreement.html");
    }

    public void setCallBack(ChargeVipCallBack callBack) {
        this.mCallBack = callBack;
    }

    /**
     * Implemented by the host to receive the plan the user tapped.
     */
    public interface ChargeVipCallBack {
        void onItemSelect(PayVipList.VipData data);
    }
}
