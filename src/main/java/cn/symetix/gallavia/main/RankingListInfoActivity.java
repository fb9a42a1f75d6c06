/*
 * Shows a ranking or highlight card for one work and lets the user share a rendered copy of it as
 * an image to another app. launch packs the caller's values into the intent, and onCreate reads
 * them. A WeiBo request then fills fields with user names, avatars, the song name and ranks, and
 * changeShowView chooses the on-screen layout from data_type and the work's type. Glide callbacks
 * cache the circular avatars in fields so that a share can reuse them. A share tap builds a
 * second, detached copy of the card with a QR code, saves it to acshare.png on a worker thread,
 * hands the file to the target app and logs the share with an HTTP GET, while isClick blocks
 * overlapping shares.
 */
package cn.symetix.gallavia.main;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gallavia.blackbeauty.main.ui.MainHostActivity;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.ui.BaseFragmentActivity;
import cn.symetix.gallavia.utils.DisplayUtils;
import cn.symetix.gallavia.utils.FileUtils;
import cn.symetix.gallavia.widget.CircleBitmapNoBlackHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.ThirdConfig;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.thirdblog.SnsService;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.ULog;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The activity is its own click listener. onClick dispatches on the view id for the back button,
 * the jump text below the card and the five share icons that setOnClickListener(this) registers in
 * initView.
 */
public class RankingListInfoActivity extends BaseFragmentActivity implements View.OnClickListener{

    private ImageView mBackIv;
    private RelativeLayout mRankInforRL,mRankshareLeftRL,mRankshareRightRL;

    /**
     * Holds the request for the work identified by tid. initData creates and refreshes it, and
     * changeShowView, rankingText and the share path later read its type and data, so those reads
     * only see real values after its listener has fired.
     */
    private WeiBo mWiBo;
    private TextView mRankingInfoTv,mOutShare,mRankingNumberTv;
    private ImageView mRankingShareIcoIV;
    private ImageView mRankinguserIcoIV;
    private TextView mRankingusertitleTV;
    private ImageView mRankinguserSexIV;

    private ImageView mRankingrightuserIcoIV;
    private TextView mRankingrightusertitleTV;
    private ImageView mRankingrightuserSexIV;


    /**
     * The row holding the user panels. It starts INVISIBLE and is made visible by whichever layout
     * branch changeShowView takes.
     */
    private LinearLayout mRankshareUserS;

    //分享
    private TextView mRankingShareSelectTV;
    private ImageView mRankingShareFriendIV,mRankingShareWechatIV,mRankingShareSinaIV,mRankingShareZoneIV,mRankingShareQqIV;

    /**
     * rankingqtag is the response's top_rank and rankingdtag its zone_top_rank, both copied when
     * the request finishes. mRankNum is the rank passed in the intent, and only data_type 83 uses
     * it.
     */
    private int rankingdtag,rankingqtag,mRankNum;
    /**
     * Each of these is read from the launch intent in initView. Any string the caller passed as
     * null stays null, because launch leaves that extra out.
     */
    private String tid,zone,mTagName,mTagModel,mImageUrl,mRankNumColor, mRankTipText;
    /**
     * Chooses the card variant. 35 is a rank card split by zone, 36 uses newshare_select artwork,
     * 46 uses rank_jingxuan_center, and 83 is driven by the intent's image, rank, colour and tip
     * text. Any other value leaves the user row and info block invisible.
     */
    private int data_type;
    //分享时保存的
    private String rankingshareinfo,zoneStr;

    private ImageView mRankingShareAndIV;
    /**
     * These two icons are hidden at the start of every changeShowView call and shown only for
     * data_type 46.
     */
    private ImageView iv_jingxuan_left;
    private ImageView iv_jingxuan_right;


    /**
     * Shown when a share render starts and dismissed by the worker thread once the image file has
     * been written.
     */
    ProgressDialog mLoaddialog = null;


    /**
     * One instance is shared by every avatar callback and replaced on each call. Each callback
     * reads get() right after building its own instance on the main thread, so a replacement never
     * reaches another callback's read.
     */
    private CircleBitmapNoBlackHelper meDrawableHelper;
    /**
     * The left user is the work's author for non-HECHANG works, and the inviting or addressed user
     * for HECHANG works. The request callback fills these fields, and rankingText and the share
     * card read them.
     */
    private String leftUserIco, leftUserName;
    private int leftUserSex;
    /**
     * The right user is set only for HECHANG works, where it is the response's own author. For
     * other types these fields stay null and 0.
     */
    private String rightUserIco, rightUserName;
    private int rightUserSex;
    /**
     * Circular avatar bitmaps kept from the request's Glide callbacks so the detached share card
     * can set them at once. Each stays null until its load has either succeeded or failed.
     */
    Bitmap leftBitmapIco, rightBitmapIco;

    /**
     * Share-count endpoint. ShareNumberStr appends the tid, uid and dest pairs to it, and get
     * sends the result once a share has been handed off.
     */
    private String baseShareNumber = "http://log.example/log/sharetop.php?";
    /**
     * Ends with "gallavia=" so the encoded query can be appended directly. initShareBaseUrl may
     * replace it.
     */
    String baseGenerationUrl = "http://weibo.example/apiv5/web/share/play.php?gallavia=";



    /**
     * Builds the start intent. Null strings and a ranknum of -1 are left out, so initView reads
     * null for those strings and 0 for the rank, while data_type is always written. Example:
     * launch(ctx, "t1", 83, null, ...) yields an intent with tid and data_type 83 and no zone
     * extra, so zone later reads as null and fails the 全国 test.
     */
    public static void launch(Context context,String tid,
                              int type,
                              String zone,
                              String tagname,
                              String tagmodel,
                              int ranknum,
                              String image,
                              String ranknumcolor,
                              String rankTipText){
        Intent intent = new Intent(context,RankingListInfoActivity.class);
        if (tid != null)
            intent.putExtra("tid", tid);
        if (zone != null)
            intent.putExtra("zone",zone);
        if (tagname != null)
            intent.putExtra("tagname", tagname);
        if (tagmodel != null)
            intent.putExtra("tagmodel", tagmodel);
        if (ranknum != -1)
            intent.putExtra("ranknum", ranknum);
        if (image != null)
            intent.putExtra("image", image);
        if (ranknumcolor != null)
            intent.putExtra("ranknumcolor", ranknumcolor);
        if (rankTipText != null)
            intent.putExtra("rankTipText", rankTipText);
        intent.putExtra("data_type",type);

        context.startActivity(intent);
    }

    /**
     * The order matters. initShareBaseUrl settles the QR base before any click can use it.
     * initView reads the extras and binds the views before initData starts the request whose
     * callback writes to those views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rankinglist_shareinfo);
        initShareBaseUrl();
        initView();
        initData();

    }

    /**
     * Keeps the default QR base unless the config returns a non-empty URL. In that case the base
     * becomes that URL followed by "?gallavia=", so the encoded payload can be appended directly.
     */
    private void initShareBaseUrl() {
        ThirdConfig.ThirdInfo qqAppInfo = ThirdConfig.getThirdInfo(ThirdConfig.ThirdType.QQ, ThirdConfig.ThirdInfoType.FanChang);
        if (qqAppInfo != null) {
            if (!TextUtils.isEmpty(qqAppInfo.url)) {
                baseGenerationUrl = qqAppInfo.url + "?gallavia=";
                ULog.d("BaseFragmentActivity","base share url:"+baseGenerationUrl);
            }
        }
    }

