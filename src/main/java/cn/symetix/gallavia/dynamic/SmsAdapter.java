/*
 * Binds a one-to-one message list to chat rows, showing the last list element in the top row and
 * the first in the bottom row. Each row shows either the current user's bubble or the other
 * party's bubble, and shows a time label only where the gap to the row above is large enough.
 * Tapping an avatar opens that sender's zone. Tapping a row offers a delete option, which sends a
 * delete request. SmsDeleteListener shows and dismisses the adapter's one shared progress dialog,
 * and on success removes the message by id.
 */
package cn.symetix.gallavia.dynamic;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.emoji.EmojiTextView;
import cn.symetix.gallavia.zone.ZoneActivity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garretra.kshare.Session;
import com.garretra.kshare.adapter.ArrayListAdapter;
import com.garretra.kshare.dialog.ProgressLoadingDialog;
import com.garretra.kshare.http.ContextError;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Sms;
import com.garretra.kshare.utils.DateUtil;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.widget.MMAlert;

public class SmsAdapter extends ArrayListAdapter<Sms> implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{
	DisplayImageOptions options = ImageUtil.getOvaledCornerDefaultOption();
	ImageLoader imgLoader = ImageLoader.getInstance();
	
	/**
	 * A time label is shown only when two neighbouring messages' mCtime values differ by more than
	 * this, counted in mCtime's own units.
	 */
	private static final long MIN_SHOW_TIME = 60;
	
	/**
	 * Read once when the adapter is built, so Session.getCurrentAccount() must already be non-null
	 * at that point.
	 */
	String mUid = Session.getCurrentAccount().uid;

	/**
	 * Uses mContext in a field initializer, which works because Java runs the superclass
	 * constructor before this class's field initializers.
	 */
	private ProgressLoadingDialog dialog = new ProgressLoadingDialog(mContext, mContext.getResources().getString(R.string.delete_weiboing));
	
	public SmsAdapter(Activity context) {
		super(context);
	}
	
