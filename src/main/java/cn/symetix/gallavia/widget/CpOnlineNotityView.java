/*
 * 在房间用户列表里找到 iscp 为 "1" 的用户后，弹出 CP 上线提示条。initView inflates the banner, places it below the status
 * bar and binds its views through ButterKnife. fillDataForView takes the first such user, saves
 * that user's room and fills the avatar, the title and the room line. It then plays the show
 * animation, and 4000 ms later plays the hide animation, after which the view is set GONE. show()
 * replays the same cycle with a 2000 ms delay, and the bound button calls immediatelyGoTo to open
 * the saved room.
 */
package cn.symetix.gallavia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.SimpleAnimatorListener;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.utils.TitleController;

import com.bumptech.glide.request.RequestOptions;
import com.garretra.kshare.GlideApp;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.IconUrlConfig;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.RoomUserList;
import com.garretra.kshare.utils.UIUtil;

import java.util.Iterator;

//cp上线提示
public class CpOnlineNotityView extends LinearLayout {
    /**
     * Context passed to Glide when loading the avatar.
     */
    private Context mContext;
    ImageView user_photo_iv; //头像
    LinearLayout ll_title; //包装CP信息
    TextView room_name_tv; // xx正在 XX房间直播
    View root_view;



    //cp 正在的房间
    private Room mCpInRoom = null;

    private void initView(Context context) {
        this.mContext = context;
        // Inflated with a null parent, so the root's XML layout params are dropped and replaced by
        // the ones built below.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_cp_online_notify, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A top margin equal to the status bar height keeps the banner clear of the status bar.
        layoutParams.topMargin = UIUtil.getInstance().getStatusBarHeight();
        addView(view,layoutParams);

        // Must run after addView, because the bound ids are looked up inside this view.
        ButterKnife.bind(this);
    }


    public void fillDataForView(RoomUserList roomUserList) {

        // A null or empty list returns at once, leaving the view and mCpInRoom unchanged.
        if (roomUserList == null || roomUserList.getList()==null || roomUserList.getList().size() == 0 ){
            return ;
        }

        // Anonymous accounts never see the banner.
        if ( Session.getCurrentAccount().isAnonymous()){
            return ;
        }

        //看房间里是否有CP
        User user=null;
        for (User user1 : roomUserList.getList()) {
            // Only the first user whose iscp is "1" is used; that user's mRoom may be null.
            if ( user1.iscp.equals("1")){
                mCpInRoom = user1.mRoom;
                user = user1;
                break;
            }
        }

        if ( user!=null){
            //填充对应的数据
            RequestOptions requestOptions = new RequestOptions().circleCrop();
            // The avatar is cropped to a circle and falls back to default_ovaled if loading fails.
            GlideApp.with(mContext).load(user.getFace(null)).apply(requestOptions).error(R.drawable.default_ovaled).into(user_photo_iv);
            String iconUrl = IconUrlConfig.getConfigUrl("cp");
            TitleController.getInstance("cp上线提示",ll_title).title(user.mNickname,R.style.bb_medium_medium_dp_text_view).cpIcon(iconUrl);
            // Without a room, room_name_tv keeps whatever text it had before.
            if ( mCpInRoom != null ){
                String roomName = mCpInRoom.name;
                room_name_tv.setText(String.format("正在 %s",roomName));
            }



            setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.notify_cp_online_show);
            root_view.startAnimation(animation);

            // The hide animation starts 4000 ms after the show animation; the view becomes GONE
            // only when that animation ends.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    Animation dismissAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.notify_cp_online_hide);
                    dismissAnimation.setAnimationListener(new SimpleAnimatorListener(){
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            super.onAnimationEnd(animation);
                            setVisibility(View.GONE);
                        }
                    });
                    root_view.startAnimation(dismissAnimation);
                }
            }, 4000);
        }

    }


    /**
     * Replays the show and hide cycle with whatever data is already bound, and hides after 2000 ms
     * instead of 4000.
     */
    public void show(){
        setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.notify_cp_online_show);
        root_view.startAnimation(animation);

        postDelayed(new Runnable() {
            @Override
            public void run() {
                Animation dismissAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.notify_cp_online_hide);
                dismissAnimation.setAnimationListener(new SimpleAnimatorListener(){
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        super.onAnimationEnd(animation);
                        setVisibility(View.GONE);
                    }
                });
                root_view.startAnimation(dismissAnimation);
            }
        }, 2000);
    }



    public CpOnlineNotityView(Context context) {
        super(context);
        initView(context);
    }


    public CpOnlineNotityView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public CpOnlineNotityView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Bound as root_view's click handler; having a click listener makes root_view take taps, so
     * they do not reach the views underneath.
     */
    public void forbidPassthrough(){

    }

    /**
     * Opens the room saved by the last fillDataForView, if any, and hides the banner in either
     * case.
     */
    public void immediatelyGoTo(){

        if ( mCpInRoom != null ){
            LiveRoomShareObject.launch(getContext(),mCpInRoom);

        }
        setVisibility(View.GONE);
    }

    /**
     * Hides only root_view, not this layout, and cancels the running animation.
     */
    public void clearAnim() {
        root_view.clearAnimation();
        root_view.setVisibility(View.GONE);
    }
}
