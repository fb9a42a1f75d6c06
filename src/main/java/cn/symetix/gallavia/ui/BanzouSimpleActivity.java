/*
 * Lists accompaniment tracks for a Channel passed in through intent extras, with an extra singer
 * banner when the channel is a search by singer. launch spreads the Channel over five extras, and
 * initData rebuilds it, sets the title and builds the adapter. In a deferred callback it then
 * registers requestListen and asks the channel for its first page. requestListen pushes each
 * loaded page into mSongAdapter and clears loadingMore, which the scroll listener checks so that
 * only one mChannel.more() request is in flight at a time. In singer mode the scroll position also
 * drives the top bar's opacity, the title's visibility and the back icon.
 */
package cn.symetix.gallavia.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.gallavia.blackbeauty.utils.AttrsUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.adapter.SongAllLoadingListAdapter;
import cn.symetix.gallavia.utils.ImageLoaderUtil;
import cn.symetix.refactor.utils.LooperUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.http.ContextError;
import com.garretra.kshare.requestobjs.Channel;
import com.garretra.kshare.requestobjs.Channel.ChannelSearchType;
import com.garretra.kshare.requestobjs.Channel.ChannelType;
import com.garretra.kshare.requestobjs.GuangChang.Item;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.UrlConfig;
import com.garretra.kshare.utils.DrawableGaosi;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;

import java.util.HashMap;

public class BanzouSimpleActivity extends BaseSwipeBackActivity implements View.OnClickListener{
    /**
     * Extra keys shared by the private launch, which writes them, and initData, which reads them
     * back; the two must stay in step.
     */
    public final static String PARAM1 = "ctype";
    public final static String PARAM2 = "stype";
    public final static String PARAM3 = "key";
    public final static String PARAM4 = "item";
    public final static String PARAM5 = "title";
    private TextView mTitle;
    private ListView mListView;
    private SongAllLoadingListAdapter mSongAdapter;
    private Channel mChannel;

    private ImageLoader imageloader = null;
    /**
     * Every callback resets loadingMore, so a finished, failed or cancelled page request lets the
     * next scroll to the bottom ask for another page.
     */
    private SimpleRequestListener requestListen = new SimpleRequestListener() {
        @Override
        public void onRequestFinished(RequestObj r) {
            if(r instanceof Channel) {
                // The secondary list comes from mChannel, not from r. A missing other channel is
                // passed on as an empty title with a null list.
                if(mChannel.mOtherChannel != null) {
                    mSongAdapter.addOtherMore(mChannel.mOtherChannel.title, mChannel.mOtherChannel.getList());
                } else {
                    mSongAdapter.addOtherMore("", null);
                }
                mSongAdapter.refreshUI(((Channel)r).getList());
                // indicator_count exists only after showSingerHeader has run, so outside singer
                // mode the total is not shown.
                if (indicator_count != null) {
                    indicator_count.setText(mChannel.total + "");
                }
                loadingMore = false;
            }
        }

        @Override
        public void onRequestFailed(RequestObj r) {
            Toaster.showLong(BanzouSimpleActivity.this, ContextError.getErrorString(r.getErrno(), r.getErrObj()));
            loadingMore = false;
        }

        @Override
        public void onRequestCancel(RequestObj r) {
            loadingMore = false;
        }

    };
    private boolean loadingMore = false;
    private TextView tvSingerName;
    private ImageView ivSingerFace;
    private ImageView ivSingerBack;
    private View mSingerInfoLayout;
    private String mSingerName = null;
    private String mSingerHead = null;
    private View indicator;
    private TextView indicator_count;
    private TextView indicator_name;

    /**
     * Null channels are ignored, so callers may pass a lookup result without checking it first.
     */
    public static void launch(Context ct, Channel channel) {
        if(channel == null) {
            return;
        }
        ULog.out("BanzouSimpleActivity.launch:" + channel);
        launch(ct, channel.type, channel.searchType, channel.key, channel.item, channel.title);
    }

