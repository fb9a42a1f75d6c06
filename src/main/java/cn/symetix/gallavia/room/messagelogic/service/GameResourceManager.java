/*
 * Works out the on-disk layout for one game's resources and judges whether they can be reused. The
 * layout is [savePath]/[gamename]/ holding [gamename].zip, [gamename].md5 and the extracted folder
 * [gamename]. The extracted folder counts as valid when it is non-empty and, if an MD5 is
 * expected, when the saved md5 file matches it. A zip is trusted only when its own hash matches an
 * expected MD5. The class also clears a game's folder before a fresh download and stores or reads
 * the downloaded zip's hash. It is a stateless lazy singleton.
 */
package cn.symetix.gallavia.room.messagelogic.service;

import android.text.TextUtils;

import cn.symetix.gallavia.utils.FileUtils;

import com.garretra.kshare.utils.ULog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

/**
 * 游戏资源管理器
 * 负责 [savePath]/[gamename]/ 目录的文件管理
 */
public class GameResourceManager {
    private static final String TAG = "GameResourceManager";

    private static GameResourceManager instance;

    private GameResourceManager() {
    }

    public static synchronized GameResourceManager getInstance() {
        if (instance == null) {
            instance = new GameResourceManager();
        }
        return instance;
    }

    /**
     * 获取游戏资源根目录
     */
    private File getGameResourceDir(String gamename, String savePath) {
        // Example: savePath /data/games and gamename kart give /data/games/kart, with the zip at
        // /data/games/kart/kart.zip and the extracted files in /data/games/kart/kart.
        return new File(savePath, gamename);
    }

    /**
     * 获取 zip 文件
     */
    public File getZipFile(String gamename, String savePath) {
        File gameDir = getGameResourceDir(gamename, savePath);
        return new File(gameDir, gamename + ".zip");
    }

    /**
     * 获取 MD5 文件
     */
    private File getMD5File(String gamename, String savePath) {
        File gameDir = getGameResourceDir(gamename, savePath);
        return new File(gameDir, gamename + ".md5");
    }

    /**
     * 检查是否有有效的解压缩后的资源文件
     * @param gamename 游戏名称
     * @param savePath zip文件保存路径
     * @param expectedMd5 期望的zip文件md5
     * @return true 表示有有效的解压缩后的文件，可以直接使用；false 表示需要下载或重新解压
     */
    public boolean hasValidExtractedResource(String gamename, String savePath, String expectedMd5) {
        // The checks run from cheapest to costliest, and the first failure returns false.
        if (TextUtils.isEmpty(gamename)) {
            return false;
        }

        File gameDir = getGameResourceDir(gamename, savePath);
        File extractDir = getExtractedDir(gamename, savePath);

        ULog.d(TAG, "gameDir:" + gameDir);
        ULog.d(TAG, "extractDir:" + extractDir);


        // 1. 检查游戏文件夹是否存在
        if (!gameDir.exists() || !gameDir.isDirectory()) {
            ULog.d(TAG, "游戏文件夹不存在");
            return false;
        }

        // 2. 检查解压后的文件夹是否存在
        if (!extractDir.exists() || !extractDir.isDirectory()) {
            ULog.d(TAG, "解压文件夹不存在");
            return false;
        }

        // 3. 检查解压文件夹是否有文件（大小不为0）
        long extractSize = getDirectorySize(extractDir);
        // A folder holding only empty files or empty subfolders counts as missing.
        if (extractSize <= 0) {
            ULog.d(TAG, "解压文件夹大小为 0，需要重新下载");
            return false;
        }

        // 4. 如果配置了期望的 MD5，验证 zip 文件的 MD5
        if (!TextUtils.isEmpty(expectedMd5)) {
            // The saved value is the hash of the zip recorded when its download finished, so it
            // still works after the zip is deleted post-extraction. With no expected MD5, any
            // non-empty extracted folder is accepted.
            String savedMD5 = getSavedZipMD5(gamename, savePath);

            // 检查 zip MD5 是否匹配
            if (TextUtils.isEmpty(savedMD5) || !savedMD5.equalsIgnoreCase(expectedMd5)) {
                ULog.d(TAG, "MD5 不匹配，预期: " + expectedMd5 + ", 本地保存: " + savedMD5);
                return false;
            }
        }

        ULog.d(TAG, "解压资源有效 - 文件夹: " + extractDir.getAbsolutePath() + ", 大小: " + extractSize + " bytes");
        return true;
    }

