/*
 * Builds the camera preview and filter pipeline for a live recording layout: camera input, an
 * optional color filter, then a crop stage. The crop stage feeds the on-screen view, a YUV output
 * whose frames go to pushVideoData, and, when enabled, a timed bitmap output whose frames are
 * JPEG-compressed and published as room snapshots. addTarget rebuilds this chain from the input
 * each time, and changeTarget and switchCamera reuse it so the chosen filter survives changes.
 * initCamera must run first, since it creates the input, crop and flip stages that addTarget locks
 * on and clears. A strip of filter items lets the user pick a filter, and stopVideo pauses the
 * input and drops the pipeline objects.
 */
package cn.symetix.gallavia.room;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.snapshot.Snapshot;
import cn.symetix.gallavia.room.snapshot.SnapshotConfig;
import cn.symetix.gallavia.room.test.SimpleLiveRoomActivity;
import cn.symetix.gallavia.utils.SharedPreferencesUtil;
import cn.symetix.gallavia.utils.URLUtils;
import cn.symetix.gallavia.utils.VideoUtils;

import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.UrlConfig;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.songstudio.LiveSongStudio;

import java.util.ArrayList;

import project.android.imageprocessing.FastImageProcessingPipeline;
import project.android.imageprocessing.FastImageProcessingView;
import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.filter.processing.CropFilter;
import project.android.imageprocessing.filter.processing.FlipFilter;
import project.android.imageprocessing.output.BitmapTimingOutput;
import project.android.imageprocessing.output.ScreenEndpoint;
import project.android.imageprocessing.output.YUVOutput;

public class RecordLayoutFilter extends RecordLayoutNoFilter {
	/**
	 * Created lazily by ImageThread on the first snapshot bitmap when a snapshot config exists,
	 * then reused for every later publish.
	 */
	private Snapshot mSnapshot;

	/**
	 * All four sizes come from the same VideoUtils calls, so input and output dimensions are
	 * equal; the IN pair sets the YUV render size and is passed with each pushed frame.
	 */
	public static final int IN_VIDEO_WIDTH = VideoUtils.getLiveVideoWidth(false, false);
	public static final int IN_VIDEO_HEIGHT = VideoUtils.getLiveVideoHeight(false, false);
	public static final int OUT_VIDEO_WIDTH = VideoUtils.getLiveVideoWidth(false, false);
	public static final int OUT_VIDEO_HEIGHT = VideoUtils.getLiveVideoHeight(false, false);

	public RecordLayoutFilter(Activity activity, Song song, String url, String video, LiveSongStudio.SongStudioMod mod, boolean openvideo) {
		super(activity, song, url, video, mod, openvideo);
	}

	private MyCameraPreviewInput input;
	private ScreenEndpoint screen;
	private YUVOutput mYUVOutput;
	private BitmapTimingOutput mBitmapOutput;
	private CropFilter cFilter ;
	private FlipFilter flipFilter ;
	/**
	 * Color filter currently between the input and the crop stage, or null for none; changeTarget
	 * clears its targets before a rebuild, and switchCamera passes it back to addTarget.
	 */
	private BasicFilter lastfilter;
	private ArrayList<FilterClass> filterList;


	private LinearLayout scrollview_content_layout;
	private View record_horizontal_scrollview;
	private View selectedFilterView = null;
	/**
	 * Nothing in this class assigns it, so it keeps its default 0; onClick ignores any view whose
	 * id equals it.
	 */
	private int selectedFilterViewId;
	/**
	 * Time of the last accepted filter change, used with isChanging by changeFilter to drop rapid
	 * or overlapping clicks.
	 */
	private long changeTime = 0;
	private boolean isChanging = false;

	/**
	 * Parsed once when the layout is constructed; if it is null, the snapshot interval falls back
	 * to 10 s and ImageThread never opens a snapshot connection.
	 */
	private SnapshotConfig mSnapshotConfig = URLUtils.parseUrlToSnapshotConfig(UrlConfig.getConfigUrl("url_snapshot"));