    private static void launch(Context ct, ChannelType ctypes, ChannelSearchType stypes, String keys, Item items, String title) {
        Intent i = new Intent(ct, BanzouSimpleActivity.class);
        i.putExtra(PARAM1, ctypes);
        i.putExtra(PARAM2, stypes);
        i.putExtra(PARAM3, keys);
        i.putExtra(PARAM4, items);
        i.putExtra(PARAM5, title);

        ct.startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frag_simplebanzou_pinnerheaderlist_v3);
        initView();
        initData();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the rows on return to the screen. The adapter is null when initData returned
        // early.
        if(mSongAdapter != null) {
            mSongAdapter.notifyDataSetChanged();
        }
    }

    protected void initView() {
        mTitle = findViewById(R.id.tv_title);
        mHeadBack = findViewById(R.id.iv_back);
        mHeadBack.setOnClickListener(this);
        mHeadBg = findViewById(R.id.head_layout);
        mListView = findViewById(R.id.public_items_listview);
    }

    /**
     * Over the singer image the plain btn_back icon is used. Once the bar turns opaque, the icon
     * comes from the theme's icon_back attribute, with btn_back passed as its default.
     */
    private void updateHeadBack(boolean isSingerHeader) {
        if (isSingerHeader) {
            mHeadBack.setImageResource(R.drawable.btn_back);
        } else {
            mHeadBack.setImageResource(AttrsUtils.getValueOfResourceIdAttr(this, R.attr.icon_back, R.drawable.btn_back));
        }
    }

    private View mHeadBg;
    private ImageView mHeadBack;
    protected void initData() {
        if(getIntent() == null) {
            return;
        }
        {
            // A cast or constructor failure lands in the catch and leaves mChannel null. The
            // method then returns below with no adapter and no request.
            try {
                ChannelType ctps = (ChannelType) getIntent().getSerializableExtra(PARAM1);
                ChannelSearchType stps = (ChannelSearchType) getIntent().getSerializableExtra(PARAM2);
                String keys = (String) getIntent().getSerializableExtra(PARAM3);
                Item items = (Item) getIntent().getSerializableExtra(PARAM4);
                String ptitles = (String) getIntent().getSerializableExtra(PARAM5);
                mChannel = new Channel(ctps, stps, keys, items);
                mChannel.title = ptitles;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if(mChannel == null) {
            return;
        }
        // Title precedence: the item title first, then a non-empty channel title overrides it, and
        // in singer mode the key replaces both.
        if(mChannel.item != null) {
            mTitle.setText(mChannel.item.title);
        }

        if (!TextUtils.isEmpty(mChannel.title)) {
            mTitle.setText(mChannel.title);
        }

        if (mChannel.searchType == ChannelSearchType.BySinger) {
            // showSingerHeader reads mTitle before the key is written into it, so the banner shows
            // the item or channel title rather than the search key.
            showSingerHeader();
            mTitle.setText(mChannel.key);
            mTitle.setVisibility(View.GONE);
            findViewById(2131297716).setVisibility(View.GONE);
            // The top bar starts fully transparent so the singer banner shows through. mutate()
            // keeps the alpha change off other views that share the same background drawable.
            mHeadBg.getBackground().mutate().setAlpha(0);
            updateHeadBack(true);
        } else {
            mTitle.setVisibility(View.VISIBLE);
            updateHeadBack(false);
        }

        // The adapter is always created with ChannelType.Search, whatever type the channel
        // carries.
        mSongAdapter = new SongAllLoadingListAdapter(this, ChannelType.Search, true);
        mListView.setAdapter(mSongAdapter);

        // The first request is issued from a LooperUtils callback rather than inline. It empties
        // any song list left on the channel and attaches the listener before calling more(). It
        // also sets loadingMore so that scrolling cannot start a duplicate request.
        LooperUtils.delayRunWhenUiIdle(() -> {
            if (mChannel != null) {
                if (mChannel.mSongList != null) {
                    mChannel.mSongList.clear();
                }

                mChannel.setListener(requestListen);
                if (mChannel.hasMore) {
                    loadingMore = true;
                    mChannel.more();
                }
            }
        });
    }

    /**
     * 搜索歌手头部
     */
    private void showSingerHeader() {
        // Builds the singer banner and the count row as list headers and installs the scroll
        // listener. This is the only place that listener is set up, and with it loading more on
        // scroll.
        mSingerInfoLayout = getLayoutInflater().inflate(R.layout.view_singer_header, null);
        mSingerName = mTitle.getText().toString();
        tvSingerName = mSingerInfoLayout.findViewById(R.id.tv_singer_name);
        tvSingerName.setText(mSingerName);
        ivSingerFace = mSingerInfoLayout.findViewById(R.id.iv_singer_head);
        ivSingerBack = mSingerInfoLayout.findViewById(R.id.iv_singer_back);
        // The picture URL is the GetSingerPicURL endpoint with size set to b and artist set to the
        // displayed singer name.
        HashMap<String, String> requestInfo = new HashMap<>();
        requestInfo.put("size", "b");
        requestInfo.put("artist", mSingerName);
        mSingerHead = KURL.urlEncode(UrlConfig.urlForApiKey(APIKey.APIKey_GetSingerPicURL), requestInfo, false);

        imageloader = ImageLoaderUtil.getInstance();
        // The same URL is fetched twice. It is first shown in the face view with the oval-corner
        // option, then loaded as a bitmap that CreateBlurImageTask blurs into the banner
        // background.
        ImageLoader.getInstance().displayImage(mSingerHead, ivSingerFace, ImageUtil.getOvaledCornerDefaultOption(0));
        imageloader.loadImage(mSingerHead, new ImageLoadingListener() {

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
        mListView.addHeaderView(mSingerInfoLayout);
        // Count row under the banner. It starts at 0, and requestListen replaces it with
        // mChannel.total after each page.
        indicator = View.inflate(this, R.layout.header_item_count, null);
        indicator_count = (TextView) indicator.findViewById(R.id.tv_count);
        indicator_count.setText("0");
        indicator_name = (TextView) indicator.findViewById(R.id.tv_title);
        indicator_name.setText("伴奏");
        mListView.addHeaderView(indicator);

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                final View v = mSingerInfoLayout;
                if(v == null) {
                    return;
                }

                ULog.d(TAG, "view: " + v.getTop());
                // headHight is 172 dp converted to pixels minus the status bar height; it is the
                // scroll offset at which the top bar becomes fully opaque.
                float headHight = UIUtil.getInstance().dp2px(172.0F) - getStatusBarHeight();
                int currentHight = Math.abs(v.getTop());

                // Past headHight the bar is opaque and shows the title and the themed back icon.
                // Between 10 px and headHight the alpha grows linearly: with a headHight of 444
                // px, an offset of 222 px gives 222 * 255 / 444 = 127. Within 10 px of the top the
                // bar stays clear and uses the plain icon.
                if (currentHight > headHight) {
                    mHeadBg.getBackground().mutate().setAlpha(0xFF);
                    mTitle.setVisibility(View.VISIBLE);
                    updateHeadBack(false);
                } else {
                    mHeadBg.getBackground().mutate().setAlpha(0x00);
                    mTitle.setVisibility(View.GONE);
                    if (currentHight > 10) {
                        mHeadBg.getBackground().mutate().setAlpha((int) ((currentHight * 0xFF) / headHight));
                        updateHeadBack(false);
                    } else {
                        mHeadBg.getBackground().mutate().setAlpha(0x00);
                        updateHeadBack(true);
                    }
                }

                //滑到底部自动加载更多的逻辑
                if (mListView.getCount() == 0) {
                    return;
                }

                // getCount includes the two header rows, so the check fires when the last row is
                // on screen, whether that row is a list item or a header. loadingMore and hasMore
                // keep it to one pending request and stop it after the final page.
                if (mListView.getLastVisiblePosition() >= mListView.getCount() - 1) {
                    if (!loadingMore) {
                        if (mChannel.hasMore) {
                            loadingMore = true;
                            mChannel.more();
                        }
                    }
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Crops the bitmap with cutReflectImage(…, 2) and blurs it off the UI thread, then sets the
     * result as the banner background on the UI thread. A null bitmap or result leaves the
     * background unchanged.
     */
    private class CreateBlurImageTask extends AsyncTask<Void, Void, Drawable> {

        private Bitmap mBitmap;

        public CreateBlurImageTask(Bitmap bm) {
            mBitmap = bm;
        }

        @Override
        protected Drawable doInBackground(Void... params) {
            if (mBitmap != null) {
                return DrawableGaosi.blurBitmap(ImageUtil.cutReflectImage(mBitmap, 2));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Drawable result) {
            if (null != result) {
                ivSingerBack.setBackgroundDrawable(result);
            }
        }

    }
}
