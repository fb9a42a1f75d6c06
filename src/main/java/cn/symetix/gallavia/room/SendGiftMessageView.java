/*
 * Holds the room, gift and target user for a gift message and defines a byte-based length filter
 * for text input. NameLengthFilter sizes text with getBytes() in the default charset, counting
 * EVERY_CH bytes as one Chinese character in its limit message. An edit that would push the total
 * past MAX_EN bytes is rejected with a toast, and any other edit is accepted unchanged.
 */
package cn.symetix.gallavia.room;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.InputFilter;
import android.text.Spanned;

import cn.symetix.gallavia.room.message.User;

import com.garretra.kshare.requestobjs.Gift;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.utils.Toaster;

@SuppressLint("DefaultLocale")
public class SendGiftMessageView  {
	private Activity mActivity;
	private int MAX_TEXT_LENGTH = 120;
	private Gift mGift;
	private Room mRoom;
	private User mUser;
	
	public SendGiftMessageView(Room room, Gift gift, User user) {
		mRoom = room;
		mGift = gift;
		mUser = user;
	}


	private static final int EVERY_CH = 3;
	private class NameLengthFilter implements InputFilter {
		  int MAX_EN;  
	        public NameLengthFilter(int MAX_EN) {  
	            super();  
	            this.MAX_EN = MAX_EN;  
	        }  
	
	        @Override  
	        public CharSequence filter(CharSequence source, int start, int end, Spanned dest,  
	                int dstart, int dend) {  
	            // Bytes left in dest after removing the range being replaced.
	            int destCount = dest.toString().getBytes().length - dest.subSequence(dstart, dend).toString().getBytes().length;  
	            int sourceCount = source.subSequence(start, end).toString().getBytes().length;  
	            // Example: with MAX_EN 120, dest at 115 bytes, nothing replaced and 6 bytes
	            // inserted, 121 > 120, so the edit is rejected and the toast shows 120/3 = 40
	            // characters.
	            if(destCount + sourceCount > MAX_EN) {  
	            	Toaster.showLong(mActivity, "输入字数达到上限" + (MAX_EN/EVERY_CH) + "个汉字");
	                return "";  
	            } else {  
	                int keep = (MAX_EN - dest.toString().getBytes().length - source.toString().getBytes().length) / EVERY_CH;  
	                return source;
	            }  
	        }  
	    }

}