	/**
	 * One entry of the filter strip: the filter to insert plus its label and icon resource.
	 */
	class FilterClass{
		public BasicFilter mFilter;
		public String mName;
		public int mIcon;
		public FilterClass(BasicFilter filter, String name, int iconres) {
			mFilter = filter;
			mName = name;
			mIcon = iconres;
		}
	}

	private void initFilter() {
		filterList = new ArrayList<FilterClass>();
	}

	/**
	 * Inflates one strip item with its highlight cleared, so it starts unselected, and binds a
	 * click listener to this entry; a null entry yields null.
	 */
	private View initFilterItemView(FilterClass filter) {
		if(filter == null)
			return null;

		View view = View.inflate(activity, R.layout.item_filter_view, null);
		TextView name = (TextView) view.findViewById(R.id.record_filter_name);
		ImageView image = (ImageView) view.findViewById(R.id.record_filter_icon);

		image.setBackgroundDrawable(null);
		name.setSelected(false);
		name.setText(filter.mName);
		image.setImageResource(filter.mIcon);
		view.setOnClickListener(new FilterViewOnClick(filter));
		view.setPadding(0, 0, 10, 0);

		return view;
	}

	private class FilterViewOnClick implements View.OnClickListener {
		FilterClass mFilter;
		public FilterViewOnClick(FilterClass filter){
			mFilter = filter;
		}
		@Override
		public void onClick(android.view.View v) {
			// Clicking the item that is already highlighted does nothing, so the chain is not
			// rebuilt for the same filter.
			if(v == selectedFilterView)
				return;
			changeFilter(mFilter, v);
		}
	}

	/**
	 * Items are built only the first time; later calls just refresh the strip reference. Null
	 * entries are skipped, and only index 0 is highlighted, so a list like [null, A] adds A with
	 * no item highlighted.
	 */
	public void initFilterView() {
		record_horizontal_scrollview = activity.findViewById(R.id.record_horizontal_scrollview);
		if(scrollview_content_layout == null) {
			scrollview_content_layout = (LinearLayout) activity.findViewById(R.id.scrollview_content_layout);
			scrollview_content_layout.removeAllViews();
			for(int i=0; i < filterList.size(); i++) {
				if(filterList.get(i) == null) continue;
				View view = initFilterItemView(filterList.get(i));
				scrollview_content_layout.addView(view);
				if(i == 0)
					selectedFilterView((RelativeLayout)view);
			}
		}
	}

	/**
	 * Returns early when input is null, for example after stopVideo. Otherwise it needs cFilter
	 * and flipFilter to be non-null, since it locks on both and clears them before wiring a fresh
	 * crop stage.
	 */
	private void addTarget(BasicFilter colorFilter) {
		if(input == null)
			return ;

		synchronized (input.getLockObject()) {
			// Each stage's targets are cleared under its own lock so frames stop flowing into the
			// old links before new ones are added.
			input.getTargets().clear();
		}
		synchronized (cFilter.getLockObject()) {
			cFilter.getTargets().clear();
		}
		synchronized (flipFilter.getLockObject()) {
			flipFilter.getTargets().clear();
		}
		cFilter = null ;
		cFilter = new CropFilter(0.21875f, 0.0f, 0.78125f, 1.0f);
		// The display orientation in degrees becomes quarter turns, e.g. 270 gives 3.
		cFilter.rotateClockwise90Degrees(input.getCameraDisplayOrientation(activity) / 90);
		cFilter.addTarget(screen);
		ULog.d("Snapshot", "addmBitmapOutput " + SharedPreferencesUtil.getServiceVideoMonitorSupport(activity));
		// The snapshot bitmap output is attached only when the stored monitor-support preference
		// is true.
		if(SharedPreferencesUtil.getServiceVideoMonitorSupport(activity))
			cFilter.addTarget(mBitmapOutput);
		// When the input flips vertically, YUV frames pass through the flip stage first; the
		// screen path never does.
		if (input.isFlipVertical()) {
			flipFilter.addTarget(mYUVOutput);
			cFilter.addTarget(flipFilter);
		} else {
			cFilter.addTarget(mYUVOutput);
		}
		// A color filter, when given, sits between the input and the crop stage; otherwise the
		// input feeds the crop stage directly.
		if(colorFilter != null) {
			colorFilter.addTarget(cFilter);
			input.addTarget(colorFilter);
		} else {
			input.addTarget(cFilter);
		}

	}

