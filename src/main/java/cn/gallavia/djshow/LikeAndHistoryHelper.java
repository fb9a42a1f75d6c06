/*
 * Keeps two in-memory lists of ResMetaInfo, liked items and recently used items, and writes each
 * one to shared preferences as text after every change. init loads both lists once from the stored
 * strings and must run before any save, because saves use the context it records. Each stored line
 * is "type|path|", with "rid|" appended when the rid is positive. Parsing accepts lines of two or
 * three fields. The lists are returned directly, so callers see later changes, except that
 * addHistory may replace the history list with a new one.
 */
package cn.gallavia.djshow;

import android.content.Context;
import android.text.TextUtils;

import com.gallavia.douyin.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

public class LikeAndHistoryHelper {

    private static LikeAndHistoryHelper instance = new LikeAndHistoryHelper();

    public static LikeAndHistoryHelper getInstance() {
        return instance;
    }

    private Context mContext;
    private List<ResMetaInfo> likeList = new ArrayList<>();
    private List<ResMetaInfo> historyList = new ArrayList<>();

    private LikeAndHistoryHelper() {
    }

    public void init(Context context) {
        // Only the first call loads anything; later calls, even with another context, are ignored.
        if (mContext != null) return;

        mContext = context;
        String likeStr = (String) SPUtils.get(context, "CACHE_COMMENT_RES_LIKE", "");
        parseStr2List(likeStr, likeList);

        String historyStr = (String) SPUtils.get(mContext, "CACHE_COMMENT_RES_HISTORY", "");
        parseStr2List(historyStr, historyList);
    }

    private void parseStr2List(String str, List<ResMetaInfo> list) {
        list.clear();
        // An empty stored string splits into one empty line, which has a single field and is
        // skipped, leaving the list empty.
        String[] typeStrs = str.split("\n");
        for (int i = 0; typeStrs != null && i < typeStrs.length; i++){
            // For example, "5|a.gif|12|" splits into ["5","a.gif","12"] because split drops the
            // trailing empty string, and "5|a.gif|" gives two fields; lines with any other field
            // count are ignored.
            String[] strs = typeStrs[i].split("\\|");
            if (strs.length == 2) { // 无rid
                // An empty type field defaults to 0; a non-numeric field makes Integer.parseInt
                // throw NumberFormatException, which aborts the load.
                int type = TextUtils.isEmpty(strs[0]) ? 0 : Integer.parseInt(strs[0]);
                ResMetaInfo meta = new ResMetaInfo(type, strs[1]);
                list.add(meta);
            } else if (strs.length == 3) { // 有rid
                int type = TextUtils.isEmpty(strs[0]) ? 0 : Integer.parseInt(strs[0]);
                int rid = TextUtils.isEmpty(strs[2]) ? 0 : Integer.parseInt(strs[2]);
                ResMetaInfo meta = new ResMetaInfo(type, strs[1]);
                meta.setRid(rid);
                list.add(meta);
            }
        }
    }

    private String parseList2Str(List<ResMetaInfo> list) {
        if (list == null || list.size() == 0) return "";
        StringBuilder sb = new StringBuilder();
        for (ResMetaInfo res : list){
            sb.append(res.getType() + "|");
            sb.append(res.getPath() + "|");
            // A rid of 0 or below is not written, so such an entry reads back through the
            // two-field branch with no rid set.
            if (res.getRid() > 0) sb.append(res.getRid() + "|");
            sb.append("\n");
        }
        return sb.toString();
    }

    public List<ResMetaInfo> getLikeList() {
        return likeList;
    }

    public List<ResMetaInfo> getHistoryList() {
        return historyList;
    }

    public void addLike(ResMetaInfo resMetaInfo) {
        if (resMetaInfo == null) return;

        // Removing before inserting at index 0 moves an existing equal entry to the top instead of
        // adding a duplicate.
        likeList.remove(resMetaInfo);
        likeList.add(0, resMetaInfo);

        saveLikeList();
    }

    /**
     * The given items go to the front in the order given and are deselected; the caller's list is
     * emptied afterwards.
     */
    public void move2top(List<ResMetaInfo> resMetaInfos) {
        if (resMetaInfos == null || resMetaInfos.size() == 0) return;
        for (ResMetaInfo resMetaInfo : resMetaInfos) {
            likeList.remove(resMetaInfo);
            resMetaInfo.isSelect = false;
        }
        likeList.addAll(0, resMetaInfos);
        resMetaInfos.clear();
        saveLikeList();
    }

    /**
     * Also deselects the removed items and empties the caller's list.
     */
    public void deleteLike(List<ResMetaInfo> resMetaInfos) {
        if (resMetaInfos == null || resMetaInfos.size() == 0) return;
        for (ResMetaInfo resMetaInfo : resMetaInfos) {
            likeList.remove(resMetaInfo);
            resMetaInfo.isSelect = false;
        }
        resMetaInfos.clear();
        saveLikeList();
    }

    public void clearHistory() {
        historyList.clear();
        saveHistoryList();
    }

    public void addHistory(ResMetaInfo resMetaInfo) {
        if (resMetaInfo == null) return;
        //去重
        for (ResMetaInfo resMetaInfo1 : historyList) {
            // Duplicates are matched by rid, or by path for items without a rid.
            // The break is needed because removing inside the for-each would fail on the next
            // step.
            if (resMetaInfo.getRid() == 0
                    ? TextUtils.equals(resMetaInfo.getPath(), resMetaInfo1.getPath())
                    : resMetaInfo.getRid() == resMetaInfo1.getRid()){
                historyList.remove(resMetaInfo1);
                break;
            }
        }
        // The newest entry always goes first.
        historyList.add(0, resMetaInfo);
        // 删除后面部分
        if (historyList.size() > 40) {
            historyList = new ArrayList<>(historyList.subList(0, 20));
        }
        saveHistoryList();
    }

    public void saveLikeList() {
        SPUtils.put(mContext, "CACHE_COMMENT_RES_LIKE", parseList2Str(likeList));
    }

    public void saveHistoryList() {
        SPUtils.put(mContext, "CACHE_COMMENT_RES_HISTORY", parseList2Str(historyList));
    }

    /**
     * Returns true if the path appears in either list, checking likes first.
     */
    public boolean contains(String resPath){

        for (ResMetaInfo resMetaInfo : likeList){
            if (resMetaInfo.getPath().equals(resPath)) return true;
        }

        for (ResMetaInfo resMetaInfo : historyList){
            if (resMetaInfo.getPath().equals(resPath)) return true;
        }
        return false;
    }

    public boolean containsInLike(int rid){

        for (ResMetaInfo resMetaInfo : likeList){
            if (resMetaInfo.getRid() == rid) return true;
        }

        return false;
    }
}
