/*
 * Dialog that lists the multi-person status options taken from the host activity and reports the
 * tapped one as a 1-based number through the inherited listener. The host must be an
 * EditRoomActivity, because onViewCreated casts getActivity to it and copies its multiStatusList
 * into the adapter.
 */
package cn.symetix.gallavia.room.edit;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.bean.StringSelectBean;
import cn.symetix.gallavia.widget.BaseRecyclerAdapter;
import cn.symetix.gallavia.widget.RecyclerViewHolder;

import java.util.ArrayList;

public class MultiStatusDialog extends EditDialogFragment {
    public static final String TAG = "MultiStatusDialog";
    public static final String BUNDLE_TITLE = "title";

    RecyclerView recyclerView;
    private String mTitle;

    public static MultiStatusDialog newInstance(String title){
        MultiStatusDialog dialog = new MultiStatusDialog();
        Bundle bundle = new Bundle();
        // Stored with putSerializable but read back with getString in onCreate; this works because
        // the stored value is a String.
        bundle.putSerializable(BUNDLE_TITLE, title);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null){
            mTitle = getArguments().getString(BUNDLE_TITLE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        setTitle(mTitle);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        MultiModeAdapter adapter = new MultiModeAdapter(getActivity(), R.layout.layout_recycler_view_text);
        recyclerView.setAdapter(adapter);
        // Each pass casts the activity again; a host of any other type throws ClassCastException
        // here.
        for (int i = 0; i < ((EditRoomActivity) getActivity()).multiStatusList.size(); i++) {
            adapter.getDataList().add(((EditRoomActivity) getActivity()).multiStatusList.get(i));
        }
        adapter.notifyDataSetChanged();
    }

    private class MultiModeAdapter extends BaseRecyclerAdapter<StringSelectBean> {
        public MultiModeAdapter(Context context, int layoutId) {
            super(context, layoutId);
            mDataList = new ArrayList<>();
        }

        @Override
        public void bindData(RecyclerViewHolder holder, StringSelectBean data, int position) {
            holder.setText(R.id.tvContent, data.name);
            // The check mark shows only for an entry whose isSelect is 1.
            holder.setVisible(R.id.ivSelect, data.isSelect == 1);
            // The tag holds position plus one, so the first row reports 1 and the second 2; with
            // no listener the tap neither reports nor dismisses.
            holder.getView(R.id.root).setTag(position + 1);
            holder.getView(R.id.root).setOnClickListener(v -> {
                if (mOnEditOperationListener != null) {
                    mOnEditOperationListener.onMultiStatus((Integer) v.getTag());
                    dismiss();
                }
            });
        }
    }
}
