/*
 * Static helpers for selecting WeiBo items and maintaining a song list's ordered list of tid
 * strings, plus one network flow that adds a single WeiBo to a song list. The list helpers work on
 * the `isSelect` flag and `tid` field of each WeiBo. `addWeiboToSonglist` chains them: it loads
 * the song list, moves the tid to the front with `addSelectListToAnotherList2`, and joins the tids
 * with `convertListToString` before sending an update. No state is kept between calls.
 */
package cn.symetix.gallavia.songlist.util;

import android.content.Context;
import android.text.TextUtils;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.SongList;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.ULog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SongListUtil {

	/**
	 * 
	 * @功能描述: 配置一个歌单的最大数歌曲
	 */
	public static final int SONGLIST_MAX_SONG_COUNT = 200;

	/**
	 * 
	 * @功能描述: SongList界面配置，最大支持歌单数
	 */
	public static final int SONGLIST_MAX_COUNT = Integer.MAX_VALUE;

	/**
	 * 
	 * @功能描述: 将WeiBo组转为Tid组 @param @param list @param @return @return List<String> @throws
	 */
	public static List<String> convertWeiboListToTidList(List<WeiBo> list) {
		// Returns null, not an empty list, for null or empty input; items with an empty tid are
		// skipped.
		List<String> tidList = null;
		if (list != null && list.size() != 0) {
			tidList = new ArrayList<String>();
			for (WeiBo weibo : list) {
				if (!TextUtils.isEmpty(weibo.tid)) {
					tidList.add(weibo.tid);
				}
			}
		}
		return tidList;
	}

	/**
	 * 
	 * @功能描述: 获取被选中的WeiBo @param @param list @param @return @return List<WeiBo> @throws
	 */
	public static List<WeiBo> getSelectList(List<WeiBo> list) {
		// Null or empty input gives null, and the selected items keep their original order.
		List<WeiBo> selectList = null;
		if (list != null && list.size() != 0) {
			selectList = new ArrayList<WeiBo>();
			for (WeiBo weibo : list) {
				if (weibo.isSelect) {
					selectList.add(weibo);
				}
			}
		}
		return selectList;
	}

	/**
	 * 
	 * @功能描述: 将List转换为","分隔的字符串 @param @param list @param @return @return String @throws
	 */
	public static String convertListToString(List<String> list) {
		StringBuilder sb = new StringBuilder();
		if (list != null && list.size() != 0) {
			// A single element is returned as is, even if empty, so the skip-empty rule below
			// applies only to two or more elements.
			if (list.size() == 1) {
				return list.get(0);
			} else {
				for (int i = 0; i < list.size(); i++) {
					if (!TextUtils.isEmpty(list.get(i))) {
						// Puts a comma only between non-empty values, so ["a", "", "b"] gives
						// "a,b".
						if (sb.length() > 0) {
							sb.append(",");
						}
						sb.append(list.get(i));
					}
				}
			}
		}
		return sb.toString();
	}

	/**
	 * 
	 * @功能描述: 获取选中数量 @param @param list @param @return @return int @throws
	 */
	public static int getSelectCount(List<WeiBo> list) {
		int count = 0;
		if (list != null && list.size() != 0) {
			// Counts selected items regardless of tid, including duplicate or empty tids.
			List<String> selectList = new ArrayList<String>();
			for (WeiBo weibo : list) {
				if (weibo.isSelect) {
					selectList.add(weibo.tid);
				}
			}
			count = selectList.size();
		}
		return count;
	}

	/**
	 * 
	 * @功能描述: 是否存在 @param @param list @param @param tid @param @return @return
	 *        boolean @throws
	 */
	public static boolean isExsit2(List<String> list, String tid) {
		// An empty tid is never reported as present.
		if (list == null || list.size() == 0 || TextUtils.isEmpty(tid))
			return false;
		for (String tid_inlist : list) {
			if (tid.equals(tid_inlist)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 
	 * @功能描述: 移除列表项 @param @param list @param @param list2 @param @return @return
	 *        List<String> @throws
	 */
	public static List<String> remove(List<String> list, List<WeiBo> list2) {
		// Gives null when either input is null or empty, not a copy of `list`.
		List<String> resultList = null;
		if (list != null && list.size() != 0) {
			if (list2 != null && list2.size() != 0) {
				resultList = new ArrayList<String>();
				for (String str : list) {
					boolean result = false;
					for (WeiBo weibo : list2) {
						// `TextUtils.equals` compares without a null check, so a null entry
						// matches a WeiBo whose tid is null.
						if (TextUtils.equals(str, weibo.tid)) {
							result = true;
						}
					}
					if (!result) {
						resultList.add(str);
					}
				}
			}
		}
		return resultList;
	}

	/**
	 * 
	 * @功能描述: 是否全部被选中 @param @param list @param @return @return
	 *        boolean @throws
	 */
	public static boolean isAllSelected(List<WeiBo> list) {
		// An empty list counts as not all selected.
		if (list.size() == 0) {
			return false;
		} else {
			for (WeiBo weibo : list) {
				if (!weibo.isSelect) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * 
	 * @功能描述: 全部选中 @param @param list @return void @throws
	 */
	public static void selectAll(List<WeiBo> list) {
		for (WeiBo weibo : list) {
			weibo.isSelect = true;
		}
	}

	/**
	 * 
	 * @功能描述: 全部不选中 @param @param list @return void @throws
	 */
	public static void unSelectAll(List<WeiBo> list) {
		for (WeiBo weibo : list) {
			weibo.isSelect = false;
		}
	}

	/**
	 * 
	 * @功能描述: 将WeiBo对象, 添加到另外一个列表中 @param @param selectList @param @param otherList @return List<String> @throws
	 */
	public static List<String> addSelectListToAnotherList2(Context context,
			List<String> otherList, List<WeiBo> selectList) {
		// With nothing to add, `otherList` is returned unchanged, including null.
		if (otherList == null || selectList == null || selectList.size() == 0) {
		} else {
			ULog.out("SongList.addSelectListToAnotherList:before target size="
					+ otherList.size());
			ULog.out("SongList.addSelectListToAnotherList:selectList size="
					+ selectList.size());

			/** 添加不存在的项 */
			for (int i = selectList.size() - 1; i >= 0; i--) {
				WeiBo weibo = selectList.get(i);
				if (!(SongListUtil.isExsit2(otherList, weibo.tid))) {
					otherList.add(0, weibo.tid);
				} else {
					/** 否则移动到第一位 */
					for (Iterator<String> ite = otherList.iterator(); ite
							.hasNext();) {
						if (ite.next().equals(weibo.tid)) {
							ite.remove();
						}
					}
					otherList.add(0, weibo.tid);
				}
			}
			ULog.out("SongList.addSelectListToAnotherList:after target size="
					+ otherList.size());
		}
		return otherList;
	}

	/**
	 * 添加WeiBo到某个歌单里面
	 * 
	 * @param slid
	 */
	public static void addWeiboToSonglist(final Context context, String slid,
			final WeiBo weiBo, final SimpleRequestListener listener) {
		// Fetches the target song list first; the merge and the update happen only in the
		// callback.
		final SongList songList = new SongList();
		songList.slid = slid;
		songList.getSongListPrePage(true);
		songList.setListener(new SimpleRequestListener() {

			@Override
			public void onRequestFinished(RequestObj reqObj) {
				super.onRequestFinished(reqObj);
				List<WeiBo> weibos = new ArrayList<WeiBo>();
				weibos.add(weiBo);
				// `addSelectListToAnotherList2` changes `songCollectList.tids` in place and
				// returns that same list.
				songList.songsArr = SongListUtil
						.addSelectListToAnotherList2(context,
								songList.songCollectList.tids, weibos);

				songList.songs = SongListUtil
						.convertListToString(songList.songsArr);
				
				ULog.out("SongList.songs:" + songList.songs);
				songList.updateSongList();
				// Replaces the fetch listener so the result of the update request reaches the
				// caller's listener.
				songList.setListener(new SimpleRequestListener() {

					@Override
					public void onRequestFinished(RequestObj reqObj) {
						super.onRequestFinished(reqObj);
						if (listener != null) {
							listener.onRequestFinished(reqObj);
						}
					}

					@Override
					public void onRequestFailed(RequestObj reqObj) {
						KShareUtil.showToastJsonStatus(KShareApplication
								.getInstance(), reqObj);
						if (listener != null) {
							// A failed update is still passed to the caller as
							// `onRequestFinished`, after a toast.
							listener.onRequestFinished(reqObj);
						}
					};

				});
			}

			@Override
			public void onRequestFailed(RequestObj reqObj) {
				KShareUtil.showToastJsonStatus(KShareApplication.getInstance(),
						reqObj);
				// A failed fetch also ends with `onRequestFinished`, so the caller cannot tell
				// failure from success through this method.
				if (listener != null) {
					listener.onRequestFinished(reqObj);
				}
			}

		});
	}
}
