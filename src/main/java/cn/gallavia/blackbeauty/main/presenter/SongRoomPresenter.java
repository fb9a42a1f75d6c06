/*
 * Fetches the song-room category tabs and hands them to a PickRoomUII view, the same view type the
 * live-room presenter uses. onCreate runs the base onCreate and then creates the observable, so it
 * must come before refreshPage.
 */
package cn.gallavia.blackbeauty.main.presenter;

import android.content.Context;

import cn.gallavia.blackbeauty.base.bean.RoomListCategory;
import cn.gallavia.blackbeauty.base.presenter.BasePresenter;
import cn.gallavia.blackbeauty.main.api.HomeAPI;
import cn.gallavia.blackbeauty.main.presenter.view.PickRoomUII;

import org.dortevel.fastapi.extension.SimpleListObservable;

public class SongRoomPresenter extends BasePresenter<PickRoomUII> {

    private SimpleListObservable<RoomListCategory> songRoomObservable;


    public SongRoomPresenter(Context context) {
        super(context);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        this.songRoomObservable = ((HomeAPI) getApi(HomeAPI.class))
                .getSongRoomCategory();

    }

    public void refreshPage() {
        this.songRoomObservable.reset()
                .success((RoomListCategory category) -> {
                    // Responses with null or empty tabs are dropped, and request errors are shown
                    // as a toast.
                    if (category.getTabs() != null && category.getTabs().size() > 0)
                        getUIImpletation().onCategoryData(category);
                })
                .toastError();
    }
}
