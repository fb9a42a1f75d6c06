package cn.symetix.gallavia.record;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.filter.FeiDaiFilter;
import cn.symetix.gallavia.filter.FilterUtil;
import cn.symetix.gallavia.filter.TianMeiFilter;
import cn.symetix.gallavia.filter.WeiMeiFilter;
import cn.symetix.gallavia.filter.YueGuangFilter;
import cn.symetix.gallavia.imageprocessing.acface.ACFaceResourceHelper;
import cn.symetix.gallavia.record.changeface.ChangeFacePageStar;
import cn.symetix.gallavia.room.MyCameraPreviewInput;
import cn.symetix.gallavia.utils.ZipUtils;
import com.garretra.kshare.requestobjs.ChangeFaceList;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.ToastUtils;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.KalaOKLyricView;
import com.garretra.songstudio.BaseSongStudio;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

@SuppressLint({"ValidFragment", "NewApi"})
public class RecordMusicFragmentNoEffect extends Fragment implements View.OnClickListener, KalaOKLyricView.SeekToCallback, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {
    private MyCameraPreviewInput input;
    private LinearLayout ll_main;
    private RelativeLayout rl_top;
    private RelativeLayout rl_bottom;
    private ViewGroup container;
    private FilterUtil.FilterClass lastfilter;
    private boolean show;
    public BaseSongStudio mSongStudio;
    private View selectedFilterView;
    ACFaceResourceHelper mFaceResourceHelper;
	private boolean mUseFaceShape;
	private String mLastFaceId;
	// Snaps the top and bottom filter handles to the nearest row boundary, judged at each handle's
	// centre (Y plus half the image height). For example, with textItemHeight 100 and
	// imageItemHeight 40, topY 130 gives centre 150 and remainder 50, which rounds up to 180
	// (centre 200). topY 110 gives remainder 30, which rounds down to 80 (centre 100).
	private void setLoactionY(int topY, int bottomY) {

		int imagetop = topY + imageItemHeight / 2;
		int imagebutton = bottomY + imageItemHeight / 2;
		int topmo = imagetop % textItemHeight;
		int buttonmo = imagebutton % textItemHeight;

		// 重新设置位置
		int newtopY = 0;
		int newbuttonY = 0;
		// 设置滤镜 最上位置 topmo N*textItemHeight - B

		if (topmo >= textItemHeight / 2) {
			newtopY = topY + (textItemHeight - topmo);
		} else {
			newtopY = topY - topmo;
		}
		// 设置滤镜 最下位置 topmo N*textItemHeight + B

		if (buttonmo >= textItemHeight / 2) {
			newbuttonY = bottomY + (textItemHeight - buttonmo);
		} else {
			newbuttonY = bottomY - buttonmo;
		}

		// The clamps run after snapping. The top handle may not centre above the first row
		// boundary, because child 0 is never highlighted.
		if (newtopY < textItemHeight - imageItemHeight / 2) {
			newtopY = textItemHeight - imageItemHeight / 2;
		}
		if (newbuttonY > ll_main.getMeasuredHeight() - (textItemHeight * 2 - imageItemHeight / 2)) {
			newbuttonY = ll_main.getMeasuredHeight() - (textItemHeight * 2 - imageItemHeight / 2);
		}
		// This runs after the minimum check, so on a short layout the maximum wins for the top
		// handle.
		if (newtopY > ll_main.getMeasuredHeight() - (textItemHeight - imageItemHeight / 2) - textItemHeight * 2) {
			newtopY = ll_main.getMeasuredHeight() - (textItemHeight - imageItemHeight / 2) - textItemHeight * 2;
		}
		// This runs after the maximum check, so on a short layout the minimum wins for the bottom
		// handle.
		if (newbuttonY < textItemHeight * 2 - imageItemHeight / 2) {
			newbuttonY = textItemHeight * 2 - imageItemHeight / 2;
		}

		rl_top.setY(newtopY);
		rl_bottom.setY(newbuttonY);

		// Colours are recomputed from the final clamped positions, not from the raw drag values.
		setItemTextColor(newtopY, newbuttonY);
	}

	// 设置linearlayout内文字颜色(view不为第一个)
	private void setItemTextColor(int top, int button) {

		int imagetop = top + imageItemHeight / 2;
		int imagebutton = button + imageItemHeight / 2;

		int count = ll_main.getChildCount();

		for (int i = 0; i < count; i++) {

			if (i == 0) {
				continue;
			}

			LinearLayout ll = (LinearLayout) ll_main.getChildAt(i);
			TextView tv = (TextView) (ll.getChildAt(0));

			if (imagetop <= ll.getY() && ll.getY() < imagebutton) {
				tv.setTextColor(Color.parseColor("#fe466e"));
			} else {
				tv.setTextColor(Color.parseColor("#ffffff"));
			}
		}
	}

