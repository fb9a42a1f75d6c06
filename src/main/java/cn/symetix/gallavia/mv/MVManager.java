/*
 * Holds a lazily created single MVManager and a static helper that, given a loaded MV and a
 * preselected zip, searches the themes in order for a zip with the same id. The first match has
 * its id and its theme's index saved to TempSp, and the search then stops.
 */
package cn.symetix.gallavia.mv;

import android.content.Context;

import cn.symetix.gallavia.mv.bean.MV;
import cn.symetix.gallavia.utils.sp.ISp;
import cn.symetix.gallavia.utils.sp.TempSp;

import com.garretra.kshare.utils.ULog;

public class MVManager {
    private static MVManager instance = null;
    /**
     * Creates the instance on first call and returns the same one afterwards. updatePreThemeZip is
     * static and does not need it.
     */
    public static MVManager getInstance(){
        if(instance == null){
            instance = new MVManager();
        }
        return instance;
    }

    private MVManager(){
    }

    // 遍历所有主题，找到与预选 zip 相同 id 的项并保存其 id 和所在标签页
    public static void updatePreThemeZip(final Context context, final MV mv, final MV.Content.Result.Theme.Zip pre) {
        // If any argument or level of nesting is missing, nothing is saved.
        if(mv != null && pre != null
                && mv.content != null && mv.content.result != null && mv.content.result.themes != null) {

            ULog.out("preSelect Find PreTheme " + pre.id + "; " + pre.title);

            for (int i = 0; i < mv.content.result.themes.size(); i++) {
                for (MV.Content.Result.Theme.Zip zip : mv.content.result.themes.get(i).zips) {
                    // zip.id must be non-null. If several themes contain the same id, the lowest
                    // theme index wins; for example, a match in the theme at index 2 saves tab
                    // position 2.
                    if (zip.id.equals(pre.id)) {
                        ULog.out("preSelect PreTheme (" + i + ", " + zip.id + ")");
                        ISp.BaseSp.getSp(context, TempSp.class).selectMv(zip.id);
                        ISp.BaseSp.getSp(context, TempSp.class).saveLastMvThemeTabPos(i);
                        // Returning after the first save leaves both TempSp values pointing at the
                        // same match; if nothing matches, the earlier values are kept.
                        return;
                    }
                }
            }
        }
    }
}
