/*
 * Shows a single-choice list of room limit values and reports the value the user taps. newInstance
 * packs the limit type, title, current value and an optional value list into arguments, and
 * onCreate reads them back. onViewCreated builds the rows through initData and hands them to the
 * adapter. Rows come from the caller's list when it has entries, otherwise from a resource array
 * picked by limit type. A row click passes the limit type and the row's raw string to onRoomLimit
 * and closes the dialog.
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
import java.util.List;

public class RoomLimitDialog extends EditDialogFragment {
    public static final String TAG = RoomLimitDialog.class.getSimpleName();

    public static final int TYPE_LIMIT_TALK_LEVEL = 1;//聊天限制等级类型
    public static final int TYPE_LIMIT_TALK_FRE_TIME = 2;//聊天限制时间类型
    public static final int TYPE_LIMIT_SEND_FLOWER_FRE_TIME = 3;//送花限制时间类型

    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    public static final String BUNDLE_LIMIT_TYPE = "limit_type";
    public static final String BUNDLE_TITLE = "title";
    public static final String BUNDLE_SELECTED_LIMIT = "selected_limit";
    public static final String BUNDLE_STR_LIST = "str_list";

    private int mLimitType;
    private String mTitle;
    private String mSelectedLimit;
    private ArrayList<String> mStrList;
    /**
     * Rows built by initData; it clears them first, so a rebuilt view does not repeat entries.
     */
    private List<StringSelectBean> strSelectBeanList = new ArrayList<>();
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    /**
     * strList may be null or empty; initData then falls back to the default array for limitType.
     */
    public static RoomLimitDialog newInstance(int limitType, String title, String selectedLimit, ArrayList<String> strList) {
        RoomLimitDialog fragment = new RoomLimitDialog();
        Bundle args = new Bundle();
        args.putInt(BUNDLE_LIMIT_TYPE, limitType);
        args.putString(BUNDLE_TITLE, title);
        args.putString(BUNDLE_SELECTED_LIMIT, selectedLimit);
        args.putStringArrayList(BUNDLE_STR_LIST, strList);
        fragment.setArguments(args);
        return fragment;
    }

    public RoomLimitDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their defaults: mLimitType 0 matches no case, mStrList
        // is null, and no rows are built.
        if (getArguments() != null) {
            mLimitType = getArguments().getInt(BUNDLE_LIMIT_TYPE);
            mTitle = getArguments().getString(BUNDLE_TITLE);
            mSelectedLimit = getArguments().getString(BUNDLE_SELECTED_LIMIT);
            mStrList = getArguments().getStringArrayList(BUNDLE_STR_LIST);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        setTitle(mTitle);
        // Must run before the adapter is filled below, which copies strSelectBeanList at that
        // point.
        initData();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        LimitSelectAdapter adapter = new LimitSelectAdapter(getActivity(), R.layout.layout_recycler_view_text);
        recyclerView.setAdapter(adapter);

        // All rows are added first, then a single full refresh draws them.
        adapter.getDataList().addAll(strSelectBeanList);
        adapter.notifyDataSetChanged();
    }

    private void initData() {
        strSelectBeanList.clear();
        if (mStrList != null && mStrList.size() > 0) {
            for (String str : mStrList) {
                // The match is by exact string: with a selected limit of "30" only the row "30"
                // gets isSelect 1, and a null selection marks no row.
                strSelectBeanList.add(new StringSelectBean(str, str.equals(mSelectedLimit) ? 1 : 0));
            }
        } else {
            String[] defaultLimitList = null;
            // Types 2 and 3 share the frequency array; any other type leaves defaultLimitList null
            // and the list empty.
            switch (mLimitType) {
                case TYPE_LIMIT_TALK_LEVEL:
                    defaultLimitList = getResources().getStringArray(R.array.room_talk_grade_item);
                    break;
                case TYPE_LIMIT_TALK_FRE_TIME:
                case TYPE_LIMIT_SEND_FLOWER_FRE_TIME:
                    defaultLimitList = getResources().getStringArray(R.array.room_talk_frequency_item);
                    break;
            }
            if (defaultLimitList != null) {
                for (String str : defaultLimitList) {
                    strSelectBeanList.add(new StringSelectBean(str, str.equals(mSelectedLimit) ? 1 : 0));
                }
            }
        }
    }

    private class LimitSelectAdapter extends BaseRecyclerAdapter<StringSelectBean> {

        LimitSelectAdapter(Context context, int layoutRes) {
            super(context, layoutRes);
            // Each adapter starts with its own empty row list, which onViewCreated fills.
            mDataList = new ArrayList<>();
        }

        @Override
        public void bindData(RecyclerViewHolder holder, StringSelectBean o, int position) {
            // The value "0" shows the no-limit text; other values are formatted into a level label
            // for type 1 or a seconds label for types 2 and 3, so "5" shows the how_many_seconds
            // text with 5. Other types set no text.
            switch (mLimitType) {
                case TYPE_LIMIT_TALK_LEVEL:
                    if ("0".equals(o.name)) {
                        holder.setText(R.id.tvContent, getResources().getString(R.string.room_talk_frequency_no_limit));
                    } else {
                        holder.setText(R.id.tvContent, getResources().getString(R.string.how_many_levels, o.name));
                    }
                    break;
                case TYPE_LIMIT_TALK_FRE_TIME:
                case TYPE_LIMIT_SEND_FLOWER_FRE_TIME:
                    if ("0".equals(o.name)) {
                        holder.setText(R.id.tvContent, getResources().getString(R.string.room_talk_frequency_no_limit));
                    } else {
                        holder.setText(R.id.tvContent, getResources().getString(R.string.how_many_seconds, o.name));
                    }
                    break;
            }

            holder.setVisible(R.id.ivSelect, o.isSelect == 1);
            // The tag is the raw value, not the shown label, so onRoomLimit receives "0" for the
            // no-limit row.
            holder.getView(R.id.root).setTag(o.name);
            holder.getView(R.id.root).setOnClickListener(view -> {
                // Without a listener the click does nothing and the dialog stays open.
                if (mOnEditOperationListener != null) {
                    mOnEditOperationListener.onRoomLimit(mLimitType, (String) view.getTag());
                    dismiss();
                }
            });
        }
    }
}