	private int textItemHeight;
	private int imageItemHeight;
	
	@TargetApi(11)
	private static class SplitValueAnimator {
		
		private int mDelay = 500;
		private long mBeginTime = 0;
		private float mBegin = 0;
		private float mEnd = 0;
		private boolean isBegin = false;
		private boolean isCancel = false;
		private ValueAnimator mAnimator = null;
		
		private SplitValueAnimator() {
			mDelay = 500;
			isBegin = isCancel = false;
			mBeginTime = 0;
		}
		
		/**
		 * Reports false while no animator has been set.
		 */
		public boolean isRunning() {
			return mAnimator != null ? mAnimator.isRunning() : false;
		}
		
		/**
		 * isBegin is set only when an animator exists, but cancel marks isCancel either way.
		 */
		public void start() {
			if(mAnimator != null) {
				mAnimator.start();
				isBegin = true;
			}
		}
		
		public void cancel() {
			if(mAnimator != null) {
				mAnimator.cancel();
			}
			isCancel = true;
		}
	};

    private class AutoSplitTimeTask extends TimerTask {

        @Override
        public void run() {
        }
    }

	private class FilterViewOnClick implements View.OnClickListener {
		FilterUtil.FilterClass mFilter = null;
		public FilterViewOnClick(FilterUtil.FilterClass filter) {
			mFilter = filter;
		}
		
		@Override
		public void onClick(View v) {
			// Only these four filter types check the lock. Tapping the view that is already
			// selected does nothing, so the filter is saved only when it changes.
			if((mFilter.mFilter instanceof FeiDaiFilter || mFilter.mFilter instanceof TianMeiFilter) && mFilter.isLock) {
				ToastUtils.show(getActivity(), "您需要绑定手机号来解锁此滤镜");
			} else if ((mFilter.mFilter instanceof  YueGuangFilter || mFilter.mFilter instanceof WeiMeiFilter) && mFilter.isLock) {
				ToastUtils.show(getActivity(), "您需要分享歌曲到朋友圈来解锁此滤镜");
			} else {
				if(v != selectedFilterView) {
					changeFilter(mFilter, v);
					saveRecordFilter();
					
				}
			}
		}
		
	}
	
	// One page object is built per face when the list is set. getCount reads the face list, so the
	// list must not change size without a call to upData.
	public class ChangeFacePageAdapter extends FragmentStatePagerAdapter {
		private List<ChangeFaceList.Content.Result.Face> mFaces = new ArrayList<>();
		private List<ChangeFacePageStar> mList = new ArrayList<>();
		private int withstarface = -1;
		private int starfacepos;

		public ChangeFacePageAdapter(FragmentManager fm) {
			super(fm);
		}

		public ChangeFacePageAdapter(FragmentManager fm, List<ChangeFaceList.Content.Result.Face> faces, int withstarface, int starfacepos) {
			super(fm);
			mFaces = faces;
			this.withstarface = withstarface;
			this.starfacepos = starfacepos;
			mList.clear();
			for (int i = 0; i < mFaces.size(); i++) {
				mList.add(ChangeFacePageStar.newInstance(i, mFaces, withstarface, starfacepos));
			}
		}

		public void upData(List<ChangeFaceList.Content.Result.Face> faces, int withstarface, int starfacepos) {
			mFaces = faces;
			this.withstarface = withstarface;
			this.starfacepos = starfacepos;
			mList.clear();
			for (int i = 0; i < mFaces.size(); i++) {
				mList.add(ChangeFacePageStar.newInstance(i, mFaces, withstarface, starfacepos));
			}
			notifyDataSetChanged();
		}

		@Override
		public Fragment getItem(final int position) {

			// Returns the cached page and attaches a fresh listener each time it is called.
			final ChangeFacePageStar changeFacePageStar = mList.get(position);

			changeFacePageStar.setOnSwitchStarListener(new ChangeFacePageStar.OnSwitchStarListener() {
				@Override
				public void showView() {
					// Only the page at starfacepos reacts to showView.
					if (position == starfacepos) {
						loadFragment(10);
					}
				}

				@Override
				public void onChange(ChangeFaceList.Content.Result.Face.Zip zip) {
					FaceChange(zip);
				}
			});

			return changeFacePageStar;
		}

		@Override
		public int getCount() {
			return mFaces.size();
		}
	}
	
