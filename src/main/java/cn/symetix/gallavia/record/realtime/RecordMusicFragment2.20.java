package cn.symetix.gallavia.record.realtime;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import cn.symetix.gallavia.record.BaseRecordFragment;
import cn.symetix.gallavia.record.RecordFragmentActivity;
import cn.symetix.gallavia.utils.DisplayUtils;
import cn.symetix.gallavia.utils.RecordSongStatisticUtil;
import cn.symetix.gallavia.widget.GLScoreView;
import cn.symetix.gallavia.widget.GLScoreView2;
import com.garretra.kshare.lyric.LyricHelper;
import com.garretra.kshare.lyric.LyricRender;
import com.garretra.kshare.object.ClimaxSegment;
import com.garretra.kshare.object.ReplaceSeg;
import com.garretra.kshare.utils.ToastUtils;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.widget.TongingPopupWindow;
import java.util.List;

public class RecordMusicFragment2 extends BaseRecordFragment implements
		View.OnClickListener, LyricRender.SeekToCallback, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, GLScoreView2.VisiableListener,
		TongingPopupWindow.ICallBack, GLScoreView.SoundListener, GLScoreView.ScoreListener,
		RecordSongStatisticUtil.ICallBack {

	View iv_toogle_loop;

	public ReplaceSeg replace_seg;

	protected boolean is_hepai;

	public GLScoreView2 mScoreView;

	// 拖动歌词相关
	private LinearLayout ll_main;
	private RelativeLayout rl_top;
	private RelativeLayout rl_bottom;
	private TextView tv_top;
	private TextView tv_bottom;
	public DragLyricView recordmusic_lyricsview_lyric;

	protected boolean isStarted;

	private ScrollView sc;
	private List<String> mList_Song;// 歌词每行的文字
	public int startLine;
	public int endLine;
	private int i;// 当前截取的行号
	private boolean isUp;
	private boolean isDown;
	private int minHeight;// 上下两个块的最小距离

	private TongingPopupWindow tongingPopupWindow;

	protected boolean is_shichang;

	Handler mHandler_Intercept;

	@Override
	public boolean isVideo() {
		// This is never video while a replace segment is set or is_shichang is true.
		return super.isVideo() && replace_seg == null && !is_shichang;
	}

	// 根据是否为视频调整底部红框的右边距
	private void checkRLBottom() {

		// The margins are left alone while recording has started.
		if (isStarted) {
			return;
		}
		// 拖拽歌词功能未开启就不需要处理位置
		if (recordmusic_lyricsview_lyric.isDragEnabled()) {
			View view = rl_bottom.findViewById(cn.symetix.gallavia.R.id.tv_bottom);
			// In video mode the bottom box keeps 60dp clear on the right and its label has no
			// margin. Otherwise the label alone gets 12dp.
			if (isVideo()) {
				ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) rl_bottom
						.getLayoutParams();

				lp.rightMargin = DisplayUtils.dip2px(getContext(), 60.0F);
				rl_bottom.setLayoutParams(lp);
				ViewGroup.MarginLayoutParams lp_b = (ViewGroup.MarginLayoutParams) view
						.getLayoutParams();
				lp_b.rightMargin = 0;
				view.setLayoutParams(lp_b);
			} else {
				ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) rl_bottom
						.getLayoutParams();
				lp.rightMargin = 0;
				rl_bottom.setLayoutParams(lp);
				ViewGroup.MarginLayoutParams lp_b = (ViewGroup.MarginLayoutParams) view
						.getLayoutParams();
				lp_b.rightMargin = DisplayUtils.dip2px(getContext(), 12.0F);
				view.setLayoutParams(lp_b);
			}
		}
	}

	private void showInterceptSongView() {
		// Local songs and a missing song both stop here.
		if (mSong == null || mSong.isLocal) {
			ToastUtils.show(getActivity(), "本地歌曲不支持此功能");
			return;
		}
		List<LyricHelper.LyricSentence> list = recordmusic_lyricsview_lyric
				.getAllRealSentences();
		// A null sentence list means the lyrics are not loaded yet.
		if (list == null) {
			ToastUtils.show(getActivity(), "歌词还没有下载完");
			return;
		}

		// Recording is paused before the range view opens.
		if (isStarted()) {
			pauseRecord(true);
		}
		recordmusic_lyricsview_lyric.enableDrag(false);

		// 初始化一些预览用的控件
		initInterceptSongView();
		// 初始化一些预览的数据
		initInterceptSongData(list);

	}

	/**
	 * @Title: initInterceptSongView
	 * @Description: 初始化一些预览用的控件
	 */
	private void initInterceptSongView() {
		// The views are taken once from the lyric view and reused afterwards.
		if (sc == null) {
			sc = recordmusic_lyricsview_lyric;
		}
		if (ll_main == null) {
			ll_main = recordmusic_lyricsview_lyric.getLinearLayout();
		}
		if (rl_top == null) {
			rl_top = recordmusic_lyricsview_lyric.rl_top;
		}
		if (tv_top == null) {
			tv_top = recordmusic_lyricsview_lyric.tv_top;
		}

		if (rl_bottom == null) {
			rl_bottom = recordmusic_lyricsview_lyric.rl_bottom;
		}
		if (tv_bottom == null) {
			tv_bottom = recordmusic_lyricsview_lyric.tv_bottom;
		}
		iv_toogle_loop.setOnClickListener(this);
	}

	/**
	 * 关闭拖拽歌词
	 */
	public void closeInterceptSongView(boolean ct) {
		recordmusic_lyricsview_lyric.enableDrag(false);
		// Only when ct is true is the range reset to -1. Otherwise the previous lines stay.
		if (ct) {
			startLine = -1;
			endLine = -1;
		}
		setItemTextColor();
	}

	/**
	 * @Title: getBottomLimit
	 * @Description: 底层可拉动的极限位置
	 */
	int getBottomLimit() {
		// 最后一行歌词的下沿位置
		int height = recordmusic_lyricsview_lyric.lineHeight;
		int count = ll_main.getChildCount();
		if (count == 0) {
			return 0;
		}
		int height1 = rl_bottom.getHeight();
		int baseline = DragLyricView.baseline;
		// The lower edge of the last lyric row. It is 0 when no rows exist.
		return (int) ll_main.getChildAt(count - 1).getY() + height;
	}

	/**
	 * 顶部可拉动的极限位置
	 */
	int getTopLimit() {
		int y = getBottomLimit() - recordmusic_lyricsview_lyric.lineHeight;
		// One row above the bottom limit, never negative.
		return y < 0 ? 0 : y;
	}

	public ClimaxSegment getClimaxSegment() {
		return ((RecordFragmentActivity) getActivity()).getClimaxSegment();
	}

	/**
	 * @Title: initInterceptSongData
	 * @Description: 初始化一些预览的数据
	 */
	private void initInterceptSongData(List<LyricHelper.LyricSentence> list) {
		// The list and the box positions are set only on the first open. Opening again keeps the
		// range the user chose.
		if (mList_Song.isEmpty()) {
			for (int i = 0; i < list.size(); i++) {
				mList_Song.add(list.get(i).getContent());
			}

			ClimaxSegment seg = ((RecordFragmentActivity) getActivity())
					.getClimaxSegment();
			int top = 0;
			// The default range is rows 0 to 3. The bottom box sits below its last row: with
			// lineHeight 80 it is at 80 * 4 = 320.
			int bottom = 3;
			if (seg != null && seg.beginLine > 0 && seg.endLine > 0) {
				int lines[] = getRealLines(seg.beginLine, seg.endLine);
				// A -1 from getRealLines means that climax line has no matching lyric row, and the
				// default range is kept.
				if (lines[0] != -1 && lines[1] != -1) {
					top = lines[0];
					bottom = lines[1];
				}
			}

			rl_top.setY(recordmusic_lyricsview_lyric.lineHeight * top);
			rl_bottom.setY(recordmusic_lyricsview_lyric.lineHeight
					* (bottom + 1));
			recordmusic_lyricsview_lyric.scrollTo(0,
					recordmusic_lyricsview_lyric.lineHeight * top);
		}

		tv_top.setOnTouchListener(new View.OnTouchListener() {
			float lastY = 0;
			int limit_t;
			int limit_b;

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// The ScrollView may intercept again only on ACTION_UP. Otherwise it would take
				// over the vertical drag and scroll the lyrics.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					sc.requestDisallowInterceptTouchEvent(false);
				} else {
					sc.requestDisallowInterceptTouchEvent(true);
				}
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					lastY = event.getRawY();
					int location[] = new int[2];
					recordmusic_lyricsview_lyric.getLocationOnScreen(location);
					// limit_t and limit_b are screen coordinates 40dp below the top and 10dp above
					// the bottom of the lyric view. Going past them posts a message every 20ms to
					// auto-scroll instead of moving the box.
					limit_t = location[1] + UIUtil.getInstance().dp2px(40.0F);
					limit_b = location[1] + recordmusic_lyricsview_lyric.getHeight()
							- UIUtil.getInstance().dp2px(10.0F);
					break;
				case MotionEvent.ACTION_MOVE:
					// 如果到顶部了就不需要了想上移动了
					if (rl_top.getY() + rl_top.getHeight() / 2 > getTopLimit()) {
						break;
					}
					float v = rl_top.getY() + (event.getRawY() - lastY);
					if (event.getRawY() - lastY >= 0) {// 向下移动
						isUp = false;
						// 截取区域大于最小高度时，只移动顶部
						if (rl_bottom.getY() - rl_top.getY() > minHeight) {
							if (event.getRawY() >= limit_b) {// 当超过线时，自动向下滚动一行
								isDown = true;
								mHandler_Intercept.removeCallbacks(null);
								mHandler_Intercept.sendEmptyMessageDelayed(4,
										20);

							} else {
								isDown = false;
								rl_top.setY(v);
								setItemTextColor((int) rl_top.getY(),
										(int) rl_bottom.getY());
							}
							// 截取区域已是最小高度，则整体下移
						} else {
							// 如果当前已经到屏幕最底部，且手指还在往下拖动，则自动下滚一行
							if (event.getRawY() > limit_b) {
								isDown = true;
								mHandler_Intercept.removeCallbacks(null);
								mHandler_Intercept.sendEmptyMessageDelayed(6,
										20);
							} else {
								isDown = false;
								// 当前截取的底部距离未超过歌词的总高度时，才能滑动
								if (v + minHeight <= ll_main.getMeasuredHeight()) {
									rl_top.setY(v);
									rl_bottom.setY(v + minHeight);
									setItemTextColor((int) rl_top.getY(),
											(int) rl_bottom.getY());
								}
							}
						}
					} else {// 向上移动
						isDown = false;
						// 手指超过上边界时，自动向上滚动一行
						if (rl_top.getY() > 0 && lastY < limit_t) {
							isUp = true;
							mHandler_Intercept.removeCallbacks(null);
							mHandler_Intercept.sendEmptyMessageDelayed(5, 20);
						} else if (rl_top.getY() > 0 && v >= 0) {
							isUp = false;
							rl_top.setY(v);
							setItemTextColor((int) rl_top.getY(),
									(int) rl_bottom.getY());
						}
					}
					// The offset is taken from the last event, so each move applies only the new
					// distance.
					lastY = event.getRawY();
					break;
				case MotionEvent.ACTION_UP:
					isUp = false;
					isDown = false;
					mHandler_Intercept.removeCallbacks(null);
					lastY = event.getRawY();
					// When the finger lifts, both boxes snap to whole rows.
					setLoactionY();
					break;

			}

				return true;
			}
		});

		tv_bottom.setOnTouchListener(new View.OnTouchListener() {
			float lastY = 0;
			int limit_t;
			int limit_b;

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					sc.requestDisallowInterceptTouchEvent(false);
				} else {
					sc.requestDisallowInterceptTouchEvent(true);
				}
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					lastY = event.getRawY();
					int location[] = new int[2];
					recordmusic_lyricsview_lyric.getLocationOnScreen(location);
					limit_t = location[1] + UIUtil.getInstance().dp2px(40.0F);
					limit_b = location[1] + recordmusic_lyricsview_lyric.getHeight()
							- UIUtil.getInstance().dp2px(10.0F);
					break;
				case MotionEvent.ACTION_MOVE:
					// 如果到底部了就不需要了想下移动了
					if (rl_bottom.getY() + rl_bottom.getHeight() / 2 > getBottomLimit()) {
						break;
					}
					float v = rl_bottom.getY() + (event.getRawY() - lastY);
					if (event.getRawY() - lastY >= 0) {// 向下移动
						isUp = false;
						// 手指超过下边界时，自动向下滚动一行
						if (lastY > limit_b) {
							isDown = true;
							mHandler_Intercept.removeCallbacks(null);
							mHandler_Intercept.sendEmptyMessageDelayed(1, 20);
						} else {
							isDown = false;
							rl_bottom.setY(v);
							setItemTextColor((int) rl_top.getY(),
									(int) rl_bottom.getY());
						}
					} else {// 向上移动
						isDown = false;
						// 当前截取的大于最小高度，只移动底部
						if (rl_bottom.getY() - rl_top.getY() > minHeight) {
							// 当超过线时，自动向上滚动一行
							if (lastY <= limit_t) {
								isUp = true;
								mHandler_Intercept.removeCallbacks(null);
								mHandler_Intercept.sendEmptyMessageDelayed(2,
										20);
							} else {
								isUp = false;
								rl_bottom.setY(v);
								setItemTextColor((int) rl_top.getY(),
										(int) rl_bottom.getY());
							}
						} else {
							// 手指接近顶部且还在往上拖动，则自动上滚一行
							if (lastY <= minHeight * 2 + 100
									+ UIUtil.getInstance().dpTopx(60.0f)) {
								isUp = true;
								mHandler_Intercept.removeCallbacks(null);
								mHandler_Intercept.sendEmptyMessageDelayed(3,
										20);
							} else {
								// 截取的顶部不会超出歌词顶部时，整体上移
								if (v - minHeight >= 0) {
									rl_bottom.setY(v);
									rl_top.setY(v - minHeight);
									setItemTextColor((int) rl_top.getY(),
											(int) rl_bottom.getY());
								}
							}
						}
					}
					lastY = event.getRawY();
					break;
				case MotionEvent.ACTION_UP:
					isUp = false;
					isDown = false;
					mHandler_Intercept.removeCallbacks(null);
					lastY = event.getRawY();
					setLoactionY();
					break;

			}

				return true;
			}
		});
	}

	/**
	 * @Title: setLoactionY
	 * @Description: 手指抬起时，红框移到一个整行位置上
	 */
	private void setLoactionY() {
		if (rl_top == null || rl_bottom == null || ll_main == null) {
			return;
		}
		int top_h = rl_top.getHeight();
		int bottom_h = rl_bottom.getHeight();
		int padding = ll_main.getPaddingTop();
		int baseline = DragLyricView.baseline;
		int lineHeight = recordmusic_lyricsview_lyric.lineHeight;
		int top = (int) rl_top.getY();
		int bottom = (int) rl_bottom.getY();
		int count = ll_main.getChildCount();

		// Snaps the top box to a row, rounding up once it is within a quarter row of the next.
		// With lineHeight 80 and top 65, (65 + 20) / 80 = 1, so row 1.
		int index = (top + lineHeight / 4) / lineHeight;
		int index2 = bottom / lineHeight;
		// A bottom row at or above the top row would leave an empty range, so the bottom is forced
		// to the row after the top.
		boolean isSpacing = index >= index2;
		// 这个其实是需要向下滚，注意中间会空出行来，但是实际上有可能并没有走完一整行高度，所以要比较一下距离
		if (isSpacing) {
			index2 = index + 1;
		}
		if (minHeight < 0) {
			minHeight = lineHeight;
		}
		// The top row is clamped to the last child, so a range that starts past the end still maps
		// to a real row.
		index = index >= count ? count - 1 : index;
		int v_top = (int) ll_main.getChildAt(index).getY() - bottom_h / 2
				- baseline / 2;
		int v_bottom = (int) ll_main.getChildAt(index2 >= count ? count - 1 : index2).getY()
				- bottom_h / 2 - baseline / 2;

		// 底部超过一行的一半，或已越过最后一行时，多截取一行
		boolean needAdd = !isSpacing
				&& (index2 >= count || bottom % lineHeight > lineHeight / 2);
		if (needAdd) {
			v_bottom += lineHeight;
		}
		int bottom_limit = getBottomLimit();
		v_bottom = v_bottom > bottom_limit ? bottom_limit : v_bottom;

		v_top = v_top < 0 ? 0 : v_top;
		v_bottom = v_bottom <= v_top ? (v_top + lineHeight) : v_bottom;

		rl_top.setY(v_top);
		rl_bottom.setY(v_bottom);
		setItemTextColor(v_top, v_bottom);
	}

	/**
	 * @Title: setItemTextColor
	 * @Description: 更改落入截取区域的歌词颜色
	 */
	private void setItemTextColor() {
		if (rl_top == null || rl_bottom == null) {
			return;
		}
		if (!recordmusic_lyricsview_lyric.isDragEnabled()) {
			setItemTextColor(Integer.MAX_VALUE, Integer.MIN_VALUE);
		}
		// 获取顶部距离
		else {
			setItemTextColor((int) rl_top.getY(), (int) rl_bottom.getY());
		}
	}

	/**
	 * @Title: setItemTextColor
	 * @Description: 更改落入截取区域的歌词颜色，区域取自两个红框当前的位置
	 */
	private void setItemTextColor(int top_, int bottom_) {
		int top_h = rl_top.getHeight();
		int bottom_h = rl_bottom.getHeight();
		int padding = ll_main.getPaddingTop();
		int baseline = DragLyricView.baseline;
		int lineHeight = recordmusic_lyricsview_lyric.lineHeight;
		// A row counts as selected when its vertical centre lies between the centres of the two
		// boxes.
		int top = (int) rl_top.getY() + top_h / 2;
		int bottom = (int) rl_bottom.getY() + bottom_h / 2;
		int count = ll_main.getChildCount();

		int index = -1;
		int index2 = -1;
		// A hidden top box pushes the top to MAX_VALUE, so no row is selected.
		if (rl_top.getVisibility() != View.VISIBLE) {
			top = Integer.MAX_VALUE;
		}

		// 根据当前两个块的位置获取选中的歌词行
		for (int i = 0; i < count; i++) {
			TextView child = (TextView) ll_main.getChildAt(i);
			float y = child.getY();
			float percent = (y + (child.getHeight() + y - y) / 2);
			// 在这个区间的，都是选中该歌词的
			if (top <= percent && bottom >= percent) {
				index = index < 0 ? i : index;
				index2 = index2 < i ? i : index2;
				child.setTextColor(Color.parseColor("#fe466e"));
			} else {
				child.setTextColor(Color.parseColor("#ffffff"));
			}
		}
		// startLine and endLine stay -1 when no row centre falls inside the boxes.
		if (index2 >= 0 && index >= 0 && index > index2) {
			index2 = index;
		}
		// 拖拽歌词功能未开启就不需要处理位置
		if (recordmusic_lyricsview_lyric.isDragEnabled()) {
			startLine = index;
			endLine = index2;
		}
	}
	
	private void updateNoteValue() {
		if (is_hepai) {
			return;
		}
		if (tongingPopupWindow == null) {
			return;
		}
		// Songs without pitch data get the pitch display off, whatever the score view shows.
		if (mSong.hasPitch) {
			tongingPopupWindow.updateNoteValue(true, mScoreView.isVisible());
		} else {
			tongingPopupWindow.updateNoteValue(false, false);
		}
	}
}
