/*
 * Lists the song-choosing modes held in the host EditRoomActivity's songModeList, shows a check on
 * entries whose isSelect is 1, and passes the tapped row's position to onSongChooseMode before
 * dismissing. The title arrives through the arguments written by newInstance and is read in
 * onCreate.
 */
package cn.symetix.gallavia.room.edit;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.bean.StringSelectBean;
import cn.symetix.gallavia.widget.BaseRecyclerAdapter;
import cn.symetix.gallavia.widget.RecyclerViewHolder;

import java.util.ArrayList;

public class SongChooseModeDialog extends EditDialogFragment {
    public static final String TAG = SongChooseModeDialog.class.getSimpleName();

    public static final String BUNDLE_TITLE = "title";

    private String mTitle;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    public static SongChooseModeDialog newInstance(String title) {
        SongChooseModeDialog fragment = new SongChooseModeDialog();
        Bundle args = new Bundle();
        // Stored with putSerializable but read with getString; a String value works with both.
        args.putSerializable(BUNDLE_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    public SongChooseModeDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mTitle = getArguments().getString(BUNDLE_TITLE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        setTitle(mTitle);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        SongChooseModeAdapter adapter = new SongChooseModeAdapter(getActivity(), R.layout.layout_recycler_view_text);
        recyclerView.setAdapter(adapter);

        // The dialog must be shown from an EditRoomActivity, or this cast fails. Entries are added
        // in order, so row position i matches songModeList index i.
        for(int i = 0; i < ((EditRoomActivity)getActivity()).songModeList.size(); i++) {
            adapter.getDataList().add(((EditRoomActivity)getActivity()).songModeList.get(i));
        }
        adapter.notifyDataSetChanged();
    }

    private class SongChooseModeAdapter extends BaseRecyclerAdapter<StringSelectBean> {

        SongChooseModeAdapter(Context context, int layoutRes) {
            super(context, layoutRes);
            mDataList = new ArrayList<>();
        }

        @Override
        public void bindData(RecyclerViewHolder holder, StringSelectBean o, int position) {
            holder.setText(R.id.tvContent, o.name);
            holder.setVisible(R.id.ivSelect, o.isSelect == 1);
            // The tag is the position, not the name, so onSongChooseMode receives an index, such
            // as 1 for the second mode.
            holder.getView(R.id.root).setTag(position);
            holder.getView(R.id.root).setOnClickListener(view -> {
                // Without a listener the click does nothing and the dialog stays open.
                if (mOnEditOperationListener != null) {
                    mOnEditOperationListener.onSongChooseMode((int)view.getTag());
                    dismiss();
                }
            });
        }
    }
}