	// Unpacks the face archive into a folder named by the face id, off the main thread.
	private class ChangeFaceTask extends AsyncTask<Void, Void, Void> {
		private String mFile = null;
    	private String mId = null;
    	private File mDst = null;
    	private String md5 = null;
    	public ChangeFaceTask(String file, String id, String MD5) {
    		mFile = file;
    		mId = id;
    		mDst = new File(CommonUtil.getFaceDir(), mId);
    		md5 = MD5;
    	}
		
		@Override
		protected Void doInBackground(Void... arg0) {
			// unzip file
			ZipUtils.Decompress(mFile, mDst.getPath(), false, md5);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The result is applied only if this id is still the last face requested, so an older
			// download that finishes late cannot replace a newer choice.
			if(mId.equals(mLastFaceId) && !(input instanceof MyCameraPreviewInput)) {
				// change it
				ACFaceResourceHelper.FaceResourceType type = mFaceResourceHelper.parseType(mDst.getPath());
				// Only FaceU turns mUseFaceShape on. The two shape types turn it off, and any
				// other type leaves the flag and target unchanged.
				if(type == ACFaceResourceHelper.FaceResourceType.FaceU) {
					mUseFaceShape = true;
					changeTarget(lastfilter);
				}
				if(type == ACFaceResourceHelper.FaceResourceType.FaceU_FaceShape) {
					mUseFaceShape = false;
					changeTarget(lastfilter);
				}
				if(type == ACFaceResourceHelper.FaceResourceType.FaceShape) {
					mUseFaceShape = false;
					changeTarget(lastfilter);
				}
			}
		}
		
	}

    private class HeadsetPlugReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without a state extra are ignored. State 0 means unplugged and shows the
            // tip for 7000 ms. State 1 means plugged. Any other value is ignored.
            if (intent.hasExtra("state")) {
                if (intent.getIntExtra("state", 0) == 0) {
                    showHeadsetTip(getResources().getString(R.string.no_headset_notice), 7 * 1000L);
                    isHeadPhone = false;
                } else if (intent.getIntExtra("state", 0) == 1) {
                    isHeadPhone = true;
                }
            }
        }
    }
	
	private boolean isHeadPhone;

    private class RecorderGiveUpReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // All give-up actions are ignored while the fragment is not visible.
            if (isVisible) {
                if (action == "record_give_up_cannel") {
                    ULog.d("RecordMusicFragment", "give_up_cannel");
                    // Cancelling the give-up dialog does not resume recording while the
                    // intercept-song panel is showing.
                    if (container.findViewById(R.id.ll_intercept_song).getVisibility() == View.VISIBLE) {
                        return;
                    }
                    resumeRecord();
                }

                if (action == "record_give_up_show") {
                    pauseRecord();
                }
                if (action == "record_give_up_ok") {
                    if (mSongStudio != null) {
                        mSongStudio.stop();
                    }
                }
            }

        }
    }

    // Chorus and invite are mutually exclusive. AudioOne_AudioOne and AudioOne_VideoOne are
    // neither chorus nor invite.
    enum RecordSongStatus {
        AudioOne_AudioOne, // 独唱音频
        AudioOne_AudioInvite, // 音频抢唱
        AudioOne_VideoOne, // 独唱视频
        AudioOne_VideoInvite, // 视频抢唱
        AudioInvite_AudioHe, // 音频合唱
        VideoInvite_VideoHe;// 视频合唱

        public boolean isVideo() {
            boolean ret = false;
            switch (this) {

                case AudioOne_VideoInvite:
                case AudioOne_VideoOne:
                case VideoInvite_VideoHe:
                    ret = true;
                    break;

                case AudioOne_AudioOne:
                case AudioOne_AudioInvite:
                case AudioInvite_AudioHe:
                default:
                    ret = false;

            }

            return ret;

        }

        public boolean isHechang() {
            boolean ret = false;
            switch (this) {
                case VideoInvite_VideoHe:
                case AudioInvite_AudioHe:
                    ret = true;
                    break;

                case AudioOne_AudioOne:
                case AudioOne_VideoOne:
                case AudioOne_VideoInvite:
                case AudioOne_AudioInvite:
                default:
                    ret = false;

            }

            return ret;

        }

        public boolean isInvite() {
            boolean ret = false;
            switch (this) {
                case AudioOne_VideoInvite:
                case AudioOne_AudioInvite:
                    ret = true;
                    break;
                case AudioOne_AudioOne:
                case AudioOne_VideoOne:
                case AudioInvite_AudioHe:
                case VideoInvite_VideoHe:
                default:
                    ret = false;

            }

            return ret;

        }

    }

    protected boolean isVisible = false;
    
    private int i;
}
