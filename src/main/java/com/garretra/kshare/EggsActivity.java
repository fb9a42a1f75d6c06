/*
 * Diagnostic screen. On creation it collects the analytics channel, the "market" meta-data,
 * package info, the push client ID, the audio output sample rate and buffer size, a video level
 * and a device summary into one text block, then shows it in an EditText and logs it. Its one
 * button copies the inner "crash" directory to "export_crash" under the external root and reports
 * the outcome by toast.
 */
package com.garretra.kshare;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.gallavia.blackbeauty.base.ui.BaseActivity;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.utils.FileUtils;
import cn.symetix.gallavia.utils.PushHelper;

import com.garretra.kshare.log.SystemDevice;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.ToastUtil;
import com.garretra.kshare.utils.ToastUtils;
import com.garretra.kshare.utils.ULog;
import com.umeng.analytics.AnalyticsConfig;

import java.io.File;

public class EggsActivity extends BaseActivity {

	public static void launch(Context context) {
		Intent intent = new Intent(context, EggsActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_eggs);
		ButterKnife.bind(this);
		showEggInfo();
	}

	@OnClick(R.id.export_crash_btn)
	public void OnExportCrash() {
		File inner = new File(CommonUtil.getKShareInnerRootPath(), "crash");
		File outer = new File(CommonUtil.getKShareExternalRootPath(), "export_crash");

		// Any exception from the copy shows its text and returns, so the completion toast appears
		// only after the copy has finished.
		try {
			FileUtils.copyDirectiory(inner.getAbsolutePath(), outer.getAbsolutePath());
		} catch (Exception e) {
			ToastUtils.show(this, "无法导出： " + e.toString());
			return;
		}

		ToastUtil.showShort("导出到 " + outer.getPath() + " 完成");
	}

	private void showEggInfo() {
		Bundle bundle = KShareApplication.getApplicationMetaData();
		String versionInfo = KShareApplication.getPackInfo();
		// Stays "no_market" when the meta-data bundle is null or has no "market" entry.
		String market = "no_market";
		if (bundle != null && bundle.getString("market") != null) {
			market = bundle.getString("market");
		}

		StringBuilder sb = new StringBuilder();

		sb.append("umeng: " + AnalyticsConfig.getChannel(this));
		sb.append("\t" + "market: " + market);
		sb.append("\n" + "version: " + versionInfo);
		// Any exception from the push helper becomes "no push client", so the rest of the info
		// still shows.
		try {
			sb.append("\n" + "push: "+ PushHelper.shareInstance().getClientID(this));
		} catch (Exception e) {
			sb.append("\n" + "push: " + "no push client");
		}

		// Must run before the format call because it fills nativeSampleRate and
		// nativeSampleBufSize; its boolean result is ignored here.
		getSampleRateBuf();
		sb.append(String.format("\n" + "rate: %s; bufsize: %s", nativeSampleRate, nativeSampleBufSize));
		sb.append("\n" + "match_level: " + SystemDevice.getMachineVideoLever());

		sb.append("\n" + SystemDevice.getInstance().simpleString());

		((EditText)findViewById(R.id.eggs_info)).setText(sb.toString());

		ULog.d("EggActivity", sb.toString());
	}

	String nativeSampleRate = "";
	String nativeSampleBufSize = "";

	private boolean getSampleRateBuf() {
		AudioManager am = (AudioManager) this.getSystemService(AUDIO_SERVICE);
		// The values are read from AudioManager only on API levels above JELLY_BEAN_MR1; otherwise
		// 44100 and 1024 are fixed.
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
			try {
				nativeSampleRate = am.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
				nativeSampleBufSize = am.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);
				return true;
			} catch (Exception e) {
				// If the query throws, 24000 and 1024 are used and false is returned; a null
				// property would show as "null" in the formatted text.
				nativeSampleRate = "24000";
				nativeSampleBufSize = "1024";
				return false;
			}
		} else {
			nativeSampleRate = "44100";
			nativeSampleBufSize = "1024";
			return false;
		}
	}
}
