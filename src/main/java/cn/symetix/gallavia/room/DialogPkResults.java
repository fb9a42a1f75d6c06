/*
 * Shows a borderless PK result card for one user in a dialog over the given activity, filling
 * avatar, name, gender, level, rank, song title and gift and score totals from the User fields.
 * showDialog builds the dialog, wires this object as the click listener through initView, shows
 * the dialog and only then fills the views, so the view must be inflated before showInfToView
 * runs. The confirm button either posts a WebViewEvent carrying a rank URL when the host is an
 * ILiveRoomActivity, or opens RoomRankActivity otherwise. The share button saves the card as an
 * image and opens the share screen. Cancelling clears the held activity, view, listener, user and
 * room.
 */
package cn.symetix.gallavia.room;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.event.WebViewEvent;
import cn.symetix.gallavia.room.gift.CircleImageView;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.test.ILiveRoomActivity;
import cn.symetix.gallavia.share.ShareObject;
import cn.symetix.gallavia.share.ShareRoomActivity;
import cn.symetix.gallavia.utils.CameraUtil;
import cn.symetix.gallavia.utils.ImageLoaderUtil;
import cn.symetix.gallavia.widget.LevelSvgaView;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.ThirdConfig;
import com.garretra.kshare.requestobjs.UrlConfig;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.UIUtil;

import org.greenrobot.eventbus.EventBus;

public class DialogPkResults implements View.OnClickListener {
   private Dialog dialog;
   private View view;

   private Activity activity;
   private View.OnClickListener mOnClickListener;
   private User user;
   private Room room;
   public static final String TAG = "ZoneActivity";

   /**
    * Without a room, both button actions stop after the login check, because onClick needs room to
    * be non-null.
    */
   public DialogPkResults(Activity activity, User user) {
      this.activity = activity;
      this.user = user;

   }

   public DialogPkResults(Activity activity, User user, Room room) {
      this.activity = activity;
      this.user = user;
      this.room = room;

   }

