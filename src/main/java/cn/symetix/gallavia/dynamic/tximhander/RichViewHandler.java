/*
 * Fills a rich square card in a chat row from an older Message: a formatted time, a banner image
 * sized to the screen, a title, content and an optional type label. Clicking the card opens the
 * square entry. ButterKnife binds the fields in the constructor, and realHandleMessage resets
 * every view before filling it from the JSON.
 */
package cn.symetix.gallavia.dynamic.tximhander;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.symetix.gallavia.message.model.Message;
import cn.symetix.gallavia.ui.UIUtils;
import cn.symetix.gallavia.utils.ImageLoaderUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.garretra.kshare.requestobjs.GuangChang;
import com.garretra.kshare.utils.DateUtil;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.UIUtil;
import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于广场富媒体
 */
public class RichViewHandler extends BaseRecylerViewHolder {

	TextView message_time;
	LinearLayout richLayout;
	ImageView holderImage;
	ViewGroup holderImageLayout;
	TextView message_title;
	TextView message_text;
	TextView messageType;
	/**
	 * Banner display options, used for both the reset and the real image load.
	 */
	private DisplayImageOptions options2 = ImageUtil.getDefaultOptionForBanner();


	public RichViewHandler(FragmentActivity context, ViewGroup parent, View view, ChatInfo chatInfo) {

		super(context,parent,view,chatInfo);
		// Fills the view fields through RichViewHandler_ViewBinding, so it has to run before any
		// handling call touches them.
		ButterKnife.bind(this,view);
	}

	@Override
	public void handAcOldMessageLocalOrRevdByTx(Message msg ,Message nextMsg, int position) {
		super.handAcOldMessageLocalOrRevdByTx(msg,nextMsg, position);
		realHandleMessage(msg.getCreatedAt(), msg.getJsonText());
	}

	private void realHandleMessage(long createdAt,String jsonText){
		// The timestamp is divided by 1000 before formatting, e.g. 90000 becomes 90. An empty
		// or unparsable jsonText still sets the time and leaves the other views cleared.
		message_time.setText(DateUtil.convertTimeTime(createdAt/1000));
		// Views are cleared first because the RecyclerView reuses holders. Without this, a row
		// without JSON would keep the previous message's image, text and click target.
		ImageLoaderUtil.getInstance().displayImage("", holderImage, options2);
		message_title.setText("");
		message_text.setText("");
		messageType.setVisibility(View.GONE);
		richLayout.setOnClickListener(null);
		if (!TextUtils.isEmpty(jsonText)) {
			try {
				JSONObject obj = new JSONObject(jsonText);

				ViewGroup.LayoutParams layoutParams = holderImageLayout.getLayoutParams();
				// The height keeps a 580:322 ratio over the screen width minus 32dp. Example: a
				// width of 1080 px at density 3 gives (1080 - 96) * 322 / 580 = 546.29, which the
				// cast makes 546 px.
				layoutParams.height = (int)((UIUtil.getInstance().getmScreenWidth() - 32 * UIUtil.getInstance().getDensity()) * 322 / 580);
				holderImageLayout.setLayoutParams(layoutParams);

				ImageLoaderUtil.getInstance().displayImage(obj.optString("image", ""), holderImage, options2);
				message_title.setText(obj.optString("title", ""));
				message_text.setText(obj.optString("content", ""));
				// The label shows only when data_type equals "14", compared ignoring case. A
				// missing key gives "" and hides the label.
				if (obj.optString("data_type", "").equalsIgnoreCase("14")) {
					messageType.setVisibility(View.VISIBLE);
				} else {
					messageType.setVisibility(View.GONE);
				}

				// The listener parses jsonText again on each click, not the object above. If
				// parsing above fails, no listener is set here and the view stays unclickable.
				richLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(!TextUtils.isEmpty(jsonText)){
							try {
								JSONObject obj = new JSONObject(jsonText);
								GuangChang.Item item = new GuangChang.Item();
								item.parseOut(obj);
								UIUtils.GuangChangItemEntry(mContext, item, true);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
