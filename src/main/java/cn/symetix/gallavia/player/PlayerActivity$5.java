/*
 * Handles comment-list request results for a PlayerActivity, writing directly into the activity's
 * fields and views. A finished request stops the pull-to-refresh animation, merges the fetched
 * page into commentArrayList, redraws the adapter and resets the pull mode. When a target comment
 * id is pending, it also scrolls to that comment and reveals a tappable "load update" bar. A
 * failed request only stops the refresh animation.
 */
package cn.symetix.gallavia.player;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.symetix.gallavia.R;

import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.utils.UIUtil;

class PlayerActivity$5 extends SimpleRequestListener {
    final PlayerActivity activity;

    PlayerActivity$5(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    @SuppressLint({"NewApi"})
    public void onRequestFinished(RequestObj rObj) {
        if (!this.activity.isActivityFinishing()) {
            this.activity.mRefreshListView.onRefreshComplete();
            // Pages fetched with isMore set are appended to the end. Other results are inserted at
            // index 0 so they appear above the current items.
            if (this.activity.commentList.isMore) {
                this.activity.commentArrayList.addAll(this.activity.commentList.getList());
            } else {
                this.activity.commentArrayList.addAll(0, this.activity.commentList.getList());
            }
            this.activity.mAdapter_User.refreshUI(this.activity.commentArrayList, this.activity.commentList.tidToName);
            this.activity.setPullListViewMode(this.activity.commentList);
            if (!TextUtils.isEmpty(this.activity.commenttid)) {
                // Places list position 3 at 50 dp below the top, converted to pixels by UIUtil.
                // commenttid is cleared afterwards, so this jump happens only on the first result
                // after it was set.
                this.activity.mListView.setSelectionFromTop(3, (int) UIUtil.getInstance().dpTopx(50.0F));
                if (this.activity.headLayout != null) {
                    this.activity.headLayout.setBackgroundColor(Color.parseColor("#282828"));
                }
                this.activity.commenttid = "";
                // Visibility 0 is View.VISIBLE.
                this.activity.mHeadView_2.findViewById(R.id.tv_load_update).setVisibility(0);
                this.activity.mHeadView_2.findViewById(R.id.tv_load_update).setOnClickListener(PlayerActivity$5$$Lambda$1.lambdaFactory$(this));
            }
        }
    }

    // Reloads the comment list and hides the "load update" header shortly after
    final void _lambda$onRequestFinished$1(View v) {
        this.activity.initDataCommentList();
        ((TextView) this.activity.mHeadView_2.findViewById(R.id.tv_load_update)).setText("加载中...");
        new Handler().postDelayed(PlayerActivity$5$$Lambda$2.lambdaFactory$(this), 500);
    }

    final void _lambda$null$0() {
        // Visibility 8 is View.GONE, so the bar also stops taking up space in the header.
        this.activity.mHeadView_2.findViewById(R.id.tv_load_update).setVisibility(8);
    }

    @Override
    public void onRequestFailed(RequestObj rObj) {
        if (!this.activity.isActivityFinishing()) {
            this.activity.mRefreshListView.onRefreshComplete();
        }
    }
}
