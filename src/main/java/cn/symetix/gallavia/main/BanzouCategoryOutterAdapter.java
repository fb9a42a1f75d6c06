/*
 * Adapter for the outer category list: each row shows a category name above a nested three-column
 * grid of that category's themes. Rows come from the list passed in, read on every bind, so
 * changes to that list show after a notify call. Views that the base adapter asks for through
 * getViewHolder are built without binding, and only inflated item rows get their fields bound.
 */
package cn.symetix.gallavia.main;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.symetix.gallavia.R;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.garretra.kshare.requestobjs.BanzouCategoryList;
import com.garretra.kshare.utils.UIUtil;

import java.util.List;

public class BanzouCategoryOutterAdapter extends BaseRecyclerAdapter<BanzouCategoryOutterAdapter.ViewHolder> {
    private List<BanzouCategoryList.BanzouCategory> datas;
    private Context context;

    public BanzouCategoryOutterAdapter(Context context, List<BanzouCategoryList.BanzouCategory> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public ViewHolder getViewHolder(View view) {
        // Holders built here are created with isItem false, so their fields are never bound and
        // stay null.
        return new ViewHolder(view, false);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem) {
        View view = View.inflate(context, R.layout.item_banzou_category_outter, null);
        return new ViewHolder(view, true);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position, boolean isItem) {
        BanzouCategoryList.BanzouCategory category = datas.get(position);
        holder.tv_category_name.setText(category.name);
        // Each bind builds a fresh inner adapter and grid manager, so a recycled row never shows
        // the previous category's themes.
        BanzouCategoryInnerAdapter banzouCategoryInnerAdapter = new BanzouCategoryInnerAdapter(context, category.mThemes);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);
        holder.rcv_inner.setLayoutManager(gridLayoutManager);
        holder.rcv_inner.setAdapter(banzouCategoryInnerAdapter);
        // The decoration is added once per holder; adding it on every rebind would stack offsets
        // each time the row is recycled.
        if (holder.spaceItemDecoration == null) {
            holder.spaceItemDecoration = new SpaceItemDecoration();
            holder.rcv_inner.addItemDecoration(holder.spaceItemDecoration);
        }
        // Makes each row span the full screen width, whatever width its parent offers.
        holder.ll_content.getLayoutParams().width = UIUtil.getInstance().getmScreenWidth();
    }

    @Override
    public int getAdapterItemCount() {
        return datas == null ? 0 : datas.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        public View container;
        public TextView tv_category_name;
        public RecyclerView rcv_inner;
        public LinearLayout ll_content;
        public SpaceItemDecoration spaceItemDecoration;

        public ViewHolder(View itemView, boolean isItem) {
            super(itemView);
            if (itemView != null && isItem) {
                container = itemView;
                ButterKnife.bind(this, itemView);
            }
        }
    }

    public static class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        /**
         * Half of 8 dp gives 4 dp per side, so neighbouring grid cells sit 8 dp apart. Every cell
         * also gets 16 dp (4 × 4) above it, including those in the first row.
         */
        private int space = UIUtil.getInstance().dp2px(8) / 2;

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int pos = parent.getChildPosition(view);
            outRect.left = space;
            outRect.right = space;
            outRect.top = space * 4;
        }
    }
}
