package cn.symetix.gallavia.room.gift;

import android.app.Activity;

/**
 * List of an account's cars; the car in use is marked only when isShowInuse is set (the
 * signed-in user's own list).
 */
public class CarAdapter extends CarGridAdapter {

	public boolean isShowInuse = false;

	public CarAdapter(Activity activity) {
		super(activity);
	}

	@Override
	protected boolean showsInUse() {
		return isShowInuse;
	}
}
