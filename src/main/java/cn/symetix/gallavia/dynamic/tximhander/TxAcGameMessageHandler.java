/*
 * Shows a room game emoji message received over Tencent IM. It reads the already parsed
 * RoomGamePhizMessage, renders its text with emoji GIF spans and, when a RoomGameHelper is
 * present, a game span. The field text remembers the last summary this handler displayed. On a
 * later bind with a different summary, the new text is written back into the stored IM message's
 * custom JSON through modifyMessage.
 */
package cn.symetix.gallavia.dynamic.tximhander;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.emoji.EmojiParser;
import cn.symetix.gallavia.emoji.EmojiTextView;
import cn.symetix.gallavia.input.phiz.game.RoomGameHelper;
import cn.symetix.gallavia.message.model.Message;
import cn.symetix.gallavia.message.model.TxReceiveAcOldMessage;
import cn.symetix.gallavia.room.message.RoomGamePhizMessage;

import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.tencent.imsdk.v2.V2TIMCompleteCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo;

import org.json.JSONObject;

/**
 * 游戏消息
 */
public class TxAcGameMessageHandler extends BaseMessageHandler {

    private static final String TAG = "TxAcGameMessageHandler";

    @BindView(R.id.tvGameMessage)
    EmojiTextView smsText;
    /**
     * This may be null. In that case only emoji spans are applied.
     */
    private RoomGameHelper mRoomGameHelper;
    /**
     * The last summary shown. It is null until the first bind, so the first bind never writes
     * back.
     */
    private String text;

    public TxAcGameMessageHandler(FragmentActivity activity, ViewGroup rootContainer,
                                  View rootContainerClone, ChatInfo chatInfo, boolean isHost,
                                  RoomGameHelper mRoomGameHelper) {
        super(activity, rootContainer, rootContainerClone, chatInfo, isHost);
        this.mRoomGameHelper = mRoomGameHelper;
    }

    @Override
    public void handAcOldStyleMessageRevdByTx(TxReceiveAcOldMessage txReceiveAcOldMessage, Message preMessage, final int position) {
        super.handAcOldStyleMessageRevdByTx(txReceiveAcOldMessage, preMessage, position);
        // The cast requires the socket result to be a RoomGamePhizMessage; any other type throws
        // ClassCastException.
        RoomGamePhizMessage roomGamePhizMessage = (RoomGamePhizMessage) txReceiveAcOldMessage.getmSocketMessage().mResult.mParseResult;
        smsText.setTag(roomGamePhizMessage);
        String summary = roomGamePhizMessage.getText();
        realHandleMessage(summary);
        // Rendering comes before the write-back. The write-back compares against text and only
        // then overwrites it.
        updataTxDateBase(txReceiveAcOldMessage, summary);
    }

    private void realHandleMessage(String summary) {
        // The format turns a null summary into the string "null" instead of failing.
        String s = String.format("%s", summary);
        CharSequence spannableString = EmojiParser.getInstance().addEmojiGifSpans(s, mContext, smsText, true);
        if (mRoomGameHelper != null) {
            // The helper receives the spanned text, the view, and 48 dp converted to pixels.
            mRoomGameHelper.addGameSpan(spannableString, smsText, UIUtil.getInstance().dp2px(48));
        }
        smsText.setText(spannableString);
    }

    /**
     * 文本变化时更新腾讯数据库中的消息
     */
    private void updataTxDateBase(TxReceiveAcOldMessage txReceiveAcOldMessage, String summary) {
        // 更新腾讯数据库
        if (!TextUtils.isEmpty(text) && !TextUtils.equals(text, summary)) {
            //通过V2TIMMessageManager.modifyMessage接口写回修改后的消息
            try {
                // Reached only when a previous summary exists and differs. For example, text "a"
                // and summary "b" write back, while a null text skips. The payload is the custom
                // element's bytes read as JSON.
                String dataText = new String(txReceiveAcOldMessage.getV2TIMMessage().getCustomElem().getData());
                JSONObject jsonObject = new JSONObject(dataText);
                // Only the "text" key is replaced; every other key in the payload stays as it was.
                jsonObject.put("text", summary);
                V2TIMMessage messageNew = txReceiveAcOldMessage.getV2TIMMessage();
                messageNew.getCustomElem().setData(jsonObject.toString().getBytes());
                // modifyMessage is asynchronous, and its callback only logs the result code,
                // description and new payload. An exception thrown anywhere in the try block, such
                // as invalid JSON, skips the write-back.
                V2TIMManager.getMessageManager().modifyMessage(messageNew, new V2TIMCompleteCallback<V2TIMMessage>() {
                    @Override
                    public void onComplete(int i, String s, V2TIMMessage v2TIMMessage) {
                        ULog.d(TAG, "onComplete i==" + i + " s=" + s + "  content=" + new String(v2TIMMessage.getCustomElem().getData()));
                    }
                });
            }catch (Exception e){

            }
        }
        // The summary is recorded whether or not the write-back ran or succeeded.
        text = summary;
    }

    @Override
    public int getContentResId() {
        return R.layout.ac_game_message_text;
    }

}
