/*
 * Offers the app's report flows. Pick-list dialogs report a user, a room or a song's accompaniment
 * and lyrics. A free-text dialog sends a typed report. Two methods build a signed report web URL
 * from query parameters and open it in SimpleWebView. In the user and room lists, a preset reason
 * is sent straight away as a Report request, but only while there is a current account. The last
 * "other" item opens showReportDialog so the reason can be typed instead.
 */
package cn.symetix.gallavia.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.ui.SimpleWebView;
import cn.symetix.gallavia.ui.UIUtils;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Report;
import com.garretra.kshare.requestobjs.UrlConfig;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.MMAlert;

public class ReportUtil {
	private final static String TAG = "ReportUtil";
	
	
	/**
	 * 举报用户
	 * @param activity
	 * @param uid
	 * @param nickName
	 */
	public static void showPopupWindow(final Activity activity , final String uid ,final String nickName)
	{
		// Nothing is shown unless the activity is alive and both uid and nickname are non-empty.
		if(activity != null && !activity.isFinishing() && !TextUtils.isEmpty(uid) && !TextUtils.isEmpty(nickName))
		{
			final String[] reportArray = {
					"政治或色情内容",
					"歌曲来源（引用原唱.非手机录制）",
					"侵权（盗用他人作品和肖像）",
					"人身攻击.辱骂类文字",
					"发表垃圾评论进行骚扰",
					"其它原因"
					};
			MMAlert.showAlertListView(activity,
					null, reportArray, null, true,
					new MMAlert.OnAlertSelectId() {
						@Override
						public void onClick(int whichButton) {
							// Index 5 is the last list item and opens the free-text dialog. Index
							// 101 does nothing and never reaches the array lookup. Indices 0 to 4
							// pick the reason text.
							if (whichButton != 5 && whichButton != 101) {
								if(Session.getCurrentAccount() != null)
								{
									// The selected reason string itself is sent as the report
									// content.
									new Report().report(uid, nickName, reportArray[whichButton]);
									Toaster.showLong(activity, "感谢举报!");
								}
							}else {
								if (whichButton == 5) {
									// rid is null here, so the dialog sends only a user report.
									showReportDialog(activity, uid, null,nickName);
								}
							}
						}
					});
		}
	}
	
	/**
	 * 举报房间
	 * @param activity
	 * @param rid
	 */
	public static void showRoomPopupWindow(final Activity activity , final String rid ,final String nickName)
	{
		// Same guard as the user list, applied to rid and nickname.
		if(activity != null && !activity.isFinishing() && !TextUtils.isEmpty(rid) && !TextUtils.isEmpty(nickName))
		{
			final String[] reportArray = {
					"房间包含色情暴力内容",
					"房间包含政治反动内容",
					"房间包含言语攻击和辱骂",
					"其它"
					};
			MMAlert.showAlertListView(activity,
					null, reportArray, null, true,
					new MMAlert.OnAlertSelectId() {
						@Override
						public void onClick(int whichButton) {
							// Index 3 is the last room item and opens the free-text dialog. Index
							// 101 is ignored, as in the user list.
							if (whichButton != 3 && whichButton != 101) {
								if(Session.getCurrentAccount() != null)
								{
									new Report().reportRoom(rid, nickName, reportArray[whichButton]);
									Toaster.showLong(activity, "感谢举报");
								}
							}else {
								// uid is null here, so the dialog sends only a room report.
								if (whichButton == 3)
									showReportDialog(activity, null, rid, nickName);
							}
						}
					});
		}
	}
	
