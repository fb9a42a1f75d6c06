/*
 * Wires a UserInfoDialog to the views of its inflated layout and later releases them. The
 * constructor looks up every view the dialog uses inside the given source view by resource id and
 * stores it straight into the dialog's fields, so the dialog must not touch those fields before
 * this object is built. unbind reverses that work by nulling the same fields, and may be called
 * just once per instance. The binding keeps its own reference to the dialog only between those two
 * points.
 */
package cn.symetix.gallavia.room.agora.ui.dialog;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.gift.CircleImageView;
import cn.symetix.gallavia.widget.AwardWallView;
import cn.symetix.gallavia.widget.DrawableCenterTextView;
import cn.symetix.gallavia.widget.PendantView;
import cn.symetix.gallavia.widget.PeopleTitlesView;
import cn.symetix.gallavia.widget.UserDialogPendantSvgaView;

public class UserInfoDialog_ViewBinding implements Unbinder {
  /**
   * Dialog whose fields are filled. It stays non-null from construction until unbind runs, and a
   * null value is how unbind detects a repeat call.
   */
  private UserInfoDialog target;

  /**
   * source must be the root of the dialog's layout, or any view containing all the ids below. The
   * lookups run in order and the first failing one aborts the constructor, leaving earlier fields
   * set and later ones untouched.
   */
  public UserInfoDialog_ViewBinding(UserInfoDialog target, View source) {
    this.target = target;

    // Each required lookup throws IllegalStateException when the id is absent under source or the
    // found view is not of the given class. The quoted description, such as field 'ivClose', goes
    // into the message so the failing field can be found.
    target.ivClose = Utils.findRequiredViewAsType(source, R.id.close_btn, "field 'ivClose'", ImageView.class);
    target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.user_head_image, "field 'ivAvatar'", ImageView.class);
    target.tvNameAndGender = Utils.findRequiredViewAsType(source, R.id.face_pager_nickname, "field 'tvNameAndGender'", TextView.class);
    target.facePagerSex = Utils.findRequiredViewAsType(source, R.id.face_pager_sex, "field 'facePagerSex'", ImageView.class);
    target.ivWarnBtn = Utils.findRequiredViewAsType(source, R.id.iv_warn_btn, "field 'ivWarnBtn'", ImageView.class);
    target.pv = Utils.findRequiredViewAsType(source, R.id.pv, "field 'pv'", PendantView.class);
    target.ll_title = Utils.findRequiredViewAsType(source, R.id.ll_title, "field 'll_title'", LinearLayout.class);
    target.facePagerSignature = Utils.findRequiredViewAsType(source, R.id.face_pager_signature, "field 'facePagerSignature'", TextView.class);
    target.authIcon = Utils.findRequiredViewAsType(source, R.id.face_page_user_authicon, "field 'authIcon'", ImageView.class);
    target.authText = Utils.findRequiredViewAsType(source, R.id.face_page_user_authtext, "field 'authText'", TextView.class);
    target.mFollowBtn = Utils.findRequiredViewAsType(source, R.id.follow_btn, "field 'mFollowBtn'", DrawableCenterTextView.class);
    target.dynamicRightBtn = Utils.findRequiredViewAsType(source, R.id.dynamicRightBtn, "field 'dynamicRightBtn'", TextView.class);
    target.tvPrivateChat = Utils.findRequiredViewAsType(source, R.id.sms_talk_btn, "field 'tvPrivateChat'", TextView.class);
    target.tvAlbum = Utils.findRequiredViewAsType(source, R.id.user_photos_btn, "field 'tvAlbum'", TextView.class);
    target.tvMore = Utils.findRequiredViewAsType(source, R.id.more_btn, "field 'tvMore'", TextView.class);
    target.rootLayout = Utils.findRequiredViewAsType(source, R.id.rootLayout, "field 'rootLayout'", ViewGroup.class);
    target.realLayout = Utils.findRequiredViewAsType(source, R.id.realLayout, "field 'realLayout'", RelativeLayout.class);
    target.tvConnectMic = Utils.findRequiredViewAsType(source, R.id.connect_mic_btn, "field 'tvConnectMic'", TextView.class);
    target.skip_to_rank_ll = Utils.findRequiredViewAsType(source, R.id.skip_to_rank_ll, "field 'skip_to_rank_ll'", LinearLayout.class);
    target.rank_info_rl = Utils.findRequiredViewAsType(source, R.id.rank_info_rl, "field 'rank_info_rl'", RelativeLayout.class);
    target.rank_photo_iv = Utils.findRequiredViewAsType(source, R.id.rank_photo_iv, "field 'rank_photo_iv'", CircleImageView.class);
    target.peer_rod_iv = Utils.findRequiredViewAsType(source, R.id.peer_rod_iv, "field 'peer_rod_iv'", ImageView.class);
    target.new_peer_rod_iv = Utils.findRequiredViewAsType(source, R.id.new_peer_rod_iv, "field 'new_peer_rod_iv'", ImageView.class);
    target.peer_rod_bottom_iv = Utils.findRequiredViewAsType(source, R.id.peer_rod_bottom_iv, "field 'peer_rod_bottom_iv'", ImageView.class);
    target.pendant_top_sv = Utils.findRequiredViewAsType(source, R.id.pendant_top_sv, "field 'pendant_top_sv'", UserDialogPendantSvgaView.class);
    target.pendant_bottom_sv = Utils.findRequiredViewAsType(source, R.id.pendant_bottom_sv, "field 'pendant_bottom_sv'", UserDialogPendantSvgaView.class);
    target.content_ll = Utils.findRequiredViewAsType(source, R.id.content_ll, "field 'content_ll'", RelativeLayout.class);
    target.gift_wall_rl = Utils.findRequiredViewAsType(source, R.id.gift_wall_rl, "field 'gift_wall_rl'", RelativeLayout.class);
    target.medal_wall_rl = Utils.findRequiredViewAsType(source, R.id.medal_wall_rl, "field 'medal_wall_rl'", RelativeLayout.class);
    target.medal_gift_wall_ll = Utils.findRequiredViewAsType(source, R.id.medal_gift_wall_ll, "field 'medal_gift_wall_ll'", LinearLayout.class);
    // This lookup has no class argument, so the view is assigned without a type check and only its
    // presence is required.
    target.titles_wall_rl = Utils.findRequiredView(source, R.id.titles_wall_rl, "field 'titles_wall_rl'");
    target.titles_vw = Utils.findRequiredViewAsType(source, R.id.titles_vw, "field 'titles_vw'", PeopleTitlesView.class);
    target.awardwall_vw = Utils.findRequiredViewAsType(source, R.id.awardwall_vw, "field 'awardwall_vw'", AwardWallView.class);
    target.gift_wall_vw = Utils.findRequiredViewAsType(source, R.id.gift_wall_vw, "field 'gift_wall_vw'", AwardWallView.class);
    target.LinearLayout4 = Utils.findRequiredViewAsType(source, R.id.LinearLayout4, "field 'LinearLayout4'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    UserInfoDialog target = this.target;
    // A second call finds target already null and throws, rather than silently clearing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so the binding itself drops the dialog, and any later call hits
    // the check above.
    this.target = null;

    // Every field set in the constructor is nulled here, including titles_wall_rl and
    // LinearLayout4. A field added to one list must also be added to the other.
    target.ivClose = null;
    target.ivAvatar = null;
    target.tvNameAndGender = null;
    target.facePagerSex = null;
    target.ivWarnBtn = null;
    target.pv = null;
    target.ll_title = null;
    target.facePagerSignature = null;
    target.authIcon = null;
    target.authText = null;
    target.mFollowBtn = null;
    target.dynamicRightBtn = null;
    target.tvPrivateChat = null;
    target.tvAlbum = null;
    target.tvMore = null;
    target.rootLayout = null;
    target.realLayout = null;
    target.tvConnectMic = null;
    target.skip_to_rank_ll = null;
    target.rank_info_rl = null;
    target.rank_photo_iv = null;
    target.peer_rod_iv = null;
    target.new_peer_rod_iv = null;
    target.peer_rod_bottom_iv = null;
    target.pendant_top_sv = null;
    target.pendant_bottom_sv = null;
    target.content_ll = null;
    target.gift_wall_rl = null;
    target.medal_wall_rl = null;
    target.medal_gift_wall_ll = null;
    target.titles_wall_rl = null;
    target.titles_vw = null;
    target.awardwall_vw = null;
    target.gift_wall_vw = null;
    target.LinearLayout4 = null;
  }
}
