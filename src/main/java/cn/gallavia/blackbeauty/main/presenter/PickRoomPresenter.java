/*
 * Fetches the live-room category tabs and hands them to a PickRoomUII view. onCreate creates the
 * observable, so it must run before refreshPage; each refresh resets the observable and reloads
 * from the start.
 */
package cn.gallavia.blackbeauty.main.presenter;

import android.content.Context;

import cn.gallavia.blackbeauty.base.bean.RoomListCategory;
import cn.gallavia.blackbeauty.base.presenter.BasePresenter;
import cn.gallavia.blackbeauty.main.api.HomeAPI;
import cn.gallavia.blackbeauty.main.presenter.view.PickRoomUII;

import org.dortevel.fastapi.extension.SimpleListObservable;

public class PickRoomPresenter extends BasePresenter<PickRoomUII> {
    private SimpleListObservable<RoomListCategory> hotRoomObservable;


    public PickRoomPresenter(Context context) {
        super(context);
    }


    @Override
    public void onCreate() {
        this.hotRoomObservable = ((HomeAPI) getApi(HomeAPI.class))
                .getLiveRoomCategory();

    }

    public void refreshPage() {
        this.hotRoomObservable.reset()
                .success((RoomListCategory category) -> {
                    // A response with null or no tabs is ignored, so the view is not called.
                    // Request errors are shown as a toast.
                    if (category.getTabs() != null && category.getTabs().size() > 0)
                        getUIImpletation().onCategoryData(category);
                })
                .toastError();
    }
}
