/*
 * Shows the family ranking in a pull-to-refresh list. onCreate wires the views and starts the
 * refresh spinner, then initData creates the adapter and sends a MyClub request. That request's
 * listener ends the refresh, attaches the adapter and updates the empty-state view. A pull down
 * sends the same request again, a pull up does nothing, and tapping a row opens that user's room
 * when the user has one.
 */
package cn.symetix.gallavia.room.farmily;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.ui.BaseFragmentActivity;

import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Club;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.widget.PullToRefreshBase;
import com.garretra.kshare.widget.PullToRefreshListView;

public class FarmilyRankActivity extends BaseFragmentActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2
{
    private PullToRefreshListView mRefreshListView;
    private FarmilyRankAdapter mAdapter;
    private ListView mListView;
    private Club mClub;
    private View noResultView;

    public static void launch(Context context)
    {
        Intent intent = new Intent(context, FarmilyRankActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_rank_v4);
        // initView runs first and starts the refresh spinner. mAdapter exists only after initData,
        // which is why updateNoResultView checks it for null.
        initView();
        initData();
    }

    protected void initView()
    {
        // back
        View v = findViewById(R.id.header_back_button);
        v.setOnClickListener(this);

        // title
        TextView title = (TextView) findViewById(R.id.header_title_text);
        title.setText(R.string.farmily_rank);

        mRefreshListView = (PullToRefreshListView) findViewById(R.id.public_items_listview);
        // BOTH allows pulling in either direction, but only the pull-down handler sends a request.
        mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mRefreshListView.setOnRefreshListener(this);
        // Shows the loading state before initData sends the first request.
        mRefreshListView.setRefreshing(true);
        mListView = mRefreshListView.getRefreshableView();
        mListView.setOnItemClickListener(listener);
        noResultView = findViewById(R.id.no_result_layout);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    private void initData()
    {
        mAdapter = new FarmilyRankAdapter(this);
        // onPullDownToRefresh reuses this same Club object, so the listener set here also handles
        // every later refresh.
        mClub = new Club(Club.ClubType.MyClub);
        mClub.setListener(requestListen);
        mClub.getMyClub(true);

    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.header_back_button:
                finish();
                break;
            case R.id.header_right_btn:
                launch(this);
                break;
            default:
                break;
        }
    }

    private SimpleRequestListener requestListen = new SimpleRequestListener()
    {
        @Override
        public void onRequestFinished(RequestObj request)
        {
            mRefreshListView.onRefreshComplete();
            // Only a pull-down clears the old rows before the adapter is reattached; in any other
            // mode the existing items stay.
            if (mRefreshListView.getCurrentMode() == PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH)
                mAdapter.clearItem();
            mListView.setAdapter(mAdapter);
            comRequestEnd();
        }

        @Override
        public void onRequestFailed(RequestObj request)
        {
            // Failure and cancel skip the adapter steps and only end the refresh and update the
            // empty-state view.
            comRequestEnd();
        }

        @Override
        public void onRequestCancel(RequestObj object)
        {
            comRequestEnd();
        }
    };

    private void comRequestEnd()
    {
        mRefreshListView.onRefreshComplete();
        updateNoResultView();
    }

    private void updateNoResultView()
    {
        // The empty message appears only for a non-anonymous account whose adapter exists and
        // holds no rows; in every other case the view is hidden.
        if (!Session.getCurrentAccount().isAnonymous() && mAdapter != null && mAdapter.getCount() == 0)
        {
            noResultView.setVisibility(View.VISIBLE);
            ((TextView) noResultView.findViewById(R.id.no_result_text_tip)).setText("暂无歌友在线，去发现感兴趣的人。");
        }
        else
        {
            if (noResultView != null)
                noResultView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPullDownToRefresh()
    {
        // Sends the request again on the shared mClub; the result comes back through
        // requestListen.
        mClub.getMyClub(true);
    }

    @Override
    public void onPullUpToRefresh()
    {

    }

    private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener()
    {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // the list has a header row, so shift the position by one
            int moreIndex = position - 1;
            // Position 0 maps to -1 and is skipped. Indexes past the adapter's end and null items
            // are ignored too, as are users without a room.
            if (moreIndex > -1 && moreIndex < mAdapter.getCount() && mAdapter.getItem(moreIndex) != null)
            {
                // The guard above has already excluded null items and out-of-range indexes, so
                // this cast works on a real entry.
                User user = (User) mAdapter.getItem(moreIndex);
                if (user.mRoom != null)
                {
                    LiveRoomShareObject.launch(FarmilyRankActivity.this, user.mRoom);
                }

            }
        }
    };
}
