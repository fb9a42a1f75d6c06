/*
 * Full-screen dialog fragment that lists StringSelectBean choices read from its arguments under
 * "selectList", marking those whose isSelect is 1. A tap on a row hands that item to the
 * onItemClick hook and then closes the dialog. A tap on the empty area or the cancel text closes
 * it without a choice. Views are bound from the layout by the generated ButterKnife binding in
 * createView, before onViewCreated fills the list.
 */
package cn.symetix.gallavia.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.gallavia.blackbeauty.base.ui.BaseDialogFragment;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.mv.NoDoubleClickListener;
import cn.symetix.gallavia.room.bean.StringSelectBean;
import cn.symetix.gallavia.widget.BaseRecyclerAdapter;
import cn.symetix.gallavia.widget.RecyclerViewHolder;

import java.util.ArrayList;

public class BaseSelectFragment  extends BaseDialogFragment {


    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        View view= inflater.inflate(R.layout.fragment_song_private_set_select, null);
        ButterKnife.bind(this,view);
        return view;
    }
    /**
     * Null unless the arguments carry it; onViewCreated reads its size, so the list must be put in
     * the arguments before the dialog is shown.
     */
    protected ArrayList<StringSelectBean> selectList;
    RecyclerView recyclerView;
    View empty_vw;
    TextView cancel_tv;


    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list the subclasses' getInstance put into the arguments.
        if (getArguments() != null && getArguments().getSerializable("selectList") != null) {
            selectList = (ArrayList<StringSelectBean>) getArguments().getSerializable("selectList");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Stretches the dialog window over the whole screen with a transparent background, so the
        // layout's own views fill everything around the list.
        if (getDialog().getWindow() != null){
            getDialog().getWindow().setLayout( ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * Hook for subclasses, called just before the dialog is dismissed.
     */
    protected void onItemClick(StringSelectBean stringSelectBean){
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SongChooseModeAdapter songChooseModeAdapter = new SongChooseModeAdapter(getActivity(),R.layout.layout_recycler_view_text);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(songChooseModeAdapter);
        // Items are copied into the adapter's own list, so adding to or removing from selectList
        // afterwards does not change what is shown.
        for (int i = 0 ; i < selectList.size() ; i++){
            songChooseModeAdapter.getDataList().add(selectList.get(i));
        }
        songChooseModeAdapter.notifyDataSetChanged();
        empty_vw.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View view) {
                dismissAllowingStateLoss();
            }
        });
        cancel_tv.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View view) {
                dismissAllowingStateLoss();
            }
        });

    }

    private class SongChooseModeAdapter extends BaseRecyclerAdapter<StringSelectBean> {


        SongChooseModeAdapter(Context context, int layoutId) {
            super(context, layoutId);
            // Starts with an empty list that onViewCreated fills.
            this.mDataList = new ArrayList<StringSelectBean>();

        }

        @Override
        public void bindData(RecyclerViewHolder holder, final StringSelectBean stringSelectBean, int position) {
            holder.setText(R.id.tvContent,stringSelectBean.name);
            // An isSelect of 1 shows the check mark; any other value hides it.
            holder.setVisible(R.id.ivSelect,stringSelectBean.isSelect == 1);
            holder.getView(R.id.root).setOnClickListener(new NoDoubleClickListener() {
                @Override
                protected void onNoDoubleClick(View view) {
                    onItemClick(stringSelectBean);
                    dismiss();
                }
            });
        }
    }

}
