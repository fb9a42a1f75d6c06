/*
 * Reacts to board height changes on a player screen. When a comment to locate was given and the
 * board is open, it resizes the input holder and scrolls the list to that comment; status changes
 * are ignored.
 */
package cn.symetix.gallavia.player;

import cn.gallavia.blackbeauty.base.bean.Comment;
import cn.symetix.gallavia.input.KeyBoardPhizFragment;
import cn.symetix.gallavia.input.input.WeiboInputFragment;

import com.garretra.kshare.utils.ULog;

class PlayerFragmentBoardListener implements KeyBoardPhizFragment.BoardListener {
    final PlayerFragment playerFragment;
    final WeiboInputFragment realFrag;
    final Comment locateComment;

    PlayerFragmentBoardListener(final PlayerFragment playerFragment, final WeiboInputFragment TFr, final Comment locateC) {
        this.playerFragment = playerFragment;
        this.realFrag = TFr;
        this.locateComment = locateC;
    }

    @Override
    public void onBoardHeightChange(int height) {
        ULog.out("onBoardHeightChange:" + height + ",extraH=" + realFrag.getExtraHeight());


        // A height of 0 or no target comment leaves the layout untouched; for example, height 600
        // with extra height 120 gives a holder 720 high.
        if (locateComment != null && height > 0) {
            playerFragment.v_input_holder.getLayoutParams().height = height + realFrag.getExtraHeight();
            playerFragment.v_input_holder.requestLayout();
            playerFragment.rcv.locationToSpecifiedComment(locateComment);
        }
    }

    @Override
    public void onBoardStatusChanged(KeyBoardPhizFragment.BoardStatus status) {

    }
}
