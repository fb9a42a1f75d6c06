/*
 * Shows a floating action menu for a chat message with copy, revoke, delete, forward and report
 * rows. The layout is inflated and measured, ButterKnife binds the rows, and each row's click
 * passes the stored data object to a listener and then dismisses the popup. Copy, revoke, share
 * and report can be shown or hidden; delete has no toggle. The Builder collects visibility flags,
 * data and listeners and applies them to a new popup; getInstance gives a popup with none of these
 * set. show() places the menu beside the anchor and above or below the message, depending on how
 * far the message sits below the list height.
 */
package cn.symetix.gallavia.dynamic.txim.View;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.dynamic.txim.interfaces.IMsgOperationListener;
import cn.symetix.gallavia.interfaces.IReport;

import com.garretra.kshare.utils.UIUtil;

/**
 * Construct through getInstance or Builder.build, which measure the layout and store its width;
 * the constructor alone leaves width at 0.
 */
public class ChatActionPopup extends PopupWindow {
    @BindView(R.id.copy_tv)
    TextView copy_tv;
    @BindView(R.id.withdraw_tv)
    TextView withdraw_tv;
    @BindView(R.id.delete_tv)
    TextView delete_tv;
    @BindView(R.id.share_tv)
    TextView share_tv;
    @BindView(R.id.report_tv)
    TextView report_tv;

    /**
     * Passed unchanged to whichever callback a click triggers; it stays null if it is never set.
     */
    private Object data;
    private IReport iReport;
    /**
     * Backs the overridden getWidth and setWidth; show() reads it to shift the menu left of the
     * anchor.
     */
    private int width = 0;
    /**
     * Converted to pixels once, when the popup is created, and used only by show() for vertical
     * offsets.
     */
    private int dp16 = UIUtil.getInstance().dp2px(16);
    private int dp45 = UIUtil.getInstance().dp2px(45);

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public void setWidth(int width) {
        this.width = width;
    }

    private boolean isShowRevoke;
    private IMsgOperationListener actionClickListener;

    public void setData(Object data) {
        this.data = data;
    }

    public void setReport(IReport report) {
        iReport = report;
    }

    public ChatActionPopup(View contentView, int width, int height) {
        super(contentView, width, height);
        // Binding must happen before initView, which sets click listeners on the bound TextViews.
        ButterKnife.bind(this, contentView);
        initView();
    }

