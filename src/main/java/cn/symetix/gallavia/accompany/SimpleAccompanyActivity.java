/*
 * Shows the details of one accompaniment song: a header, the song and singer info, a blurred cover
 * background and a tabbed pager of fragments. The song arrives as a Parcelable extra from launch
 * and is drawn by updateView. The refresh listener registered in updateView then adds the source
 * user and the share button and builds the pager through AccompanyFragmentAdapter. A
 * StickyNavScrollView callback moves the shared navLayout between an in-page container and a
 * floating one, and switches the header between transparent and opaque. Tapping tv_chang_type
 * starts recording at once when the song already has a base URL or is loading; otherwise it
 * refreshes first through songInfoListener.
 */
package cn.symetix.gallavia.accompany;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.gallavia.blackbeauty.utils.AttrsUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.share.OnekeyShare;
import cn.symetix.gallavia.share.ShareBanZhou;
import cn.symetix.gallavia.sing.view.StickyNavScrollView;
import cn.symetix.gallavia.ui.BanzouSimpleActivity;
import cn.symetix.gallavia.ui.BaseSwipeBackActivity;
import cn.symetix.gallavia.utils.ImageLoaderUtil;
import cn.symetix.gallavia.utils.RoomUtil;
import cn.symetix.gallavia.widget.TabPageIndicator;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.garretra.kshare.http.ContextError;
import com.garretra.kshare.requestobjs.Channel;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.utils.DrawableGaosi;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.ULog;
import com.umeng.analytics.MobclickAgent;

public class SimpleAccompanyActivity extends BaseSwipeBackActivity implements View.OnClickListener {

    /**
     * Bound by SimpleAccompanyActivity_ViewBinding when ButterKnife.bind runs in onCreate; null
     * before that and after unbind.
     */
    ViewGroup head_layout;
    TextView head_title;
    ImageView head_back;
    ImageView head_right;

    ImageView iv_song_image;
    ImageView iv_user_face;

    TextView tv_song_name;
    TextView tv_user_name;
    TextView tv_hechang_number;
    TextView tv_chang_type;
    TextView song_has_pitch;

    ViewPager mPager;
    public StickyNavScrollView sv;
    public LinearLayout ll_nav_container;

    public TabPageIndicator indicator;

    public ViewGroup navLayout;

    public LinearLayout ll_float_nav_container;

    private AccompanyFragmentAdapter mAdapter;

    /**
     * The song on display; onClick swaps in the downloaded copy with the same uid when Channel has
     * one.
     */
    private Song mSong;
    /**
     * Handed to AccompanyFragmentAdapter; onCreate restores it from saved state under key "bzid"
     * only while it is still null.
     */
    public String bzid;
    protected final int DOWNLOAD_PROGRESS = 301;
    protected final int DOWNLOAD_START = 302;
    protected final int DOWNLOAD_FINISH = 303;

