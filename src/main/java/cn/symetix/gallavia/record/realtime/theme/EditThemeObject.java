/*
 * Parses a theme's cocos_from_js JSON with fastjson into groups of selectable configs, then turns
 * a chosen config's action into a JSON request for ThemeManager.get().sendToTarget. The
 * constructor calls resetJS, which fills groups and links each config to its group and theme.
 * GroupItem.getWeight links each resource back to its config and sums the weights.
 * ConfigRes.getFilePath maps a resource to a fixed location under the theme's directories; isValid
 * uses it for its existence check and the download requests use it for their paths. The static
 * req_id counter is shared by every instance and moves on by one each time a request payload is
 * built.
 */
package cn.symetix.gallavia.record.realtime.theme;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.gallavia.douyin.utils.CommonUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.utils.MD5;
import com.garretra.kshare.utils.ULog;
import com.yalantis.ucrop.util.FileUtils;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class EditThemeObject {
    /**
     * Position given at construction; findFirstLocalAlbumConfig passes -1 for its throwaway
     * instance.
     */
    final int edit_pos;
    /**
     * Action of a config: intent picks the branch taken in sendToTarget, and context supplies the
     * function_id copied into every request. The first property's name, when present, names the
     * JSON array of items.
     */
    public static class ConfigAction {
        public String intent;
        public ConfigActionContext context;
        public List<ConfigActionProp> properties;
    }
    public static class ConfigActionContext {
        public int function_id;
    }
    public static class ConfigActionProp {
        public String name;
        public String type;
        public ConfigActionPropInfo info;
    }
    public static class ConfigActionPropInfo {
        public String path;
        public String ext;
        public String uuid;
    }
    public static class ConfigUI {
        public boolean show_select;
        public String select_icon;
        /**
         * Defaults to 9; getUISelectMax also falls back to 9 when ui is missing or this value is
         * zero or negative.
         */
        public int select_max_count = 9;
        public boolean local_isSelectVideo = false;
    }

    /**
     * A downloadable resource. weight is summed into the group's all_weight, and config is the
     * back-link that getWeight sets after parsing.
     */
    public static class ConfigRes {
        public String uuid;
        public String ext;
        public int weight;
        public String url;
        public GroupItemConfig config;
        public boolean active;

        /**
         * Builds the local name from the MD5 of url plus ext, so the same url always maps to the
         * same file. Media extensions go under the external images dir, .ttf under fonts, and .zip
         * becomes a directory; anything else goes under the res dir. Example: ext .png gives
         * getExtImgDir()/<md5(url)>.png.
         */
        public String getFilePath(ThemeResPackage theme, File zip) {
            String pname = MD5.md5sum(url);
            // ext must include its leading dot and match case exactly; values such as png or .PNG
            // fall through to the res-dir default at the end.
            if (".mp4".equals(ext) ||
                ".png".equals(ext) ||
                ".jpg".equals(ext) ||
                ".jpeg".equals(ext) ||
                ".webp".equals(ext)) {
                return theme.getExtImgDir() + File.separator + pname + ext;
            } else if (".ttf".equals(ext)) {
                return theme.getFontsDir() + File.separator + pname + ext;
            } else if (".zip".equals(ext)) {
                // For .zip the returned path is the extraction directory, with no extension. The
                // archive is unpacked only when zip is given; isValid and the download branch pass
                // null and only compute the path.
                File resDir = new File(theme.getResDir() + File.separator + pname);
                if (zip != null)
                    com.gallavia.douyin.library.FileUtils.unzipFile(zip.getAbsolutePath(), resDir, true);
                return resDir.getAbsolutePath();
            }
            // Fallback for every other extension, including an empty one, placed directly in the
            // res dir.
            return theme.getResDir() + File.separator + pname + ext;
        }
    }
    /**
     * One selectable entry of a group. item and theme are back-links set after parsing by resetJS
     * and getWeight, and selected is what GroupItem.getSelectItem looks for.
     */
    public static class GroupItemConfig {
        public String icon;
        public String name;
        public ConfigUI ui;
        public ConfigAction action;
        public List<ConfigRes> resources;
        public boolean selected;
        public GroupItem item;
        public ThemeResPackage theme;

        /**
         * Example: a null ui gives 9, select_max_count 0 gives 9, and 4 gives 4.
         */
        public int getUISelectMax() {
            int maxUICount = 9;
            if(ui != null) {
                maxUICount = ui.select_max_count;
            }

            if (maxUICount <= 0) {
                maxUICount = 9;
            }
            return maxUICount;
        }

        /**
         * Matches only net-album; fetch-urls-net-album, which sendToTarget also handles as a net
         * album, does not count here.
         */
        public boolean isNetAlbum() {
            return action != null && EditThemeObject.intent_net_album.equals(action.intent);
        }

        public boolean isShoot() {
            return action != null && EditThemeObject.intent_local_shoot.equals(action.intent);
        }

        /**
         * True when there are no resources, or when every resource with a non-empty url already
         * exists at its getFilePath location. Resources without a url are skipped. theme must
         * already be set by resetJS.
         */
        public boolean isValid() {
            if(!hasRes()) {
                return true;
            }

            for (ConfigRes res : resources) {
                if (TextUtils.isEmpty(res.url)) continue;
                // Passing null means a .zip resource is checked as its extraction directory,
                // without unzipping anything.
                File file = new File(res.getFilePath(theme, null));
                if (!file.exists()) {
                    return false;
                }
            }
            return true;
        }

        public boolean hasRes() {
            return resources != null && !resources.isEmpty();
        }

        /**
         * Builds {context:{function_id}, <prop>:[...], request_id} and returns ThemeManager's
         * result. Values that CommonUtils.isHTTP accepts go out as url. Any other value is treated
         * as a local file: it is copied once into the external images dir and referenced as
         * ExternalImages/<uuid>.png. Every entry carries uuid = MD5 of the original string. A null
         * list sends an empty array.
         */
        private int sendTargetStrings(List<String> imgList) throws Exception {
            String prop_name = "images";
            // The array key defaults to images; the first declared property's name overrides it.
            if (this.action.properties != null && !this.action.properties.isEmpty()) {
                prop_name = this.action.properties.get(0).name;
            }

            JSONObject data = new JSONObject();

            JSONObject context = new JSONObject();
            // A missing action.context throws here; sendToTarget's catch turns that into -1.
            context.put("function_id", this.action.context.function_id);
            data.put("context", context);

            JSONArray arraySlices = new JSONArray();
            data.put(prop_name, arraySlices);

            if (imgList != null) {
                for (String info : imgList) {
                    JSONObject jimg = new JSONObject();
                    arraySlices.add(jimg);
                    String uuid = MD5.md5sum(info);
                    boolean isUrl = CommonUtils.isHTTP(info);
                    jimg.put("uuid", uuid);
                    if (!isUrl) {
                        // file
                        String destPath = theme.getExtImgDir() + File.separator + uuid + ".png";
                        File dest = new File(destPath);
                        // The copy happens only once per source path, because the destination name
                        // depends only on the path string.
                        if (!dest.exists()) {
                            FileUtils.copyFile(info, dest.getAbsolutePath());
                        }
                        jimg.put("ext", "png");
                        jimg.put("path", "ExternalImages" + File.separator + uuid + ".png");
                    } else {
                        // url
                        jimg.put("url", info);
                    }
                }
            }

            // Post-increment: the current id goes into the payload and the shared counter moves on
            // by one.
            data.put("request_id", req_id++);
            return ThemeManager.get().sendToTarget(data);
        }

        public int sendToTarget(Object data) {
            return sendToTarget(data, false);
        }

        /**
         * Dispatches on action.intent and returns ThemeManager's result. It returns -1 when input
         * is missing, a net-album image has no Glide cache file, the cover can't be resolved, or
         * an exception is thrown. A null intent sends an empty list; an intent matching no branch,
         * such as record-video, returns -1 without sending.
         */
        public int sendToTarget(Object data, boolean isVideo) {
            int ret = -1;
            try {
                // Puts the shared counter back to 1 once it has gone negative, for example after
                // int overflow.
                if (req_id < 0) {
                    req_id = 1;
                }

                // Array key for the download branches, using the same default rule as
                // sendTargetStrings.
                String logPropName = this.action.properties != null && !this.action.properties.isEmpty()
                        ? this.action.properties.get(0).name : "images";

                if (this.action.intent == null) {
                    ret = sendTargetStrings(null);
                } else if (EditThemeObject.intent_net_album2.equals(action.intent) || EditThemeObject.intent_net_album.equals(action.intent)) {
                    // net album
                    @SuppressWarnings("unchecked")
                    List<String> imgs = data != null ? (List<String>) data : null;
                    // fetch-urls-net-album passes the strings through unchanged, so urls stay
                    // urls. net-album requires every image to already be in Glide's disk cache and
                    // sends the cache file paths, which sendTargetStrings then copies as local
                    // files. A null data there ends in the catch and gives -1.
                    if (EditThemeObject.intent_net_album2.equals(action.intent)) {
                        ret = sendTargetStrings(imgs);
                    } else {
                        List<String> resImgs = new LinkedList<String>();
                        for (String imgPath : imgs) {
                            File imgFile = cn.symetix.gallavia.utils.CommonUtils
                                    .getGlideCacheFile(imgPath);
                            if (imgFile != null && imgFile.exists()) {
                                // 已经有图片缓存
                                String imgDest = imgFile.getAbsolutePath();
                                resImgs.add(imgDest);
                            } else {
                                // A single uncached image aborts the whole request with -1, and
                                // nothing is sent.
                                return -1;
                            }
                        }
                        ret = sendTargetStrings(resImgs);
                    }

                } else if (EditThemeObject.intent_local_album.equals(action.intent)) {
                    // local album
                    if (data == null)
                        return -1;
                    // data must be a List of local paths or urls; any other type throws a
                    // ClassCastException, which the catch below turns into -1.
                    @SuppressWarnings("unchecked")
                    List<String> imgs = (List<String>) data;
                    ret = sendTargetStrings(imgs);
                }else if (EditThemeObject.intent_download.equals(action.intent) || EditThemeObject.intent_download_cover.equals(action.intent)) {
                    // 下载
                    if (resources == null)
                        return -1;
                    // Download intents describe the config's own resources: each entry gets ext,
                    // uuid and the getFilePath location made relative to the theme directory.
                    JSONObject drData = new JSONObject();

                    JSONObject context = new JSONObject();
                    context.put("function_id", this.action.context.function_id);
                    drData.put("context", context);

                    JSONArray arraySlices = new JSONArray();
                    String dir = theme.getThemeDir();

                    for (ConfigRes res : resources) {
                        JSONObject jimg = new JSONObject();

                        // Example: theme dir /a/t and file /a/t/res/x.png become res/x.png once
                        // the prefix and leading slash are stripped. An empty result throws at
                        // charAt and ends as -1.
                        String relativePath = res.getFilePath(theme, null).replace(dir, "");
                        if (relativePath.charAt(0) == '/') {
                            relativePath = relativePath.substring(1);
                        }
                        jimg.put("ext", res.ext);
                        jimg.put("path", relativePath);
                        jimg.put("uuid", res.uuid);
                        arraySlices.add(jimg);
                    }

                    // The cover variant appends one more entry, for the playing song's singer_pic,
                    // and returns from inside this block, so the common send at the end is
                    // skipped.
                    if (EditThemeObject.intent_download_cover.equals(action.intent)) {
                        ThemeManager.PlayThemeInfo info = ThemeManager
                                .get().getPlayingInfo();
                        // With no playing info, no song or no singer_pic, the method returns -1
                        // and nothing is sent.
                        if (info == null || info.mSong == null
                                || TextUtils.isEmpty(info.mSong.singer_pic)) {
                            return -1;
                        }
                        // Uses the playing theme's image dir, which can be a different package
                        // from this config's theme.
                        ThemeResPackage themePackage = info.theme;

                        String singerPic = info.mSong.singer_pic;
                        JSONObject jimg = new JSONObject();
                        if (!TextUtils.isEmpty(singerPic)) {
                            // The cover is cached as <md5(url)>.jpg. Unlike the resource entries,
                            // this path is absolute and its ext keeps the dot.
                            String imgCachePath = themePackage.getExtImgDir()
                                    + File.separator
                                    + MD5.md5sum(singerPic) + ".jpg";
                            // Three sources are tried in order: a cover already copied here,
                            // Glide's disk cache copied into place, and finally a fresh Glide load
                            // posted to the application handler.
                            if (new File(imgCachePath).exists()) {
                                ULog.d(ThemeResDownload.TAG,
                                        "cached img path: "
                                                + imgCachePath);
                                jimg.put("ext", ".jpg");
                                jimg.put("path", imgCachePath);
                                arraySlices.add(jimg);

                                drData.put(logPropName, arraySlices);

                                drData.put("request_id", req_id++);
                                ULog.d(ThemeResDownload.TAG, "sendTarget: "
                                        + drData.toJSONString());
                                ret = ThemeManager.get().sendToTarget(drData);
                            } else {
                                File imgFile = cn.symetix.gallavia.utils.CommonUtils
                                        .getGlideCacheFile(singerPic);
                                if (imgFile != null && imgFile.exists()) {
                                    // 已下载有图片缓存
                                    ULog.d(ThemeResDownload.TAG,
                                            "copy img path: "
                                                    + imgFile.getAbsolutePath());
                                    cn.symetix.gallavia.utils.FileUtils.copyFile(imgFile, new File(imgCachePath));

                                    jimg.put("ext", ".jpg");
                                    jimg.put("path", imgCachePath);
                                    arraySlices.add(jimg);

                                    drData.put(logPropName, arraySlices);

                                    drData.put("request_id", req_id++);
                                    ULog.d(ThemeResDownload.TAG,
                                            "sendTarget: "
                                                    + drData.toJSONString());
                                    ret = ThemeManager.get().sendToTarget(
                                            drData);
                                } else {
                                    // Asynchronous case: returns at once with a value one past the
                                    // current counter. The posted load later sends its own
                                    // request, taking req_id++ itself.
                                    ret = req_id + 1;
                                    // DiskCacheStrategy.DATA makes Glide keep the source data in
                                    // its disk cache, which the callback then looks up via
                                    // getGlideCacheFile.
                                    KShareApplication.getInstance().getHandler()
                                            .post(() -> Glide.with(KShareApplication.getInstance())
                                            .load(singerPic)
                                            .apply
                                                    (new RequestOptions().
                                                            diskCacheStrategy(DiskCacheStrategy.DATA)).into
                                                    (new SimpleTarget<Drawable>() {
                                                        // Runs once Glide has loaded the image. The Drawable
                                                        // itself is ignored, and the disk-cache file is used
                                                        // instead.
                                                        @Override
                                                        public void onResourceReady(
                                                                Drawable resource,
                                                                Transition<? super Drawable> transition) {

                                                            File imgFile2 = cn.symetix.gallavia.utils.CommonUtils
                                                                    .getGlideCacheFile(singerPic);
                                                            if (imgFile2 != null && imgFile2.exists()) {
                                                                // 已下载有图片缓存
                                                                ULog.d(
                                                                        ThemeResDownload.TAG,
                                                                        "copy img path2: "
                                                                                + imgFile2
                                                                                .getAbsolutePath());
                                                                // If the copy fails, the failure is logged and no
                                                                // request is sent.
                                                                try {
                                                                    cn.symetix.gallavia.utils.FileUtils
                                                                            .copyFile(
                                                                                    imgFile2,
                                                                                    new File(imgCachePath));

                                                                    // If the theme has stopped playing by the time the
                                                                    // image arrives, the copy is kept but no request is
                                                                    // sent.
                                                                    if (!ThemeManager
                                                                            .get()
                                                                            .isPlaying(
                                                                                    themePackage)) {
                                                                        return;
                                                                    }

                                                                    jimg.put(
                                                                            "ext",
                                                                            ".jpg");
                                                                    jimg.put(
                                                                            "path",
                                                                            imgCachePath);
                                                                    arraySlices
                                                                            .add(jimg);

                                                                    drData.put(
                                                                            logPropName,
                                                                            arraySlices);

                                                                    drData.put(
                                                                            "request_id",
                                                                            req_id++);

                                                                    ThemeManager
                                                                            .get()
                                                                            .sendToTarget(
                                                                                    drData);
                                                                    ULog.d(
                                                                            ThemeResDownload.TAG,
                                                                            "sendTarget: "
                                                                                    + drData.toJSONString());
                                                                } catch (Exception e) {
                                                                    ULog.e(ThemeResDownload.TAG, "", e);
                                                                }
                                                            } else {
                                                                // When no cache file is found, the request is still
                                                                // sent with imgCachePath as is, and the playing
                                                                // check is not applied.
                                                                jimg.put("ext",
                                                                        ".jpg");
                                                                jimg.put("path",
                                                                        imgCachePath);
                                                                arraySlices
                                                                        .add(jimg);

                                                                drData.put(
                                                                        logPropName,
                                                                        arraySlices);

                                                                drData.put(
                                                                        "request_id",
                                                                        req_id++);

                                                                ThemeManager
                                                                        .get()
                                                                        .sendToTarget(
                                                                                drData);
                                                                ULog.d(
                                                                        ThemeResDownload.TAG,
                                                                        "sendTarget: "
                                                                                + drData.toJSONString());
                                                            }
                                                        }

                                                    }));
                                }
                            }
                        } else {
                            jimg.put("ext", ".jpg");
                            jimg.put("path", "");
                            arraySlices.add(jimg);

                            drData.put(logPropName, arraySlices);

                            drData.put("request_id", req_id++);
                            ULog.d(ThemeResDownload.TAG,
                                    "sendTarget: " + drData.toJSONString());
                            ret = ThemeManager.get().sendToTarget(drData);
                        }

                        // The cover variant returns here, with either the synchronous send result
                        // or the asynchronous placeholder.
                        return ret;
                    }

                    // A plain download sends only the resource entries gathered above.
                    drData.put(logPropName, arraySlices);

                    drData.put("request_id", req_id++);
                    ULog.d(ThemeResDownload.TAG,
                            "sendTarget: " + drData.toJSONString());
                    ret = ThemeManager.get().sendToTarget(drData);
                }
            } catch (Exception e) {
                // Exceptions thrown on this thread are logged, and ret stays -1 because each send
                // is the last step of its branch.
                ULog.e(ThemeResDownload.TAG, "", e);
            }
            return ret;
        }

        /**
         * Only the local-album intent sends videos; other intents and null videos give -1.
         * sendVideoTarget already catches its own exceptions.
         */
        public int sendVideoToTarget(List<String> videos) {
            int ret = -1;
            try {
                if (EditThemeObject.intent_local_album.equals(action.intent)) {
                    // local album
                    if (videos == null)
                        return - 1;
                    ret = sendVideoTarget(videos);
                }
            } catch (Exception e) {
                ULog.e(ThemeResDownload.TAG, "", e);
            }
            return ret;
        }

        /**
         * Returns the extension with its dot, or an empty string for empty input, no dot, or a
         * trailing dot. Example: /a/b.mp4 gives .mp4, and /a/b. gives an empty string.
         */
        private String getFileExt(String path) {
            if (TextUtils.isEmpty(path)) {
                return "";
            }

            int idx = path.lastIndexOf('.');
            if (idx < 0 || idx >= path.length() - 1) {
                return "";
            }
            return path.substring(idx);
        }

        /**
         * Builds the same envelope as sendTargetStrings, but for videos: each entry carries the
         * original path (nothing is copied), an MD5 uuid, the extension and the rotation from
         * ACLocalAlbumVideoProcessor. A null or empty list returns -1 without using an id.
         */
        public int sendVideoTarget(List<String> videos) {
            int ret = -1;

            if (videos == null || videos.isEmpty()) {
                return ret;
            }

            try {
                if (req_id < 0) {
                    req_id = 1;
                }
                String prop_name = "videos";
                // The key stays videos unless a property matches it ignoring case; then that
                // property's exact spelling is used, for example Videos.
                if (this.action.properties != null) {
                    for (ConfigActionProp prop :
                            this.action.properties) {
                        if ("videos".equalsIgnoreCase(prop.name)) {
                            prop_name = prop.name;
                            break;
                        }
                    }
                }
                JSONObject data = new JSONObject();

                JSONObject context = new JSONObject();
                context.put("function_id", this.action.context.function_id);
                data.put("context", context);
                JSONArray arraySlices = new JSONArray();


                for (String video : videos) {
                    String uuid = MD5.md5sum(video);
                    String ext = getFileExt(video);
                    // Any exception while building an entry aborts the whole list, and the catch
                    // returns -1.
                    int rotation = ACLocalAlbumVideoProcessor.getVideoRotation(video);
                    JSONObject jimg = new JSONObject();
                    jimg.put("ext", ext);
                    jimg.put("path", video);
                    jimg.put("uuid", uuid);
                    jimg.put("rotation", rotation);
                    arraySlices.add(jimg);
                }
                data.put(prop_name, arraySlices);
                data.put("request_id", req_id++);
                ULog.d(ThemeResDownload.TAG, "sendVideoTarget: "
                        + data.toJSONString());
                ret = ThemeManager.get().sendToTarget(data);
            } catch (Exception e) {
                ULog.e(ThemeResDownload.TAG, "sendVideoTarget error", e);
            }
            return ret;
        }
    }
    /**
     * A group of configs. all_weight is recomputed by getWeight, which overwrites any parsed
     * value.
     */
    public static class GroupItem {
        public String name;
        public String icon;
        public int all_weight;
        public List<GroupItemConfig> configs;
        public int default_selection;
        public boolean album_edit;

        public GroupItem() {
            this.album_edit = false;
        }

        /**
         * Returns nothing. It recomputes all_weight as the sum of all resource weights across the
         * configs and sets the config.item and res.config back-links. Example: weights 2 and 3 in
         * one config and 5 in another give 10.
         */
        public void getWeight() {
            all_weight = 0;
            if (configs != null && !configs.isEmpty()) {
                for (GroupItemConfig config : configs) {
                    config.item = this;
                    if (config.resources != null) {
                        for (ConfigRes res : config.resources) {
                            all_weight += res.weight;
                            res.config = config;
                        }
                    }
                }
            }
        }

        /**
         * Returns the first config with selected set, or null. If several are selected, the
         * earliest in the list wins.
         */
        public GroupItemConfig getSelectItem() {
            if (configs == null) {
                return null;
            }

            for (int i = 0; i < configs.size(); i++) {
                GroupItemConfig item = configs.get(i);
                if (item.selected) {
                    return item;
                }
            }

            return null;
        }
    }

    /**
     * Root shape parsed from cocos_from_js: an object whose groups array becomes
     * EditThemeObject.groups.
     */
    public static class Groups {
        public List<GroupItem> groups;
    }

    /**
     * Non-null once construction finishes, since resetJS puts an empty list in place of null.
     */
    public List<GroupItem> groups;
    public final ThemeResPackage theme;
    public GroupItemConfig clickedItem;

    public void setClickedItem(GroupItemConfig clickedItem){
        this.clickedItem = clickedItem;
    }

    public GroupItemConfig getClickedItem(){
        return clickedItem;
    }

    /**
     * True when any non-null group has a selected config; null entries in groups are skipped.
     */
    public boolean hasSelectdItem(){
        if (null == groups)
            return false;
        for (int i = 0; i < groups.size(); i++) {
            GroupItem group = groups.get(i);
            if(null == group){
                continue;
            }
            GroupItemConfig selectedItem = group.getSelectItem();
            if(null != selectedItem){
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces groups from JSON and wires the back-links. theme is set on every config. On a
     * parse error the error is logged and the previous groups
     * stay. groups never ends up null.
     */
    public void resetJS(String js) {
        try {
            // A null result from parseObject also ends in the catch, through the dereference on
            // the next line.
            Groups files = JSON.parseObject(js, Groups.class);
            groups = files.groups;
            if (groups != null) {
                for (GroupItem item : groups) {
                    if (item.configs != null) {
                        for (GroupItemConfig config : item.configs) {
                            config.item = item;
                            config.theme = theme;
                        }
                    }
                    // Links the group's resources to their configs and sums their weights into
                    // all_weight.
                    item.getWeight();
                }
            }
        } catch (Exception e) {
            ULog.e(ThemeResDownload.TAG, e);
        }
        if (groups == null) {
            groups = new LinkedList<GroupItem>();
        }
    }

    public EditThemeObject(ThemeResPackage theme, int edit_pos) {
        this.edit_pos = edit_pos;
        // theme must be assigned before resetJS runs, because resetJS copies it into every config;
        // otherwise config.theme stays null and getFilePath, isValid and the send methods fail.
        // theme itself must not be null.
        this.theme = theme;
        resetJS(theme.cocos_from_js);
    }

    /**
     * Intent values compared against action.intent from the theme JSON. Most select a branch of
     * sendToTarget; record-video is tested only by isShoot.
     */
    public static final String intent_local_album = "local-album";
    public static final String intent_local_shoot = "record-video";
    public static final String intent_net_album = "net-album";
    public static final String intent_net_album2 = "fetch-urls-net-album";
    public static final String intent_download = "download";
    public static final String intent_download_cover = "download-and-fetch-song-album-cover";

    /**
     * Request id counter shared by every instance and config. It starts at 1 and is put back to 1
     * when it goes negative.
     */
    public static int req_id = 1;

    /**
     * 查找相册所在的引导按钮
     */
    public static GroupItemConfig findFirstLocalAlbumConfig(ThemeResPackage theme) {
        // Parses a throwaway EditThemeObject and returns the first local-album config in group
        // order, then config order. It returns null when theme or its JSON is missing or no such
        // config exists. The returned config's item and theme links point into that new object.
        if (theme != null && !TextUtils.isEmpty(theme.cocos_from_js)) {
            EditThemeObject editTheme = new EditThemeObject(theme, -1);
            if (editTheme.groups != null && !editTheme.groups.isEmpty()) {
                for (GroupItem item : editTheme.groups) {
                    if (item.configs == null) {
                        continue;
                    }
                    for (GroupItemConfig config : item.configs) {
                        if (config == null || config.action == null || config.action.intent == null) {
                            continue;
                        }
                        if (EditThemeObject.intent_local_album.equals(config.action.intent)) {
                            return config;
                        }
                    }
                }
                return null;
            }

        }
        return null;
    }
}
