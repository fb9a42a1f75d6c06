/*
 * Adapter for a list of hot-club groups. Each row shows a group title and nests its own
 * RecyclerView, which lists that group's clubs through FarmilyRoomAdapter2 with a
 * LinearLayoutManager. Data lives in clubList. updata refills that list in place and redraws every
 * row, while setClubList swaps the reference without notifying. Rows are inflated from
 * item_family_clubs_list, and ButterKnife wires their views in the holder constructor.
 */
package cn.symetix.gallavia.room.farmily;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.symetix.gallavia.R;

import com.garretra.kshare.bean.ClubHotListBean;

import java.util.ArrayList;

/**
 * 热门家族列表适配器
 */
public class ClubHotListAdapter extends RecyclerView.Adapter<ClubHotListAdapter.ClubsItemHoder> {

    private ArrayList<ClubHotListBean> clubList = new ArrayList<>();
    private Activity mActivity;

    public ArrayList<ClubHotListBean> getClubList() {
        return clubList;
    }

    public void setClubList(ArrayList<ClubHotListBean> clubList) {
        this.clubList = clubList;
    }

    public ClubHotListAdapter(Activity mFragmentActivity) {

        this.mActivity = mFragmentActivity;
    }

    @Override
    public ClubsItemHoder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null root means the row layout's own layout params are not resolved
        // against parent.
        View view = View.inflate(parent.getContext(), R.layout.item_family_clubs_list, null);
        ClubsItemHoder hoder = new ClubsItemHoder(view);
        return hoder;
    }

    @Override
    public void onBindViewHolder(ClubsItemHoder hoder, int position) {
        ClubHotListBean bean = clubList.get(position);
        hoder.tite_tv.setText(bean.title);
        // Each bind builds a fresh layout manager and adapter, so a recycled holder shows the new
        // row's clubs rather than the previous row's.
        LinearLayoutManager mLayoutManager1 = new LinearLayoutManager(mActivity);
        hoder.recycler_view.setLayoutManager(mLayoutManager1);
        FarmilyRoomAdapter2 adapter = new FarmilyRoomAdapter2(mActivity, bean.clubs);
        hoder.recycler_view.setAdapter(adapter);

    }


    public void updata(ArrayList<ClubHotListBean> newClubsBean) {
        // Clearing and refilling keeps the same list object that getClubList hands out, so callers
        // holding it see the new contents.
        clubList.clear();
        clubList.addAll(newClubsBean);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return clubList.size();
    }

    public class ClubsItemHoder extends RecyclerView.ViewHolder {
        @BindView(R.id.tite_tv)
        TextView tite_tv;
        @BindView(R.id.recycler_view)
        RecyclerView recycler_view;

        public ClubsItemHoder(View view) {
            super(view);
            // Fills the @BindView fields from view; the fields stay null until this runs.
            ButterKnife.bind(this, view);

        }

    }
}
