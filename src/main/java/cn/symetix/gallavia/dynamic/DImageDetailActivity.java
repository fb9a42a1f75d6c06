/*
 * Full-screen viewer for one image of a WeiBo post. launcher packs the image URL and the post into
 * the intent, and onCreate reads them back and loads the URL into a PhotoView with Glide. The
 * more-actions button is hidden when the viewer is the post's author; otherwise it opens a report
 * dialog.
 */
package cn.symetix.gallavia.dynamic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.ui.BaseFragmentActivity;
import cn.symetix.gallavia.utils.DialogManager;
import cn.symetix.gallavia.utils.ReportUtil;

import com.github.chrisbanes.photoview.PhotoView;
import com.garretra.kshare.GlideApp;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.WeiBo;

import java.util.ArrayList;

public class DImageDetailActivity extends BaseFragmentActivity {

    public static String PARAM_URL = "url";
    public static String PARAM_WEIBO = "weibo";

    private String url;
    private String tid;
    PhotoView photoView;
    ImageView more_action_iv;
    private WeiBo mWeiBo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dimage_detail);
        // Binding runs before initView, which reads photoView and more_action_iv.
        ButterKnife.bind(this);
        initData();
        initView();
    }

    public static void launcher(Activity context, String imageUrl, WeiBo weiBo) {
        Intent intent = new Intent(context, DImageDetailActivity.class);
        intent.putExtra(PARAM_URL,imageUrl);
        // The WeiBo travels as a Serializable extra and is read back with getSerializableExtra in
        // initData.
        intent.putExtra(PARAM_WEIBO,weiBo);
        context.startActivity(intent);
    }

    public void initData() {
        if (getIntent()!=null) {
            url = getIntent().getStringExtra(PARAM_URL);
            mWeiBo = (WeiBo) getIntent().getSerializableExtra(PARAM_WEIBO);
        }
    }

    private void initView() {
        GlideApp.with(this).load(url).into(photoView);
        // TextUtils.equals treats two nulls as equal, so a missing uid on both sides also hides
        // the button.
        if (TextUtils.equals(mWeiBo.uid, Session.getCurrentAccount().uid)){
            more_action_iv.setVisibility(View.GONE);
        }
    }


    public void onClick(View v) {
        // Only close_iv and more_action_iv are handled; taps from any other id do nothing.
        switch (v.getId()) {
            case R.id.close_iv:
                finish();
                break;
            case R.id.more_action_iv:
                report();
                break;
        }
    }

    private void report(){
        // The list holds two entries with a null between them. The listener acts only when positon
        // is 1, opening the web report with the post's tid passed twice, the viewer's uid and the
        // author's uid.
        DialogManager.showSelectGroupDialog(DImageDetailActivity.this, new ArrayList<DialogManager.ItemInfo>() {{
            add(new DialogManager.ItemInfo(1, "举报"));
            add(null);
            add(new DialogManager.ItemInfo(0, "取消"));
        }}, 1, new DialogManager.OnClickListener() {
            @Override
            public void onItemClick(int positon, String item, DialogManager.ItemInfo itemInfo) {
                if (positon == 1) {
                    ReportUtil.goWebReport(DImageDetailActivity.this, null, mWeiBo.tid, mWeiBo.tid, Session.getCurrentAccount().uid, mWeiBo.uid);
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

}
