/*
 * Turns the header of the inherited web view screen into a drop-down picker of pages: the arrow
 * icon and the title both open a popup list built from urls. Choosing an entry marks it as the
 * only selected one, writes its url and title into the inherited fields and the header, calls
 * refreshData and rebuilds the share info. The adapter reads urls on every bind and shows nothing
 * while it is null, so the list must be filled before the popup is useful. The arrow image follows
 * the header's transparent state through updateHeadStatus.
 */
package cn.symetix.gallavia.ui;

import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.gallavia.blackbeauty.utils.AttrsUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.bean.WebUrlBean;
import cn.symetix.gallavia.share.OnekeyShare;
import cn.symetix.gallavia.widget.MaskPopupWindow;

import com.garretra.kshare.Session;
import com.garretra.kshare.utils.UIUtil;

import java.util.ArrayList;

public class HeadArrowsWebFragment extends SimpleWebViewFragment {
    /**
     * 32dp converted to pixels once, when the fragment is constructed; used as both the width and
     * the height of the arrow.
     */
    private int dp32 = UIUtil.getInstance().dp2px(32);
    private ImageView head_arrows;
    /**
     * Drawable ids resolved from the theme by updataArrowDownIcon; the first is used on an opaque
     * header, the second on a transparent one.
     */
    int arrow_down_icon;
    int arrow_down_icon2;
    private RelativeLayout head_title_Layout;

    /**
     * Entries shown in the popup, assigned from outside this class; null is treated as an empty
     * list, and the click handler leaves exactly one entry selected.
     */
    public ArrayList<WebUrlBean> urls;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass builds the layout, and the header views are then found in it and resized,
        // so this must follow super.onCreateView.
        View mContainer = super.onCreateView(inflater, container, savedInstanceState);


