/*
 * Binds a game message row. The base class fills the shared row parts, then the text gets emoji
 * GIF spans and, when a RoomGameHelper was supplied, game spans sized at 48dp.
 */
package cn.symetix.gallavia.dynamic.handler;

import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.dynamic.MessageViewHolder;
import cn.symetix.gallavia.emoji.EmojiParser;
import cn.symetix.gallavia.emoji.EmojiTextView;
import cn.symetix.gallavia.input.phiz.game.RoomGameHelper;
import cn.symetix.gallavia.message.model.Message;
import cn.symetix.gallavia.message.model.Talk;

import com.garretra.kshare.utils.UIUtil;

public class GameMessageHandler extends BaseMessageHandler {
	private RoomGameHelper mRoomGameHelper;

	public GameMessageHandler(FragmentActivity context, ViewGroup rootView,Talk talk,boolean canClickAvatar,RoomGameHelper mRoomGameHelper) {
		super(context, rootView, talk, canClickAvatar);
		this.mRoomGameHelper = mRoomGameHelper;
	}

	@Override
	public int getContentResId() {
		return R.layout.ac_game_message_text;
	}

	@Override
	public void handle(ViewGroup parent, MessageViewHolder viewHolder,Message msg, Message preMse, int position) {
		super.handle(parent, viewHolder, msg, preMse, position);
		EmojiTextView tvGameMessage = (EmojiTextView) viewHolder.getView(R.id.tvGameMessage);
		setGameText(tvGameMessage, msg);
	}

	private void setGameText(EmojiTextView view, Message msg){
		// The message is stored as the view's tag before spans are built.
		view.setTag(msg);
		// Formatting with %s turns null text into the string "null" instead of failing.
		String text = String.format("%s", msg.getText());
		CharSequence sequence = EmojiParser.getInstance().addEmojiGifSpans(text, context, view, true);
		// Without a helper, only emoji spans are applied.
		if(mRoomGameHelper != null) {
			mRoomGameHelper.addGameSpan(sequence, view, UIUtil.getInstance().dp2px(48));
		}
		view.setText(sequence);
	}
}
