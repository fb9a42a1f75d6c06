/*
 * Full-screen single-choice list. getInstance packs a title and items into arguments,
 * onViewCreated shows the title and fills a vertical RecyclerView, and tapping an item marks it as
 * the only selected one, returns it to the calling activity as a result, and closes that activity.
 */
package cn.symetix.gallavia.room.card.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.input.BaseFragment;
import cn.symetix.gallavia.room.card.adapter.SelectorAdapter;

import com.google.gson.annotations.Expose;
import com.garretra.kshare.KShareApplication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SelectorFragment extends BaseFragment {

    public RecyclerView rcv;
    public TextView head_title;
    private SelectorAdapter selectorAdapter;
    private String title;
    private List<SelectorItem> data;
    private String rid;


    /**
     * data is taken as an ArrayList so the Bundle can store it as Serializable.
     */
    public static SelectorFragment getInstance(String title, ArrayList<SelectorItem> data) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("title", title);
        bundle.putSerializable("data", data);

        Class cls = SelectorFragment.class;
        Fragment fragment = (SelectorFragment) Fragment
                .instantiate(KShareApplication.getInstance(), cls.getName(), bundle);
        return (SelectorFragment) fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_selector, null);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        head_title.setText(title);
        initData();
    }

    private void initData() {
        // With no items, no adapter is attached and the list stays empty.
        if (data == null || data.size() == 0) {
            return;
        }
        // The adapter calls back into onSelect for the tapped item.
        selectorAdapter = new SelectorAdapter(getContext(), this::onSelect);
        selectorAdapter.addAll(data);

        rcv.setLayoutManager(new LinearLayoutManager(getContext()));
        rcv.setAdapter(selectorAdapter);

    }

    public void onSelect(SelectorFragment.SelectorItem item) {
        for (SelectorItem selectorItem : data) {
            // Matching is done by pos, so only items sharing the tapped pos end up selected;
            // duplicate pos values would mark several items.
            selectorItem.isSelected = item.pos == selectorItem.pos;
        }
        selectorAdapter.notifyDataSetChanged();

        // The caller reads the chosen item from the SelectItemData extra; this works because
        // SelectorItem is Serializable.
        getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("SelectItemData", item));
        getActivity().finish();
    }

    public void onBackClick() {
        getActivity().finish();
    }

    public interface SelectorListener {
        void onSelect(SelectorItem selectorItem);
    }

    public static class SelectorItem implements Serializable {
        @Expose
        public int pos;
        @Expose
        public String key;
        @Expose
        public String value;

        public boolean isSelected;

        /**
         * Typed Serializable so the whole item can still be put into an Intent extra.
         */
        public Serializable tag;

        public SelectorItem(int pos, String key, String value) {
            this.pos = pos;
            this.key = key;
            this.value = value;
        }
    }

}
