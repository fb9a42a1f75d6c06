package cn.symetix.gallavia.record;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.record.changeface.ChangeFaceCacheSelect;
import cn.symetix.gallavia.record.changeface.StarAssortmentFragment;
import cn.symetix.gallavia.utils.FileUtils;
import cn.symetix.gallavia.utils.ImageLoaderUtil;
import cn.symetix.gallavia.utils.SharedPreferencesUtil;
import cn.symetix.gallavia.widget.NoPreloadViewPager;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.http.ContextError;
import com.garretra.kshare.requestobjs.ChangeFaceList;
import com.garretra.kshare.requestobjs.ChangeFaceList.Content.Result.Face.Zip;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.ToastUtils;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.widget.KalaOKLyricView;

import java.io.File;

@SuppressLint({"ValidFragment", "NewApi"})
public class RecordMusicFragmentNoEffect extends Fragment implements View.OnClickListener,
		KalaOKLyricView.SeekToCallback, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	private ViewGroup container;
	private View gaoji;
	private View newfu5;
	private View buttom_btn_filter;
	private View buttom_btn_nenfu;
	private View buttom_btn_dayan;
	private View buttom_btn_shoulian;
	private ChangeFaceCacheSelect mChangefaceCacheSelect;
	// 变脸接口数据
	private ChangeFaceList changeFaceList;
	private ChangeFaceList changeFaceList_star;
	private FragmentManager fragmentManager;
	private StarAssortmentFragment mStarAssortmentFragment;
	private NoPreloadViewPager change_face_pager;
	private ChangeFacePageAdapter mChangeFacePageAdapter;
	private LinearLayout ll_change_face_buttons;
	private HorizontalScrollView mHorizontalScrollView;
	private boolean show;
	private Handler mHandler;
	public boolean isFinish;
	private int offset;
	private int scrollViewWidth;
	public boolean isSearchBreak;
	private Song mChangeFaceSong;
	private int i;

	// 变脸按钮 处理接口传递的数据（变脸图标）
	private void disposeDataChangeFace(
			final ChangeFaceList.Content.Result result) {
		// Skips all view work once the activity is gone or finishing.
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}
	
		final int size = result.faces.size();
		ll_change_face_buttons.removeAllViews();

		for (int i = 0; i < size; i++) {
			// Final copy of the loop index for the click listener.
			final int j = i;

			final ImageView imageView = new ImageView(getActivity());
			// Page 0 starts selected, so only the first button gets the selected icon_c.
			if (i == 0) {
				ImageLoaderUtil.getInstance().displayImage(
						result.faces.get(i).icon_c, imageView,
						ImageUtil.getDefaultChangeFaceButtonsOption());
			} else {
				ImageLoaderUtil.getInstance().displayImage(
						result.faces.get(i).icon, imageView,
						ImageUtil.getDefaultChangeFaceButtonsOption());
			}

			RelativeLayout relativeLayout_change_face_button = new RelativeLayout(
					getActivity());
			relativeLayout_change_face_button.addView(imageView);
			ll_change_face_buttons.addView(relativeLayout_change_face_button);
			ViewGroup.LayoutParams layoutParams_relative = relativeLayout_change_face_button
					.getLayoutParams();
			layoutParams_relative.height = (int) UIUtil.getInstance().dpTopx(
					49);
			// A fifth of the screen width, so five buttons fill one screen.
			layoutParams_relative.width = UIUtil.getInstance()
					.getmScreenWidth() / 5;

			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView
					.getLayoutParams();
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			layoutParams.height = (int) UIUtil.getInstance().dpTopx(30);
			layoutParams.width = (int) UIUtil.getInstance().dpTopx(30);
			
			imageView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					change_face_pager.setCurrentItem(j);
					
				}
			});
		}
		
		// Recent picks from the local cache go in front of the star page's server zips. Their
		// isSelect is cleared first so no stale highlight carries over. This needs starfacepos to
		// be a valid index into faces.
		if (result.withstarface == 1 && mChangefaceCacheSelect != null && mChangefaceCacheSelect.mList_select_zips.size() > 0) { //所有星加本地缓存的最近跳转的面具
			
			for (int i = 0; i < mChangefaceCacheSelect.mList_select_zips.size(); i++) {
				mChangefaceCacheSelect.mList_select_zips.get(i).isSelect = false;
			}
			result.faces.get(result.starfacepos).zips.addAll(0, mChangefaceCacheSelect.mList_select_zips);
			
			
		}
		
		// Icon priority: the activity's current zip, then the song's recommended face, then the
		// default drawable.
		if (((RecordFragmentActivity) getActivity()).zip != null) {
		
			ImageLoaderUtil.getInstance().displayImage(((RecordFragmentActivity) getActivity()).zip.icon, (ImageView) this.container.findViewById(R.id.record_btn_changeface),
					ImageUtil.getDefaultChangeFaceItemOption());
		} else if (mChangeFaceSong != null && !TextUtils.isEmpty(mChangeFaceSong.recommend_face.icon)) {
			ImageLoaderUtil.getInstance().displayImage(mChangeFaceSong.recommend_face.icon, (ImageView) this.container.findViewById(R.id.record_btn_changeface),
					ImageUtil.getDefaultChangeFaceItemOption());
		} else {
			((ImageView) this.container.findViewById(R.id.record_btn_changeface)).setImageResource(R.drawable.luzhi_change_face_icon);
		}
		

		// Runs off the UI thread and edits result.faces in place. The star page ends up as [type
		// 2, type 1, recommended face if any, cached picks..., server zips], and every other page
		// as [type 1, server zips...].
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				for (int i = 0; i < result.faces.size(); i++) { // 添加无和默认
					if (result.withstarface == 1 && i == result.starfacepos) {
						
						if ( mChangeFaceSong != null && !TextUtils.isEmpty(mChangeFaceSong.recommend_face.icon)) {
							
							result.faces.get(i).zips.add(0, mChangeFaceSong.recommend_face);
							
						}
						
						Zip zip_1 = new Zip();
						zip_1.type = 1;
						Zip zip_2 = new Zip();
						zip_2.type = 2;
						
						result.faces.get(i).zips.add(0, zip_1);
						result.faces.get(i).zips.add(0, zip_2);
					} else {
						Zip zip_3 = new Zip();
						zip_3.type = 1;
						result.faces.get(i).zips.add(0, zip_3);
					}
					
					for (int j = 0; j < result.faces.get(i).zips.size(); j++) {
						// A zip counts as downloaded (status 2) only if "star/<id>.zip" exists
						// under the change-face dir and its MD5 equals zip.md5. A missing or stale
						// file gives status 0.
						String strFile = CommonUtil.getChangeFaceDir() + "star/" + result.faces.get(i).zips.get(j).id + ".zip";

						if (fileIsExists(strFile) && result.faces.get(i).zips.get(j).md5.equals(FileUtils.getFileMD5(strFile))) {
							result.faces.get(i).zips.get(j).status = 2; // 已下载
						} else {
							result.faces.get(i).zips.get(j).status = 0; // 未下载
						}
					}
					
				}
				
				// Posts to the handler only while the activity is alive and the fragment is not
				// finished, so nothing touches views after teardown.
				if (getActivity() != null && !getActivity().isFinishing() && !isFinish) {
					mHandler.sendEmptyMessage(6000);
				}
			}
		}).start();

	}
	
	
	
	// 变脸导航 处理接口传递的数据（n变脸ViewPager）
	private void updaDataChangeFace(final ChangeFaceList.Content.Result result) {
	
		// The adapter is created once and refreshed afterwards. It is set again so the pager
		// rebuilds its pages.
		if (mChangeFacePageAdapter == null) {
			mChangeFacePageAdapter = new ChangeFacePageAdapter(fragmentManager, result.faces, result.withstarface, result.starfacepos);
		} else {
			mChangeFacePageAdapter.upData(result.faces, result.withstarface, result.starfacepos);
		}
		
		
		change_face_pager.setAdapter(mChangeFacePageAdapter);
		change_face_pager.setOnPageChangeListener(new NoPreloadViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int status) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {

				// Resets every button to its plain icon, then gives the selected one its icon_c.
				// This assumes one button per entry in result.faces.
				for (int i = 0; i < ll_change_face_buttons.getChildCount(); i++) {
					ImageView imageView = (ImageView) ((RelativeLayout) ll_change_face_buttons.getChildAt(i)).getChildAt(0);
					ImageLoaderUtil.getInstance().displayImage(result.faces.get(i).icon, imageView, ImageUtil.getDefaultChangeFaceButtonsOption());
				}

				RelativeLayout relativeLayoutSelect = (RelativeLayout) ll_change_face_buttons.getChildAt(position);
				ImageView imageViewSelect = (ImageView) relativeLayoutSelect.getChildAt(0);
				ImageLoaderUtil.getInstance().displayImage(result.faces.get(position).icon_c, imageViewSelect, ImageUtil.getDefaultChangeFaceButtonsOption());
				if (changeFaceList != null && changeFaceList.content != null && changeFaceList.content.result != null) {
				int starPositionItem = changeFaceList.content.result.starfacepos; // 星加有数据的pos
				
				// The first page selection after a star pick skips scrolling and resets the flag.
				// Later selections scroll normally.
				if (starPositionItem > 0 && isSearchBreak) { // 已经有将所有星加数据add进去
					isSearchBreak = false;
					
				} else {
					
					// Buttons are a fifth of the screen wide, so positions 5 and up start off
					// screen. The view first jumps to the matching end.
					if (position >= 5) {
						mHorizontalScrollView.fullScroll(View.FOCUS_RIGHT);
					}
					if (position < 5) {
						mHorizontalScrollView.fullScroll(View.FOCUS_LEFT);
					}
					scrollViewWidth = mHorizontalScrollView.getWidth();
					// offset tracks the scroll position by hand. If the button's right edge is
					// past the visible area, scroll by the overflow. Example: width 1080, offset
					// 0, right 1296 gives a 216px scroll, and offset becomes 216.
					if (scrollViewWidth + offset < relativeLayoutSelect.getRight()) {
						mHorizontalScrollView.smoothScrollBy(relativeLayoutSelect.getRight() - (scrollViewWidth + offset), 0);
						offset += relativeLayoutSelect.getRight() - (scrollViewWidth + offset);
					}
					// If the button starts left of the tracked offset, scroll back so its left
					// edge is visible.
					if (offset > relativeLayoutSelect.getLeft()) {
						mHorizontalScrollView.smoothScrollBy(imageViewSelect.getLeft() - offset, 0);
						offset += relativeLayoutSelect.getLeft() - offset;
					}
				}
				}
			}

		});
		

	}

	@SuppressLint("NewApi")
	private void loadFragment(int index) {

		switch (index) {
		case 10:
			changeFaceList_star = new ChangeFaceList();
			changeFaceList_star.getStarsHTTP();
			final FragmentTransaction transaction = fragmentManager.beginTransaction();
			hideFragments(transaction);
			container.findViewById(R.id.switch_star_content).setVisibility(View.VISIBLE);

			// The star fragment is added once. Later opens only show it again.
			if (mStarAssortmentFragment == null) {
				mStarAssortmentFragment = StarAssortmentFragment.newInstance(changeFaceList_star.content.result.faces);
				transaction.add(R.id.switch_star_content, mStarAssortmentFragment);
			} else {

				transaction.show(mStarAssortmentFragment);

			}
			mStarAssortmentFragment.setOnStarAssortmentListener(new StarAssortmentFragment.OnStarAssortmentListener() {
				
				@Override
				public void onSelectStar(Zip zip) {

				}
				
				@Override
				public void onFinish() {
					hideFragments(transaction);

				}
			});
			
			transaction.commit();
			changeFaceList_star.setListener(new SimpleRequestListener() {

				@Override
				public void onRequestFailed(RequestObj robj) {
					super.onRequestFailed(robj);
					Toaster.showLongAtCenter(getActivity(), ContextError.getErrorString(robj.getErrno(), robj.getErrObj()));

				}

				@Override
				public void onRequestFinished(final RequestObj rObj) {
					super.onRequestFinished(rObj);
					// Passes the same transaction so the new callbacks hide the star fragment
					// through it.
					upDataChangeFaceListStar(transaction);

				}
			});

			break;
		default:
			break;
		}

	}

	private void upDataChangeFaceListStar(final FragmentTransaction transaction) {
		// Any missing list or missing star faces is treated as a network failure and shown as a
		// toast.
		if (changeFaceList != null && changeFaceList_star != null && changeFaceList_star.content.result.faces != null) {
			
			mStarAssortmentFragment.upDataChangeFaceList(changeFaceList_star.content.result.faces);
			mStarAssortmentFragment.setOnStarAssortmentListener(new StarAssortmentFragment.OnStarAssortmentListener() {

				@Override
				public void onFinish() {
					hideFragments(transaction);
				}

				@Override
				public void onSelectStar(final Zip zip) {

					hideFragments(transaction);

					// Must be set before setCurrentItem below, so the resulting onPageSelected
					// skips its scroll step once and clears the flag.
					isSearchBreak = true; // 不要全局初始化值，主意放置位置，内外循环的跳出

					// Clears selection on every page so only the zip chosen here is marked.
					for (int x = 0; x < changeFaceList.content.result.faces.size(); x++) {// 所有的都设置false
						for (int i = 0; i < changeFaceList.content.result.faces.get(x).zips.size(); i++) {
							changeFaceList.content.result.faces.get(x).zips.get(i).isSelect = false;

						}
					}
					
					//设置有动作变化的变脸
					FaceChange(zip);

		
					int starPositionItem = changeFaceList.content.result.starfacepos;
					// Guards starfacepos against a faces list that is too short.
					if (changeFaceList.content.result.faces.size() > starPositionItem) {

						for (int i = 0; i < changeFaceList.content.result.faces.get(starPositionItem).zips.size(); i++) {

							if (changeFaceList.content.result.faces.get(starPositionItem).zips.get(i).md5.equals(zip.md5)) {

								Zip zip1 = changeFaceList.content.result.faces.get(starPositionItem).zips.get(i);

								changeFaceList.content.result.faces.get(starPositionItem).zips.remove(i);

								zip1.isSelect = true;
								// Index 2 is the first slot after the two placeholder zips, so the
								// chosen face shows first among real faces.
								changeFaceList.content.result.faces.get(starPositionItem).zips.add(2, zip1);

								// Moves the matching cached entry to the front, so the cache stays
								// ordered by most recent pick without adding a duplicate.
								for (int j = 0; j < mChangefaceCacheSelect.mList_select_zips.size(); j++) { // 选中的不存，原已有的自动更新顺序
									if (mChangefaceCacheSelect.mList_select_zips.get(j).md5.equals(zip.md5)) {

										Zip zip2 = mChangefaceCacheSelect.mList_select_zips.get(j);

										mChangefaceCacheSelect.mList_select_zips.remove(j);

										mChangefaceCacheSelect.mList_select_zips.add(0, zip2);

									}
								}
								// Persists the reordered cache so the next load can put it in
								// front of the star page again.
								SharedPreferencesUtil.saveObjectToFile(KShareApplication.getInstance(), mChangefaceCacheSelect, "chage_face_select_list");
								if (mChangeFacePageAdapter == null) {

									mChangeFacePageAdapter = new ChangeFacePageAdapter(fragmentManager, changeFaceList.content.result.faces, changeFaceList.content.result.withstarface,
											changeFaceList.content.result.starfacepos);

								} else {
									mChangeFacePageAdapter.upData(changeFaceList.content.result.faces, changeFaceList.content.result.withstarface, changeFaceList.content.result.starfacepos);
								}
								change_face_pager.setAdapter(mChangeFacePageAdapter);
								change_face_pager.setCurrentItem(starPositionItem);
								// Stops at the first MD5 match. Only when none matches does the
								// code below insert the zip as new, both at index 2 and at the
								// front of the cache.
								return;
							}
						}

						changeFaceList.content.result.faces.get(starPositionItem).zips.add(2, zip);
						mChangefaceCacheSelect.mList_select_zips.add(0, zip);
						SharedPreferencesUtil.saveObjectToFile(KShareApplication.getInstance(), mChangefaceCacheSelect, "chage_face_select_list");
						zip.isSelect = true;
						if (mChangeFacePageAdapter == null) {
							mChangeFacePageAdapter = new ChangeFacePageAdapter(fragmentManager, changeFaceList.content.result.faces, changeFaceList.content.result.withstarface,
									changeFaceList.content.result.starfacepos);
						} else {
							mChangeFacePageAdapter.upData(changeFaceList.content.result.faces, changeFaceList.content.result.withstarface, changeFaceList.content.result.starfacepos);
						}

						change_face_pager.setAdapter(mChangeFacePageAdapter);
						change_face_pager.setCurrentItem(starPositionItem);
					}

				}
			});
		} else {
			ToastUtils.show(getActivity(), "请检查网络状态");

		}

	}

	@SuppressLint("NewApi")
	public void hideFragments(FragmentTransaction transaction) {
		// Does nothing until the star fragment exists. Otherwise it hides both the fragment and
		// its container.
		if (mStarAssortmentFragment != null) {
			container.findViewById(R.id.switch_star_content).setVisibility(View.GONE);
			transaction.hide(mStarAssortmentFragment);
		}

	}
	
	public boolean isVisibleStarContent() {
		return container.findViewById(R.id.switch_star_content).getVisibility() == View.VISIBLE;
	}

	// Any exception while checking is treated as "file absent".
	public boolean fileIsExists(String strFile) {
		try {
			File f = new File(strFile);
			if (!f.exists()) {
				return false;
			}

		} catch (Exception e) {
			return false;
		}

		return true;
	}

	// Advanced settings are always hidden. The button states only change when v is not already
	// selected, and then the other four are cleared and setNumBtn runs.
	private void setButtomBtn(View v, int num) {
		setGoneAdcancedSetting();
		gaoji.setVisibility(View.GONE);
		newfu5.setVisibility(View.VISIBLE);
		if (!v.isSelected()) {
			buttom_btn_filter.setSelected(false);
			buttom_btn_nenfu.setSelected(false);
			buttom_btn_dayan.setSelected(false);
			buttom_btn_shoulian.setSelected(false);
			gaoji.setSelected(false);

			v.setSelected(true);

			setNumBtn(num);
		}

	}
}
