/*
 * Drives the home screen. initData loads the splash-ad list and the list of friends in rooms. The
 * splash list is stored in preferences with a tag that is sent back on the next request, and each
 * listed image is prefetched. Two app-wide broadcasts are passed on to the HomeUII view. The
 * receiver is one object kept for the presenter's life, so registerRegion and unregisterRegion
 * must be called in pairs.
 */
package cn.gallavia.blackbeauty.main.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import cn.gallavia.blackbeauty.base.net.api.CommonAPI;
import cn.gallavia.blackbeauty.base.presenter.BasePresenter;
import cn.gallavia.blackbeauty.main.presenter.view.HomeUII;
import cn.symetix.gallavia.utils.ImageLoaderUtil;

import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.RoomUserList;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.StartPic;
import com.garretra.kshare.requestobjs.StartPicList;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.ULog;

import org.dortevel.fastapi.model.Str;

public class HomePresenter extends BasePresenter<HomeUII> {

    /**
     * One receiver instance is kept so that unregisterRegion removes the same object that
     * registerRegion added.
     */
    private RegionSelectBroadCastReceiver regionReceiver = new RegionSelectBroadCastReceiver();

    public HomePresenter(Context context) {
        super(context);
    }


    public void registerRegion() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("BROADCAST_REGION_SELECT_RESULT");
            filter.addAction("BROADCAST_FOREGROUND");
            // Any exception from registering is caught and dropped, so the caller is never told
            // when the receiver is not active.
            getContext().registerReceiver(regionReceiver, filter);
        } catch (Exception e) {
        }
    }

    public void unregisterRegion() {
        try {
            // Android throws IllegalArgumentException when the receiver was never registered; the
            // catch absorbs it, so a second call is harmless.
            getContext().unregisterReceiver(regionReceiver);
        } catch (Exception e) {
        }
    }


    public void initData() {
        getStartPic();
        getFriendOnlineMsg();
    }

    private void getStartPic() {
        // The tag stored from the last successful response is sent back to the server with this
        // request.
        String startPicTag = PreferencesUtils.loadPrefString(getContext(), "start_pic_tag");

        ((CommonAPI) getApi(CommonAPI.class)).getStartPic(startPicTag).success((Str s) -> {
            ULog.d(TAG, "getStartPic: " + s);
            String data = s.toString();
            if (!TextUtils.isEmpty(data)) {
                // The raw response is stored whole under start_pic before it is parsed, so it can
                // be read back later without a network call.
                PreferencesUtils.savePrefString(getContext(), "start_pic", s.toString());
                if (!TextUtils.isEmpty(data)) {
                    StartPicList lists = new StartPicList();
                    lists.parse(data);
                    // The old tag is replaced only after a non-empty response, so a blank reply
                    // leaves the previous tag in place.
                    PreferencesUtils.savePrefString(getContext(), "start_pic_tag", lists.tag);

                    for (int i = 0; i < lists.mStartPics.size(); i++) { //启动页广告图片预加载
                        StartPic item = lists.mStartPics.get(i);
                        if (!TextUtils.isEmpty(item.image)) {
                            // Entries with no image URL are skipped. The rest load with a null
                            // listener, only to warm the image loader's cache.
                            ImageLoaderUtil.getInstance().loadImage(item.image,
                                    ImageUtil.getDefaultOption(),
                                    null);
                        }

                    }
                }

            }
        });
    }

    public void getFriendOnlineMsg() {
        // A fresh list object is made on each call, so overlapping calls each report their own
        // result.
        final RoomUserList mUserList = new RoomUserList(RoomUserList.UserListType.GetFriendsRoom);//房间好友列表
        mUserList.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj obj) {
                super.onRequestFinished(obj);
                // The view gets true when at least one friend is listed and false for an empty
                // list, along with the list itself in both cases.
                if (mUserList.getList().size() > 0) {
                    getUIImpletation().friendIsOnLine(true, mUserList);
                } else {
                    getUIImpletation().friendIsOnLine(false, mUserList);
                }
            }
        });
        // Starts the request; the listener above fires when it finishes.
        mUserList.refreshPage();
    }

    class RegionSelectBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The chosen region comes from the region extra, which is null when the sender left it
            // out.
            if ("BROADCAST_REGION_SELECT_RESULT".equals(action)) {
                String region = intent.getStringExtra("region");
                getUIImpletation().regionChange(region);

            } else if ("BROADCAST_FOREGROUND".equals(action)) {
                // No extras are read for this action; the view is only notified.
                getUIImpletation().appForeground();
            }

        }
    }
}
