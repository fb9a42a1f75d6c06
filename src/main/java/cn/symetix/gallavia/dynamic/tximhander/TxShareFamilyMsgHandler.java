/*
 * Shows a shared-family card in a chat: the family image, its name, and a tap target that opens
 * that family's page. handTxAcNewStyleMessage runs the base bind first and then takes the family
 * info from the message. It fills the image and name and attaches the click listener. The listener
 * reads the familyInfo field when it is tapped, not when it is attached, so a tap opens whichever
 * family this holder bound most recently.
 */
package cn.symetix.gallavia.dynamic.tximhander;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.message.model.TxAcShareFamilyMsg;
import cn.symetix.gallavia.mv.NoDoubleClickListener;
import cn.symetix.gallavia.room.farmily.MyFarmilyFragmentActivity;

import com.garretra.kshare.GlideApp;
import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;

public class TxShareFamilyMsgHandler extends BaseMessageHandler {

    @BindView(R.id.iv_pic)
    ImageView iv_pic;

    @BindView(R.id.fname_tv)
    TextView fname_tv;

    /**
     * Assigned only when the bound message is a TxAcShareFamilyMsg, and kept across binds of this
     * holder.
     */
    private TxAcShareFamilyMsg.FamilyInfo familyInfo;

    public TxShareFamilyMsgHandler(FragmentActivity context, ViewGroup parentView, View containerView, ChatInfo chatInfo) {
        super(context, parentView, containerView, chatInfo);
    }

    @Override
    protected int leftBackground() {
        return R.color.transparent;
    }

    @Override
    protected int rightBackground() {
        return R.color.transparent;
    }

    @Override
    public int getContentResId() {
        return R.layout.ac_msg_family_daily;
    }

    @Override
    public void handTxAcNewStyleMessage(TUIMessageBean tuiMessageBean, Object payload, int position) {
        super.handTxAcNewStyleMessage(tuiMessageBean, payload, position);
        if(tuiMessageBean instanceof TxAcShareFamilyMsg){
            TxAcShareFamilyMsg txAcShareFamilyMsg = (TxAcShareFamilyMsg) tuiMessageBean;
            familyInfo = txAcShareFamilyMsg.getFamilyinfo();
        }
        // With no family info, the method returns before the image, name and listener are set, so
        // those views keep whatever an earlier bind of this holder put there.
        if(familyInfo == null){
            return;
        }
        GlideApp.with(mContext)
                .load(familyInfo.getImage())
                .into(iv_pic);
        fname_tv.setText(familyInfo.getFname());

        // The family id is looked up from the field at tap time, so it must still be set when the
        // user taps.
        contentContainer.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                MyFarmilyFragmentActivity.launch(mContext, familyInfo.getFid());
            }
        });
    }
}
