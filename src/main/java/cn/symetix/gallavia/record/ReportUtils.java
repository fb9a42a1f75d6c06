/*
 * Shows a selectable list of song problems and reacts to the chosen item. Items 0 and 2 send a
 * Report for the song's accompaniment with their own API key. Every item except 5 shows a success
 * toast. The optional Runnable runs after every item click, but not on onCancel.
 */
package cn.symetix.gallavia.record;

import android.content.Context;

import cn.symetix.gallavia.utils.DialogManager;
import cn.symetix.gallavia.utils.DialogManager.ItemInfo;
import cn.symetix.gallavia.utils.DialogManager.OnClickListener;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.requestobjs.Report;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.utils.Toaster;

import java.util.ArrayList;

public class ReportUtils {
	public static void ReportProblem(final Context context,final Song song)
	{
		// Same dialog with no follow-up Runnable.
		ReportProblem(context,song, null);
	}
	public static void ReportProblem(final Context context,final Song song, final Runnable itemClickRun)
	{
		ArrayList<ItemInfo> items = new ArrayList<ItemInfo>() {
			{
				add(new ItemInfo(0, "伴奏质量差", 0));
				add(new ItemInfo(1, "伴奏与人声对不齐", 0));
				add(new ItemInfo(2, "歌词错误", 0));
				add(new ItemInfo(3, "耳返有杂音，延迟", 0));
				add(new ItemInfo(4, "其他", 0));
				// The null entry is passed through to DialogManager between "other" and "cancel".
				add(null);
				add(new ItemInfo(5, "取消", 0));
			}
		};
		
		DialogManager.showSelectGroupDialog(context, items, 1, new OnClickListener() {
			
			@Override
			public void onItemClick(int which, String desc, ItemInfo info) {
				boolean isShowToast = true;
				// Items 1, 3 and 4 send nothing and only reach the toast. Reports also need a
				// non-null song; otherwise the toast still shows.
				switch (which) {
				case 0:
					if(song!=null)
						new Report().reportBanZou(song.bzid, song.name, desc, APIKey.APIKey_Report_Banzou_Lowquality);
					break;
					
				case 2:
					if(song!=null)
						new Report().reportBanZou(song.bzid, song.name, desc, APIKey.APIKey_Report_Lyrc_Error);
					break;
					
				case 5:
					isShowToast = false;
					break;
				default:
					break;
				}
				if(isShowToast) {
					Toaster.showShortToast("反馈成功!");
				}
				
				// Runs for every item, including 5, which shows no toast.
				if(itemClickRun!=null){
					itemClickRun.run();
				}
			}
			
			@Override
			public void onCancel() {
				
			}
		});
	}
}
