/*
 * Serves the pages of the MV editing tab bar: three audio settings pages built once from layouts,
 * a theme page and, unless filters are turned off, a filter page. setSongStudio wraps the studio
 * in a TongingControl that is linked to the same audio fragment instances the pager shows, and the
 * volume getters read from that control. clean releases the control and the references.
 */
package cn.symetix.gallavia.mv;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.mv.bean.MV;
import cn.symetix.gallavia.record.realtime.TongingControl;

import com.garretra.kshare.KShareApplication;
import com.garretra.songstudio.BaseSongStudio;

public class MVMakeTabPagerAdapter extends FragmentPagerAdapter {
	/**
	 * The array is static and reassigned by each constructor, so getCount and getPageTitle of
	 * every adapter read the titles of the one built last; its length, 4 or 5, decides whether the
	 * filter page exists.
	 */
	private static String[] CONTENT;
	private TongingControl tongingPopupWindow;

	private BaseSongStudio mSongStudio;
	private MVActivity.TYPE mType;
	private MV mMV;

	Activity mActivity;

	/**
	 * Layouts for the volume, sound effect and sound move pages, in tab order.
	 */
	int[] btm_page_view_ids;

	AudioSubSetFragment[] audioSubSetFragments;


	public MVMakeTabPagerAdapter(Activity activity, FragmentManager fm, MV mv,
                                 MVActivity.TYPE type, boolean withoutFilter) {
		super(fm);
		mMV = mv;
		mType = type;

		mActivity = activity;
		btm_page_view_ids = new int[]{R.layout.activity_post_production_audio_controller_yinliang,
				R.layout.activity_post_production_audio_controller_yinxiao,
				R.layout.activity_post_production_audio_controller_yidong};
		audioSubSetFragments= new AudioSubSetFragment[btm_page_view_ids.length];
		for (int i=0;i<btm_page_view_ids.length;i++) {
			// These three fragments are built once and reused, so the instances shown in the pager
			// are the ones later passed to TongingControl.
			audioSubSetFragments[i] = AudioSubSetFragment.newInstanceWithRes(activity,btm_page_view_ids[i]);
		}
		// withoutFilter drops the fifth title, so getCount returns 4 and position 4, the filter
		// page, is never requested.
		if (withoutFilter) {
			CONTENT = new String[]{KShareApplication.getInstance().getResources().getString(R.string.txt_volume),
					KShareApplication.getInstance().getResources().getString(R.string.sound_effect),
					KShareApplication.getInstance().getResources().getString(R.string.txt_sound_move),
					KShareApplication.getInstance().getResources().getString(R.string.subject)};
		}else {
			CONTENT = new String[]{KShareApplication.getInstance().getResources().getString(R.string.txt_volume),
					KShareApplication.getInstance().getResources().getString(R.string.sound_effect),
					KShareApplication.getInstance().getResources().getString(R.string.txt_sound_move),
					KShareApplication.getInstance().getResources().getString(R.string.subject),
					KShareApplication.getInstance().getResources().getString(R.string.filter_horizontal)};
		}

	}

	@Override
	public Fragment getItem(int position) {

		switch (position) {
			case 0: //audio volume
			case 1: //audio sound
			case 2: //audio move
				// Positions 0 to 2 map directly to indexes of the same array. FragmentPagerAdapter
				// only calls getItem when the fragment manager has no fragment for a position yet.
				return audioSubSetFragments[position];
			case 3:
				// The theme page gets the MV and type that were passed to the constructor.
				return ThemeClassifyFragment.newInstance(mMV,mType);
			case 4:
				return FilterListFragment.newInstance();
			default:
				return null;
		}
	}

	@Override
	public int getCount() {
		return CONTENT.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return CONTENT[position];
	}

	/**
	 * Any previous control is cleaned before a new one is built for the new studio. The audio
	 * fragments are registered by index before initToningView and setDelayMode run. This reads
	 * audioSubSetFragments, so it must not be called after clean.
	 */
	public void setSongStudio(BaseSongStudio studio) {
		mSongStudio = studio;
		if(tongingPopupWindow != null) {
			tongingPopupWindow.clean();
			tongingPopupWindow = null;
		}
		tongingPopupWindow = new TongingControl(mActivity,mSongStudio, false, null, audioSubSetFragments.length);
		for (int i=0;i<audioSubSetFragments.length;i++) {
			tongingPopupWindow.updateSubSetFragment(i,audioSubSetFragments[i]);
		}
		tongingPopupWindow.initToningView();
		tongingPopupWindow.setDelayMode();
	}

	/**
	 * After this the volume getters return 0, and setSongStudio can no longer be used.
	 */
	public void clean() {
		if (tongingPopupWindow != null) {
			tongingPopupWindow.clean();
			tongingPopupWindow = null;
		}
		mSongStudio = null;
		mActivity = null;
		audioSubSetFragments = null;
	}

	/**
	 * Returns 0 until setSongStudio has been called, and again after clean.
	 */
	public int getVoiceVolume() {
		if (tongingPopupWindow != null) {
			return tongingPopupWindow.getVoiceVolume();
		}
		return 0;
	}

	public int getMusicVolume() {
		if (tongingPopupWindow != null) {
			return tongingPopupWindow.getMusicVolume();
		}
		return 0;
	}

}
