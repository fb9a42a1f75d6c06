/*
 * Lists the current account's own posts in a three-column grid so the user can pick one and send
 * it. A WeiBoList of type MyRelease2 fetches 20 items per page, falling back to cache when the
 * request fails. Each finished page has its private entries removed and is appended to the
 * adapter's list. Scrolling near the end asks for the next page while more exist. The header's
 * right button posts the selected WeiBo on the EventBus default bus and closes the screen.
 */
package cn.symetix.gallavia.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.adapter.MyZuoPinAdapter;
import cn.symetix.gallavia.utils.DisplayUtils;
import cn.symetix.gallavia.widget.EndlessRecyclerOnScrollListener;

import com.garretra.kshare.Session;
import com.garretra.kshare.http.KHttpRequest;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.requestobjs.WeiBoList;
import com.garretra.kshare.requestobjs.WeiBoLiuBean;
import com.garretra.kshare.utils.Toaster;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MyZuoPinActivity extends BaseSwipeBackActivity {
    @BindView(R.id.my_zuopin_recy) RecyclerView my_zuopin_recy;
    @BindView(R.id.head_title) TextView head_title;
    @BindView(R.id.head_right) Button head_right;

    private List<WeiBoLiuBean> mZuopingData = new ArrayList<WeiBoLiuBean>();
    private MyZuoPinAdapter myZuoPinAdapter;

    private WeiBoList mZuopingWeiboList;
    private EndlessRecyclerOnScrollListener loadMoreListener;

    /**
     * Does nothing for a null or finishing activity.
     */
    public static void launche(Activity activity) {
        if (activity == null || activity.isFinishing())
            return;
        Intent intent = new Intent(activity, MyZuoPinActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_zuopin);
        ButterKnife.bind(this);
        initHeadView();
        initData();
    }

    private void initHeadView() {
        head_title.setText("我的作品");
        head_right.setText("发送");
        head_right.setVisibility(View.VISIBLE);
    }

    private void initData() {
        myZuoPinAdapter = new MyZuoPinAdapter(this);
        my_zuopin_recy.setLayoutManager(new GridLayoutManager(this, 3));
        my_zuopin_recy.addItemDecoration(new RecyclerView.ItemDecoration() {
            int dp16 = DisplayUtils.dip2px(MyZuoPinActivity.this, 16);
            int column = 3;

            // Spreads the gaps so every cell gets the same total inset. Example with dp16 = 48 px:
            // width = 4*48/3 = 64. Column 0 gets left 48, right 16; column 1 gets 32 and 32;
            // column 2 gets 16 and 48. Each sums to 64, and every gap between cells is 48.
            @Override public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int itemPosition = parent.getChildAdapterPosition(view);
                int delta = column * dp16 + dp16;
                int width = (int) (delta / column);

                // The local column is the position within the row; this.column below refers to the
                // field 3.
                int column = itemPosition % 3;
                outRect.left = dp16 * (column + 1) - (column * width);
                outRect.right = width * (column + 1) - dp16 * (column + 1);
                // Items from index 3 on, every row after the first, get a top gap.
                if (itemPosition >= this.column) {
                    outRect.top = dp16;
                }
            }
        });
        my_zuopin_recy.setAdapter(myZuoPinAdapter);

        loadMoreListener = new EndlessRecyclerOnScrollListener(my_zuopin_recy.getLayoutManager()) {
            @Override public void onLoadMore(boolean again) {
                // Asks for another page only while hasMoreDataForZone reports more.
                if (mZuopingWeiboList.hasMoreDataForZone())
                    mZuopingWeiboList.getNextPage();
            }
        };
        my_zuopin_recy.addOnScrollListener(loadMoreListener);

        // Created after the scroll listener, which only reads it later when scrolling triggers a
        // load.
        mZuopingWeiboList = new WeiBoList(WeiBoList.WeiBoListType.MyRelease2, 20);
        mZuopingWeiboList.uid = Session.getCurrentAccount().uid;
        mZuopingWeiboList.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_UseCacheWhenFailed);
        mZuopingWeiboList.setListener(new SimpleRequestListener() {
            @Override public void onRequestFinished(RequestObj obj) {
                super.onRequestFinished(obj);
                if (!mZuopingWeiboList.isMore) {
                    mZuopingData.clear();
                }
                List<WeiBoLiuBean> list = mZuopingWeiboList.getMySendList2();
                filtra(list);
                // Appends each finished page's filtered items to the list the adapter displays.
                myZuoPinAdapter.getWeiboList().addAll(list);
                myZuoPinAdapter.notifyDataSetChanged();
                // Passes true once there are no further pages, so the scroll listener can stop
                // asking for more.
                loadMoreListener.completedLoadMore(!mZuopingWeiboList.hasMoreDataForZone());
            }

            @Override public void onRequestFailed(RequestObj obj) {
                super.onRequestFailed(obj);
            }
        });
        // Starts the first page load; results arrive in onRequestFinished above.
        mZuopingWeiboList.getNew();
    }

    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.head_back:
                finish();
                break;
            case R.id.head_right:
                WeiBoLiuBean weiBoLiuBean = myZuoPinAdapter.getCurSelectWeiBo();
                // Without a selection the user is told to choose a post and the screen stays open.
                if (weiBoLiuBean == null) {
                    Toaster.showShort(this, "请选择作品");
                } else {
                    // Only a WeiBo is posted; another bean type leaves the screen open with no
                    // message.
                    if (weiBoLiuBean instanceof WeiBo) {
                        EventBus.getDefault().post((WeiBo) weiBoLiuBean);
                        finish();
                    }
                }
                break;
        }
    }

    /**
     * Removes, in place through the iterator, each WeiBo whose is_private equals 1; other bean
     * types are kept. Null or empty lists are left as they are.
     */
    private void filtra(List<WeiBoLiuBean> list) {
        if (list != null && list.size() > 0) {
            Iterator<WeiBoLiuBean> iterator = list.iterator();
            while (iterator.hasNext()) {
                WeiBoLiuBean bean = iterator.next();
                if (bean instanceof WeiBo) {
                    WeiBo weiBo = (WeiBo) bean;
                    if (weiBo.is_private == 1) {
                        iterator.remove();
                    }
                }
            }
        }
    }
}
