/*
 * Passes the score dialog's line-score click to showLineScore on the MVMakeActivity given at
 * construction.
 */
package cn.symetix.gallavia.mv;

import cn.symetix.gallavia.widget.ScoreDialog;

class LineScoreClickListener implements ScoreDialog.OnChildClickListener {

    final MVMakeActivity mvMakeActivity;

    LineScoreClickListener(MVMakeActivity mvMakeActivity) {
        this.mvMakeActivity = mvMakeActivity;
    }
    @Override
    public void onLineScoreClicked() {
        mvMakeActivity.showLineScore();
    }
}
