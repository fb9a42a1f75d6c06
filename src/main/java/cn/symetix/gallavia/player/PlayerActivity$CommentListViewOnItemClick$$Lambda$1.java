/*
 * Bridges an MMAlert item choice back to PlayerActivity.CommentListViewOnItemClick. lambdaFactory$
 * captures the click handler and the WeiBo item involved, and onClick passes that item plus the
 * selected index to _lambda$onClick$0.
 */
package cn.symetix.gallavia.player;

import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.widget.MMAlert;

import java.lang.invoke.LambdaForm$Hidden;

final class PlayerActivity$CommentListViewOnItemClick$$Lambda$1 implements MMAlert.OnAlertSelectId {
    private final PlayerActivity.CommentListViewOnItemClick arg$1;
    private final WeiBo arg$2;

    private PlayerActivity$CommentListViewOnItemClick$$Lambda$1(PlayerActivity.CommentListViewOnItemClick commentListViewOnItemClick, WeiBo weiBo) {
        this.arg$1 = commentListViewOnItemClick;
        this.arg$2 = weiBo;
    }

    private static MMAlert.OnAlertSelectId get$Lambda(PlayerActivity.CommentListViewOnItemClick $receiver, WeiBo weiBo) {
        return new PlayerActivity$CommentListViewOnItemClick$$Lambda$1($receiver, weiBo);
    }

    @Override
    @LambdaForm$Hidden
    public void onClick(int which) {
        // The WeiBo is bound when the dialog's listener is created, so the choice applies to the
        // item that opened the dialog, even if the list changes while the dialog is shown.
        this.arg$1._lambda$onClick$0(this.arg$2, which);
    }

    public static MMAlert.OnAlertSelectId lambdaFactory$(PlayerActivity.CommentListViewOnItemClick $receiver, WeiBo weiBo) {
        return new PlayerActivity$CommentListViewOnItemClick$$Lambda$1($receiver, weiBo);
    }
}
