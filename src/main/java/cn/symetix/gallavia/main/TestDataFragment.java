/*
 * Debug screen whose eight buttons each fire one backend request and log the result or error;
 * nothing is shown on screen. onCreateView inflates the layout and hands the fragment to
 * ButterKnife, whose binding calls the onBtnNClick methods on click. Buttons 2, 3 and 4 keep the
 * observable they build in a field: the first click creates it with logging callbacks, and each
 * later click pages or refreshes that same object. The other buttons build a fresh request on
 * every click.
 */
package cn.symetix.gallavia.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import cn.gallavia.blackbeauty.base.bean.RoomList;
import cn.gallavia.blackbeauty.base.bean.TopicList;
import cn.gallavia.blackbeauty.base.bean.UserList;
import cn.gallavia.blackbeauty.base.net.api.CommonAPI;
import cn.gallavia.blackbeauty.base.net.api.TestAPI;
import cn.gallavia.blackbeauty.main.api.HomeAPI;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.livehall.BaseFragment;

import com.garretra.kshare.API.UrlKey;
import com.garretra.kshare.utils.ULog;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.dortevel.fastapi.API;
import org.dortevel.fastapi.extension.SimpleListObservable;
import org.dortevel.fastapi.extension.SimpleObservable;
import org.dortevel.fastapi.extension.SimpleObserver;

public class TestDataFragment extends BaseFragment {
    public TestDataFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates through the host activity's inflater with a null parent, so the root's layout_
        // attributes get no parent to apply to and the container argument goes unused;
        // getActivity() must be non-null here.
        ViewGroup mRoot = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.frag_test_data, null);
        // Binding must follow inflation: it looks up the buttons in this root and attaches the
        // click listeners that drive every onBtn method.
        ButterKnife.bind(this, mRoot);
        return mRoot;
    }

    public void onBtn1Click() {
        // Plain RxJava call: the request runs on the io scheduler and onNext/onError are delivered
        // on the main thread, where the topic list or the error is logged.
        API.get(getActivity(), TestAPI.class)
                .getJingXuanNormal(UrlKey.defaultUrls.get("hot_today_selected"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<TopicList>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(TopicList value) {
                        ULog.out("testGetHomeDatas1:" + value);
                    }

                    @Override
                    public void onError(Throwable e) {
                        ULog.out("testGetHomeDatas1.error:" + e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Each stays null until its button's first click; once set, later clicks reuse that instance
     * instead of building a new request chain.
     */
    SimpleListObservable<TopicList> jingXuanListObservable;
    SimpleObservable<TopicList> jingXuanObservable;
    SimpleListObservable<TopicList> weiboliuObservable;

    public void onBtn2Click() {
        // First click builds the list request and attaches success and failure loggers; the fluent
        // chain returns the observable kept in the field. Later clicks only call nextPage() on it.
        if(jingXuanListObservable == null) {
            jingXuanListObservable = API.get(getActivity(), TestAPI.class)
                    .getJingXuanList()
                    .success(list -> {
                        ULog.out("testGetHomeDatas2:" + list.toString());
                        ULog.out("testGetHomeDatas2.size:" + list.getTopics().size());
                        ULog.out("testGetHomeDatas2.hash:" + list.hashCode());
                    }).faild(error -> {
                        ULog.out("testGetHomeDatas2.error:" + error.toString());
                    });
        }else {
            jingXuanListObservable.nextPage();
        }
    }

    public void onBtn3Click() {
        // Same lazy pattern as button 2, but with a single-object observable, and later clicks
        // call refresh() rather than nextPage().
        if(jingXuanObservable == null) {
            jingXuanObservable = API.get(getActivity(), TestAPI.class)
                    .getJingXuan()
                    .success((list) -> {
                        ULog.out("testGetHomeDatas3:" + list.toString());
                        ULog.out("testGetHomeDatas3.size:" + list.getTopics().size());
                        ULog.out("testGetHomeDatas3.hash:" + list.hashCode());
                    }).faild(error -> {
                        ULog.out("testGetHomeDatas3.error:" + error.toString());
                    });
        }else {
            jingXuanObservable.refresh();
        }
    }

    public void onBtn4Click() {
        // Same as button 2 with toastError() added to the chain; the field keeps what that last
        // call returns.
        if(weiboliuObservable == null) {
            weiboliuObservable = API.get(getActivity(), TestAPI.class)
                    .getWeiboliu()
                    .success((list) -> {
                        ULog.out("testGetHomeDatas4:" + list.toString());
                        ULog.out("testGetHomeDatas4.size:" + list.getTopics().size());
                        ULog.out("testGetHomeDatas4.hash:" + list.hashCode());
                    }).faild(error -> {
                        ULog.out("testGetHomeDatas4.error:" + error.toString());
                    }).toastError();
        }else {
            weiboliuObservable.nextPage();
        }
    }

    public void onBtn5Click() {
        // Builds a new config request on every click and calls refresh() with no callbacks
        // attached, so nothing is logged.
        API.get(getActivity(), CommonAPI.class)
                .getConfig()
                .refresh();
    }

    public void onBtn6Click() {
        // Chains three requests: each topic list is logged and swapped for the room request, each
        // room list is logged and swapped for the user request, and only user lists reach the
        // observer's success logger.
        SimpleListObservable<TopicList> hotTopic = API.get(getActivity(), HomeAPI.class).getHotTopic();
        SimpleListObservable<RoomList> hotTopicRoom = API.get(getActivity(), HomeAPI.class).getHotTopicRoom();
        SimpleListObservable<UserList> hotTopicUser = API.get(getActivity(), HomeAPI.class).getHotTopicUser();

        hotTopic.flatMap(topicList -> {
            ULog.out("testdata1:topicList="+topicList);
            return hotTopicRoom;
        }).flatMap(roomList -> {
            ULog.out("testdata2:roomList="+String.valueOf(roomList));
                    return hotTopicUser;
        }).subscribe(new SimpleObserver<UserList>()
                .success(userlist->{
                    ULog.out("testdata3:userlist="+String.valueOf(userlist));
                })
                .faild(error -> {
                    ULog.out("testdata3:error="+String.valueOf(error));
                })
        );
    }

    public void onBtn7Click() {
        // reset() runs before the callbacks are attached, and the request object is rebuilt on
        // every click.
        API.get(getActivity(), HomeAPI.class)
                .getHotTopicPost()
                .reset()
                .success(postList -> {
                    ULog.out("onBtn7Click.data=" + postList);
                })
                .faild(error -> {
                    ULog.out("error:" + String.valueOf(error));
                });
    }

    public void onBtn8Click() {
        // Subscribes with every callback empty, so the zone-post result and any error are dropped.
        API.get(getActivity(), HomeAPI.class)
                .getZoneTopsPost("天津")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<TopicList>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(TopicList value) {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