	/**
	 * Shows a dialog with a text box. On send, non-empty text is reported as a user report when
	 * uid is non-empty and as a room report when rid is non-empty, so both go out if both are
	 * given. Empty text shows a toast and keeps the dialog open. Cancel hides the keyboard and
	 * closes the dialog.
	 */
	public static void showReportDialog(final Activity activity, final String uid, final String rid, final String nickName)
	{
		final Dialog dialog = new Dialog(activity);
    	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	dialog.getWindow().setBackgroundDrawableResource(R.color.white);
    	LayoutInflater factory=dialog.getLayoutInflater();
		final View view=factory.inflate(R.layout.zone_report_dialog, null);
		final EditText editText = (EditText) view.findViewById(R.id.report_edittext);
		editText.setSelection(0);
		dialog.setContentView(view);
		if (dialog.isShowing()) {
			dialog.cancel();
		} else {
			view.findViewById(R.id.report_send_btn).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					EditText editText = (EditText) view.findViewById(R.id.report_edittext);
					if (!TextUtils.isEmpty(editText.getText())) {
				     		if(!TextUtils.isEmpty(uid)){
				    		new Report().report(uid, nickName, editText.getText().toString());	
				    		}
				    		if(!TextUtils.isEmpty(rid)){
						    	new Report().reportRoom(rid, nickName, editText.getText().toString());
				    		}
			    		
						Toaster.showLong(activity, "感谢举报!");
						// The soft keyboard is hidden before the dialog is cancelled.
						KShareUtil
						.hideSoftInputFromWindow(activity, editText);
				         dialog.cancel();
					}else {
						Toaster.showLong(activity,
								"举报內容不能为空");
			        }
				}
			});
			
			view.findViewById(R.id.report_cancel_btn).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					KShareUtil
					.hideSoftInputFromWindow(activity, editText);
					dialog.cancel();
				}
			});
			dialog.show();
		}
		
	}
	/**
	 * 反映歌曲质量
	 * @param activity
	 * @param bzid
	 * @param songName
	 */
	public static void showReportSongDialog(final Activity activity , final String bzid ,final String songName)
	{

		
		final String[] reportSongArray = {

				"反馈伴奏质量",
				"反馈歌词错误",
				"反馈歌词错拍"
				};
		
		MMAlert.showAlertListView(activity,
				null, reportSongArray, null, true,
				new MMAlert.OnAlertSelectId() {
					@Override
					public void onClick(int whichButton) {
						// Each index maps to its own report API key, with the item text as
						// content. Index 101 returns before the thanks toast, so it shows nothing.
						switch (whichButton) {
						case 0:
							new Report().reportBanZou(bzid, songName, reportSongArray[whichButton],APIKey.APIKey_Report_Banzou_Lowquality);
							break;
						case 1:
							new Report().reportBanZou(bzid, songName, reportSongArray[whichButton],APIKey.APIKey_Report_Lyrc_Error );
							break;
						case 2:
							new Report().reportBanZou(bzid, songName, reportSongArray[whichButton], APIKey.APIKey_Report_Lyrc_Unalign);
							break;
						case 101:
							 return;
						}

                Toaster.showShort(activity, "感谢反馈");
			}
		});
	}
	
	/**
	 * Appends each non-empty argument as "&name=value" after the signed base URL. The values are
	 * not URL-encoded. Arguments map to keys as follows: toUid to tid, time to replyid, type to
	 * toUid. Example: rid "r1" and toUid "u2" with the rest empty give base + "&rid=r1&tid=u2".
	 */
	public static void goWebReport(Context activity, String rid, String toUid, String time, String fromUid, String type)
	{
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(rid)) {
          sb.append("&");
          sb.append("rid=" + rid);
        }

        if (!TextUtils.isEmpty(toUid)) {
          sb.append("&");
          sb.append("tid=" + toUid);
        }

        if (!TextUtils.isEmpty(time)) {
          sb.append("&");
          sb.append("replyid=" +time);
        }

        if (!TextUtils.isEmpty(fromUid)) {
          sb.append("&");
          sb.append("fromUid=" +fromUid);
        }

        if (!TextUtils.isEmpty(type)) {
          sb.append("&");
          sb.append("toUid=" +type);
        }

        String utr = UrlConfig.urlForApiKey(APIKey.APIKey_Reprot_Url);
        // The signature is added to the base URL first, so the appended parameters are not passed
        // to addSigToUrl.
        String url = UIUtils.addSigToUrl(utr) + sb;
        SimpleWebView.launch(activity, new SimpleWebView.SimpleWebViewParams().title(KShareApplication.getInstance().getResources().getString(R.string.report)).url(url).showTitle(true));
  }
	
	/**
	 * Selects the reporttype parameter: NULL omits it, and any other constant sends its name.
	 */
	public static enum ReportType {
		privatemsg,groupmsg,NULL;
	}
	
	public static void reportGroupChat(Context context, String groupid, String text, String fromUid, String toUid, String msgid, ReportType type)
	{
		// Delegates with a null resource URL, so no url parameter is added.
		reportGroupChat(context, groupid, text, fromUid, toUid, msgid,null, type);
	}
	/**
	 * Works like goWebReport with the keys groupid, text, fromUid, toUid, msgid, url and
	 * reporttype. Only text is passed through Uri.encode.
	 */
	public static void reportGroupChat(Context context, String groupid, String text, String fromUid, String toUid, String msgid,String resUrl, ReportType type) {
		ULog.d(TAG,"groupid:" + groupid + " text:"+ text +" fromuid:" + fromUid + " toUid:" + toUid + " resUrl:" + resUrl);
	    StringBuilder sb = new StringBuilder();
	    if(!TextUtils.isEmpty(groupid))
	    {
	    	sb.append("&");
	    	sb.append("groupid=" + groupid);
	    }
	   
	    if (!TextUtils.isEmpty(text)) {
	      sb.append("&");
	      sb.append("text=" + Uri.encode(text));
	    }

	    if (!TextUtils.isEmpty(fromUid)) {
	      sb.append("&");
	      sb.append("fromUid=" + fromUid);
	    }

	    if (!TextUtils.isEmpty(toUid)) {
	      sb.append("&");
	      sb.append("toUid=" + toUid);
	    }

	    if (!TextUtils.isEmpty(msgid)) {
	      sb.append("&");
	      sb.append("msgid=" + msgid);
	    }
	    if(!TextUtils.isEmpty(resUrl))
	    {
	    	sb.append("&");
	    	sb.append("url=" + resUrl);
	    }

	    // Example: privatemsg appends "&reporttype=privatemsg".
	    if (type != ReportType.NULL) {
	      sb.append("&");
	      sb.append("reporttype=" + type.name());
	    }
	    String utr = UrlConfig.urlForApiKey(APIKey.APIKey_Reprot_Url);
	    String url = UIUtils.addSigToUrl(utr) + sb;
	    ULog.d(TAG,"reporturl:" + url);
	    SimpleWebView.launch(context, new SimpleWebView.SimpleWebViewParams().title(KShareApplication.getInstance().getResources().getString(R.string.report)).url(url).showTitle(true));
  }
}