    /**
     * Built in initView and used by nativeShareImage for share state 5, which goes through
     * shareToQQ instead of an intent.
     */
    private Tencent mTencent;
    /**
     * Reads every launch extra into a field, binds the views and puts the default circular icon in
     * both avatar slots through loadCircular. It hides the user row and the info block until
     * changeShowView decides which parts to show, then registers the click listeners.
     */
    private void initView() {
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", KShareApplication.getInstance());
        tid = getIntent().getStringExtra("tid");
        zone = getIntent().getStringExtra("zone");
        mTagName = getIntent().getStringExtra("tagname");
        mTagModel = getIntent().getStringExtra("tagmodel");
        // Reads 0 when launch left the extra out because ranknum was -1.
        mRankNum = getIntent().getIntExtra("ranknum",0);
        mImageUrl = getIntent().getStringExtra("image");
        mRankNumColor = getIntent().getStringExtra("ranknumcolor");
        mRankTipText = getIntent().getStringExtra("rankTipText");

        // Defaults to 0, which matches no case in changeShowView or in the share switch.
        data_type = getIntent().getIntExtra("data_type",0);


        mBackIv = (ImageView) findViewById(R.id.iv_back);
        mRankshareUserS = (LinearLayout) findViewById(R.id.users_ll);
        mRankshareLeftRL = (RelativeLayout) findViewById(R.id.rl_shareleft);
        mRankinguserIcoIV = (ImageView) findViewById(R.id.iv_ranking_userico);
        mRankinguserSexIV = (ImageView) findViewById(R.id.iv_ranking_usersex);
        mRankingusertitleTV = (TextView) findViewById(R.id.tv_ranking_usertitle);
        // An empty URL cannot load, so the failure callback puts default_my_icon_fang here until
        // the request supplies a real avatar.
        loadCircular("",mRankinguserIcoIV);


        mRankingShareAndIV = (ImageView) findViewById(R.id.iv_shareand);
        mRankshareRightRL = (RelativeLayout) findViewById(R.id.rl_shareright);
        mRankingrightuserIcoIV = (ImageView) findViewById(R.id.iv_ranking_userrightico);
        mRankingrightusertitleTV = (TextView) findViewById(R.id.tv_ranking_userrighttitle);
        mRankingrightuserSexIV= (ImageView) findViewById(R.id.iv_ranking_userrightsex);
        loadCircular("",mRankingrightuserIcoIV);

        mRankingInfoTv = (TextView) findViewById(R.id.tv_ranking_info);
        mOutShare = (TextView) findViewById(R.id.tv_outshare);
        mRankingNumberTv = (TextView) findViewById(R.id.tv_ranking_sharenumber);
        mRankingShareIcoIV = (ImageView) findViewById(R.id.iv_ranking_sharebg);
        mRankInforRL = (RelativeLayout) findViewById(R.id.rankingflg_rl);

        //分享
        mRankingShareSelectTV = (TextView) findViewById(R.id.tv_raning_shareselect);
        mRankingShareFriendIV= (ImageView) findViewById(R.id.iv_ranking_sharefrined);
        mRankingShareWechatIV= (ImageView) findViewById(R.id.iv_ranking_sharewechat);
        mRankingShareZoneIV= (ImageView) findViewById(R.id.iv_ranking_shareqqzone);
        mRankingShareQqIV= (ImageView) findViewById(R.id.iv_ranking_shareqq);
        mRankingShareSinaIV= (ImageView) findViewById(R.id.iv_ranking_sharesina);


        // INVISIBLE keeps the space of both views in the layout while the request is pending. Each
        // data_type branch of changeShowView sets them back to VISIBLE.
        mRankshareUserS.setVisibility(View.INVISIBLE);
        mRankInforRL.setVisibility(View.INVISIBLE);

        iv_jingxuan_left = (ImageView) findViewById(R.id.iv_jingxuan_left);
        iv_jingxuan_right = (ImageView) findViewById(R.id.iv_jingxuan_right);

        mBackIv.setOnClickListener(this);
        mRankingShareSelectTV.setOnClickListener(this);

        mRankingShareFriendIV.setOnClickListener(this);
        mRankingShareWechatIV.setOnClickListener(this);
        mRankingShareZoneIV.setOnClickListener(this);
        mRankingShareQqIV.setOnClickListener(this);
        mRankingShareSinaIV.setOnClickListener(this);
    }