	/**
	 * Detaches the previous color filter's outputs so it stops feeding the old crop stage,
	 * rebuilds the chain, and records the new filter for camera switches.
	 */
	private void changeTarget(BasicFilter filter) {
		if(lastfilter != null) {
			synchronized (lastfilter.getLockObject()) {
				lastfilter.getTargets().clear();
			}
		}
		addTarget(filter);

		lastfilter = filter;
	}

	@Override
	public void initCamera() throws Exception {
		 initFilter();
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		int height = UIUtil.getInstance().getmScreenWidth()*3/4;
		int width = UIUtil.getInstance().getmScreenWidth();
		ViewGroup.LayoutParams pa = mVideoShowView.getLayoutParams();
		pa.height = height;
		pa.width = width;
		mVideoShowView.setLayoutParams(pa);
		mVideoShowView.removeAllViews();


		FastImageProcessingView fipv = new FastImageProcessingView(activity);

		FastImageProcessingPipeline pipeline = new FastImageProcessingPipeline();
		fipv.setPipeline(pipeline);
		input = new MyCameraPreviewInput(fipv);

		 screen = new ScreenEndpoint(pipeline);
		 mYUVOutput = new YUVOutput(new YUVOutput.YUVOutputCallback() {
			 @Override
			 public void yuvDataCreated(byte[] yuvdata) {
				 ULog.d("yuvdata", yuvdata.toString());
				 pushVideoData(yuvdata, IN_VIDEO_WIDTH, IN_VIDEO_HEIGHT, 0, 0L, true);
			 }
		 });

		mBitmapOutput = new BitmapTimingOutput(new BitmapTimingOutput.BitmapOutputCallback() {
			@Override
			public void bitmapCreated(final Bitmap bitmap) {
				ImageThread thread = new ImageThread(bitmap);
				thread.run();
			}
		});
		// The config interval is in seconds and converted to milliseconds, e.g. 5 becomes 5000;
		// without a config it is 10000.
		int time = 10;
		if(mSnapshotConfig != null)
			time = mSnapshotConfig.mTime;
		mBitmapOutput.setIntervalTime(time * 1000);
		mBitmapOutput.setRenderSize(240, 180);

		mYUVOutput.setRenderSize(IN_VIDEO_WIDTH, IN_VIDEO_HEIGHT);

		// Both stages must exist before the first addTarget, which locks on them and clears their
		// targets.
		cFilter = new CropFilter(0.21875f, 0.0f, 0.78125f, 1.0f);
		flipFilter = new FlipFilter(0);
		 addTarget(null);

		 initInOutVideo(IN_VIDEO_WIDTH, IN_VIDEO_HEIGHT, OUT_VIDEO_WIDTH, OUT_VIDEO_HEIGHT);
		 pipeline.addRootRenderer(input);
		 pipeline.startRendering();

		 mVideoShowView.addView(fipv, params);

		if (input.isCanSwitchCamera()){
			activity.findViewById(R.id.btn_camera_switch).setVisibility(View.VISIBLE);
		}
		activity.findViewById(R.id.btn_filter).setVisibility(View.VISIBLE);

		showVideoSize();
	}

	/**
	 * Compresses each snapshot bitmap to JPEG, opens a Snapshot connection to the configured host
	 * and port on first use, and publishes the JPEG; with no config it compresses and returns.
	 */
	private class ImageThread extends Thread {
		private Bitmap bitmap ;
		public ImageThread(Bitmap bitmap) {
			this.bitmap = bitmap;
		}
		@Override
		public void run() {
			byte[] jpg = ImageUtil.jpegCompress(bitmap);
			if(mSnapshot == null && mSnapshotConfig != null) {
				mSnapshot = new Snapshot(SimpleLiveRoomActivity.mRoom, mSnapshotConfig.mHost, mSnapshotConfig.mPort);
				mSnapshot.connect();
			}
			if(mSnapshot == null)
				return;
			// The room is set again before every publish, so the current
			// SimpleLiveRoomActivity.mRoom is used, not only the one present at connect time.
			mSnapshot.setRoom(SimpleLiveRoomActivity.mRoom);
			mSnapshot.publishSnapshot(jpg);
		}
	}