	/**
	 * Avatar listeners take the uid from the view's tag, which getView sets on every bind, so a
	 * recycled row always opens the sender it is bound to right now.
	 */
	private ViewHolder initHolder(View convertView) {
		ViewHolder holder = new ViewHolder();
		holder.itemOtherLayout = (RelativeLayout)convertView.findViewById(R.id.sms_item_other_layout);
		holder.itemSelfLayout = (RelativeLayout)convertView.findViewById(R.id.sms_item_self_layout);
		holder.textOtherView = (EmojiTextView)convertView.findViewById(R.id.sms_TextView01);
		holder.textSelfView = (EmojiTextView)convertView.findViewById(R.id.sms_TextView02);
		holder.otherHead = (ImageView)convertView.findViewById(R.id.sms_UserHead01);
		holder.selfHead = (ImageView)convertView.findViewById(R.id.sms_UserHead02);
		holder.textTime = (TextView)convertView.findViewById(R.id.sms_send_time);
		holder.otherHead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Object tag = v.getTag();
				// Ignores taps before a uid tag has been set.
				if (tag == null || !(tag instanceof String)) 
					return ;
				
				String uid = (String) tag;
				Account account = new Account();
				account.uid = uid;
				ZoneActivity.launch(mContext, account);
			}
		});
		holder.selfHead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Object tag = v.getTag();
				if (tag == null || !(tag instanceof String)) 
					return ;
				
				String uid = (String) tag;
				Account account = new Account();
				account.uid = uid;
				ZoneActivity.launch(mContext, account);
			}
		});

		return holder;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled view without a holder tag is inflated again rather than cast.
		if (convertView == null || convertView.getTag() == null) {
			convertView = mInflater.inflate(R.layout.smsitem, null);
			holder = initHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Reverses the order: with 5 messages, row 0 shows mList[4] and row 4 shows mList[0].
		int new_position = mList.size()-position-1;
		Sms next_message = null;
		// Index new_position+1 is the row just above, so the top row has no neighbour and always
		// shows its time.
		if(new_position+1<mList.size()){
			next_message = mList.get(new_position+1);
		}
		Sms message = mList.get(new_position);
		// Reset first, because a recycled row may still have its label visible from a previous
		// bind.
		holder.textTime.setVisibility(View.GONE);
		if(next_message!=null){
			// mCtime must be a numeric string, or parseLong throws NumberFormatException.
			long next_time = Long.parseLong(next_message.mCtime);
			long time = Long.parseLong(message.mCtime);
			
 			// Times 1000 and 1100 differ by 100, so the label shows; 1000 and 1030 differ by 30,
 			// so it stays hidden.
 			if(Math.abs(next_time-time)>MIN_SHOW_TIME){
				holder.textTime.setVisibility(View.VISIBLE);
				holder.textTime.setText(DateUtil.convertTimeTime(Long.valueOf(message.mCtime)));
			}
		}else {
			holder.textTime.setVisibility(View.VISIBLE);
			holder.textTime.setText(DateUtil.convertTimeTime(Long.valueOf(message.mCtime)));
		}
		
		EmojiTextView textview;
		ImageView userhead;
		// A case-insensitive match with the current uid picks the self layout; a null mFrom gives
		// false, so the message goes to the other side.
		if(mUid.equalsIgnoreCase(message.mFrom))
		{
			holder.itemOtherLayout.setVisibility(View.GONE);
			holder.itemSelfLayout.setVisibility(View.VISIBLE);
			textview = holder.textSelfView;
			userhead = holder.selfHead;
		}else{
			holder.itemOtherLayout.setVisibility(View.VISIBLE);
			holder.itemSelfLayout.setVisibility(View.GONE);
			textview = holder.textOtherView;
			userhead = holder.otherHead;
		}
		// This tag is read by the avatar click listeners set in initHolder.
		userhead.setTag(message.mFrom);
        textview.setText(message.mMessage);
        imgLoader.displayImage(message.mFromFace, userhead, options);

		return convertView;
	}
	
	private static class ViewHolder {
		private RelativeLayout itemOtherLayout;
		private RelativeLayout itemSelfLayout;
		private EmojiTextView textOtherView;
		private EmojiTextView textSelfView;
		private ImageView otherHead;
		private ImageView selfHead;
		private TextView textTime;
	}
	
	/**
	 * Matches by mId, removes only the first match, and refreshes the list only if something was
	 * removed; every listed Sms needs a non-null mId.
	 */
	private void updateAdapterAfterDelete(Sms sms) {
		if (sms != null) {
			boolean isdelete = false;
			for (int i = 0; i < mList.size(); i++) {
				if (mList.get(i).mId.equals(sms.mId)) {
					isdelete = true;
					mList.remove(i);
					break;
				}
			}
			
			if (isdelete) {
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * Shows the delete_sms_item choices; the result goes to an AlertSelected bound to this sms.
	 */
	private void showDeleteItemClick(Sms sms, int position) {
		MMAlert.showAlertListView(
				mContext,
				mContext.getResources().getString(R.string.please_select),
				mContext.getResources().getStringArray(R.array.delete_sms_item),
				null,
				true,
				new AlertSelected(sms));
	}

	private class AlertSelected implements MMAlert.OnAlertSelectId {
		private Sms sms;
		
		public AlertSelected(Sms sms) {
			this.sms = sms;
		}
		
		@Override
		public void onClick(int whichButton) {
			boolean isDelete = false, isclick = false;
			switch (whichButton) {
			// Only index 0, the delete entry, acts; any other choice does nothing.
			case 0:
				// 删除
				isDelete = true;
				isclick = true;
				break;
			default:
				break;
			}

			//-- 执行删除
			if (isclick) {
				if (isDelete) {
					// The listener is attached before deleteMessage so that the start and finish
					// callbacks reach it.
					sms.setListener(new SmsDeleteListener());
					sms.deleteMessage();
				}
			}
		}
	}
	
	private class SmsDeleteListener implements RequestObj.RequestListener {

		@Override
		public void onRequestStarted(RequestObj rObj) {
			if (dialog != null) {
				dialog.show();
			}
		}

		@Override
		public void onRequesting(RequestObj rObj) {
			
		}

		@Override
		public void onRequestFinished(RequestObj rObj) {
			if (dialog != null) {
				dialog.dismiss();
			}
			
			Sms sms = (Sms)rObj;
			// An errno of -1000 leads to checking isdelete for the outcome; any other errno is
			// turned into text by ContextError.
			if (sms.getErrno() == -1000) {
				if (sms.isdelete) {
					updateAdapterAfterDelete(sms);
					KShareUtil.showToast(mContext, mContext.getResources().getString(R.string.delete_weibo_ok));
				} else {
					KShareUtil.showToast(mContext, mContext.getResources().getString(R.string.delete_weibo_fail));
				}
			} else {
				KShareUtil.showToast(mContext, ContextError.getErrorString(sms.getErrno(), sms.getErrObj()));
			}
		}

		@Override
		public void onRequestFailed(RequestObj rObj) {
			if (dialog != null) {
				dialog.dismiss();
			}
			
			// A failure carrying -1000 gets the generic failure toast instead of a ContextError
			// message.
			if (rObj.getErrno() == -1000) {
				KShareUtil.showToast(mContext, mContext.getResources().getString(R.string.delete_weibo_fail));
			} else {
				KShareUtil.showToast(mContext, ContextError.getErrorString(rObj.getErrno(), rObj.getErrObj()));
			}
		}

		@Override
		public void onRequestCancel(RequestObj rObj) {
			if (dialog != null) {
				dialog.dismiss();
			}
			KShareUtil.showToast(mContext, mContext.getResources().getString(R.string.delete_weibo_fail));
		}
		
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Returning false leaves long presses unconsumed.
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Turns the tapped row into a list index and opens the delete prompt for that message.
		int new_position = mList.size()-position;
		Sms sms = mList.get(new_position);
		showDeleteItemClick(sms, new_position);
	}
}
