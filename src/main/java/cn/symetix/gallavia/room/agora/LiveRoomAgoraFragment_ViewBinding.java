/*
 * Looks up every view the live room fragment's layout needs inside the given root view and stores
 * each one in a field of that fragment. Construction fails if any id is absent or its view has the
 * wrong class. Three of those views, the card button, the laugh floating button and the mic
 * layout, also get debounced click listeners that call back into the fragment. unbind undoes this:
 * it nulls every field it set, detaches the three listeners and forgets the fragment. The two must
 * be called in that order, and unbind only once, because a second call finds no fragment and
 * throws.
 */
package cn.symetix.gallavia.room.agora;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.gallavia.blackbeauty.widgets.DragFloatingButton;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.agora.ui.GridVideoViewContainer;
import cn.symetix.gallavia.room.agora.ui.PlayerImageView;
import cn.symetix.gallavia.room.card.view.CardDesk;
import cn.symetix.gallavia.room.widget.AgoraRedBagAndBaoXiangcontainer;
import cn.symetix.gallavia.room.widget.FloatActivitiesViewContainer;
import cn.symetix.gallavia.room.widget.FlyMessageViewContainer;
import cn.symetix.gallavia.room.widget.RedBagViewContainer;
import cn.symetix.gallavia.widget.AgoraRoomScoreView;
import cn.symetix.gallavia.widget.AnchorRankView;
import cn.symetix.gallavia.widget.FloatEnterRoomAnimView;
import cn.symetix.gallavia.widget.GiftSlotAnimView;
import cn.symetix.gallavia.widget.SVGAImageViewWrap;
import cn.symetix.gallavia.widget.SlidingLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garretra.kshare.widget.KalaOKLyricView;
import com.garretra.kshare.widget.OneLineLyricView;

/**
 * Implements the Unbinder contract, so the owner can hold this object after binding and later
 * release all view references with a single unbind call.
 */
