/*
 * Binds the chat fragment's views. The constructor looks up each id in the source view, casts it
 * to the field's type and assigns it to the target, and unbind clears those fields again. The
 * findRequired calls throw when an id is missing, so the layout must contain every view listed.
 * unbind may run only once; a second call throws because the target reference was cleared.
 */
package cn.symetix.gallavia.room.agora.ui.dialog;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.widget.FamilyRoomLiveStateView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class ChatFamilyGroupMsgDialog_ViewBinding implements Unbinder {

  private ChatFamilyGroupMsgDialog target;

  /**
   * Runs when ButterKnife.bind is called in onCreateView. vInputHolder is bound as a plain View
   * because the fragment only changes its layout params.
   */
  public ChatFamilyGroupMsgDialog_ViewBinding(ChatFamilyGroupMsgDialog target, View source) {
    this.target = target;

    target.head_back = Utils.findRequiredViewAsType(source, R.id.head_back, "field 'head_back'",
        ImageView.class);
    target.headTitle = Utils.findRequiredViewAsType(source, R.id.headTitle, "field 'headTitle'",
        TextView.class);
    target.refresh_layout = Utils
        .findRequiredViewAsType(source, R.id.refresh_layout, "field 'refresh_layout'",
            SmartRefreshLayout.class);
    target.chat_msg_rcy = Utils
        .findRequiredViewAsType(source, R.id.chat_msg_rcy, "field 'chat_msg_rcy'",
            RecyclerView.class);
    target.topContainer = Utils.findRequiredViewAsType(source, R.id.topContainer, "field 'topContainer'",
            LinearLayout.class);
    target.rootLayout = Utils.findRequiredViewAsType(source, R.id.rootLayout, "field 'rootLayout'",
            ViewGroup.class);
    target.vInputHolder = Utils.findRequiredView(source, R.id.v_input_holder, "field 'vInputHolder'");
    //家族直播间状态
    target.familyRoomLivingfl = Utils.findRequiredViewAsType(source, R.id.family_room_living_fl, "field 'familyRoomLivingfl'",
            FamilyRoomLiveStateView.class);
  }

  @Override
  public void unbind() {
    ChatFamilyGroupMsgDialog target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    // Nulls each bound view so the fragment no longer holds the old view tree. The fragment's null
    // checks on headTitle and familyRoomLivingfl rely on these fields becoming null.
    target.head_back = null;
    target.headTitle = null;
    target.refresh_layout = null;
    target.chat_msg_rcy = null;
    target.topContainer = null;
    target.rootLayout = null;
    target.vInputHolder = null;
    //家族直播间状态
    target.familyRoomLivingfl = null;
  }
}