    /**
     * The fcid of the work and the uid of the current account, set only when the request finishes.
     * Every QR payload and the share-count URL use them, so a share tapped before then builds them
     * from null values.
     */
    String getFcidStr,uidStr;
    /**
     * Starts the only data load. refresh() runs the request, and the listener fills the user, song
     * and rank fields before it calls changeShowView last, so the layout sees all of them.
     */
    private void initData() {
        mWiBo = new WeiBo();
        mWiBo.tid = tid;
        mWiBo.setListener(new SimpleRequestListener(){
            @Override
            public void onRequestFinished(RequestObj requestObj) {
                super.onRequestFinished(requestObj);

                // For HECHANG works the response's own author goes to the right slot and a
                // partner, when found, goes to the left. Every other type puts the author on the
                // left and leaves the right fields unset.
                if (WeiBo.FanchangType.HECHANG.equals(mWiBo.getFanChangType())){//合唱

                    // Name and face are replaced only by non-empty values, so an empty field in
                    // the response leaves the slot as it was, which is null on the first load.
                    if (mWiBo.getFullName() != null && mWiBo.getFullName().length() > 0){
                        rightUserName = mWiBo.getFullName();
                    }
                    if (mWiBo.getFace() != null && mWiBo.getFace().length() > 0){
                        rightUserIco = mWiBo.getFace();
                    }
                    rightUserSex = mWiBo.gender;
                    userifsex(rightUserSex,mRankingrightuserSexIV);
                    mRankingrightusertitleTV.setText(rightUserName);
                    
                    // This callback runs later on the main thread. Success and failure both store
                    // a circular bitmap in rightBitmapIco, and failure uses default_my_icon_fang,
                    // so the share card gets a bitmap once either path has run.
                    Glide.with(getApplicationContext()).load(rightUserIco).into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            meDrawableHelper = new CircleBitmapNoBlackHelper(RankingListInfoActivity.this,
                                    getResources().getDrawable(R.drawable.default_my_icon_fang),getResources().getColor(R.color.white),50);
                            rightBitmapIco = meDrawableHelper.get();
                            mRankingrightuserIcoIV.setImageBitmap(meDrawableHelper.get());
                        }

                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            meDrawableHelper = new CircleBitmapNoBlackHelper(RankingListInfoActivity.this, resource, getResources().getColor(
                                    R.color.white), 50);
                            rightBitmapIco = meDrawableHelper.get();
                            mRankingrightuserIcoIV.setImageBitmap(meDrawableHelper.get());
                        }
                    });

                    // Finds the partner for the left slot. The invite work wins when its full name
                    // is non-empty. Otherwise mToUser is used, but only if its face is non-empty.
                    // If neither condition holds, the left slot keeps the default icon and
                    // leftUserName stays unset.
                    if (mWiBo.getInviteWeibo() != null || mWiBo.mToUser != null){
                        if (mWiBo.getInviteWeibo() != null && !TextUtils.isEmpty(mWiBo.getInviteWeibo().getFullName())){
                            leftUserName = mWiBo.getInviteWeibo().getFullName();
                            leftUserIco = mWiBo.getInviteWeibo().getFace();
                            ULog.d("=====右边Inviteweibo====", leftUserIco);
                            leftUserSex = mWiBo.getInviteWeibo().gender;
                            mRankingusertitleTV.setText(leftUserName);
                            userifsex(leftUserSex,mRankinguserSexIV);

                            Glide.with(getApplicationContext()).load(leftUserIco).into(new SimpleTarget<Drawable>() {
                                @Override
                                public void onLoadFailed(Drawable errorDrawable) {
                                    meDrawableHelper = new CircleBitmapNoBlackHelper(RankingListInfoActivity.this,
                                            getResources().getDrawable(R.drawable.default_my_icon_fang),getResources().getColor(R.color.white),50);
                                    leftBitmapIco = meDrawableHelper.get();

                                    mRankinguserIcoIV.setImageBitmap(meDrawableHelper.get());
                                }

                                @Override
                                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                    meDrawableHelper = new CircleBitmapNoBlackHelper(RankingListInfoActivity.this,
                                            resource, getResources().getColor(R.color.white), 50);
                                    leftBitmapIco = meDrawableHelper.get();

                                    mRankinguserIcoIV.setImageBitmap(meDrawableHelper.get());
                                }
                            });

                        }else if (mWiBo.mToUser != null && !TextUtils.isEmpty(mWiBo.mToUser.getFace())){
                            // The name and gender are taken from mToUser even when they are empty,
                            // because only its face was checked.
                            leftUserName = mWiBo.mToUser.getFullName();
                            leftUserSex = mWiBo.mToUser.gender;
                            leftUserIco = mWiBo.mToUser.getFace();
                            mRankingusertitleTV.setText(leftUserName);
                            ULog.d("=====右边Inviteweibo====", leftUserIco);
                            userifsex(leftUserSex,mRankinguserSexIV);

                            Glide.with(getApplicationContext()).load(leftUserIco).into(new SimpleTarget<Drawable>() {
                                @Override
                                public void onLoadFailed(Drawable errorDrawable) {
                                    meDrawableHelper = new CircleBitmapNoBlackHelper(RankingListInfoActivity.this,
                                            getResources().getDrawable(R.drawable.default_my_icon_fang),getResources().getColor(R.color.white),50);
                                    leftBitmapIco = meDrawableHelper.get();
                                    mRankinguserIcoIV.setImageBitmap(meDrawableHelper.get());
                                }

                                @Override
                                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                    meDrawableHelper = new CircleBitmapNoBlackHelper(RankingListInfoActivity.this,
                                            resource, getResources().getColor(R.color.white), 50);
                                    leftBitmapIco = meDrawableHelper.get();

                                    mRankinguserIcoIV.setImageBitmap(meDrawableHelper.get());
                                }
                            });
                        }
                    }
                }else {//普通演唱

                    // The author fills the left slot. The right fields stay unset, and the layout
                    // code hides the right panel for non-HECHANG works.
                    if (mWiBo.getFullName() != null && mWiBo.getFullName().length() > 0){
                        leftUserName = mWiBo.getFullName();
                    }
                    if (mWiBo.getFace() != null && mWiBo.getFace().length() > 0){
                        leftUserIco = mWiBo.getFace();
                    }
                    leftUserSex = mWiBo.gender;
                    userifsex(leftUserSex,mRankinguserSexIV);
                    mRankingusertitleTV.setText(leftUserName);

                    Glide.with(getApplicationContext()).load(leftUserIco).into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            meDrawableHelper = new CircleBitmapNoBlackHelper(RankingListInfoActivity.this,
                                    getResources().getDrawable(R.drawable.default_my_icon_fang),getResources().getColor(R.color.white),50);
                            leftBitmapIco = meDrawableHelper.get();
                            mRankinguserIcoIV.setImageBitmap(meDrawableHelper.get());
                        }

                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            meDrawableHelper = new CircleBitmapNoBlackHelper(RankingListInfoActivity.this,
                                    resource, getResources().getColor(R.color.white), 50);
                            leftBitmapIco = meDrawableHelper.get();
                            mRankinguserIcoIV.setImageBitmap(meDrawableHelper.get());
                        }
                    });
                }

                // A missing song name becomes an empty string, so the share text shows empty
                // brackets instead of null.
                rankingshareinfo = (mWiBo.song_name == null ? "":mWiBo.song_name);

                zoneStr = mWiBo.zone;
                // top_rank drives the 全国 branch of data_type 35 and zone_top_rank every other
                // zone. Both are read as ints, and the layout code treats any value outside 1 to 3
                // as the fourth artwork.
                rankingqtag = mWiBo.top_rank;
                rankingdtag = mWiBo.zone_top_rank;


                getFcidStr  = mWiBo.fcid;
                // Session.getCurrentAccount() must return an account here, because its uid is read
                // without a null check.
                uidStr = Session.getCurrentAccount().uid;
                // Runs after every field above is assigned, so the layout and the rankingText
                // sentences use this response's values.
                changeShowView();

            }
        });
        mWiBo.refresh();
    }

    /**
     * Picks what the on-screen card shows from data_type, the zone extra and the work's type.
     * Within case 35, ranks 1, 2 and 3 each select their own drawable, and any other value, 0
     * included, selects the fourth. Example: rankingqtag 7 under 全国 gives ranking_shareqfour with
     * rankingText state 1 for HECHANG or 2 otherwise.
     */
    public void changeShowView(){
        iv_jingxuan_left.setVisibility(View.GONE);
        iv_jingxuan_right.setVisibility(View.GONE);
        switch (data_type){
            case 35:
                // The test compares the zone extra, not zoneStr from the response. 全国 selects the
                // shareq drawables and rankingqtag. Any other zone, null included, selects the
                // shared drawables and rankingdtag.
                if ("全国".equals(zone)) {
                    if (WeiBo.FanchangType.HECHANG.equals(mWiBo.getFanChangType())){
                        int rankReId = 0;
                        switch (rankingqtag){
                            case 1:
                                rankReId = R.drawable.ranking_shareqone;
                                break;
                            case 2:
                                rankReId = R.drawable.ranking_shareqtwo;
                                break;
                            case 3:
                                rankReId = R.drawable.ranking_shareqthree;
                                break;
                            default:
                                rankReId = R.drawable.ranking_shareqfour;
                                break;
                        }
                        // The empty image URL makes hechangBangUi fall back to rankReId. The empty
                        // colour leaves ranks 1 and 3 in the layout's colour and gives every other
                        // rank #8E591B.
                        hechangBangUi(rankReId,"", 1, rankingqtag,"");
                    }else {
                        int rankReId = 0;
                        switch (rankingqtag){
                            case 1:
                                rankReId = R.drawable.ranking_shareqone;
                                break;
                            case 2:
                                rankReId = R.drawable.ranking_shareqtwo;
                                break;
                            case 3:
                                rankReId = R.drawable.ranking_shareqthree;
                                break;
                            default:
                                rankReId = R.drawable.ranking_shareqfour;
                                break;
                        }
                        duchangBangUI(rankReId,"", 2, rankingqtag,"");
                    }
                    
                }else {
                    if (WeiBo.FanchangType.HECHANG.equals(mWiBo.getFanChangType())){
                        int rankReId = 0;
                        switch (rankingdtag){
                            case 1:
                                rankReId = R.drawable.ranking_sharedone;
                                break;
                            case 2:
                                rankReId = R.drawable.ranking_sharedtwo;
                                break;
                            case 3:
                                rankReId = R.drawable.ranking_sharedthree;
                                break;
                            default:
                                rankReId = R.drawable.ranking_sharedfoure;
                                break;
                        }
                        hechangBangUi(rankReId,"", 3, rankingdtag,"");
                    }else {
                        ULog.d("===35=b=d=d=HECHANG==",WeiBo.FanchangType.HECHANG+"=========="+mWiBo.getFanChangType());
                        int rankReId = 0;
                        switch (rankingdtag){
                            case 1:
                                rankReId = R.drawable.ranking_sharedone;
                                break;
                            case 2:
                                rankReId = R.drawable.ranking_sharedtwo;
                                break;
                            case 3:
                                rankReId = R.drawable.ranking_sharedthree;
                                break;
                            default:
                                rankReId = R.drawable.ranking_sharedfoure;
                                break;
                        }
                        duchangBangUI(rankReId,"", 4, rankingdtag,"");
                        mRankshareUserS.setVisibility(View.VISIBLE);
                        mRankInforRL.setVisibility(View.VISIBLE);
                        mRankingusertitleTV.setMaxWidth(DisplayUtils.getDisplayWidth(this) - DisplayUtils.dip2px(this, 55));
                    }
                }
                break;

            // Shows both corner icons and hides the rank number. The info text comes from
            // rankingText state 7 for HECHANG works and 8 for others, over the
            // rank_jingxuan_center artwork.
            case 46:

                iv_jingxuan_left.setVisibility(View.VISIBLE);
                iv_jingxuan_right.setVisibility(View.VISIBLE);

                if (WeiBo.FanchangType.HECHANG.equals(mWiBo.getFanChangType())){
                    mRankingrightusertitleTV.setText(rightUserName);
                    userifsex(rightUserSex,mRankingrightuserSexIV);

                    mRankingShareAndIV.setVisibility(View.VISIBLE);
                    mRankshareRightRL.setVisibility(View.VISIBLE);

                    mRankingShareSelectTV.setVisibility(View.VISIBLE);
                    // mOutShare reads 最佳拍档 in the two-user form and is blanked in the one-user
                    // form.
                    mOutShare.setText("最佳拍档");
                    mRankingNumberTv.setVisibility(View.GONE);
                    rankingText(7,mRankingInfoTv);
                    mRankingShareIcoIV.setImageDrawable(getResources().getDrawable(R.drawable.rank_jingxuan_center));

                    mRankshareUserS.setVisibility(View.VISIBLE);
                    mRankInforRL.setVisibility(View.VISIBLE);
                }else {
                    ULog.d("===35=j=q=d=HECHANG==",WeiBo.FanchangType.HECHANG+"=========="+mWiBo.getFanChangType());
                    mRankingShareAndIV.setVisibility(View.GONE);
                    mRankshareRightRL.setVisibility(View.GONE);

                    mRankingShareSelectTV.setVisibility(View.VISIBLE);
                    mRankingNumberTv.setVisibility(View.GONE);
                    mOutShare.setVisibility(View.VISIBLE);
                    mOutShare.setText("");
                    rankingText(8,mRankingInfoTv);
                    mRankingShareIcoIV.setImageDrawable(getResources().getDrawable(R.drawable.rank_jingxuan_center));

                    mRankshareUserS.setVisibility(View.VISIBLE);
                    mRankInforRL.setVisibility(View.VISIBLE);
                    mRankingusertitleTV.setMaxWidth(DisplayUtils.getDisplayWidth(this) - DisplayUtils.dip2px(this, 55));
                }

                break;
            // Follows the same pattern as case 46 but uses newshare_select artwork and states 5
            // and 6. The corner icons stay hidden.
            case 36:
                if (WeiBo.FanchangType.HECHANG.equals(mWiBo.getFanChangType())){
                    mRankingrightusertitleTV.setText(rightUserName);
                    userifsex(rightUserSex,mRankingrightuserSexIV);

                    mRankingShareAndIV.setVisibility(View.VISIBLE);
                    mRankshareRightRL.setVisibility(View.VISIBLE);

                    mRankingShareSelectTV.setVisibility(View.VISIBLE);
                    mOutShare.setText("最佳拍档");
                    mRankingNumberTv.setVisibility(View.GONE);
                    rankingText(5,mRankingInfoTv);
                    mRankingShareIcoIV.setImageDrawable(getResources().getDrawable(R.drawable.newshare_select));

                    mRankshareUserS.setVisibility(View.VISIBLE);
                    mRankInforRL.setVisibility(View.VISIBLE);
                }else {
                    ULog.d("===35=j=q=d=HECHANG==",WeiBo.FanchangType.HECHANG+"=========="+mWiBo.getFanChangType());
                    mRankingShareAndIV.setVisibility(View.GONE);
                    mRankshareRightRL.setVisibility(View.GONE);

                    mRankingShareSelectTV.setVisibility(View.VISIBLE);
                    mRankingNumberTv.setVisibility(View.GONE);
                    mOutShare.setVisibility(View.VISIBLE);
                    mOutShare.setText("");
                    rankingText(6,mRankingInfoTv);
                    mRankingShareIcoIV.setImageDrawable(getResources().getDrawable(R.drawable.newshare_select));

                    mRankshareUserS.setVisibility(View.VISIBLE);
                    mRankInforRL.setVisibility(View.VISIBLE);
                    mRankingusertitleTV.setMaxWidth(DisplayUtils.getDisplayWidth(this) - DisplayUtils.dip2px(this, 55));
                }
                break;
            // Passes -1 as the drawable id, so this case needs a non-empty image extra, because
            // the fallback would look up resource -1. The rank, its colour and the text shown
            // through states 9 and 10 all come from the intent.
            case 83:

                //不区分全国或者地区,显示传入的名次
                if (WeiBo.FanchangType.HECHANG.equals(mWiBo.getFanChangType())){
                   hechangBangUi(-1,mImageUrl,9,mRankNum,mRankNumColor);
                }else {
                    duchangBangUI(-1,mImageUrl,10,mRankNum,mRankNumColor);
                }
                break;
        }
    }
    /*
    合唱榜单分享的UI设置
     */
    private void hechangBangUi(int  rankReId, String ImageUrl,int mRankState ,int mRankingNum,String rankNumColor){

        ULog.d("===35=b=q=h=HECHANG==",WeiBo.FanchangType.HECHANG+"=========="+mWiBo.getFanChangType());
        mRankshareUserS.setVisibility(View.VISIBLE);
        mRankInforRL.setVisibility(View.VISIBLE);
        mRankingShareAndIV.setVisibility(View.VISIBLE);
        mRankshareRightRL.setVisibility(View.VISIBLE);

        mRankingShareSelectTV.setVisibility(View.VISIBLE);

        mRankingNumberTv.setText(String.valueOf(mRankingNum));
        rankingText(mRankState,mRankingInfoTv);

        // For ranks 1 and 3 only a supplied colour changes the text. Every other rank gets the
        // colour, or #8E591B when it is empty. Example: rank 2 with "" becomes #8E591B, and rank 3
        // with "" keeps the layout colour.
        if (mRankingNum == 1 || mRankingNum ==3){
            if (!TextUtils.isEmpty(rankNumColor)){
                mRankingNumberTv.setTextColor(Color.parseColor(rankNumColor));
            }
        }else if (mRankingNum == 2){
            mRankingNumberTv.setTextColor(Color.parseColor(TextUtils.isEmpty(rankNumColor)?"#8E591B":rankNumColor));
        }else {
            mRankingNumberTv.setTextColor(Color.parseColor(TextUtils.isEmpty(rankNumColor)?"#8E591B":rankNumColor));
        }

        if (!TextUtils.isEmpty(ImageUrl)){
            Glide.with(this).load(ImageUrl).into(mRankingShareIcoIV);
        }else {
            mRankingShareIcoIV.setImageDrawable(getResources().getDrawable(rankReId));
        }
    }

    /*
    独唱榜单分享的UI设置
     */
    private void duchangBangUI(int rankReId, String ImageUrl,int mRankState ,int mRankingNum,String rankNumColor){

        ULog.d("===35=b=q=d=HECHANG==",WeiBo.FanchangType.HECHANG+"=========="+mWiBo.getFanChangType());
        mRankingShareAndIV.setVisibility(View.GONE);
        mRankshareRightRL.setVisibility(View.GONE);

        mRankingShareSelectTV.setVisibility(View.VISIBLE);
        mRankingNumberTv.setText(""+mRankingNum);
        mRankshareUserS.setVisibility(View.VISIBLE);
        mRankInforRL.setVisibility(View.VISIBLE);

        mRankingusertitleTV.setMaxWidth(DisplayUtils.getDisplayWidth(this) - DisplayUtils.dip2px(this, 55));


        rankingText(mRankState,mRankingInfoTv);

        if (mRankingNum == 1 || mRankingNum ==3){
            if (!TextUtils.isEmpty(rankNumColor)){
                mRankingNumberTv.setTextColor(Color.parseColor(rankNumColor));
            }
        }else if (mRankingNum == 2){
            mRankingNumberTv.setTextColor(Color.parseColor(TextUtils.isEmpty(rankNumColor)?"#8E591B":rankNumColor));
        }else {
            mRankingNumberTv.setTextColor(Color.parseColor(TextUtils.isEmpty(rankNumColor)?"#8E591B":rankNumColor));
        }

        if (!TextUtils.isEmpty(ImageUrl)){
            Glide.with(this).load(ImageUrl).into(mRankingShareIcoIV);
        }else {
            mRankingShareIcoIV.setImageDrawable(getResources().getDrawable(rankReId));
        }
    }

    /**
     * Builds the share-count URL by plain concatenation, with values appended as given. Example:
     * tid t1, uid u9 and sharestr sina give baseShareNumber followed by tid=t1&uid=u9&dest=sina.
     */
    public String ShareNumberStr(String tid, String uid, String sharestr){
        return (baseShareNumber + "tid=" + tid+ "&uid=" + uid + "&dest=" + sharestr);
    }

    /**
     * Forms the plain query that SnsService.mSHareBase64Url turns into the QR payload. Example:
     * fcid f1, type weixin and uid u9 give fcid=f1&type=weixin&uid=u9. The order of the arguments
     * differs from ShareNumberStr.
     */
    public String base64UrlStr(String fcid, String sharestr,String uid){
        return ("fcid="+fcid+"&type="+sharestr+"&uid="+uid);
    }



    /**
     * Loads url into view as a circular bitmap through CircleBitmapNoBlackHelper with the white
     * colour and 50. A failed load uses default_my_icon_fang. Unlike the request callbacks, it
     * does not store the bitmap in leftBitmapIco or rightBitmapIco.
     */
    public void loadCircular(String url,final ImageView view){

        Glide.with(this).load(url).into(new SimpleTarget<Drawable>() {
            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                meDrawableHelper = new CircleBitmapNoBlackHelper(RankingListInfoActivity.this,
                        getResources().getDrawable(R.drawable.default_my_icon_fang),getResources().getColor(R.color.white),50);
                view.setImageBitmap(meDrawableHelper.get());
            }

            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                meDrawableHelper = new CircleBitmapNoBlackHelper(RankingListInfoActivity.this,
                        resource, getResources().getColor(R.color.white), 50);
                view.setImageBitmap(meDrawableHelper.get());
            }
        });

    }

    /**
     * Each share icon builds the QR text as baseGenerationUrl, then the encoded payload, then
     * &from=topQR. It passes both users, the song name, a share state for nativeShareImage and a
     * dest tag for the count log. The two com.tencent.mm icons both use state 1. The qq and qqzone
     * icons both log dest qq but use states 3 and 5.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_ranking_sharefrined:
                generationSingleSharePictures(baseGenerationUrl + SnsService.mSHareBase64Url(base64UrlStr(getFcidStr,"WEIXINMOMENTS",uidStr)) + "&from=topQR",
                        leftUserIco,leftUserName,leftUserSex,rightUserIco,rightUserName,rightUserSex,rankingshareinfo,1,"WEIXINMOMENTS");
                break;
            case R.id.iv_ranking_sharewechat:
                generationSingleSharePictures(baseGenerationUrl + SnsService.mSHareBase64Url(base64UrlStr(getFcidStr,"weixin",uidStr)) + "&from=topQR",
                        leftUserIco,leftUserName,leftUserSex,rightUserIco,rightUserName,rightUserSex,rankingshareinfo,1,"weixin");
                break;
            case R.id.iv_ranking_sharesina:
                generationSingleSharePictures(baseGenerationUrl + SnsService.mSHareBase64Url(base64UrlStr(getFcidStr,"sina",uidStr)) + "&from=topQR",
                        leftUserIco,leftUserName,leftUserSex,rightUserIco,rightUserName,rightUserSex,rankingshareinfo,4,"sina");
                break;
            case R.id.iv_ranking_shareqq:
                generationSingleSharePictures(baseGenerationUrl + SnsService.mSHareBase64Url(base64UrlStr(getFcidStr,"qq",uidStr)) + "&from=topQR",
                        leftUserIco,leftUserName,leftUserSex,rightUserIco,rightUserName,rightUserSex,rankingshareinfo,3,"qq");
                break;
            case R.id.iv_ranking_shareqqzone:
                generationSingleSharePictures(baseGenerationUrl + SnsService.mSHareBase64Url(base64UrlStr(getFcidStr,"qq",uidStr)) + "&from=topQR",
                        leftUserIco,leftUserName,leftUserSex,rightUserIco,rightUserName,rightUserSex,rankingshareinfo,5,"qq");
                break;
            // For data_type 36 it broadcasts jump_main_page_jingxuan. For every other value it
            // broadcasts the region and tag model from the intent. MainHostActivity starts after
            // either broadcast has been sent.
            case R.id.tv_raning_shareselect:

                if (data_type == 36){
                    sendBroadcast(new Intent("jump_main_page_jingxuan"));
                }else {
                    Intent intent = new Intent("BROADCAST_REGION_SELECT_RESULT");
                    intent.putExtra("region",zone);
                    intent.putExtra("tagmodel",mTagModel);
                    sendBroadcast(intent);
                }
                startActivity(new Intent(this,MainHostActivity.class));
                break;
        }
    }

    /**
     * Fills a new ARGB_8888 bitmap with black, lays v out at the origin and draws it. v must
     * already have a non-zero width and height, because Bitmap.createBitmap rejects zero sizes.
     * layoutView gives the share card's views their sizes before this runs.
     */
    private Bitmap loadBitmapFromView(View v) {
        int w = v.getWidth();
        int h = v.getHeight();
        WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        int windowWidth = windowManager.getDefaultDisplay().getWidth();
        int windowHight= windowManager.getDefaultDisplay().getHeight();

        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        c.drawColor(Color.BLACK);
        /** 填充黑色底色，否则生成透明 */

        v.layout(0, 0, w, h);
        v.draw(c);

        return bmp;
    }

    /**
     * Sends acshare.png to one app chosen by flg. 1 and 2 target com.tencent.mm, 3 targets the
     * JumpActivity of com.tencent.mobileqq and 4 targets com.sina.weibo, each through a chooser
     * with the image as EXTRA_STREAM. 5 goes through shareToQQ with a local image path. It does
     * nothing when the file is missing, the package is not installed or flg has any other value.
     */
    public void nativeShareImage(Context context, int flg){
        // This is the file viewSaveToImage writes. It is absent when the save failed, because a
        // failed save deletes it.
        final File file = new File(Environment.getExternalStorageDirectory(),"acshare.png");
        if (!file.exists()){
            return;
        }
        Intent it = new Intent();
        it.setAction(Intent.ACTION_SEND);
        it.setType("image/*");
        it.putExtra(Intent.EXTRA_STREAM, FileUtils.getUriForFile(file));
        switch (flg){
            case  1 :
                if (isClientAvailable(this,"com.tencent.mm")){
                    it.setPackage("com.tencent.mm");//增加分享到微信
                    context.startActivity(Intent.createChooser(it, "分享图片"));
                }
                break;
            case  2 :
                if (isClientAvailable(this,"com.tencent.mm")){
                    it.setPackage("com.tencent.mm");//增加分享到微信
                    context.startActivity(Intent.createChooser(it, ""));
                }
                break;
            case  3 :
                if (isClientAvailable(this,"com.tencent.mobileqq")) {
                    it.setComponent(new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity"));
                    context.startActivity(Intent.createChooser(it, ""));
                }
                break;
            case  5 :

                if (isClientAvailable(this,"com.tencent.mobileqq")) {
                    final Bundle params = new Bundle();
                    params.putString("imageLocalUrl", "mnt/sdcard/acshare.png");
                    params.putInt("req_type", 5);
                    params.putInt("cflag", 1);
                    mTencent.shareToQQ(RankingListInfoActivity.this, params, new MyShareListener());
                }

                break;
            case  4 :
                if (isClientAvailable(this,"com.sina.weibo")){
                    it.putExtra(Intent.EXTRA_STREAM, FileUtils.getUriForFile(file));
                    it.setPackage("com.sina.weibo");
                    context.startActivity(Intent.createChooser(it, ""));
                }
                break;
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed. The catch
     * turns that, and any other exception, into false.
     */
    private static boolean isClientAvailable(Context context, String packagName){
        final PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo pinfo = packageManager.getPackageInfo(packagName,0);
            if(pinfo != null){
                return true;
            }
        }catch (Exception ignored){}
        return false;

    }

    private void shareToQQ(Context context,int mExtarFlag,String targeturl, String imgurl,String titlenameStr,String sharecontentStr) {
        Bundle bundle = new Bundle();
        bundle.putInt("req_type", 5);
        bundle.putString("title", titlenameStr);// 标题
        bundle.putString("summary", sharecontentStr);// 摘要
        bundle.putString("targetUrl", targeturl);// 内容地址
        bundle.putString("imageUrl", imgurl);//图片
        bundle.putString("appName", String.valueOf(R.string.app_name));// 分享来源
        bundle.putInt("cflag", mExtarFlag);
        mTencent.shareToQQ(RankingListInfoActivity.this, bundle, new MyShareListener());

    }

    class MyShareListener implements IUiListener {
        @Override
        public void onWarning(int arg0) {
        }
        @Override
        public void onError(UiError arg0) {
        }

        @Override
        public void onComplete(Object arg0) {
        }

        @Override
        public void onCancel() {
        }

    }
    /**
     * Renders the share card off-screen and shares it. It must run on the main thread, because it
     * shows the dialog, inflates a detached layout and fills it using the same data_type rules as
     * changeShowView. It then draws the QR code for str and sizes the view with layoutView. A
     * worker thread saves the image, dismisses the dialog, calls nativeShareImage with shareState
     * and sends the share-count GET tagged with shareStr.
     */
    public void generationSingleSharePictures(String str,final String leftUserIcoStr,
                                              final String leftUserNameStr,
                                              final int leftUserSex,
                                              final String rightUserIcoStr,
                                              final String rightUserNameStr,
                                              final int rightUserSex,
                                              String sharecontentStr,
                                              final int shareState,
                                              final String shareStr) {
        // Ignores a second tap while a render is running. isClick is cleared only at the end of
        // the worker thread.
        if (isClick){
            return;
        }
        isClick = true;

        mLoaddialog = ProgressDialog.show(this, "提示", "截图中...");

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with no parent, so it has no size until layoutView measures it and lays it out.
        View view = inflater.inflate(R.layout.activity_rankinglist_shareview, null);

        final ImageView leftuserIcoIV = (ImageView) view.findViewById(R.id.iv_share_leftuserico);
        final TextView leftusertitleTV = (TextView) view.findViewById(R.id.iv_share_leftusername);
        final ImageView leftuserSexIV = (ImageView) view.findViewById(R.id.iv_share_leftusersex);
        leftusertitleTV.setText(leftUserNameStr);

        // Uses the cached bitmap, which is null if the avatar load has not completed yet, leaving
        // this image empty on the card.
        leftuserIcoIV.setImageBitmap(leftBitmapIco);
        userifsex(leftUserSex,leftuserSexIV);

        final RelativeLayout shareviewRightRL = (RelativeLayout) view.findViewById(R.id.rl_shareright);
        final ImageView rightuserIcoIV = (ImageView) view.findViewById(R.id.iv_share_rightuserico);
        final TextView rightuserTV = (TextView) view.findViewById(R.id.iv_share_rightusername);
        final ImageView rightuserSexIV = (ImageView) view.findViewById(R.id.iv_share_rightusersex);

        // Filled only when the right name is non-empty, which happens for HECHANG works whose
        // response carried a name. The right panel's visibility is set separately in the switch
        // below.
        if (!TextUtils.isEmpty(rightUserNameStr)){
            rightuserTV.setText(rightUserNameStr);
            rightuserIcoIV.setImageBitmap(rightBitmapIco);
            userifsex(rightUserSex,rightuserSexIV);
        }

        final ImageView shareviewandIV = (ImageView) view.findViewById(R.id.iv_shareviewand);
        final TextView mRankingInfoTvShare = (TextView) view.findViewById(R.id.tv_ranking_shareinfo);

        final TextView mHeightNumberFlag = (TextView) view.findViewById(R.id.heightnumberflag);
        final TextView mRankingNumberTvShare = (TextView) view.findViewById(R.id.tv_sharenumber);
        final ImageView mRankingShareIcoIVShare = (ImageView) view.findViewById(R.id.iv_ranking_shareSinglebg);

        final ImageView iv_jingxuan_left = (ImageView) view.findViewById(R.id.iv_jingxuan_left);
        final ImageView iv_jingxuan_right= (ImageView) view.findViewById(R.id.iv_jingxuan_right);

        iv_jingxuan_left.setVisibility(View.GONE);
        iv_jingxuan_right.setVisibility(View.GONE);

        // Mirrors changeShowView's choices on the card's own views, with the same rankingText
        // states 1 to 10 and the same drawables. data_type values outside 35, 36, 46 and 83 leave
        // the card's defaults.
        switch (data_type){
            case 35:
                if ("全国".equals(zone)) {
                    if (WeiBo.FanchangType.HECHANG.equals(mWiBo.getFanChangType())){
                        ULog.d("===sh35=b=q=d=HECHANG==",WeiBo.FanchangType.HECHANG+"=========="+mWiBo.getFanChangType());
                        int rankReId = 0;
                        switch (rankingqtag){
                            case 1:
                                rankReId = R.drawable.ranking_shareqone;
                                break;
                            case 2:
                                rankReId = R.drawable.ranking_shareqtwo;
                                break;
                            case 3:
                                rankReId = R.drawable.ranking_shareqthree;
                                break;
                            default:
                                rankReId = R.drawable.ranking_shareqfour;
                                break;
                        }
                        // The card version also sets the heightnumberflag label to 最高名次 and shows
                        // the right panel, so both users appear in the saved image.
                        hechuangShareUi(shareviewandIV,shareviewRightRL,mRankingNumberTvShare,mHeightNumberFlag,mRankingInfoTvShare,
                                mRankingShareIcoIVShare,1,rankingqtag,rankReId,"","");
                    }else {
                        ULog.d("===s35=b=q=d=HECHANG==",WeiBo.FanchangType.HECHANG+"=========="+mWiBo.getFanChangType());
                        int rankReId = 0;
                        switch (rankingqtag){
                            case 1:
                                rankReId = R.drawable.ranking_shareqone;
                                break;
                            case 2:
                                rankReId = R.drawable.ranking_shareqtwo;
                                break;
                            case 3:
                                rankReId = R.drawable.ranking_shareqthree;
                                break;
                            default:
                                rankReId = R.drawable.ranking_shareqfour;
                                break;
                        }
                        duchangShareUi(shareviewandIV,shareviewRightRL,mRankingNumberTvShare,mRankingInfoTvShare,leftusertitleTV,mHeightNumberFlag,
                                mRankingShareIcoIVShare,2,rankingqtag,rankReId,"","");
                    }
                    
                }else {
                    if (WeiBo.FanchangType.HECHANG.equals(mWiBo.getFanChangType())){
                        ULog.d("===35=b=d=h=HECHANG==",WeiBo.FanchangType.HECHANG+"=========="+mWiBo.getFanChangType());
                        int rankReId = 0;
                        switch (rankingdtag){
                            case 1:
                                rankReId = R.drawable.ranking_sharedone;
                                break;
                            case 2:
                                rankReId = R.drawable.ranking_sharedtwo;
                                break;
                            case 3:
                                rankReId = R.drawable.ranking_sharedthree;
                                break;
                            default:
                                rankReId = R.drawable.ranking_sharedfoure;
                                break;
                        }
                        hechuangShareUi(shareviewandIV,shareviewRightRL,mRankingNumberTvShare,mHeightNumberFlag,mRankingInfoTvShare,
                                mRankingShareIcoIVShare,3,rankingdtag,rankReId,"","");
                    }else {
                        ULog.d("===35=b=d=d=HECHANG==",WeiBo.FanchangType.HECHANG+"=========="+mWiBo.getFanChangType());
                        int rankReId = 0;
                        switch (rankingdtag){
                            case 1:
                                rankReId = R.drawable.ranking_sharedone;
                                break;
                            case 2:
                                rankReId = R.drawable.ranking_sharedtwo;
                                break;
                            case 3:
                                rankReId = R.drawable.ranking_sharedthree;
                                break;
                            default:
                                rankReId = R.drawable.ranking_sharedfoure;
                                break;
                        }
                        duchangShareUi(shareviewandIV,shareviewRightRL,mRankingNumberTvShare,mRankingInfoTvShare,leftusertitleTV,mHeightNumberFlag,
                                mRankingShareIcoIVShare,4,rankingdtag,rankReId,"","");
                    }
                }
                break;
            case 36:
                if (WeiBo.FanchangType.HECHANG.equals(mWiBo.getFanChangType())){
                    ULog.d("===35=j=q=h=HECHANG==",WeiBo.FanchangType.HECHANG+"=========="+mWiBo.getFanChangType());
                    shareviewandIV.setVisibility(View.VISIBLE);
                    shareviewRightRL.setVisibility(View.VISIBLE);

                    // The rank number is hidden, and heightnumberflag carries 最佳拍档 in its place
                    // for two-user works or is blanked for one-user works.
                    mRankingNumberTvShare.setVisibility(View.GONE);
                    mHeightNumberFlag.setVisibility(View.VISIBLE);
                    mHeightNumberFlag.setText("最佳拍档");

                    int typeReId = 0;
                    typeReId = R.drawable.newshare_select;

                    rankingText(5,mRankingInfoTvShare);
                    mRankingShareIcoIVShare.setImageDrawable(getResources().
                            getDrawable(typeReId));
                }else {
                    ULog.d("===35=j=q=d=HECHANG==",WeiBo.FanchangType.HECHANG+"=========="+mWiBo.getFanChangType());
                    shareviewandIV.setVisibility(View.GONE);
                    shareviewRightRL.setVisibility(View.GONE);
                    mHeightNumberFlag.setVisibility(View.VISIBLE);
                    mRankingNumberTvShare.setVisibility(View.GONE);
                    mHeightNumberFlag.setText("");

                    leftusertitleTV.setMaxWidth(DisplayUtils.getDisplayWidth(this) - DisplayUtils.dip2px(this, 55));

                    int typeReId = 0;
                    typeReId = R.drawable.newshare_select;
                    rankingText(6,mRankingInfoTvShare);
                    mRankingShareIcoIVShare.setImageDrawable(getResources().
                            getDrawable(typeReId));
                }
                break;
            case 46:

                iv_jingxuan_left.setVisibility(View.VISIBLE);
                iv_jingxuan_right.setVisibility(View.VISIBLE);

                if (WeiBo.FanchangType.HECHANG.equals(mWiBo.getFanChangType())){
                    shareviewandIV.setVisibility(View.VISIBLE);
                    shareviewRightRL.setVisibility(View.VISIBLE);

                    mRankingNumberTvShare.setVisibility(View.GONE);
                    mHeightNumberFlag.setVisibility(View.VISIBLE);
                    mHeightNumberFlag.setText("最佳拍档");
                    rankingText(7,mRankingInfoTvShare);
                    mRankingShareIcoIVShare.setImageDrawable(getResources().getDrawable(R.drawable.rank_jingxuan_center));
                }else {
                    ULog.d("===35=j=q=d=HECHANG==",WeiBo.FanchangType.HECHANG+"=========="+mWiBo.getFanChangType());
                    shareviewandIV.setVisibility(View.GONE);
                    shareviewRightRL.setVisibility(View.GONE);
                    mHeightNumberFlag.setVisibility(View.VISIBLE);
                    mRankingNumberTvShare.setVisibility(View.GONE);
                    mHeightNumberFlag.setText("");

                    leftusertitleTV.setMaxWidth(DisplayUtils.getDisplayWidth(this) - DisplayUtils.dip2px(this, 55));
                    rankingText(8,mRankingInfoTvShare);
                    mRankingShareIcoIVShare.setImageDrawable(getResources().getDrawable(R.drawable.rank_jingxuan_center));
                }

                break;
            case 83:
                if (WeiBo.FanchangType.HECHANG.equals(mWiBo.getFanChangType())){
                    hechuangShareUi(shareviewandIV,shareviewRightRL,mRankingNumberTvShare,mHeightNumberFlag,mRankingInfoTvShare,
                            mRankingShareIcoIVShare,9,mRankNum,-1,mImageUrl,mRankNumColor);
                }else {
                    duchangShareUi(shareviewandIV,shareviewRightRL,mRankingNumberTvShare,mRankingInfoTvShare,leftusertitleTV,mHeightNumberFlag,
                            mRankingShareIcoIVShare,10,mRankNum,-1,mImageUrl,mRankNumColor);
                }
                break;
        }

        ImageView shareviewzxingIV = (ImageView) view.findViewById(R.id.iv_share_zxing);

        WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        int windowWidth = windowManager.getDefaultDisplay().getWidth();
        int windowHight= windowManager.getDefaultDisplay().getHeight();

        // Create2DCode returns null when encoding fails, which leaves the QR slot empty while the
        // card is still saved and shared.
        shareviewzxingIV.setImageBitmap(Create2DCode(str));

        // The width is fixed to the window width, and the height grows with the content up to
        // 10000px. The window height only affects the provisional layout done before measuring.
        layoutView(view, windowWidth, windowHight);
        // Only this inner LinearLayout is captured, so content outside it does not appear in the
        // saved image.
        final LinearLayout view_ll = (LinearLayout) view.findViewById(R.id.shareview_ll);
        new Thread(){
            @Override
            public void run() {
                super.run();
                // The save comes first because nativeShareImage sends whatever acshare.png exists.
                // The count request follows the share intent and blocks this worker thread, not
                // the UI.
                viewSaveToImage(view_ll);
                mLoaddialog.dismiss();
                nativeShareImage(RankingListInfoActivity.this,shareState);
                get(ShareNumberStr(tid,uidStr,shareStr));
                // Cleared last, after the count request has returned or failed, so the next tap
                // can start a new render.
                isClick = false;
            }
        }.start();
    }


    /**
     * The share-card counterpart of hechangBangUi. It shows the joining icon and right panel,
     * writes the rank and the state text, labels the flag 最高名次, then applies the same colour rules
     * and image fallback. For case 83 rankReId is -1, so the card then needs a non-empty image
     * URL.
     */
    private void hechuangShareUi(View shareslinearView ,View shareviewRightView,TextView shareNumberTV,TextView heightNumberFlagTV,TextView shareInfoTV,
                                 ImageView singleBgIV,
                                 int rankState,
                                 int rankNum,
                                 int rankReId,
                                 String ImageUrl,
                                 String rankNumColor){

        shareslinearView.setVisibility(View.VISIBLE);
        shareviewRightView.setVisibility(View.VISIBLE);
        shareNumberTV.setText(""+rankNum);
        rankingText(rankState,shareInfoTV);

        heightNumberFlagTV.setText("最高名次");

        if (rankNum == 1 || rankNum == 3){
            if (!TextUtils.isEmpty(rankNumColor)){
                shareNumberTV.setTextColor(Color.parseColor(rankNumColor));
            }

        }else if (rankNum == 2){
            shareNumberTV.setTextColor(Color.parseColor(TextUtils.isEmpty(rankNumColor)?"#8E591B":rankNumColor));
        }else {
            shareNumberTV.setTextColor(Color.parseColor(TextUtils.isEmpty(rankNumColor)?"#8E591B":rankNumColor));
        }

        if (!TextUtils.isEmpty(ImageUrl)){
            Glide.with(this).load(ImageUrl).into(singleBgIV);
        }else {
            singleBgIV.setImageDrawable(getResources().getDrawable(rankReId));
        }

    }


    /**
     * The share-card counterpart of duchangBangUI. It hides the joining icon and right panel and
     * caps userTitleTV like the screen version, and otherwise follows hechuangShareUi. Its
     * parameter order differs: shareInfoTV comes before the title and flag views.
     */
    private void duchangShareUi(View shareslinearView ,View shareviewRightView,TextView shareNumberTV,TextView shareInfoTV,TextView userTitleTV,
                                TextView heightNumberFlagTV,
                                ImageView singleBgIV,
                                int rankState,
                                int rankNum,
                                int rankReId,
                                String ImageUrl,
                                String rankNumColor){


        shareslinearView.setVisibility(View.GONE);
        shareviewRightView.setVisibility(View.GONE);
        shareNumberTV.setText(""+rankNum);
        rankingText(rankState,shareInfoTV);

        userTitleTV.setMaxWidth(DisplayUtils.getDisplayWidth(this) - DisplayUtils.dip2px(this, 55));

        heightNumberFlagTV.setText("最高名次");

        if (rankNum == 1 || rankNum == 3){
            if (!TextUtils.isEmpty(rankNumColor)){
                shareNumberTV.setTextColor(Color.parseColor(rankNumColor));
            }
        }else if (rankNum == 2){
            shareNumberTV.setTextColor(Color.parseColor(TextUtils.isEmpty(rankNumColor)?"#8E591B":rankNumColor));
        }else {
            shareNumberTV.setTextColor(Color.parseColor(TextUtils.isEmpty(rankNumColor)?"#8E591B":rankNumColor));
        }

        if (!TextUtils.isEmpty(ImageUrl)){
            Glide.with(this).load(ImageUrl).into(singleBgIV);
        }else {
            singleBgIV.setImageDrawable(getResources().getDrawable(rankReId));
        }
    }

    /**
     * True while a share render is running. Only generationSingleSharePictures sets it, and only
     * its worker thread clears it.
     */
    boolean isClick = false;

    /**
     * Only 1 picks zone_image_boy. Every other value, 0 and unknown values included, picks
     * zone_image_girl.
     */
    public void userifsex(int sexInt,ImageView imageView){
        if (sexInt == 1){
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.zone_image_boy));
        }else {
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.zone_image_girl));
        }
    }



    /**
     * Encodes str as a QR code requested at 500x500 with UTF-8 and a quiet zone of 2 modules. It
     * copies the matrix into an ARGB_8888 bitmap, with set modules opaque black and all others
     * opaque white. If ZXing throws WriterException it prints the trace and returns null.
     */
    public Bitmap Create2DCode(String str) {
        Bitmap bitmap = null;

        //生成二维矩阵,编码时指定大小
        Hashtable<EncodeHintType, Object> hst = new Hashtable<EncodeHintType, Object>();
        hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
        int initWidth = 500;
        hst.put(EncodeHintType.MARGIN, 2);

        try {
            // ZXing scales the code to fill the requested size and pads any remainder, so the
            // matrix is at least 500 on each side. The loops below use its real width and height.
            BitMatrix matrix = new MultiFormatWriter().encode(str, BarcodeFormat.QR_CODE, initWidth, initWidth, hst);
            int width = matrix.getWidth();
            int height = matrix.getHeight();

            //二维矩阵转为一维像素数组,也就是一直横着排了
            int[] pixels = new int[width * height];

            // Fills row by row, so pixel (x, y) goes to index y*width + x. With width 500, the
            // module at x=3, y=2 lands at index 1003.
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (matrix.get(x, y)) {
                        pixels[y * width + x] = 0xff000000;
                    }else {
                        pixels[y * width + x] = 0xffffffff;
                    }
                }
            }

            //生成二维码图片的格式，使用ARGB_8888
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    private Bitmap generateBitmap(String content, int width, int height) {
        QRCodeWriter qrCodeWriter = new QRCodeWriter();
        Hashtable<EncodeHintType, String>hst=new Hashtable<EncodeHintType, String>();
        hst.put(EncodeHintType.CHARACTER_SET,"utf-8");

        try {
            BitMatrix encode = qrCodeWriter.encode(content, BarcodeFormat.QR_CODE, 400, 400,hst);
            int[] pixels = new int[width * height];
            for (int i = 0; i < height; i++) {
                for (int j = 0; j < width; j++) {
                    if (encode.get(j, i)) {
                        pixels[i * width + j] = 0x00000000;
                    } else {
                        pixels[i * width + j] = 0xffffffff;
                    }
                }
            }
            return Bitmap.createBitmap(pixels, 0, width, width, height, Bitmap.Config.RGB_565);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 解析布局--》Bitmap模拟onMeasure()、onLayout()
     */
    private void layoutView(View view, int width, int height) {
        // A provisional layout before measuring. The final layout below replaces these bounds with
        // the measured ones.
        view.layout(0, 0, width, height);

        //指定确切的宽高
        int measuredWidth = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        // AT_MOST lets the height follow the content up to 10000px. Content 2400px tall measures
        // 2400, and anything taller is clipped to 10000.
        int measuredHeight = View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.AT_MOST);
        view.measure(measuredWidth, measuredHeight);

        // Laying out the root also sizes its children, including shareview_ll, whose width and
        // height loadBitmapFromView reads next.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    /**
     * view 保存为图片
     */
    public void viewSaveToImage(View view) {
        // Overwrites the single file acshare.png in external storage, so nativeShareImage always
        // sends the most recent card. The 50 passed to compress has no effect for PNG, which is
        // lossless. Any failure, including a missing SD card, is printed and removes any earlier
        // acshare.png so no older card is shared; it does not stop the caller.
        Bitmap cachebmp = loadBitmapFromView(view);
        FileOutputStream fos = null;
        File file = null;
        try {
            if (CommonUtil.checkSdCard()) {
                File f = Environment.getExternalStorageDirectory();
                file = new File(f, "acshare" + ".png");
                fos = new FileOutputStream(file);
                if (null != fos) {
                    cachebmp.compress(Bitmap.CompressFormat.PNG, 50, fos);
                    fos.flush();
                    fos.close();
                }
            } else {
                throw new Exception("创建文件失败!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            new File(Environment.getExternalStorageDirectory(), "acshare.png").delete();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }
        view.destroyDrawingCache();
    }


        /**
         * Writes the card sentence for rankState using the shared fields. 1 and 3 name both users,
         * the song and the national or zone rank. 2 and 4 name the author and the national or zone
         * board. 5 to 8 go with the fixed artwork cards, with odd states in the two-user form and
         * even states in the one-user form. 9 and 10 show the intent's tip text. Null names print
         * as null, and other states leave the view unchanged.
         */
        public void rankingText(int rankState ,TextView textView){

        switch (rankState){
            case  1:
                    textView.setText(leftUserName + "发起的合唱邀请《" + rankingshareinfo + "》" +
                            "被" + rightUserName + "合唱并进入全国榜第" + rankingqtag + "名!快喊小伙伴一起来合唱吧!");
                break;
            case  2:
                    // Example: leftUserName A and song S give A的作品《S》成功入围全国排行榜!, while an empty
                    // song name gives empty brackets.
                    textView.setText(leftUserName + "的作品" + "《" + rankingshareinfo + "》" + "成功入围全国排行榜!");
                break;
            case  3:
                textView.setText(leftUserName + "发起的合唱邀请《" + rankingshareinfo + "》" +
                        "被" + rightUserName + "合唱并进入" + zoneStr + "榜第" + rankingdtag + "名!快喊小伙伴一起来合唱吧!");
                break;
            case  4:
                textView.setText(leftUserName + "的作品" + "《" + rankingshareinfo + "》" + "成功入围" + zoneStr + "排行榜!");
                break;
            case  5:
                textView.setText(leftUserName + "发起的合唱邀请《" + rankingshareinfo + "》被" +
                        rightUserName + "合唱并入选为精选作品!快喊小伙伴一起来合唱吧");
                break;
            case  6:
                textView.setText(leftUserName + "的作品《" + rankingshareinfo + "》" + "入选为爱唱精选, 快来看看吧!");
                break;
            case 7:
                textView.setText(leftUserName + "发起的合唱邀请《" + rankingshareinfo +
                        "》被" + rightUserName + "合唱并获得精选优先展示!快喊小伙伴一起来合唱吧");
                break;
            case 8:
                textView.setText(leftUserName + "的作品《" + rankingshareinfo + "》" + "获得精选优先展示, 快来看看吧!");
                break;
            case 9:
            case 10:
                textView.setText(mRankTipText);
                break;
        }
    }

        /**
         * Sends a blocking GET with a new OkHttpClient and closes the response without reading it.
         * I/O failures are only printed. It must not run on the main thread, and its one caller
         * runs it on the share worker thread.
         */
        private void get(String url){
        OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .url(url)
                    .build();
                try {
                        client.newCall(request).execute().close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
            }
}