    public static ChatActionPopup getInstance(Context context) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.popup_chat_action, null);
        // Measuring with UNSPECIFIED gives the layout's natural width, which is then stored
        // through setWidth.
        rootView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        /**实例化一个ActionPopupWindow*/
        ChatActionPopup actionPopup = new ChatActionPopup(rootView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        /**设置背景，使用万能背景*/
        actionPopup.setBackgroundDrawable(new ColorDrawable());
        /**设置点击外部消失*/
        actionPopup.setFocusable(true);
        actionPopup.setOutsideTouchable(true);
        actionPopup.setWidth(rootView.getMeasuredWidth());
        return actionPopup;
    }

    private void initView() {
        copy_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each row works this way: if no listener is set, the click only dismisses the
                // popup.
                if (actionClickListener != null) {
                    actionClickListener.onCopyClick(data);
                }
                dismiss();
            }
        });

        withdraw_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionClickListener != null) {
                    actionClickListener.onRevokeMessageClick(data);
                }
                dismiss();
            }
        });

        delete_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionClickListener != null) {
                    actionClickListener.onDeleteMessageClick(data);
                }
                dismiss();
            }
        });

        share_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionClickListener != null){
                    actionClickListener.onForwardMessageClick(data);
                }
                dismiss();
            }
        });

        // Here report_tv finds itself by its own id. An IReport, if set, takes priority, so only
        // one of the two report callbacks ever fires.
        report_tv.findViewById(R.id.report_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (iReport != null){
                    iReport.onReportClick(data);
                } else if (actionClickListener != null){
                    actionClickListener.reportMessageClick(data);
                }
                dismiss();
            }
        });

    }

    /**
     * GONE rather than INVISIBLE, so hidden rows take no space and the menu shrinks.
     */
    public void isShowCopy(boolean isShowCopy) {
        if (isShowCopy) {
            copy_tv.setVisibility(View.VISIBLE);
        } else {
            copy_tv.setVisibility(View.GONE);
        }
    }

    public void isShowRevoke(boolean isShowRevoke) {
        if (isShowRevoke) {
            withdraw_tv.setVisibility(View.VISIBLE);
        } else {
            withdraw_tv.setVisibility(View.GONE);
        }
    }

    public void isShowReport(boolean isShow) {
        if (isShow) {
            report_tv.setVisibility(View.VISIBLE);
        } else {
            report_tv.setVisibility(View.GONE);
        }
    }

    public void isShowShare(boolean isShowShare) {
        if (isShowShare) {
            share_tv.setVisibility(View.VISIBLE);
        } else {
            share_tv.setVisibility(View.GONE);
        }
    }

    public void setActionClickListener(IMsgOperationListener actionClickListener) {
        this.actionClickListener = actionClickListener;
    }

    /**
     * 展示PopupWindow
     *
     * @param anchorView 在哪个控件下面弹出菜单
     * @param message    弹出菜单对应的消息
     * @param listViewHeight
     */
    public void show(View anchorView, View message, int listViewHeight) {
        // Horizontal rule: if the anchor's left x is less than its width, the menu goes to its
        // right at x plus width, otherwise it ends at the anchor's left edge; for example, an
        // anchor 100 wide at x 40 gives 140, and at x 500 with a 200-wide menu gives 300.
        int width = anchorView.getWidth();     // view宽
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);    // 获取view在当前屏幕的位置
        int pX = 0;
        if (location[0] < width) {
            pX = location[0] + width;
        } else {
            pX = location[0] - getWidth();
        }


        int[] msgLocation = new int[2];
        message.getLocationOnScreen(msgLocation);    // 获取view在当前屏幕的位置
        // Vertical rule with dp45 = 135 and dp16 = 48 px and list height 300: message top 600
        // gives 300, so the menu sits at 465, above the message; top 350 gives 50, so it sits at
        // 398, below the top; top 200 gives -100, so it sits at 348.
        int pY = msgLocation[1] - listViewHeight;
        int dp_45 = dp45;
        if (pY >= dp_45) {
            pY = msgLocation[1] - dp_45;
        } else if (pY < dp_45 && pY >= 0) {
            pY = msgLocation[1] + dp16;
        } else {
            pY = dp16 + listViewHeight;
        }
        showAtLocation(anchorView, Gravity.NO_GRAVITY, pX, pY);
    }


    /**
     * Report defaults to shown and the other optional rows to hidden; data and both listeners
     * default to null.
     */
    public static class Builder {
        private boolean isShowCopy = false;
        private boolean isShowRevoke = false;
        private boolean isShowShare = false;
        private boolean isShowReport = true;
        private Object data;
        private IReport iReport;
        private IMsgOperationListener actionClickListener;
        private Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setActionClickListener(IMsgOperationListener actionClickListener) {
            this.actionClickListener = actionClickListener;
            return this;
        }

        /**
         * Every call inflates a new layout, so each build returns an independent popup.
         */
        public ChatActionPopup build() {
            View rootView = LayoutInflater.from(context).inflate(R.layout.popup_chat_action, null);
            ButterKnife.bind(this, rootView);
            rootView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            /**实例化一个ActionPopupWindow*/
            ChatActionPopup actionPopup = new ChatActionPopup(rootView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            /**设置背景，使用万能背景*/
            actionPopup.setBackgroundDrawable(new ColorDrawable());
            /**设置点击外部消失*/
            actionPopup.setFocusable(true);
            actionPopup.setOutsideTouchable(true);
            actionPopup.setWidth(rootView.getMeasuredWidth());
            actionPopup.isShowCopy(isShowCopy);
            actionPopup.isShowRevoke(isShowRevoke);
            actionPopup.isShowShare(isShowShare);
            actionPopup.isShowReport(isShowReport);
            // Data and listeners are applied after the visibility flags; any left null mean clicks
            // only dismiss.
            actionPopup.setData(data);
            actionPopup.setReport(iReport);
            actionPopup.setActionClickListener(actionClickListener);
            return actionPopup;
        }

        public Builder isShowCopy(boolean isShowCopy) {
            this.isShowCopy = isShowCopy;
            return this;
        }

        public Builder isShowRevoke(boolean isShowRevoke) {
            this.isShowRevoke = isShowRevoke;
            return this;
        }

        public Builder isShowShare(boolean isShowShare) {
            this.isShowShare = isShowShare;
            return this;
        }

        public Builder isShowReport(boolean isShowReport) {
            this.isShowReport = isShowReport;
            return this;
        }

        public Builder setData(Object data) {
            this.data = data;
            return this;
        }

        public Builder setIReport(IReport iReport){
            this.iReport = iReport;
            return this;
        }


    }
}
