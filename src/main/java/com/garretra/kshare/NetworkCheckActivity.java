/*
 * Runs a network diagnosis in two steps. First the command to run is fetched from NetCheckAPI.
 * Then LDNetDiagnoService runs that command, and its progress log is streamed into the text view.
 * When it finishes, the log is shown in full and the start button is swapped for an upload button
 * that sends the log, Base64-encoded, back through the same API. isRunning lets one button toggle
 * between starting a run and cancelling it, and the callbacks set it back to false.
 */
package com.garretra.kshare;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.gallavia.blackbeauty.base.net.api.NetCheckAPI;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.ui.BaseFragmentActivity;

import com.gallavia.LDNetDiagnoService.LDNetDiagnoListener;
import com.gallavia.LDNetDiagnoService.LDNetDiagnoService;
import com.garretra.kshare.dialog.ProgressLoadingDialog;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;

import org.json.JSONObject;
import org.dortevel.fastapi.API;

public class NetworkCheckActivity extends BaseFragmentActivity implements View.OnClickListener, LDNetDiagnoListener {

	@BindView(R.id.tv_content) TextView tv_content;
	@BindView(R.id.btn) Button btn;
	@BindView(R.id.head_back) View head_back;
	@BindView(R.id.title) TextView mTitle;
	@BindView(R.id.upload_btn) Button uploadBtn;
	/**
	 * Holds the accumulated progress text. executeCmd starts it, and each update appends to it.
	 */
	String showInfo = null;
	boolean isRunning = false;
	private LDNetDiagnoService _netDiagnoService;
	private String netCheckResult = "";
	private int SETTING_ID = 1;

	public static void launch(Context context) {
		Intent it = new Intent(context, NetworkCheckActivity.class);
		context.startActivity(it);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_network_check);
		ButterKnife.bind(this);
		initCheckView();
		startTest();
	}

	private void initCheckView(){
		btn.setVisibility(View.VISIBLE);
		uploadBtn.setVisibility(View.GONE);
		btn.setText("开始诊断");
		btn.setOnClickListener(this);
		head_back.setOnClickListener(this);
		mTitle.setText(R.string.setting_default_net_check);
		mTitle.setVisibility(View.VISIBLE);
	}

	private void initUploadView(){
		btn.setVisibility(View.GONE);
		uploadBtn.setVisibility(View.VISIBLE);
		uploadBtn.setOnClickListener(this);
	}

	private void startTest() {
		if(!isRunning){
			// The request is asynchronous, so the flip of isRunning at the end of this method
			// happens before either callback runs.
			API.get(this, NetCheckAPI.class).getNetCheckCmd().success(o->{
				try {
					JSONObject jsonObject = new JSONObject(o.toString());
					// If the response has no "result" key, an empty command is passed on to
					// executeCmd.
					String result = jsonObject.optString("result", "");
					executeCmd(result);
				} catch (Exception e) {
					// If the response cannot be parsed, the button is reset so the user can start
					// again.
					e.printStackTrace();
					btn.setText("开始诊断");
					btn.setEnabled(true);
					isRunning = false;
				}
			}).faild(o->{
				showInfo = "获取网络检测参数错误" ;
				tv_content.setText("获取网络检测参数错误");
				btn.setText("开始诊断");
				btn.setEnabled(true);
				isRunning = false;
			}).toastError();
			// The button is disabled at once, while the request is still pending.
			btn.setText("诊断中...请勿关闭界面");
			btn.setEnabled(false);

		}else{
			btn.setText("开始诊断");
			if(_netDiagnoService != null){
				_netDiagnoService.cancel(true);
			}
			// The reference is cleared so that the next run builds a new service.
			_netDiagnoService = null;
			btn.setEnabled(true);
		}
		isRunning=!isRunning;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn:
				startTest();
				break;
			case R.id.head_back:
				finish();
				break;
			case R.id.upload_btn:
				uploadResult(netCheckResult);
				break;
		}
	}

	private void executeCmd(String cmd) {
		showInfo = "开始测试" + cmd;
		String app = KShareApplication.getPackInfo();
		String market = "no_market";
		Bundle metaData = KShareApplication.getApplicationMetaData();
		// The market falls back to "no_market" when the metadata or its "market" key is missing.
		if (metaData != null && metaData.getString("market") != null) {
			market = metaData.getString("market");
		}

		_netDiagnoService = new LDNetDiagnoService(getApplicationContext(),
				"gallavia_" + market, "网络诊断",
				app, Session.getCurrentAccount().uid, null, "api.netcheck.example", null,
				null, null, null, this, cmd);

		// This activity is passed as the listener, so the service's progress and finish callbacks
		// arrive in the two methods below.
		_netDiagnoService.setIfUseJNICTrace(true);
		_netDiagnoService.execute();
	}


	// //////////////////////////////////////////////////////////////////////////////////////
	// 回调方法
	// //////////////////////////////////////////////////////////////////////////////////////

	@Override
	public void OnNetDiagnoFinished(String log) {
		// The final log replaces the streamed text and is kept in netCheckResult for the upload
		// button.
		tv_content.setText(log);
		netCheckResult = log;
		btn.setText("开始诊断");
		btn.setEnabled(true);
		isRunning = false;
		initUploadView();
	}

	@Override
	public void OnNetDiagnoUpdated(String log) {
		// Each update is appended rather than set, so the view shows the whole log so far.
		showInfo += log;
		tv_content.setText(showInfo);
	}




	@Override
	public void onDestroy() {
		super.onDestroy();
		if(_netDiagnoService != null){
			// This stops a diagnosis that is still running when the screen closes.
			_netDiagnoService.stopNetDialogsis();
		}
	}

	private void uploadResult(String result){
		ULog.d("BaseFragmentActivity", "uploadResult: " + result);
		try {
			// NO_WRAP gives one line without breaks; getBytes uses the platform default charset.
			String base64 = Base64.encodeToString(result.getBytes(), Base64.NO_WRAP);
			// Anonymous accounts upload with a null uid.
			String uid = Session.getCurrentAccount().isAnonymous() ? null : Session.getCurrentAccount().uid;
			ProgressLoadingDialog dialog = new ProgressLoadingDialog(this, "提交中");
			dialog.show();
			API.get(this, NetCheckAPI.class).uploadNetLog(uid, base64).success(o->{
				Toaster.showLongToast("提交成功");
				// After a successful upload the screen returns to the start button, so a new
				// diagnosis can be run.
				initCheckView();
			}).over(dialog::dismiss).toastError();
		} catch (Exception ignore) {
		}
	}
}
