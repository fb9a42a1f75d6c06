/*
 * Singleton that decides whether a red dot should show for withdrawal info. init requests that
 * info for non-anonymous accounts until a request finishes with errno -1000. isShowTxRedDot
 * combines that response with a flag stored in TempSp, and recordHasLookedTx sets the flag so the
 * dot stays hidden afterwards.
 */
package cn.symetix.gallavia.manager;

import android.text.TextUtils;

import cn.symetix.gallavia.utils.sp.ISp;
import cn.symetix.gallavia.utils.sp.TempSp;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.WithDrawInfoObj;

public class TxRedDotManager {

    public static TxRedDotManager mInstance = new TxRedDotManager();

    private WithDrawInfoObj obj = new WithDrawInfoObj();


    public static TxRedDotManager getInstance() {
        return mInstance;
    }

    private boolean hasInit = false;


    public void init() {
        if (Session.getSharedSession().getAccount().isAnonymous()) {
            return;
        }

        if (hasInit) {
            return;
        }
        obj.setListener(new SimpleRequestListener() {

            @Override
            public void onRequestFinished(RequestObj request) {
                super.onRequestFinished(request);
                if (request.getErrno() != -1000) {
                    return;
                }
                // Only a finish with errno -1000 sets hasInit, so after any other result a later
                // init call sends the request again.
                hasInit = true;
            }
        });
        obj.getWithdrawalInfo();
    }

    public boolean isShowTxRedDot() {
        if (!hasInit) {
            return false;
        }

        if (Session.getCurrentAccount().isAnonymous()) {
            return false;
        }

        // A null or empty error message on the fetched object counts as eligible; a stored error
        // text makes the result false whatever the flag says.
        boolean isChampion = TextUtils.isEmpty(this.obj.getError_message());
        boolean isShowTxRedDot = ISp.BaseSp.getSp(KShareApplication.getInstance(), TempSp.class).hasShowedTxRedDot();
        return isChampion && !isShowTxRedDot;
    }

    public void recordHasLookedTx() {
        ISp.BaseSp.getSp(KShareApplication.getInstance(), TempSp.class).recordTxRedDotShowed();
    }

}