public class LiveRoomAgoraFragment_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields are filled; it is non-null from the constructor until unbind, where null
   * marks that the bindings were already cleared.
   */
  private LiveRoomAgoraFragment target;

  /**
   * Same view object as target.btn_card, kept here so unbind can still remove the click listener
   * after the fragment's field has been nulled.
   */
  private View btnCardClickView;

  /**
   * Raw view behind float_btn_laugh, held so unbind can remove its listener; the fragment's field
   * holds the same object cast to DragFloatingButton.
   */
  private View floatBtnLaughClickView;

  /**
   * Same object as target.room_mic_layout, kept so its click listener can be detached during
   * unbind.
   */
  private View roomMicLayoutClickView;

  /**
   * source is the root searched for each id, so every bound id must exist under it. Otherwise
   * construction throws partway through, and the fields assigned before the failure stay set.
   */
  public LiveRoomAgoraFragment_ViewBinding(final LiveRoomAgoraFragment target, View source) {
    this.target = target;

    // Reused for the three views that take a click listener, so each can be stored in both the
    // fragment and this binder before its listener is attached.
    View view;
    // findRequiredViewAsType throws IllegalStateException naming the quoted field when the id is
    // missing or the found view is not of the given class. A layout change that drops or retypes a
    // view therefore fails here, not later with a null or a cast error.
    target.cardDesk = Utils.findRequiredViewAsType(source, R.id.cardDesk, "field 'cardDesk'", CardDesk.class);
    target.mGridVideoViewContainer = Utils.findRequiredViewAsType(source, R.id.grid_video_view_container, "field 'mGridVideoViewContainer'", GridVideoViewContainer.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", ViewGroup.class);
    target.mainLayout = Utils.findRequiredViewAsType(source, R.id.mainLayout, "field 'mainLayout'", RelativeLayout.class);
    target.headerLayout = Utils.findRequiredViewAsType(source, R.id.headerLayout, "field 'headerLayout'", FrameLayout.class);
    target.roomHeader = Utils.findRequiredViewAsType(source, R.id.roomHeader, "field 'roomHeader'", ViewGroup.class);
    target.controlTuning = Utils.findRequiredViewAsType(source, R.id.controlTuning, "field 'controlTuning'", ImageView.class);
    // findRequiredView checks only that the id exists; the field gets a plain View with no class
    // check, unlike the typed lookups around it.
    target.room_sendmessage_btn = Utils.findRequiredView(source, R.id.room_sendmessage_btn, "field 'room_sendmessage_btn'");
    target.funcPrivateChatLayout = Utils.findRequiredViewAsType(source, R.id.funcPrivateChatLayout, "field 'funcPrivateChatLayout'", ViewGroup.class);
    target.messageRedDot = Utils.findRequiredViewAsType(source, R.id.messageRedDot, "field 'messageRedDot'", TextView.class);
    target.funcGiftLayout = Utils.findRequiredViewAsType(source, R.id.funcGiftLayout, "field 'funcGiftLayout'", RelativeLayout.class);
    target.funcUseAudio = Utils.findRequiredViewAsType(source, R.id.funcUseAudio, "field 'funcUseAudio'", ImageButton.class);
    target.funcListMoreLayout = Utils.findRequiredViewAsType(source, R.id.funcListMoreLayout, "field 'funcListMoreLayout'", RelativeLayout.class);
    target.listMoreRedDot = Utils.findRequiredViewAsType(source, R.id.listMoreRedDot, "field 'listMoreRedDot'", ImageView.class);
    target.kalaOKLyricView = Utils.findRequiredViewAsType(source, R.id.kalaOKLyricView, "field 'kalaOKLyricView'", KalaOKLyricView.class);
    target.oneLineLyricView = Utils.findRequiredViewAsType(source, R.id.oneLineLyricView, "field 'oneLineLyricView'", OneLineLyricView.class);
    // The field name and the layout id differ here (lyricTimeView and lyricTime), so the quoted
    // description names the fragment field and points the error at the fragment side.
    target.lyricTimeView = Utils.findRequiredViewAsType(source, R.id.lyricTime, "field 'lyricTimeView'", TextView.class);
    target.echoLayout = Utils.findRequiredViewAsType(source, R.id.echoLayout, "field 'echoLayout'", RelativeLayout.class);
    target.roomMessageLayout = Utils.findRequiredViewAsType(source, R.id.room_message_layout, "field 'roomMessageLayout'", RelativeLayout.class);
    target.roomMessageContent = Utils.findRequiredViewAsType(source, R.id.room_message_content, "field 'roomMessageContent'", RelativeLayout.class);
    // Same pattern: the id public_items_listview is bound to the field messageListView.
    target.messageListView = Utils.findRequiredViewAsType(source, R.id.public_items_listview, "field 'messageListView'", ListView.class);
    target.vInputHolder = Utils.findRequiredView(source, R.id.v_input_holder, "field 'vInputHolder'");
    target.mLiveGiftLayout = Utils.findRequiredViewAsType(source, R.id.room_live_gift_layout, "field 'mLiveGiftLayout'", ViewGroup.class);
    target.controlLayout = Utils.findRequiredViewAsType(source, R.id.controlLayout, "field 'controlLayout'", RelativeLayout.class);
    target.mTopGiftAnimalView = Utils.findRequiredViewAsType(source, R.id.room_gift_msg_img_top, "field 'mTopGiftAnimalView'", SimpleDraweeView.class);
    target.mFullVehicleView = Utils.findRequiredViewAsType(source, R.id.room_full_vehicle_layout, "field 'mFullVehicleView'", ViewGroup.class);
    target.centerGiftContainer = Utils.findRequiredViewAsType(source, R.id.centerGiftContainer, "field 'centerGiftContainer'", FrameLayout.class);
    target.roomDanmuView = Utils.findRequiredViewAsType(source, R.id.room_danmu_view, "field 'roomDanmuView'", SlidingLayout.class);
    target.transitionLayout = Utils.findRequiredViewAsType(source, R.id.transitionLayout, "field 'transitionLayout'", FrameLayout.class);
    // The description names both the field and the click method, so a btn_card missing from the
    // layout reports that the handler cannot be wired either.
    view = Utils.findRequiredView(source, R.id.btn_card, "field 'btn_card' and method 'onPokerClick'");
    target.btn_card = view;
    btnCardClickView = view;
    // DebouncingOnClickListener lets a click through only while its shared enabled flag is set. It
    // then clears the flag and re-enables it on the next main-thread post. A second tap landing
    // before that post, on this or any other debounced view, is dropped instead of calling the
    // fragment twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // target is the final constructor parameter, so this listener keeps calling the same
        // fragment even after this.target is nulled. That is why unbind removes the listener
        // itself rather than relying on that null.
        target.onPokerClick();
      }
    });
    target.floatActivitiesViewContainer = Utils.findRequiredViewAsType(source, R.id.float_activities_container, "field 'floatActivitiesViewContainer'", FloatActivitiesViewContainer.class);
    target.flyMessageViewContainer = Utils.findRequiredViewAsType(source, R.id.fly_message_container, "field 'flyMessageViewContainer'", FlyMessageViewContainer.class);
    target.agoraRedBaoBaoxiangFl = Utils.findRequiredViewAsType(source, R.id.agora_red_bag_bao_xiang_fl, "field 'agoraRedBaoBaoxiangFl'", AgoraRedBagAndBaoXiangcontainer.class);
    target.miniRedBagViewContainer = Utils.findRequiredViewAsType(source, R.id.mini_float_red_bag_container, "field 'miniRedBagViewContainer'", RedBagViewContainer.class);
    target.floatEnterRoomAnimView = Utils.findRequiredViewAsType(source, R.id.enter_room_float_anim_container_ll, "field 'floatEnterRoomAnimView'", FloatEnterRoomAnimView.class);
    // Looked up untyped first so the raw view can be stored for listener removal, then cast
    // separately for the fragment's field.
    view = Utils.findRequiredView(source, R.id.float_btn_laugh, "field 'float_btn_laugh' and method 'onLaughClick'");
    // castView throws IllegalStateException if the view at float_btn_laugh is not a
    // DragFloatingButton, and this happens before any listener is attached to it.
    target.float_btn_laugh = Utils.castView(view, R.id.float_btn_laugh, "field 'float_btn_laugh'", DragFloatingButton.class);
    floatBtnLaughClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Runs the fragment's laugh handler; like the other two handlers it takes no argument, so
        // the clicked view is not passed on.
        target.onLaughClick();
      }
    });
    target.anchor_rank_vw = Utils.findRequiredViewAsType(source, R.id.anchor_rank_vw, "field 'anchor_rank_vw'", AnchorRankView.class);
    target.gift_slot_anim_vw = Utils.findRequiredViewAsType(source, R.id.gift_slot_anim_vw, "field 'gift_slot_anim_vw'", GiftSlotAnimView.class);
    target.listview_container_ll = Utils.findRequiredViewAsType(source, R.id.listview_container_ll, "field 'listview_container_ll'", LinearLayout.class);
    target.svga_iv = Utils.findRequiredViewAsType(source, R.id.svga_iv, "field 'svga_iv'", SVGAImageViewWrap.class);
    target.onelinelyric_rl = Utils.findRequiredViewAsType(source, R.id.onelinelyric_rl, "field 'onelinelyric_rl'", RelativeLayout.class);
    target.twolinelyricView_rl = Utils.findRequiredViewAsType(source, R.id.twolinelyric_rl, "field 'twolinelyricView_rl'", RelativeLayout.class);
    target.lyric_and_rank_rl = Utils.findRequiredViewAsType(source, R.id.lyric_and_rank_rl, "field 'lyric_and_rank_rl'", RelativeLayout.class);
    target.comment_tip_tv = Utils.findRequiredViewAsType(source, R.id.comment_tip_tv, "field 'comment_tip_tv'", TextView.class);
    target.sendgift_tip_tv = Utils.findRequiredViewAsType(source, R.id.sendgift_tip_tv, "field 'sendgift_tip_tv'", TextView.class);
    // Despite the _iv suffix, this field is bound as a TextView, so the layout must declare a
    // TextView or a subclass at this id.
    target.shareroom_tip_iv = Utils.findRequiredViewAsType(source, R.id.shareroom_tip_iv, "field 'shareroom_tip_iv'", TextView.class);
    target.funcListMore = Utils.findRequiredViewAsType(source, R.id.funcListMore, "field 'funcListMore'", ImageView.class);
    target.room_score_vw = Utils.findRequiredViewAsType(source, R.id.room_score_vw, "field 'room_score_vw'", AgoraRoomScoreView.class);
    target.card_player_container = Utils.findRequiredViewAsType(source, R.id.card_player_container, "field 'card_player_container'", RelativeLayout.class);
    target.theater_rl = Utils.findRequiredViewAsType(source, R.id.theater_rl, "field 'theater_rl'", RelativeLayout.class);
    target.cp_heart_rl = Utils.findRequiredViewAsType(source, R.id.cp_heart_rl, "field 'cp_heart_rl'", RelativeLayout.class);
    target.agora_room_bg = Utils.findRequiredViewAsType(source, R.id.agora_room_bg, "field 'agora_room_bg'", PlayerImageView.class);
    // room_mic_layout stays an untyped View in the fragment, so any view class at this id
    // satisfies the binding.
    view = Utils.findRequiredView(source, R.id.room_mic_layout, "field 'room_mic_layout' and method 'onUpMicOrDiangeClick'");
    target.room_mic_layout = view;
    roomMicLayoutClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Reached only through the debouncer, so rapid taps on the mic layout produce one call
        // until the debouncer re-enables clicks.
        target.onUpMicOrDiangeClick();
      }
    });
    target.room_tv_song_num = Utils.findRequiredViewAsType(source, R.id.room_tv_song_num, "field 'room_tv_song_num'", TextView.class);
    target.diange_ll_tip_iv = Utils.findRequiredViewAsType(source, R.id.diange_ll_tip_iv, "field 'diange_ll_tip_iv'", ImageView.class);
    // From here many containers are bound with findRequiredView and no type check, so only the
    // presence of each id is enforced.
    target.special_seat_vw = Utils.findRequiredView(source, R.id.special_seat_vw, "field 'special_seat_vw'");
    target.room_clear_screen_btn = Utils.findRequiredViewAsType(source, R.id.room_clear_screen_btn, "field 'room_clear_screen_btn'", ImageView.class);
    target.fly_message_container_parent = Utils.findRequiredView(source, R.id.fly_message_container_parent, "field 'fly_message_container_parent'");
    target.gift_anim_container = Utils.findRequiredView(source, R.id.gift_anim_container, "field 'gift_anim_container'");
    target.view_full_vehicle_container = Utils.findRequiredView(source, R.id.view_full_vehicle_container, "field 'view_full_vehicle_container'");
    target.room_live_gift_message_layout = Utils.findRequiredView(source, R.id.room_live_gift_message_layout, "field 'room_live_gift_message_layout'");
    target.float_activities_container2 = Utils.findRequiredView(source, R.id.float_activities_container2, "field 'float_activities_container2'");
    target.float_red_bag_container2 = Utils.findRequiredView(source, R.id.float_red_bag_container2, "field 'float_red_bag_container2'");
    target.diange_tv = Utils.findRequiredViewAsType(source, R.id.diange_tv, "field 'diange_tv'", TextView.class);
    target.videoContainerFl = Utils.findRequiredViewAsType(source, R.id.video_container_fl, "field 'videoContainerFl'", FrameLayout.class);
    target.btn_web_action = Utils.findRequiredViewAsType(source, R.id.btn_web_action, "field 'btn_web_action'", ImageButton.class);
    // This is the last required binding; the fragment has its full set of views only once the
    // constructor returns past this point.
    target.gift_play_fl = Utils.findRequiredViewAsType(source, R.id.gift_play_fl, "field 'gift_play_fl'", FrameLayout.class);
  }

  /**
   * Must run at most once and only after a completed constructor. It clears the same field list
   * the constructor filled, so no binding is left behind.
   */
  @Override
  public void unbind() {
    // Copied to a local so the fragment can still be reached for clearing after the binder's own
    // reference is dropped below.
    LiveRoomAgoraFragment target = this.target;
    // A second unbind finds null here and throws, instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropped before the fields are cleared, so even if a later step throws, a repeat call is
    // refused by the check above.
    this.target = null;

    // Nulling each field releases the fragment's references to the view hierarchy, so the fragment
    // can outlive its views without keeping them alive.
    target.cardDesk = null;
    target.mGridVideoViewContainer = null;
    target.container = null;
    target.mainLayout = null;
    target.headerLayout = null;
    target.roomHeader = null;
    target.controlTuning = null;
    target.room_sendmessage_btn = null;
    target.funcPrivateChatLayout = null;
    target.messageRedDot = null;
    target.funcGiftLayout = null;
    target.funcUseAudio = null;
    target.funcListMoreLayout = null;
    target.listMoreRedDot = null;
    target.kalaOKLyricView = null;
    target.oneLineLyricView = null;
    target.lyricTimeView = null;
    target.echoLayout = null;
    target.roomMessageLayout = null;
    target.roomMessageContent = null;
    target.messageListView = null;
    target.vInputHolder = null;
    target.mLiveGiftLayout = null;
    target.controlLayout = null;
    target.mTopGiftAnimalView = null;
    target.mFullVehicleView = null;
    target.centerGiftContainer = null;
    target.roomDanmuView = null;
    target.transitionLayout = null;
    // This clears only the fragment's copy; the listener on this view stays attached until
    // btnCardClickView is handled at the end.
    target.btn_card = null;
    target.floatActivitiesViewContainer = null;
    target.flyMessageViewContainer = null;
    target.agoraRedBaoBaoxiangFl = null;
    target.miniRedBagViewContainer = null;
    target.floatEnterRoomAnimView = null;
    target.float_btn_laugh = null;
    target.anchor_rank_vw = null;
    target.gift_slot_anim_vw = null;
    target.listview_container_ll = null;
    target.svga_iv = null;
    target.onelinelyric_rl = null;
    target.twolinelyricView_rl = null;
    target.lyric_and_rank_rl = null;
    target.comment_tip_tv = null;
    target.sendgift_tip_tv = null;
    target.shareroom_tip_iv = null;
    target.funcListMore = null;
    target.room_score_vw = null;
    target.card_player_container = null;
    target.theater_rl = null;
    target.cp_heart_rl = null;
    target.agora_room_bg = null;
    target.room_mic_layout = null;
    target.room_tv_song_num = null;
    target.diange_ll_tip_iv = null;
    target.special_seat_vw = null;
    target.room_clear_screen_btn = null;
    target.fly_message_container_parent = null;
    target.gift_anim_container = null;
    target.view_full_vehicle_container = null;
    target.room_live_gift_message_layout = null;
    target.float_activities_container2 = null;
    target.float_red_bag_container2 = null;
    target.diange_tv = null;
    target.videoContainerFl = null;
    target.btn_web_action = null;
    target.gift_play_fl = null;

    // These three fields were assigned unconditionally by a constructor that completed, so they
    // are non-null here. Each listener is removed from the view itself before the reference is
    // dropped.
    btnCardClickView.setOnClickListener(null);
    btnCardClickView = null;
    floatBtnLaughClickView.setOnClickListener(null);
    floatBtnLaughClickView = null;
    // After this the binder holds no views and no fragment.
    roomMicLayoutClickView.setOnClickListener(null);
    roomMicLayoutClickView = null;
  }
}