            head_arrows = (ImageView) mContainer.findViewById(R.id.head_arrows);
            head_arrows.setVisibility(View.VISIBLE);
            head_arrows.setPadding(0, 0, 0, 0);
            head_arrows.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showSelectContentDialog();
                }
            });

            // The arrow becomes a 32dp square flush with its neighbours, with padding and all
            // margins zeroed.
            RelativeLayout.LayoutParams head_arrows_params = (RelativeLayout.LayoutParams) head_arrows.getLayoutParams();
            head_arrows_params.width = dp32;
            head_arrows_params.height = dp32;
            head_arrows_params.setMargins(0, 0, 0, 0);
            // Start and end margins, when set, take precedence over left and right, so on API 17
            // and later, where these setters exist, they are zeroed as well; otherwise an
            // inherited start margin could still shift the arrow.
            if (Build.VERSION.SDK_INT >= 17) {
                head_arrows_params.setMarginStart(0);
            }
            head_arrows.setLayoutParams(head_arrows_params);

            // head_title is an inherited field reassigned here; with a wrap-content width, its
            // getWidth() in showSelectContentDialog measures the text, so the popup is centred on
            // the title itself.
            head_title = (TextView) mContainer.findViewById(R.id.head_title);
            ViewGroup.LayoutParams head_title_Layout_params = head_title.getLayoutParams();
            head_title_Layout_params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            head_title.setLayoutParams(head_title_Layout_params);
            head_title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showSelectContentDialog();
                }
            });

            // The title's container is stretched to the full header width with zero margins, using
            // the same API 17 start and end handling as the arrow.
            head_title_Layout = (RelativeLayout) mContainer.findViewById(R.id.head_title_rl);
            RelativeLayout.LayoutParams head_title_params = (RelativeLayout.LayoutParams) head_title_Layout.getLayoutParams();
            head_title_params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            head_title_params.setMargins(0, 0, 0, 0);
            if (Build.VERSION.SDK_INT >= 17) {
                head_title_params.setMarginStart(0);
                head_title_params.setMarginEnd(0);
            }
            head_title_Layout.setLayoutParams(head_title_params);

            // Sets the starting arrow image from the inherited titleTransparent flag; later
            // changes arrive through updateHeadStatus.
            updataArrowDownIcon(titleTransparent);



        return mContainer;
    }

    /**
     * Created on the first call to showSelectContentDialog and then reused, so the popup list and
     * its adapter are built only once.
     */
    private MaskPopupWindow moreMenuWindow;

    /**
     * Toggles the popup: a call while it is showing dismisses it; otherwise it is placed under the
     * title.
     */
    private void showSelectContentDialog() {

        if (moreMenuWindow == null) {
            // The popup is 180dp wide and 210dp high; the 180dp width must match ww below, or the
            // centring would be off.
            View contentView = LayoutInflater.from(getContext()).inflate(R.layout.popup_window_web_urls, null, false);
            moreMenuWindow = new MaskPopupWindow(getContext(), contentView, UIUtil.getInstance().dp2px(180), UIUtil.getInstance().dp2px(210), true);
            moreMenuWindow.setBackgroundDrawable(new ColorDrawable(0));
            moreMenuWindow.setOutsideTouchable(true);
            moreMenuWindow.setTouchable(true);

            RecyclerView web_list_rcv = (RecyclerView) contentView.findViewById(R.id.web_list_rcv);
            web_list_rcv.setLayoutManager(new LinearLayoutManager(getActivity()));
            WebUrlAdapter webUrlAdapter = new WebUrlAdapter();
            web_list_rcv.setAdapter(webUrlAdapter);


        }
        if (moreMenuWindow.isShowing()) {
            moreMenuWindow.dismiss();
        } else {
            // 配置弹窗位置

            int mTents[] = new int[2];
            // Window position of the title; only the x coordinate is used, and the vertical offset
            // is a fixed 60dp from the top.
            head_title.getLocationInWindow(mTents);

            int width = head_title.getWidth();
            int ww = UIUtil.getInstance().dp2px(180);
            // Half the width difference, used to centre the popup under the title. For example, a
            // 100px title and a 180px popup give x = -40, so the popup starts 40px left of the
            // title.
            int x = (width - ww) / 2;

            // Anchored to the inherited mContainer field, not to the onCreateView local of the
            // same name; TOP|LEFT makes both offsets count from the window's top-left corner.
            moreMenuWindow.showAtLocation(mContainer, Gravity.TOP | Gravity.LEFT,
                    mTents[0] + x, UIUtil.getInstance().dp2px(60));
        }

    }

    /**
     * Lists urls in the popup, colours the selected entry and applies a tapped entry to the
     * fragment.
     */
    public class WebUrlAdapter extends RecyclerView.Adapter<WebUrlAdapter.TitleViewHolder> {

        @Override
        public TitleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView;
            // Inflated with no parent, so the layout params declared on the item layout's root are
            // not applied.
            itemView = View.inflate(getActivity(), R.layout.item_text_layout, null);
            return new TitleViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(TitleViewHolder holder, int position) {
            // Positions run from 0 to getItemCount() - 1, so urls is non-null whenever a row is
            // bound.
            final WebUrlBean urlBean = urls.get(position);
            if (urlBean.isSelect()) {
                holder.titleView.setTextColor(getContext().getResources().getColor(R.color.bb_text_select));
            } else {
                holder.titleView.setTextColor(getContext().getResources().getColor(R.color.bb_text_dark));
            }
            holder.titleView.setText(urlBean.getTitle());
            // A new listener is attached on each bind and captures urlBean, so a recycled holder
            // acts on the entry it currently shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clearing every flag before setting the tapped one leaves exactly one
                    // selected; notifyDataSetChanged then rebinds all rows so the old selection
                    // loses its highlight colour.
                    for (WebUrlBean bean : urls) {
                        bean.setSelect(false);
                    }
                    urlBean.setSelect(true);
                    notifyDataSetChanged();

                    // Switching pages rewrites the inherited url and title fields and the header
                    // text before refreshData, so what the fragment shows refers to the chosen
                    // entry.
                    url = urlBean.getUrl();
                    title = urlBean.getTitle();
                    head_title.setText(title);
                    refreshData();

                    // The share info is rebuilt from the chosen entry so a later share targets the
                    // page now shown; the target url passes through UIUtils.addShareSigToUrl and
                    // the uid comes from the current account.
                    OnekeyShare.WebPageShareInfo webPageShareInfo = new OnekeyShare.WebPageShareInfo();
                    webPageShareInfo.title = urlBean.getTitle();
                    webPageShareInfo.content = urlBean.getContent();
                    webPageShareInfo.targetUrl = UIUtils.addShareSigToUrl(urlBean.getUrl());
                    webPageShareInfo.uid = Session.getCurrentAccount().uid;
                    setShareInfo(webPageShareInfo);
                    moreMenuWindow.dismiss();
                }
            });

        }

        @Override
        public int getItemCount() {
            // A null urls gives an empty list instead of a NullPointerException.
            return urls != null ? urls.size() : 0;
        }

        public class TitleViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.title_tv)
            public TextView titleView;

            public TitleViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }
        }
    }

    /**
     * Extends the superclass header update so the arrow swaps images along with the header; the
     * null check skips this until onCreateView has found head_arrows.
     */
    @Override
    protected void updateHeadStatus(boolean transparent) {
        super.updateHeadStatus(transparent);
        if (head_arrows != null) {
            updataArrowDownIcon(transparent);
        }
    }

    /**
     * Both theme attributes are resolved on every call, each falling back to arrow_down_white2
     * when the theme leaves it unset; transparent picks the second one.
     */
    private void updataArrowDownIcon(boolean transparent) {
        if (head_arrows != null) {
            arrow_down_icon = AttrsUtils.getValueOfResourceIdAttr(getContext(), R.attr.web_arrow_down, R.drawable.arrow_down_white2);
            arrow_down_icon2 = AttrsUtils.getValueOfResourceIdAttr(getContext(), R.attr.web_arrow_down2, R.drawable.arrow_down_white2);
            if (transparent) {
                head_arrows.setImageResource(arrow_down_icon2);
            } else {
                head_arrows.setImageResource(arrow_down_icon);
            }
        }
    }

}
