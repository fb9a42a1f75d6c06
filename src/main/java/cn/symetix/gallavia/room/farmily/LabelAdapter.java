/*
 * Shows family labels as clickable chips in a RecyclerView and turns taps into EventBus posts
 * rather than acting on them. onBindViewHolder styles each chip from the label's selected, admin
 * and custom flags and from the list-wide style given to the constructor. It then installs click
 * and long-click listeners that post either the CustomLabelBean itself or a FamilyLabelClickEvent.
 * Subscribers such as SetMemberLabelActivity send the actual requests and reload the list.
 */
package cn.symetix.gallavia.room.farmily;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.gallavia.blackbeauty.utils.AttrsUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.bean.FamilyLabelStyleBean;
import cn.symetix.gallavia.room.event.FamilyLabelClickEvent;

import com.garretra.kshare.requestobjs.CustomLabelBean;
import com.garretra.kshare.requestobjs.LabelBean;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.UIUtil;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class LabelAdapter extends RecyclerView.Adapter<LabelAdapter.LabelViewHolder> {

    /**
     * Held by reference, so later changes to the caller's list appear only after the adapter is
     * notified; getItemCount treats null as empty.
     */
    private ArrayList<LabelBean> labels;
    /**
     * Sets the icon side and the meaning of a tap for every row; the constructor always overwrites
     * this default.
     */
    private FamilyLabelStyleBean.LabelStyle dataType = FamilyLabelStyleBean.LabelStyle.NormalTitle;
    /**
     * 4dp in pixels, computed once and used as padding beside the action icon.
     */
    private int dp4;

    public LabelAdapter(ArrayList<LabelBean> labels, FamilyLabelStyleBean.LabelStyle dataType) {
        dp4 = UIUtil.getInstance().dp2px(4);
        this.labels = labels;
        this.dataType = dataType;
    }

    @Override
    public LabelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_label, parent, false);
        return new LabelViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LabelViewHolder holder, int position) {

        Log.e("LabelAdapter" , "getItemCount==" + getItemCount() +"  LabelAdapter posoi=="+position+"  hashcode="+hashCode());
        final LabelBean labelBean = labels.get(position);
        holder.label_tv.setText(labelBean.getDes());
        // Text colour: a selected admin label is blue-green, a selected ordinary label uses
        // color_ffd053, and an unselected label takes the theme's label_des_color attribute.
        if (labelBean.isHasSelect()) {
            int color;
            if (labelBean.isAdminLabel()){
                color = R.color.bb_color_blue_green;
            }else {
                color = R.color.color_ffd053;
            }
            holder.label_tv.setTextColor(holder.itemView.getContext().getResources().getColor(color));
        } else {
            holder.label_tv.setTextColor(AttrsUtils.getValueOfColorStateAttr(holder.itemView.getContext(), R.attr.label_des_color));
        }
        holder.label_tv.setSelected(labelBean.isHasSelect());
        // Selected labels get the label_action_yes icon and unselected ones get label_action_add;
        // the delete icon is used only in the HasSelectTitle list.
        int actionAddID = labelBean.isHasSelect() ? CommonUtil.getResourceId(R.attr.label_action_yes, R.drawable.wb_icon_label_yes) : CommonUtil.getResourceId(R.attr.label_action_add, R.drawable.wb_icon_label_add);
        int actionDelID = CommonUtil.getResourceId(R.attr.label_action_delete, R.drawable.wb_icon_label_delete);
        // HasSelectTitle rows put the delete icon on the right with 4dp left padding. The three
        // other styles put the add or yes icon on the left with 4dp right padding.
        switch (dataType) {
            case HasSelectTitle:
                holder.label_tv.setPadding(dp4, 0, 0, 0);
                holder.label_tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, actionDelID, 0);
                break;
            case AdminTitle:
            case NormalTitle:
            case CustomTitle:
                holder.label_tv.setPadding(0, 0, dp4 ,0);
                holder.label_tv.setCompoundDrawablesWithIntrinsicBounds(actionAddID, 0, 0, 0);
                break;
        }
        // Admin labels get the admin background and all others get the member background.
        int saveBg = labelBean.isAdminLabel() ? R.drawable.selector_family_admin_label_bg : R.drawable.selector_family_member_label_bg;

        holder.itemView.setSelected(labelBean.isHasSelect());
        holder.itemView.setBackgroundResource(saveBg);
        // A CustomLabelBean is posted as it is. In the HasSelectTitle list a tap posts RemoveAdmin
        // or RemoveLabel. In the other lists only an unselected label posts AddAdmin or AddLabel,
        // so tapping an already selected label does nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (labelBean instanceof CustomLabelBean) {
                    EventBus.getDefault().post(labelBean);
                } else {
                    if (dataType == FamilyLabelStyleBean.LabelStyle.HasSelectTitle) {
                        FamilyLabelClickEvent.ActionType actionType = labelBean.isAdminLabel() ? FamilyLabelClickEvent.ActionType.RemoveAdmin : FamilyLabelClickEvent.ActionType.RemoveLabel;
                        EventBus.getDefault().post(new FamilyLabelClickEvent(actionType, labelBean));
                    } else {
                        if (!labelBean.isHasSelect()) {
                            FamilyLabelClickEvent.ActionType actionType = labelBean.isAdminLabel() ? FamilyLabelClickEvent.ActionType.AddAdmin : FamilyLabelClickEvent.ActionType.AddLabel;
                            EventBus.getDefault().post(new FamilyLabelClickEvent(actionType, labelBean));
                        }
                    }
                }
            }
        });

        // Only labels whose isCustom flag is set post CustomLabelOnLongClick, with the item's
        // window position and width, so the receiver can place a popup over it. Returning true
        // consumes every long press.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (labelBean.isCustom()) {
                    int[] location = new int[2];
                    ((LabelViewHolder) holder).itemView.getLocationInWindow(location);
                    FamilyLabelClickEvent event = new FamilyLabelClickEvent(FamilyLabelClickEvent.ActionType.CustomLabelOnLongClick, labelBean);
                    event.setLaction(location);
                    event.setLabelViewWidth(((LabelViewHolder) holder).itemView.getWidth());
                    EventBus.getDefault().post(event);
                }
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return labels == null ? 0 : labels.size();
    }




    /**
     * Inner holder; ButterKnife.bind fills label_tv through
     * LabelAdapter$LabelViewHolder_ViewBinding.
     */
    public class LabelViewHolder extends RecyclerView.ViewHolder {
        TextView label_tv;

        public LabelViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }




}