	// Ignores clicks while a change is running or within 100 ms of the last one
	public void changeFilter(FilterClass filter, View v) {
		if(isChanging) {
			return;
		}
		// Example: an accepted change at t=1000 ms makes a click at t=1080 ms return here, since
		// 80 ≤ 100.
		if((System.currentTimeMillis() - changeTime) <= 100) {
			return;
		}
		isChanging = true;

		changeTime = System.currentTimeMillis();
		// The highlight moves before the chain is rebuilt; a non-null entry is switched under the
		// input's lock, a null one without it.
		selectedFilterView((RelativeLayout)v);
		if(filter != null) {
			synchronized (input.getLockObject()) {
				changeTarget(filter.mFilter);
			}
		} else {
			changeTarget(null);
		}
		isChanging = false;
	}

	/**
	 * The video size toast is shown only when ULog debug output is on.
	 */
	private void showVideoSize() {
		if(ULog.showdebug) {
			Toaster.showLongAtCenter(activity, "video: " + OUT_VIDEO_WIDTH + " x " + OUT_VIDEO_HEIGHT);
		}
	}

	public void freeFilter() {
		for(FilterClass filterClass : filterList) {
			if(filterClass.mFilter != lastfilter) {
			}
		}

	}

	@Override
	public void onClick(View v) {
		// Views matching selectedFilterViewId are ignored; other clicks go to the base handler
		// first, and btn_filter additionally toggles the strip.
		if(selectedFilterViewId == v.getId())	{
			return ;
		}
		super.onClick(v);
		switch (v.getId()) {
			case R.id.btn_filter:
				showOrDismissFilter();
				break;
			default:
				break;
		}
	}

	/**
	 * Builds the strip on first use; before showing it, any open tongingPopupWindow audio panel is
	 * dismissed.
	 */
	public void showOrDismissFilter() {
		if(record_horizontal_scrollview == null)
			initFilterView();
		if(record_horizontal_scrollview.getVisibility() == View.VISIBLE)
			record_horizontal_scrollview.setVisibility(View.GONE);
		else {
			if(tongingPopupWindow != null)
				tongingPopupWindow.dismissAudioProcess();
			record_horizontal_scrollview.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Needs an item holding both icon and name views; it clears the old item's background and
	 * selected state, then marks the new one.
	 */
	private void selectedFilterView(RelativeLayout view) {

		if((view == null) || (view.findViewById(R.id.record_filter_icon) == null) || (view.findViewById(R.id.record_filter_name) == null)) {
			return ;
		}

		if(selectedFilterView != null) {
			selectedFilterView.findViewById(R.id.record_filter_icon).setBackgroundDrawable(null);
			selectedFilterView.findViewById(R.id.record_filter_name).setSelected(false);
		}

		selectedFilterView = view;

		selectedFilterView.findViewById(R.id.record_filter_icon).setBackgroundResource(R.drawable.filter_selected_bg);
		selectedFilterView.findViewById(R.id.record_filter_name).setSelected(true);
	}

	@Override
	public void stopVideo() {
		if(mOpenVideo) {
			if(input != null) {
				input.onPause();
				input = null;
				screen = null;
				mYUVOutput = null;
				cFilter = null;
				flipFilter = null;
				mBitmapOutput = null;
			}
			mStop = true;
			if(mVideoShowView != null) {
				mVideoShowView.removeAllViews();
				mVideoShowView.setVisibility(View.GONE);
			}
			if(mPlayImageView != null)
				mPlayImageView.setVisibility(View.VISIBLE);
			if(record_horizontal_scrollview != null)
				record_horizontal_scrollview.setVisibility(View.GONE);
			activity.findViewById(R.id.btn_filter).setVisibility(View.GONE);
		}
	}

	@Override
	public void switchCamera(){
		if(!switchPress){
			switchPress = true ;
			try {
				if(input != null){
					input.switchCamera() ;
					addTarget(lastfilter) ;
				}
			}catch (Exception e){
			}
			switchPress = false ;
		}
	}
}
