/*
 * Clickable text span that draws its text in a fixed highlight colour with no underline, adds a
 * translucent background while marked pressed, and opens the zone screen for the stored user id
 * when tapped.
 */
package cn.symetix.gallavia.widget;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.zone.ZoneActivity;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.requestobjs.Account;

/**
 * 可点击文字
 */
public class TextClickSpan extends ClickableSpan {

	/**
	 * Set by setPressed and read only in updateDrawState, so the text must be redrawn before a
	 * change shows.
	 */
	protected boolean mPressed;
	private String mId;
	protected Context mContext;

	private String mName;

	/**
	 * Leaves context, name and id null; onClick then passes the null context and uid on to
	 * ZoneActivity.launch unchanged.
	 */
	public TextClickSpan(){
	}

	public TextClickSpan(Context context, String name, String id) {
		mContext = context;
		mName = name;
		mId = id;
	}

	public void setPressed(boolean isSelected) {
		mPressed = isSelected;
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		super.updateDrawState(ds);
		// A bgColor of zero is fully transparent, so an unpressed span paints no background.
		ds.bgColor = mPressed ? KShareApplication.getInstance().getResources().getColor(R.color.translucent_white_66) : 0x00000000;
		ds.setColor(KShareApplication.getInstance().getResources().getColor(R.color.player_at_somebody));
		ds.setUnderlineText(false);
	}

	@Override
	public void onClick(View widget) {
		// Only uid is set on the Account handed to ZoneActivity.launch; its other fields keep
		// their defaults.
		Account an = new Account();
		an.uid = mId;
		ZoneActivity.launch(mContext, an);
	}
}