    /**
     * Stores the song under key "song", which onCreate reads back with getParcelable.
     */
    public static void launch(Context context, Song song) {
        Intent intent = new Intent(context, SimpleAccompanyActivity.class);
        intent.putExtra("song", (Parcelable) song);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.onEvent(this, "UIbanzouXiangqing");

        // Saved state is read first, but whenever the intent has any extras mSong is taken from
        // them instead, even when that lookup returns null.
        if (mSong == null && savedInstanceState != null) {
            mSong = (Song) savedInstanceState.get("song");
        }

        if (getIntent().getExtras() != null) {
            mSong = getIntent().getExtras().getParcelable("song");
        }

        if (bzid == null && savedInstanceState != null) {
            bzid = (String) savedInstanceState.get("bzid");
        }

        // The content view must exist before ButterKnife.bind, which looks up every bound view and
        // throws if one is missing; initView and updateView rely on those fields.
        setContentView(R.layout.activity_simple_accompany_v3);
        ButterKnife.bind(this);
        initView();
        updateView(mSong);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start and end are paired with onPause under the same page name, so the analytics
        // page session matches the visible lifetime.
        MobclickAgent.onPageStart("伴奏详情界面");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("伴奏详情界面");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.head_back:
                finish();
                break;
            case R.id.head_right:
                onShareClick();
                break;
            case R.id.tv_chang_type:
                // Prefers Channel's downloaded copy of this song, looked up by uid, so a baseURL
                // it already has is reused.
                Song s = Channel.getDownloadSong(mSong.uid);
                if (s != null) {
                    mSong = s;
                }
                // A known baseURL or a request in flight goes straight to recording; otherwise the
                // song is refreshed and songInfoListener starts recording once the result has a
                // URL.
                if (!TextUtils.isEmpty(mSong.baseURL) || mSong.isLoading()) {
                    RoomUtil.getMicAndRecord(this, mSong);
                } else {
                    mSong.setListener(songInfoListener);
                    mSong.refresh();
                }
                break;
        }
    }

    private void onShareClick() {
        // The share payload is built from the song's bzid, singer picture, name and singer.
        ShareBanZhou shareBZ = new ShareBanZhou();
        shareBZ.id = mSong.bzid;
        shareBZ.picUrl = mSong.singer_pic;
        shareBZ.shareTitle = mSong.name;
        shareBZ.shareContent = mSong.singer;

        OnekeyShare oks = new OnekeyShare(shareBZ, this);
        oks.setWeiboLiuStyle(true);
        oks.show();
    }

    private void initView() {
        head_back.setOnClickListener(this);
        head_title.setText(R.string.accompany_title);
        // mutate() gives this view its own copy of the background drawable, so the alpha change
        // does not reach other views that share it; alpha 0 starts the header fully transparent.
        head_layout.getBackground().mutate().setAlpha(0);
        updateHeadBack(true);
        head_title.setVisibility(View.GONE);
        findViewById(R.id.head_line).setVisibility(View.GONE);

        head_right.setOnClickListener(this);

        tv_hechang_number.setVisibility(View.GONE);
        // Looks up the same id ButterKnife already bound, so the field keeps pointing at the same
        // view.
        tv_chang_type = (TextView) findViewById(R.id.tv_chang_type);
        tv_chang_type.setOnClickListener(this);

        // Pixel height of the title bar plus the status bar, truncated to int for sv.init.
        // Example: 48dp at density 3 is 144px, plus a 72px status bar, gives 216.
        float titileHeight = getResources().getDimension(R.dimen.title_layout_height) + getStatusBarHeight();
        sv.init(ll_nav_container, mPager, (int) titileHeight);
        sv.setCallBack(new StickyNavScrollView.StateListener() {
            @Override
            public void onFloatNavNeedShow() {
                // navLayout can have only one parent, so both containers are emptied before it is
                // re-added; adding it while still attached would throw IllegalStateException. The
                // header then turns opaque and shows its title and divider.
                ll_float_nav_container.setVisibility(View.VISIBLE);
                ll_nav_container.removeAllViews();
                ll_float_nav_container.removeAllViews();
                ll_float_nav_container.addView(navLayout);
                head_title.setVisibility(View.VISIBLE);
                findViewById(R.id.head_line).setVisibility(View.VISIBLE);
                head_layout.getBackground().mutate().setAlpha(255);
                updateHeadBack(false);
                ULog.d(TAG, "onFloatNavNeedShow");
            }

            @Override
            public void onFloatNavNeedHide() {
                // Reverse of onFloatNavNeedShow: navLayout goes back into the in-page container,
                // the floating bar is hidden and the header becomes transparent again.
                ll_float_nav_container.setVisibility(View.INVISIBLE);
                ll_nav_container.removeAllViews();
                ll_float_nav_container.removeAllViews();
                ll_nav_container.addView(navLayout);
                head_title.setVisibility(View.GONE);
                findViewById(R.id.head_line).setVisibility(View.GONE);
                head_layout.getBackground().mutate().setAlpha(0);
                updateHeadBack(true);
                ULog.d(TAG, "onFloatNavNeedHide");
            }

            @Override
            public void onScrollChange(boolean scrollToTop) {
                if (scrollToTop) {
                    // The broadcast carries the current pager index and this activity's simple
                    // name, so receivers can tell which list should scroll to the top.
                    Intent intent = new Intent("BROADCAST_RECYLERVIEW_SCROLL_TO_TOP");
                    intent.putExtra("currPageIndex", mPager.getCurrentItem());
                    intent.putExtra("currActivityName", SimpleAccompanyActivity.class.getSimpleName());
                    sendBroadcast(intent);
                }
                ULog.d(TAG, "onScrollChange： " + scrollToTop);
            }
        });

        iv_song_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the cover opens a search channel for songs by the same singer, titled
                // with the singer's name.
                Channel channel = new Channel(Channel.ChannelType.Search,
                        Channel.ChannelSearchType.BySinger, mSong.singer);
                channel.title = mSong.singer;
                BanzouSimpleActivity.launch(SimpleAccompanyActivity.this, channel);
            }
        });
        // The floating nav starts hidden until the scroll view's callback asks for it.
        ll_float_nav_container.setVisibility(View.INVISIBLE);
    }

    /**
     * isMax true goes with the transparent header: share uses icon_second_share and back uses the
     * fixed btn_back. false uses the themed icon_share and icon_back attributes, each given a
     * default drawable.
     */
    private void updateHeadBack(boolean isMax) {
        if (isMax) {
            head_right.setImageResource(
                    AttrsUtils.getValueOfResourceIdAttr(
                            SimpleAccompanyActivity.this, R.attr.icon_second_share, R.drawable.wb_icon_share));
            head_back.setImageResource(R.drawable.btn_back);
        } else {
            head_right.setImageResource(
                    AttrsUtils.getValueOfResourceIdAttr(
                            SimpleAccompanyActivity.this, R.attr.icon_share, R.drawable.bb_icon_share));
            head_back.setImageResource(
                    AttrsUtils.getValueOfResourceIdAttr(
                            SimpleAccompanyActivity.this, R.attr.icon_back, R.drawable.btn_back));
        }
    }


    /**
     * A null song draws nothing and also skips the refresh, so the pager is never built.
     */
    private void updateView(Song song) {
        if (song == null) {
            return;
        }

        tv_song_name.setText(song.name);
        tv_user_name.setText(song.singer);
        song_has_pitch.setVisibility(song.hasPitch ? View.VISIBLE : View.GONE);

        String icon = song.singer_pic;
        // Without a singer_pic, non-invite songs fall back to getSingerPic(); invite songs keep
        // the empty value.
        if (TextUtils.isEmpty(song.singer_pic) && !song.is_invite) {
            icon = song.getSingerPic();
        }
        // The same URL is loaded twice: once displayed into the round avatar, and once as a raw
        // bitmap that feeds the blurred cover background.
        ImageLoader.getInstance().displayImage(icon, iv_user_face, ImageUtil.getOvaledCornerDefaultOption());
        imageloader.loadImage(icon, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                new CreateBlurImageTask(bitmap).execute();
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });

        // When the refresh finishes, the listener adds the source user to the singer line, shows
        // share when shareable is "1", and only then builds the pager.
        mSong.refresh();
        mSong.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj obj) {
                super.onRequestFinished(obj);
                if (mSong.from_user != null && !TextUtils.isEmpty(mSong.from_user.getNickname())) {
                    // The singer line becomes the singer's name, six spaces, then 来自 followed by
                    // the nickname.
                    String fromTxt = mSong.singer + "      " + "来自" + mSong.from_user.getNickname();
                    tv_user_name.setText(fromTxt);
                }
                if ("1".equals(song.shareable)) {
                    head_right.setVisibility(View.VISIBLE);
                }

                mAdapter = new AccompanyFragmentAdapter(getSupportFragmentManager(), mSong, bzid);
                // The offscreen limit equals the page count, so every page stays alive; with 3
                // tabs, none is destroyed when swiping.
                mPager.setOffscreenPageLimit(mAdapter.getCount());
                mPager.setAdapter(mAdapter);
                indicator.setViewPager(mPager);
            }
        });
    }

    /**
     * Set only by the tv_chang_type click before a refresh: a result with a baseURL goes to
     * recording, and one without shows get_song_info_error.
     */
    private SimpleRequestListener songInfoListener = new SimpleRequestListener() {
        @Override
        public void onRequestFinished(RequestObj obj) {
            super.onRequestFinished(obj);
            if (obj instanceof Song) {
                Song song = (Song) obj;
                if (TextUtils.isEmpty(song.baseURL)) {
                    KShareUtil.showToast(getApplicationContext(), R.string.get_song_info_error);
                } else {
                    RoomUtil.getMicAndRecord(SimpleAccompanyActivity.this, song);
                }
            }
        }

        @Override
        public void onRequestFailed(RequestObj obj) {
            super.onRequestFailed(obj);
            // Failures are shown as toast text from ContextError, except errno -1000, which stays
            // silent; cancellations below follow the same rule.
            if (obj.getErrno() != -1000) {
                KShareUtil.showToast(getApplicationContext(), ContextError.getErrorString(obj.getErrno(), obj.getErrObj()));
            }
        }

        @Override
        public void onRequestCancel(RequestObj obj) {
            super.onRequestCancel(obj);
            if (obj.getErrno() != -1000) {
                KShareUtil.showToast(getApplicationContext(), ContextError.getErrorString(obj.getErrno(), obj.getErrObj()));
            }
        }
    };

    /**
     * Field initializers run when the activity is constructed, so imageloader is ready before
     * onCreate reaches updateView.
     */
    private ImageLoader imageloader = ImageLoaderUtil.getInstance();

    /**
     * Builds the blurred cover off the UI thread and applies it in onPostExecute, which runs on
     * the UI thread.
     */
    private class CreateBlurImageTask extends AsyncTask<Void, Void, Drawable> {
        private Bitmap mBitmap;

        public CreateBlurImageTask(Bitmap bitmap) {
            mBitmap = bitmap;
        }

        @Override
        protected Drawable doInBackground(Void... params) {
            Drawable drawable = null;
            // The bitmap goes through ImageUtil.cutReflectImage and then DrawableGaosi.blurBitmap;
            // a null bitmap yields null and the background stays as it was.
            if (mBitmap != null) {
                drawable = DrawableGaosi.blurBitmap(ImageUtil.cutReflectImage(mBitmap, 2));
            }
            return drawable;
        }

        @Override
        protected void onPostExecute(Drawable result) {
            if (result != null) {
                iv_song_image.setBackgroundDrawable(result);
            }
        }
    }
}
