/*
 * Hosts the gift box screen for a WeiBo passed in by the caller. launche puts the WeiBo into the
 * intent, and onCreate reads it back, turns it into an Account and pushes a GiftFragment for that
 * account into the container_fl frame. ButterKnife.bind must run before the header text is set,
 * because headTextView is filled in by that call.
 */
package cn.symetix.gallavia.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.gift.GiftFragment;

import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.utils.KShareUtil;

public class AcquireGiftActivity extends BaseFragmentActivity {
    @BindView(R.id.tv_title)
    TextView headTextView;

    public static void launche(Activity activity, WeiBo weibo) {
        Intent intent = new Intent(activity, AcquireGiftActivity.class);
        intent.putExtra("weibo", weibo);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acquire_gift);
        ButterKnife.bind(this);

        WeiBo weiBo = (WeiBo) getIntent().getSerializableExtra("weibo");

        headTextView.setText("礼物盒");
        KShareUtil.push(this, GiftFragment.newInstance(getAccountObj(weiBo)), R.id.container_fl);
    }

    /**
     * Copies only uid, fcid and the extension into a fresh Account. The weibo extra must be
     * present: a null WeiBo fails here with a NullPointerException.
     */
    private Account getAccountObj(WeiBo weiBo) {
        Account account = new Account();
        account.uid = weiBo.uid;
        account.mFcid = weiBo.fcid;
        account.setExtension(weiBo.getExtension());
        return account;
    }

    @OnClick(R.id.iv_back)
    public void onClick(View view) {
        finish();
    }
}