   /**
    * Returns without doing anything when the activity is null or finishing. A cancel sets the
    * activity field to null, so calling this again on the same instance also returns early.
    */
   public void showDialog() {
      if (null == this.activity || this.activity.isFinishing()) {
         return;
      }
      dialog = new Dialog(activity);
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      if (dialog.getWindow() != null) {
         dialog.getWindow().setBackgroundDrawableResource(
                 R.color.transparent);
      }

      view = dialog.getLayoutInflater().inflate(R.layout.dialog_pk_results, null);

      initView(view);
      dialog.setContentView(view);
      dialog.setCanceledOnTouchOutside(true);// 点击边框是否取消
      // Any cancel, whether a tap outside, back or cancelDialog, drops every reference this object
      // holds, so view and user are null afterwards and showInfToView and onClick must not run on
      // this instance once it is cancelled.
      dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

         @Override
         public void onCancel(DialogInterface dialog) {
            activity = null;
            view = null;
            mOnClickListener = null;
            user = null;
            room = null;
         }
      });
      if (dialog.isShowing()) {
         cancelDialog();
      } else {
         // Hides any open soft keyboard before the dialog is shown.
         KShareUtil.hideSoftInputFromActivity(activity);
         dialog.show();
      }
      // Fills the views after show, so view, user and activity must all still be set at this
      // point.
      showInfToView();


   }

   /**
    * Does nothing when no dialog exists. Otherwise cancel fires the cancel listener, then the
    * field is nulled, so a second call does nothing.
    */
   public void cancelDialog() {
      if (null != dialog) {
         dialog.cancel();
         dialog = null;
      }
   }

   /**
    * 查找布局中的控件，赋于相应的功能
    */
   private void initView(View parent) {
      // The share button is hidden here while still routed to onClick, just like the confirm
      // button.
      parent.findViewById(R.id.face_pager_share_btn).setVisibility(View.GONE);
      parent.findViewById(R.id.face_pager_share_btn).setOnClickListener(this);
      parent.findViewById(R.id.face_pager_true_btn).setOnClickListener(this);
   }

   /**
    * 向View中放数据
    */
   private void showInfToView() {
      CircleImageView img = (CircleImageView) view.findViewById(R.id.face_pager_head_image);
      // getFace is called with a null argument. When it returns empty, no image is loaded and the
      // layout's default stays.
      if (!TextUtils.isEmpty(user.getFace(null))) {
         ImageLoaderUtil.getInstance().displayImage(user.getFace(null), img, ImageUtil.getOvalDefaultOption());

      }

      // 昵称
      if (!TextUtils.isEmpty(user.getFullName())) {
         ((TextView) view.findViewById(R.id.face_pager_nickname)).setText(user.getFullName());
      }

      setSex(view);

      LevelSvgaView levelView = (LevelSvgaView) view.findViewById(R.id.face_page_user_level);
      // A level of zero or less leaves the level view as it was inflated.
      if (user.mLevel > 0) {
         levelView.show(user.mLevel, UIUtil.getInstance().dp2px(21.0f));
      }
      String strRank = user.mRankString;
      // A rank text from the user wins. Otherwise a positive mRank is formatted, so mRank 3 gives
      // 第3名, and zero or a negative value falls back to the room_rank_50 string.
      if (TextUtils.isEmpty(strRank)) {
         if (user.mRank > 0) {
            strRank = "第" + user.mRank + "名";
         } else {
            strRank = activity.getString(R.string.room_rank_50);
         }
      }
      ((TextView) view.findViewById(R.id.face_page_user_rank)).setText(strRank);
      // Letter spacing needs API 21, so older devices keep the default spacing.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
         ((TextView) view.findViewById(R.id.face_page_user_rank)).setLetterSpacing(0.1f);

      }
      ((TextView) view.findViewById(R.id.face_pager_song_name)).setText(
              "《" + user.mSongName + "》");

      // Each total is passed into a format resource as a string with a leading space, e.g. an
      // mGiftCount of 5 becomes " 5" followed by the R.string.ge text.
      if (activity != null) {
         ((TextView) view.findViewById(R.id.face_pager_gift_price)).setText(
                 activity.getResources().getString(R.string.gift_total_price, " " + user.mGiftValue));   // 礼物总额

         ((TextView) view.findViewById(R.id.face_pager_gift_num)).setText(
                 activity.getResources().getString(R.string.gift_num, " " + user.mGiftCount + activity.getResources().getString(R.string.ge)));// 几个礼物

         ((TextView) view.findViewById(R.id.face_pager_total_sore)).setText(
                 activity.getResources().getString(R.string.total_sore, " " + user.mScore + activity.getResources().getString(R.string.mc_score))); // 共多少分
      }
      if (activity != null) {
         // setAnimation attaches the rotation so it runs once the view is drawn, rather than
         // starting it directly.
         Animation rotate = AnimationUtils.loadAnimation(activity, R.anim.score_shine_rotate);
         view.findViewById(R.id.ll_score_shine).setAnimation(rotate);
      }
   }

   /**
    * 设置男女性别
    */
   private void setSex(View view) {
      // Only gender 1 shows the boy icon. Every other value, including 0, shows the girl icon.
      if (user.mGender == 1) {
         ((ImageView) view.findViewById(R.id.face_pager_sex)).setImageResource(R.drawable.zone_image_boy);
      } else {
         ((ImageView) view.findViewById(R.id.face_pager_sex)).setImageResource(R.drawable.zone_image_girl);
      }
   }

   /**
    * 点击事件
    */
   @Override
   public void onClick(View v) {
      int id = v.getId();
      if (id == R.id.face_pager_share_btn) { // 分享
         // Anonymous accounts get a login prompt and can neither share nor open the ranking.
         if (Session.getCurrentAccount().isAnonymous()) {//游客身份提示需要登录
            KShareUtil.tipLoginDialog(activity);
            return;
         }

         if (this.room != null && this.view != null) {

            // Saves the whole card view as an image and passes its path to the callback. Only a
            // non-empty path leads on, so when no path comes back the dialog stays open.
            CameraUtil.saveViewImageToGallery(this.view, "room_share_pic", new CameraUtil.RetStringRunner() {
               @Override
               public void run(String pic) {
                  if (!TextUtils.isEmpty(pic)) {
                     // Unlike the rank shown on screen, a positive mRank is passed here as the
                     // bare number, so 3 becomes "3".
                     String strRank = user.mRankString;
                     if (TextUtils.isEmpty(strRank)) {
                        if (user.mRank > 0) {
                           strRank = user.mRank + "";
                        } else {
                           strRank = activity.getString(R.string.room_rank_50);
                        }
                     }
                     ShareObject shareObj = new ShareObject(room, ThirdConfig.ThirdInfoType.RoomPk, activity.getString(R.string.share_rank_sina), null, strRank);
                     shareObj.picPath = pic;
                     ShareRoomActivity.launch(activity, shareObj);
                     // Cancelled only after launching, because the cancel listener clears activity
                     // and room.
                     cancelDialog();
                  }
               }
            });

         }
      } else if (id == R.id.face_pager_true_btn) {//打开榜单页面

         if (Session.getCurrentAccount().isAnonymous()) {//游客身份提示需要登录
            KShareUtil.tipLoginDialog(activity);
            return;
         }
         if (this.room != null) {

            // Inside a live room, the rank page is shown through a WebViewEvent on the default
            // EventBus instead of a new activity.
            if (activity instanceof ILiveRoomActivity) {//直播页面打开窗口
               String realUrl = "";
               if (((ILiveRoomActivity) activity).getSimpleLiveRoomFragment() != null) {
                  String url = null;
                  url = UrlConfig.urlForApiKey(APIKey.APIKey_Room_RoomRank);
                  // Adds rid with ? or & depending on whether the base URL already has a query,
                  // e.g. base .../rank?a=1 with rid 9 gives .../rank?a=1&rid=9. The uid can then
                  // always use & because rid comes first.
                  if (url.indexOf("?") > 0) {
                     url += "&rid=" + this.room.rid;
                  } else {
                     url += "?rid=" + this.room.rid;
                  }
                  realUrl = url;
                  if (!TextUtils.isEmpty(Session.getCurrentAccount().uid)) {
                     realUrl += "&uid=" + Session.getCurrentAccount().uid;
                  }

                  // Posted only when the live room fragment exists. The dialog is cancelled below
                  // either way.
                  EventBus.getDefault().post(new WebViewEvent(2, realUrl));
               }
            } else { // 排行榜页面
               RoomRankActivity.launch(activity, room);

            }
            // Cancelled after the navigation step, because the cancel listener nulls activity and
            // room.
            cancelDialog();
         }
      }
   }
}
