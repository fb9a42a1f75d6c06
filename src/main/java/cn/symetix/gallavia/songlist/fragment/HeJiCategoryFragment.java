package cn.symetix.gallavia.songlist.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.gallavia.blackbeauty.main.fangjian.view.RoomTabLayout;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.sing.adapter.SingPagerAdapter;

import com.garretra.kshare.requestobjs.SongCategoryList;

/**
 * A sing-page category that has sub categories: a tab row over a pager with one page per sub
 * category, each page chosen as the sing page chooses its own (SingPagerAdapter).
 */
public class HeJiCategoryFragment extends Fragment {
    private static final String ARG_CATEGORY = "category";

    public ViewPager viewPager;
    public RoomTabLayout tabs;

    public static HeJiCategoryFragment getInstance(SongCategoryList.Category category) {
        HeJiCategoryFragment fragment = new HeJiCategoryFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_CATEGORY, category);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        tabs = new RoomTabLayout(getContext());
        tabs.setId(R.id.tabs);
        root.addView(tabs, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        viewPager = new ViewPager(getContext());
        viewPager.setId(R.id.view_pager);
        root.addView(viewPager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SongCategoryList.Category category = getArguments() == null ? null
                : (SongCategoryList.Category) getArguments().getSerializable(ARG_CATEGORY);
        viewPager.setAdapter(new SingPagerAdapter(getChildFragmentManager(), category == null ? null : category.sub_category));
        tabs.setViewPager(viewPager);
    }
}
