/*
 * Receives the callback intent from the Douyin open SDK. onCreate builds the API client and passes
 * it the launching intent, and the SDK reports back through this handler's methods. Only share
 * responses are acted on: a failure shows a toast and is logged, and a success shows a toast and
 * records a share event. The activity closes after any response.
 */
package cn.symetix.gallavia.douyinapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import cn.symetix.gallavia.share.OnekeyShare;

import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.garretra.kshare.utils.ULog;

public class DouYinEntryActivity extends AppCompatActivity implements IApiEventHandler {
    private static final String TAG = "DouYinEntryActivity";
    private DouYinOpenApi douYinOpenApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        douYinOpenApi = DouYinOpenApiFactory.create(this);
        // Hands the intent to the SDK with this activity as handler, so onResp or onErrorIntent
        // runs from here.
        douYinOpenApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onErrorIntent(Intent intent) {

    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // type 4: share response
        if (baseResp.getType() == 4) {
            // The cast depends on the type check above, so other response types never reach it.
            Share.Response response = (Share.Response) baseResp;
            if (!baseResp.isSuccess()) {
                // Error code -2 fails without a toast. Every failure, including -2, is still
                // written to the debug log below.
                if (response.errorCode != -2) {
                    Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
                }
                ULog.d(TAG, "分享失败,errorCode: " + response.errorCode + "  subcode" + response.subErrorCode + " Error Msg : " + response.errorMsg);
            } else {
                Toast.makeText(this, "分享成功", Toast.LENGTH_SHORT).show();
                OnekeyShare.shareLog("DOUYIN_SUCCESS");

            }
        }
        // Runs for every response type, not only shares, so the activity closes after any
        // response.
        finish();
    }
}
