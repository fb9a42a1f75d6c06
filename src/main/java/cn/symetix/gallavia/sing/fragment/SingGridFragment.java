/*
 * Shows the main sing grid of six entries and opens a matching screen for each tap. Four entries
 * record an analytics event, and every tap records a page visit. The view is inflated and bound
 * once in onCreate, and the same instance is returned from onCreateView, so listeners and the
 * SingSquare request are set up before any view is requested. onResume redraws the
 * pending-download badge from the global count, and the picked-songs entry resets that count. The
 * qingchang entry first loads a fixed song and starts recording only when that request finishes.
 */
package cn.symetix.gallavia.sing.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.climax.activity.SearchClimaxActivity;
import cn.symetix.gallavia.main.BanzouCategoryActivity;
import cn.symetix.gallavia.songstudio.DownloadedSongFragmentActivity;
import cn.symetix.gallavia.songstudio.HeChangFragmentActivity;
import cn.symetix.gallavia.songstudio.VodCategorySingerClassActivity;
import cn.symetix.gallavia.umeng.VisitRecoder;
import cn.symetix.gallavia.utils.RoomUtil;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.http.KHttpRequest;
import com.garretra.kshare.requestobjs.GuangChang;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.SingSquare;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.utils.KShareUtil;
import com.umeng.analytics.MobclickAgent;

public class SingGridFragment extends Fragment implements View.OnClickListener {
    public View ll_geshou_parent;
    public View ll_category_parent;
    public View ll_yidian_parent;
    public View ll_hechang_parent;
    public View ll_qingchang_parent;
    public View ll_climax_parent;
    /**
     * Badge showing the pending-download count, redrawn in onResume and when the picked-songs
     * entry is tapped.
     */
    public Button notify_count_middle_2;

    private SingSquare singSquare;
    private View mContainer;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Building the view here rather than in onCreateView means it is made once per fragment
        // instance and returned again each time onCreateView runs.
        mContainer = View.inflate(getContext(), R.layout.frag_sing_grid, null);
        ButterKnife.bind(this, mContainer);
        initListener();
        initData();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return mContainer;
    }

    private void initListener() {
        ll_geshou_parent.setOnClickListener(this);
        ll_yidian_parent.setOnClickListener(this);
        ll_category_parent.setOnClickListener(this);
        ll_hechang_parent.setOnClickListener(this);
        ll_qingchang_parent.setOnClickListener(this);
        ll_climax_parent.setOnClickListener(this);
    }

    private void initData() {
        singSquare = new SingSquare();
        singSquare.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_UseALL);
        singSquare.getData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a count changed by other screens is shown when this fragment
        // comes back.
        KShareUtil.setNumUpIcon(KShareApplication.downingSongCount, notify_count_middle_2);
    }

    @Override
    public void onClick(View v) {
        // Each branch that has a page name overwrites this value; the climax and default branches
        // leave it unchanged before the visit is recorded.
        String visitName = "";
        switch (v.getId()) {
            case R.id.ll_geshou_parent:
                visitName = "歌手";
                MobclickAgent.onEvent(getActivity(), "UIuserSong");
                GuangChang gc = new GuangChang(true);
                gc.mItem = new GuangChang.Item();
                gc.mItem.url = "http://api.app.example/apiv5/category/addup.php?id=0&url=http%3A%2F%2Fapi.app.example%2Fapiv5%2Fcategory%2Fsub.php";
                gc.mTitle = "歌手";
                VodCategorySingerClassActivity.launch(getActivity(), gc);
                break;
            case R.id.ll_category_parent:
                BanzouCategoryActivity.launch(getContext());
                visitName = "分类";
                break;
            case R.id.ll_yidian_parent:
                MobclickAgent.onEvent(getActivity(), "UIyidianBanzou");
                // Example: with a count of 2 and an attached activity, the count is set to 0, the
                // badge is redrawn, and the update broadcast goes out. Otherwise, only the launch
                // below runs.
                if (KShareApplication.downingSongCount > 0 && getActivity() != null) {
                    KShareApplication.downingSongCount = 0;
                    KShareUtil.setNumUpIcon(KShareApplication.downingSongCount, (TextView) mContainer.findViewById(R.id.notify_count_middle_2));
                    getActivity().sendBroadcast(new Intent("update_download_notify_broadcast"));
                }
                DownloadedSongFragmentActivity.launch(getActivity());
                visitName = "已点";
                break;
            case R.id.ll_hechang_parent:
                MobclickAgent.onEvent(getActivity(), "UIaddHechang");
                HeChangFragmentActivity.launch(getActivity());
                visitName = "合唱";
                break;
            case R.id.ll_qingchang_parent:
                MobclickAgent.onEvent(getActivity(), "ClickQingChang");
                // The song is final so the anonymous listener can capture it; bzid and uid get the
                // same fixed value before refresh loads it.
                final Song song = new Song();
                song.bzid = "11161759";
                song.uid = "11161759";
                song.refresh();
                song.setListener(new SimpleRequestListener() {

                    @Override
                    public void onRequestFinished(RequestObj item) {
                        super.onRequestFinished(item);
                        // Recording starts only after the song request finishes, using whatever
                        // activity the fragment is attached to at that moment.
                        RoomUtil.getMicAndRecord(SingGridFragment.this.getActivity(), song);
                    }

                    @Override
                    public void onRequestFailed(RequestObj item) {
                        // On failure, a toast built from the response status is shown through the
                        // application context instead of the activity.
                        KShareUtil.showToastJsonStatus(KShareApplication.getInstance(), item);
                    }
                });
                visitName = "清唱";
                break;
            case R.id.ll_climax_parent:
                SearchClimaxActivity.launch(getContext());
                // no page name is recorded for this entry
                break;
            default:
                break;
        }

        // Runs after every branch, including climax and unknown ids, so each click records a visit
        // with whatever visitName holds.
        VisitRecoder.on_banzou_page(getContext(), visitName);
    }
}
