/*
 * Lists groups of family user labels, one row per FamilyLabelStyleBean. Each row's look depends on
 * its LabelStyle: the title, the tip line and the flow layout's margins change with the style. The
 * labels themselves go to SimpleFlowLayout.updataView2, or an empty message is shown when a group
 * has no labels. updata replaces the whole list and rebinds every row.
 */
package cn.symetix.gallavia.room.farmily;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.bean.FamilyLabelStyleBean;
import cn.symetix.gallavia.widget.SimpleFlowLayout;

import com.garretra.kshare.utils.UIUtil;

import java.util.ArrayList;

public class FamilyUserLabelAdapter extends RecyclerView.Adapter<FamilyUserLabelAdapter.UserLabelHolder> {

    private ArrayList<FamilyLabelStyleBean> allLabels = new ArrayList<>();
    private FragmentActivity mActivity;
    /**
     * Pixel sizes computed once per adapter from density-independent values.
     */
    int dp4 = UIUtil.getInstance().dp2px(4);
    int dp16 = UIUtil.getInstance().dp2px(16);
    int dp24 = UIUtil.getInstance().dp2px(24);

    /**
     * Gives each decorated item 16 dp of space on its right and bottom and none on its left or
     * top. The set call replaces whatever the super call wrote.
     */
    private RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.set(0, 0, dp16, dp16);
        }
    };


    public FamilyUserLabelAdapter(FragmentActivity fragmentActivity) {
        mActivity = fragmentActivity;
    }

    @Override
    public UserLabelHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = View.inflate(parent.getContext(), R.layout.item_family_user_label, null);
        return new UserLabelHolder(itemView);
    }

    @Override
    public void onBindViewHolder(UserLabelHolder holder, int position) {
        final FamilyLabelStyleBean styleBean = allLabels.get(position);
        // Every branch below sets visibility both ways, so a recycled holder never keeps the state
        // of the row it showed before.
        if (styleBean.labelStyle == FamilyLabelStyleBean.LabelStyle.NormalTitle) {
            holder.tip_tv.setVisibility(View.VISIBLE);
        } else {
            holder.tip_tv.setVisibility(View.GONE);
        }
        // The cast needs label_layout's parent in item_family_user_label to be a RelativeLayout.
        // The margins are changed on this params object in place.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.label_layout.getLayoutParams();
        // There are three cases. NormalTitle shows both the title and the tip. Any other
        // non-custom style shows only the title. CustomTitle hides both and adds 24 dp below the
        // flow layout.
        if (styleBean.labelStyle != FamilyLabelStyleBean.LabelStyle.CustomTitle) {
            holder.tite_tv.setText(styleBean.labelStyle.getKey());
            holder.tite_tv.setVisibility(View.VISIBLE);
            layoutParams.setMargins(0, dp16, 0, 0);
        } else {
            holder.tite_tv.setText(styleBean.labelStyle.getKey());
            holder.tite_tv.setVisibility(View.GONE);
            layoutParams.setMargins(0, dp16, 0, dp24);
        }
        // data must not be null. An empty group shows empty_tip in place of the flow layout.
        if (styleBean.data.size() == 0) {
            holder.empty_tip.setVisibility(View.VISIBLE);
            holder.label_layout.setVisibility(View.GONE);
        } else {
            holder.empty_tip.setVisibility(View.GONE);
            holder.label_layout.setVisibility(View.VISIBLE);
            holder.label_layout.updataView2(styleBean.data, styleBean.labelStyle);
        }
    }

    @Override
    public int getItemCount() {
        return allLabels.size();
    }

    /**
     * Copies the given beans into the adapter's own list. A null argument throws after the old
     * rows have already been cleared.
     */
    public void updata(ArrayList<FamilyLabelStyleBean> labelStyleBeans) {
        allLabels.clear();
        allLabels.addAll(labelStyleBeans);
        notifyDataSetChanged();
    }

    /**
     * Declared inner, not static, so each holder keeps a reference to its adapter. The fields are
     * package-private so the binding class in this package can assign them.
     */
    public class UserLabelHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tite_tv)
        TextView tite_tv;

        @BindView(R.id.tip_tv)
        TextView tip_tv;

        @BindView(R.id.empty_tip)
        TextView empty_tip;

        @BindView(R.id.label_layout)
        SimpleFlowLayout label_layout;

        public UserLabelHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
