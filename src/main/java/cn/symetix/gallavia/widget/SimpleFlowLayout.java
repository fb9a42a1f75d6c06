/*
 * Lays out child views left to right in rows, moving a child to a new row when it does not fit the
 * width left, with a 16dp gap between children and between rows. onMeasure and onLayout run the
 * same row-filling walk, so the measured height and the placed rows agree. updataView2 inflates
 * one label view per LabelBean and reports taps and long presses over EventBus. updataView adds a
 * fixed set of UserIconView badges for an Account. Each fill method removes the existing children
 * before adding new ones.
 */
package cn.symetix.gallavia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.gallavia.blackbeauty.utils.AttrsUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.bean.FamilyLabelStyleBean;
import cn.symetix.gallavia.room.event.FamilyLabelClickEvent;

import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.CustomLabelBean;
import com.garretra.kshare.requestobjs.LabelBean;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.UIUtil;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class SimpleFlowLayout extends ViewGroup {

    /**
     * Gap in pixels after each child in a row and between rows, used by both onMeasure and
     * onLayout.
     */
    int dp16 = UIUtil.getInstance().dp2px(16);
    private FamilyLabelStyleBean.LabelStyle dataType = FamilyLabelStyleBean.LabelStyle.NormalTitle;
    /**
     * Padding between a label's text and its action icon in updataView2.
     */
    private int dp4 = UIUtil.getInstance().dp2px(4);

    public SimpleFlowLayout(Context context) {
        super(context);
    }

    public SimpleFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleFlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * width holds the space left in the current row. A child is placed when it fits or when the
     * row is still empty, so a child wider than the view gets a row to itself. Otherwise the row
     * is closed and i-- retries the same child on a new row. Example: a 300px width, a 48px gap
     * and children 100, 120 and 90 wide: 300 becomes 152, then -16, then 90 does not fit, so
     * height grows by one row and the 90 child starts row two.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //初始化各个变量用于引用
        int width;                  // 行宽
        int height = 0;             //记录下来的高度
        int i = 0;
        //测量每个子view
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        //获取子view个数
        int numChild = getChildCount();

        int lineHeight = 0;             //行高
        width = MeasureSpec.getSize(widthMeasureSpec);
        //遍历子view
        for (i = 0; i < numChild; i++) {
            //获得子view
            View view = getChildAt(i);
            //取得子view测量的宽高
            int cW = view.getMeasuredWidth();
            // lineHeight is the height of the child being checked, so a wrap adds the height of
            // the child that overflowed, and the last child's height is added at the end; with no
            // children the height stays 0.
            lineHeight = view.getMeasuredHeight();
            //判断当前行宽是否大于可用宽度，行首的子view总是放下
            if (width >= cW || width == MeasureSpec.getSize(widthMeasureSpec)) {
                //若小于则什么都不做,将可用宽度减去cW,以便继续排放下一个view
                width -= cW + dp16;
            } else {
                //若大于则换行
                //将width设置成屏幕的可用宽度
                //将行高和控件间距累加到height中
                width = MeasureSpec.getSize(widthMeasureSpec);
                height += lineHeight + dp16;
                //迭代计数i--
                i--;
            }
        }
        //设置测量大小
        setMeasuredDimension(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height + lineHeight, MeasureSpec.AT_MOST));
    }

    /**
     * Places children in the rows onMeasure counted, with getWidth() as the row width. getWidth()
     * - width is the x already used in the row, and lh is the row's top. Padding is not
     * subtracted, so the first child sits at 0,0.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        //得到子view的总数
        int numChild = getChildCount();
        //当前行的顶部坐标
        int lh = 0;
        //可用宽度
        int width = getWidth();

        //遍历子view
        for (int i = 0; i < numChild; i++) {
            //取得子view
            View view = getChildAt(i);
            //取得子view测量的宽高
            int cW = view.getMeasuredWidth();
            // On a wrap the row top moves down by the overflowing child's height plus the gap, the
            // same step onMeasure added to its height.
            int cH = view.getMeasuredHeight();
            //若可用宽度大于view宽度，或当前行为空
            if (width >= cW || width == getWidth()) {
                //则摆放view在已用宽度，lh的地方
                view.layout(getWidth() - width, lh, (getWidth() - width) + cW, lh + cH);
                //并减去已用宽度和间距
                width -= cW + dp16;
            } else {
                //若大于则换行
                width = getWidth();
                //lh设置成第二行的位置
                lh += cH + dp16;
                //迭代计数i--
                i--;
            }
        }
    }


    /**
     * dataType sets the icon side and what a tap posts. The parameter hides the field of the same
     * name, and the click listener captures the parameter. It must not be null, because a switch
     * on a null enum throws NullPointerException.
     */
    public void updataView2(final ArrayList<LabelBean> data, final FamilyLabelStyleBean.LabelStyle dataType) {
        // A null list leaves the current children in place, while an empty list clears them.
        if (data == null)
            return;

        removeAllViews();

        for (final LabelBean f :
                data) {
            // Inflating with a null parent drops the root layout params from item_label, so
            // addView gives the view ViewGroup's default wrap_content params.
            View rootView = LayoutInflater.from(getContext()).inflate(R.layout.item_label, null);
            final LabelViewHolder holder = new LabelViewHolder(rootView);
            addView(rootView);
            holder.label_tv.setText(f.getDes());
            // Selected labels get a fixed colour, one for admin labels and one for all others.
            // Unselected labels get the themed label_des_color.
            if (f.isHasSelect()) {
                int resId = f.isAdminLabel() ? R.color.bb_color_blue_green : R.color.color_ffd053;
                holder.label_tv.setTextColor(holder.itemView.getContext().getResources().getColor(resId));
            } else {
                holder.label_tv.setTextColor(AttrsUtils.getValueOfColorStateAttr(holder.itemView.getContext(),
                        R.attr.label_des_color));
            }
            holder.label_tv.setSelected(f.isHasSelect());
            // Selected labels show a yes icon and unselected labels an add icon. Each id comes
            // from CommonUtil.getResourceId, given a theme attribute and a drawable.
            int icon_action_add_resId = f.isHasSelect() ? CommonUtil.getResourceId(R.attr.label_action_yes, R.drawable.wb_icon_label_yes) : CommonUtil.getResourceId(R.attr.label_action_add, R.drawable.wb_icon_label_add);
            int icon_action_delete_resId = CommonUtil.getResourceId(R.attr.label_action_delete, R.drawable.wb_icon_label_delete);
            // The three title styles put the add or yes icon on the left, with dp4 right padding.
            // HasSelectTitle puts the delete icon on the right, with dp4 left padding. Any other
            // style keeps the inflated icon and padding.
            switch (dataType) {
                case NormalTitle:
                case AdminTitle:
                case CustomTitle:
                    holder.label_tv.setPadding(0, 0, dp4, 0);
                    holder.label_tv.setCompoundDrawablesWithIntrinsicBounds(icon_action_add_resId, 0, 0, 0);
                    break;
                case HasSelectTitle:
                    holder.label_tv.setPadding(dp4, 0, 0, 0);
                    holder.label_tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, icon_action_delete_resId, 0);
                    break;
            }
            // The admin and member background selectors follow the selected state that is set on
            // itemView just below.
            int resId = f.isAdminLabel() ? R.drawable.selector_family_admin_label_bg : R.drawable.selector_family_member_label_bg;
            holder.itemView.setSelected(f.isHasSelect());
            holder.itemView.setBackgroundResource(resId);
            // A CustomLabelBean is posted as it is. Other labels post a remove event under
            // HasSelectTitle and an add event under the other styles, with isAdminLabel choosing
            // the admin or plain action. Tapping an already selected label outside HasSelectTitle
            // posts nothing.
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (f instanceof CustomLabelBean) {
                        EventBus.getDefault().post((CustomLabelBean) f);
                    } else {
                        if (dataType == FamilyLabelStyleBean.LabelStyle.HasSelectTitle) {
                            FamilyLabelClickEvent.ActionType actionType = f.isAdminLabel()
                                    ? FamilyLabelClickEvent.ActionType.RemoveAdmin : FamilyLabelClickEvent.ActionType.RemoveLabel;
                            FamilyLabelClickEvent event = new FamilyLabelClickEvent(actionType, f);
                            EventBus.getDefault().post(event);
                        } else {
                            if (!f.isHasSelect()) {
                                FamilyLabelClickEvent.ActionType actionType = f.isAdminLabel()
                                        ? FamilyLabelClickEvent.ActionType.AddAdmin : FamilyLabelClickEvent.ActionType.AddLabel;
                                FamilyLabelClickEvent event = new FamilyLabelClickEvent(actionType, f);
                                EventBus.getDefault().post(event);
                            }
                        }
                    }
                }
            });
            // Only custom labels post an event, and it carries the view's window position and
            // width. Returning true consumes every long press, so no click follows one.
            holder.itemView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (f.isCustom()) {
                        int [] laction = new int[2];
                        holder.itemView.getLocationInWindow(laction);

                        FamilyLabelClickEvent event = new FamilyLabelClickEvent(
                                FamilyLabelClickEvent.ActionType.CustomLabelOnLongClick, f);
                        event.setLaction(laction);
                        event.setLabelViewWidth(holder.itemView.getWidth());
                        EventBus.getDefault().post(event);
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Adds sex, level, VIP, fortune or peerage, auth and CP badges in that order, then one badge
     * per extension icon. f must not be null, because its fields are read directly. showAction
     * reaches only the VIP and CP views.
     */
    public void updataView(Account f, boolean showAction) {
        removeAllViews();
        // Each badge gets an 8dp rightMargin, but onMeasure and onLayout read no margins, so the
        // gap on screen comes from dp16.
        int dp8 = UIUtil.getInstance().dp2px(8);
        UserIconView sexView = new UserIconView(getContext());
        sexView.showSexIconAndContent(f);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.rightMargin = dp8;
        addView(sexView, params);

        UserIconView levelView = new UserIconView(getContext());
        levelView.showLevelIconAndContent(f);
        params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.rightMargin = dp8;
        addView(levelView, params);

        UserIconView bbjw = new UserIconView(getContext());
        bbjw.showVipIconAndContent(f, showAction);
        params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.rightMargin = dp8;
        addView(bbjw, params);

        UserIconView peerageView = new UserIconView(getContext());
        peerageView.showFortuneOrPeerage(f);
        params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.rightMargin = dp8;
        addView(peerageView, params);

        UserIconView authIconView = new UserIconView(getContext());
        authIconView.showAuthIconAndInfo(f.authIcon, f.auth_info);
        params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.rightMargin = dp8;
        addView(authIconView, params);

        // 主播CP，传入整个user实例
        UserIconView cpIconView = new UserIconView(getContext());
        cpIconView.showCpIconAndContent(f.cpInfo, showAction, f);
        params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.rightMargin = dp8;
        addView(cpIconView, params);

        // Extension badges are added only when both the extension and its iconlist exist; an empty
        // list adds none.
        if( f.getExtension() != null && f.getExtension().iconlist != null){
            int count = f.getExtension().iconlist.size();
            for(int i = 0; i < count; i++){
                UserIconView extensionView = new UserIconView(getContext());
                params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.rightMargin = dp8;
                extensionView.showExtensionUserIcon(f.getExtension().iconlist.get(i));
                addView(extensionView, params);
            }
        }
    }

    /**
     * 标签ViewHolder
     */
    public class LabelViewHolder {
        /**
         * Set by SimpleFlowLayout$LabelViewHolder_ViewBinding when ButterKnife.bind runs in the
         * constructor.
         */
        @BindView(R.id.label_tv)
        TextView label_tv;
        public View itemView;

        public LabelViewHolder(View itemView) {
            this.itemView = itemView;
            ButterKnife.bind(this, itemView);
        }
    }

}
