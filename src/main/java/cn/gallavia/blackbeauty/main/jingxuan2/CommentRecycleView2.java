/*
 * Comment list that drops first- and second-level comment change events while its linked fragment
 * reports is_stop. With no fragment set, every event reaches the parent's handling.
 */
package cn.gallavia.blackbeauty.main.jingxuan2;

import android.content.Context;
import android.util.AttributeSet;

import cn.gallavia.blackbeauty.player.comment.event.FirstCommentChanged;
import cn.gallavia.blackbeauty.player.comment.event.SecondCommentChanged;
import cn.symetix.gallavia.player.list.CommentRecycleView;

public class CommentRecycleView2 extends CommentRecycleView {
    /**
     * Assigned from outside; while null, events are never suppressed.
     */
    public JingXuan2Fragment frag;
    public CommentRecycleView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    public void onFirstCommentChanged(FirstCommentChanged event) {
        if (frag != null && frag.is_stop) {
            return;
        }
        super.onFirstCommentChanged(event);
    }
    @Override
    public void onSecondCommentChanged(SecondCommentChanged event) {
        if (frag != null && frag.is_stop) {
            return;
        }
        super.onSecondCommentChanged(event);
    }
    public void test () {

    }
}