    /**
     * 递归获取目录大小
     * @param dir 目录文件对象
     * @return 目录总大小（字节）
     */
    private long getDirectorySize(File dir) {
        long size = 0;
        // A listFiles failure (null) adds nothing, so an unreadable folder counts as size 0.
        if (dir == null || !dir.exists()) return size;

        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    size += file.length();
                } else if (file.isDirectory()) {
                    size += getDirectorySize(file);
                }
            }
        }
        return size;
    }

    /**
     * 获取解压后的文件夹对象
     * @param gamename 游戏名称
     * @param savePath zip文件保存路径
     * @return 解压后的文件夹，如果游戏名称无效返回 null
     */
    public File getExtractedDir(String gamename, String savePath) {
        // Returns the path only; callers check whether it exists.
        if (TextUtils.isEmpty(gamename)) {
            return null;
        }
        File gameDir = getGameResourceDir(gamename, savePath);
        return new File(gameDir, gamename);
    }

    /**
     * 检查是否有有效的 zip 文件（可以直接解压）
     * @param gamename 游戏名称
     * @param savePath zip文件保存路径
     * @param expectedMd5 期望的zip文件md5
     * @return true 表示有有效的 zip 文件，可以直接解压；false 表示需要下载
     */
    public boolean hasValidZipFile(String gamename, String savePath, String expectedMd5) {
        if (TextUtils.isEmpty(gamename)) {
            return false;
        }

        File zipFile = getZipFile(gamename, savePath);
        if (!zipFile.exists() || !zipFile.isFile()) {
            ULog.d(TAG, "zip 文件不存在");
            return false;
        }

        // 验证 MD5
        if (TextUtils.isEmpty(expectedMd5)) {
            // Without an expected value a local zip is never trusted, which sends the caller to a
            // fresh download.
            ULog.d(TAG, "没有预期 MD5，无法验证");
            return false;
        }

        // Reads and hashes the whole zip on the calling thread.
        String zipMD5 = FileUtils.getFileMD5(zipFile);
        boolean isValid = expectedMd5.equalsIgnoreCase(zipMD5);

        if (isValid) {
            ULog.d(TAG, "zip 文件 MD5 匹配预期: " + expectedMd5);
        } else {
            ULog.d(TAG, "zip 文件 MD5 不匹配，预期: " + expectedMd5 + ", 当前: " + zipMD5);
        }

        return isValid;
    }

    /**
     * 清理该游戏的旧文件（只清理当前游戏，保留其他游戏文件）
     */
    public void cleanupOldResources(String gamename, String savePath) {
        // Deletes everything directly inside the game folder, including the zip, md5 file and
        // extracted folder. Other games' folders under savePath are left untouched.
        if (TextUtils.isEmpty(gamename)) {
            return;
        }

        File gameDir = getGameResourceDir(gamename, savePath);
        if (!gameDir.exists() || !gameDir.isDirectory()) {
            return;
        }

        ULog.d(TAG, "清理当前游戏的旧资源: " + gamename);

        File[] files = gameDir.listFiles();
        if (files == null) {
            return;
        }

        for (File file : files) {
            file.getName();

            ULog.d(TAG, "删除旧文件: " + file.getAbsolutePath());


            // 删除旧文件
            if (file.isDirectory()) {
                FileUtils.delete(file);
            } else {
                file.delete();
            }
        }
    }

    /**
     * 保存下载完成后的 MD5
     */
    public void saveZipMD5(String gamename, String savePath, String md5) {
        // An empty hash writes nothing and leaves any existing md5 file as it is.
        if (TextUtils.isEmpty(gamename) || TextUtils.isEmpty(md5)) {
            return;
        }

        File gameDir = getGameResourceDir(gamename, savePath);
        if (!gameDir.exists()) {
            gameDir.mkdirs();
        }

        File md5File = getMD5File(gamename, savePath);
        // FileWriter replaces earlier content. The value is written without a newline, and
        // readLine reads it back whole.
        try (FileWriter writer = new FileWriter(md5File)) {
            writer.write(md5);
            ULog.d(TAG, "保存 MD5: " + md5 + " -> " + md5File.getAbsolutePath());
        } catch (Exception e) {
            ULog.e(TAG, "保存 MD5 失败: " + e.getMessage());
        }
    }

    /**
     * 获取保存的 zip MD5
     */
    public String getSavedZipMD5(String gamename, String savePath) {
        if (TextUtils.isEmpty(gamename)) {
            return null;
        }

        File md5File = getMD5File(gamename, savePath);
        if (!md5File.exists()) {
            return null;
        }

        try (BufferedReader reader = new BufferedReader(new FileReader(md5File))) {
            // Only the first line is used; an empty file yields null, which counts as no saved
            // MD5.
            String md5 = reader.readLine();
            ULog.d(TAG, "读取到 MD5: " + md5);
            return md5;
        } catch (Exception e) {
            ULog.e(TAG, "读取 MD5 失败: " + e.getMessage());
            return null;
        }
    }
}
