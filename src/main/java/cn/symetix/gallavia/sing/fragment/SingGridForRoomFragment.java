/*
 * Shows a grid of four entries (singers, categories, picked songs and duets) and opens the
 * matching activity when one is tapped. onCreateView inflates the layout, lets ButterKnife fill
 * the four public view fields, makes this fragment their click listener, and starts a SingSquare
 * request. The picked-songs entry also clears the global pending-download count and announces it
 * with a broadcast before launching its activity. Three of the four entries also record an
 * analytics event.
 */
package cn.symetix.gallavia.sing.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.main.BanzouCategoryActivity;
import cn.symetix.gallavia.songstudio.DownloadedSongFragmentActivity;
import cn.symetix.gallavia.songstudio.HeChangFragmentActivity;
import cn.symetix.gallavia.songstudio.VodCategorySingerClassActivity;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.http.KHttpRequest;
import com.garretra.kshare.requestobjs.GuangChang;
import com.garretra.kshare.requestobjs.SingSquare;
import com.garretra.kshare.utils.KShareUtil;
import com.umeng.analytics.MobclickAgent;

public class SingGridForRoomFragment extends Fragment implements View.OnClickListener {
    public View ll_geshou_parent;
    public View ll_category_parent;
    public View ll_yidian_parent;
    public View ll_hechang_parent;

    private SingSquare singSquare;
    private View mContainer;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated with no parent, so its root's layout params are not applied; the
        // returned view is attached by the fragment machinery.
        mContainer = inflater.inflate(R.layout.frag_sing_grid_for_room,null);
        // Binding must come before initListener, which dereferences the fields it fills; a missing
        // id throws here.
        ButterKnife.bind(this, mContainer);
        initListener();
        initData();
        return mContainer;
    }

    private void initListener() {
        ll_geshou_parent.setOnClickListener(this);
        ll_yidian_parent.setOnClickListener(this);
        ll_category_parent.setOnClickListener(this);
        ll_hechang_parent.setOnClickListener(this);
    }

    private void initData() {
        singSquare = new SingSquare();
        // The cache policy is set on the request object before getDataForRoom is called.
        singSquare.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_UseALL);
        singSquare.getDataForRoom();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_geshou_parent:
                MobclickAgent.onEvent(getActivity(), "UIuserSong");
                // The singer entry builds a GuangChang item in place, with a fixed category URL
                // and title, and hands it to the singer-class activity.
                GuangChang gc = new GuangChang(true);
                gc.mItem = new GuangChang.Item();
                gc.mItem.url = "http://api.app.example/apiv5/category/addup.php?id=0&url=http%3A%2F%2Fapi.app.example%2Fapiv5%2Fcategory%2Fsub.php";
                gc.mTitle = "歌手";
                VodCategorySingerClassActivity.launch(getActivity(), gc);
                break;
            case R.id.ll_category_parent:
                BanzouCategoryActivity.launch(getContext());
                break;
            case R.id.ll_yidian_parent:
                MobclickAgent.onEvent(getActivity(), "UIyidianBanzou");
                // With a count of 3 and an attached activity, the count becomes 0, the badge is
                // redrawn with 0, and the update broadcast is sent. With a count of 0 or no
                // activity, this block is skipped and only the launch runs.
                if(KShareApplication.downingSongCount > 0 && getActivity() != null){
                    KShareApplication.downingSongCount = 0;
                    KShareUtil.setNumUpIcon(KShareApplication.downingSongCount, (TextView) mContainer.findViewById(R.id.notify_count_middle_2));
                    getActivity().sendBroadcast(new Intent("update_download_notify_broadcast"));
                }
                DownloadedSongFragmentActivity.launch(getActivity());
                break;
            case R.id.ll_hechang_parent:
                MobclickAgent.onEvent(getActivity(), "UIaddHechang");
                HeChangFragmentActivity.launch(getActivity());
                break;
            default:
                break;
        }
    }
}
