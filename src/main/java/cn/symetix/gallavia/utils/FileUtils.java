package cn.symetix.gallavia.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.utils.CommonUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** File and asset helpers: copy, delete, read, list, hash, unzip, and content URIs for sharing. */
public class FileUtils {
    /** Authority of the app's FileProvider (declared in the manifest). */
    public static final String FILE_PROVIDER_AUTHORITY = "cn.symetix.gallavia.fileProvider";

    public static boolean copyFile(File src, File dst) {
        if (src == null || dst == null || !src.isFile()) return false;
        if (dst.getParentFile() != null) dst.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            copy(in, out);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Copies every file of the folder src into dst, sub-folders included. */
    public static void copyDirectiory(String src, String dst) {
        File[] files = new File(src).listFiles();
        new File(dst).mkdirs();
        if (files == null) return;
        for (File f : files) {
            File target = new File(dst, f.getName());
            if (f.isDirectory()) copyDirectiory(f.getPath(), target.getPath());
            else copyFile(f, target);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
    }

    /** Deletes a file or a folder with all it holds. */
    public static boolean delete(File f) {
        if (f == null || !f.exists()) return false;
        if (f.isDirectory()) {
            File[] children = f.listFiles();
            if (children != null) for (File c : children) delete(c);
        }
        return f.delete();
    }

    public static boolean delete(String path) {
        return path != null && delete(new File(path));
    }

    /** Puts an empty .nomedia file in the folder so that the media scanner skips it. */
    public static void createNoMediaFloder(File folder) {
        if (folder == null) return;
        folder.mkdirs();
        File nomedia = new File(folder, ".nomedia");
        try {
            if (!nomedia.exists()) nomedia.createNewFile();
        } catch (IOException ignored) {
        }
    }

    public static byte[] getFileBytes(String path) {
        if (path == null) return null;
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    /** length bytes of the file from offset (fewer at the end of the file). */
    public static byte[] getFileBytesSlice(File file, int offset, int length) {
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            long left = raf.length() - offset;
            if (left <= 0) return new byte[0];
            byte[] buf = new byte[(int) Math.min(length, left)];
            raf.seek(offset);
            raf.readFully(buf);
            return buf;
        } catch (IOException e) {
            return null;
        }
    }

    /** The text of a file (UTF-8), trimmed; null if it can't be read. */
    public static String getFileContent(String path) {
        byte[] b = getFileBytes(path);
        return b == null ? null : new String(b, StandardCharsets.UTF_8).trim();
    }

    public static boolean saveByteToFile(byte[] data, String path) {
        if (data == null || path == null) return false;
        File f = new File(path);
        if (f.getParentFile() != null) f.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(f)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static String getFileMD5(String path) {
        return path == null ? null : getFileMD5(new File(path));
    }

    /** Lower-case hex MD5 of the file's bytes; null if it can't be read. */
    public static String getFileMD5(File file) {
        if (file == null || !file.isFile()) return null;
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) md.update(buf, 0, n);
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /** The file's name split at the last dot: {name, extension} (extension "" if none). */
    public static String[] split(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? new String[]{name, ""} : new String[]{name.substring(0, dot), name.substring(dot + 1)};
    }

    /** Adds the files under dir (sub-folders included, sorted by name) to list and returns it. */
    public static ArrayList<File> getFiles(File dir, ArrayList<File> list) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) return list;
        java.util.Arrays.sort(files);
        for (File f : files) {
            if (f.isDirectory()) getFiles(f, list);
            else list.add(f);
        }
        return list;
    }

    /** Adds the .zip files under dir to list and returns it. */
    public static ArrayList<File> getZipFiles(File dir, ArrayList<File> list) {
        for (File f : getFiles(dir, new ArrayList<>())) {
            if (f.getName().toLowerCase().endsWith(".zip")) list.add(f);
        }
        return list;
    }

    /** Adds the files under dir to map, keyed by name, and returns it. */
    public static HashMap<String, File> getFilesMap(File dir, HashMap<String, File> map) {
        if (map == null) map = new HashMap<>();
        for (File f : getFiles(dir, new ArrayList<>())) map.put(f.getName(), f);
        return map;
    }

    /** A content URI for the file (through the app's FileProvider from Android 7), for other apps. */
    public static Uri getUriForFile(File file) {
        Context c = KShareApplication.getInstance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                return FileProvider.getUriForFile(c, FILE_PROVIDER_AUTHORITY, file);
            } catch (RuntimeException ignored) {
                // no provider for this path: fall back to the file URI
            }
        }
        return Uri.fromFile(file);
    }

    // ------------------------------------------------------------------ assets

    /** Copies the asset folder (or file) assetPath into the folder dst, keeping files already there. */
    public static void copyAssetsToSDCard(Context context, String assetPath, String dst) {
        AssetManager am = context.getAssets();
        try {
            String[] names = am.list(assetPath);
            if (names == null || names.length == 0) {
                File target = new File(dst);
                if (target.isDirectory()) target = new File(dst, new File(assetPath).getName());
                if (!target.exists()) copyAsset(am, assetPath, target);
                return;
            }
            new File(dst).mkdirs();
            for (String name : names) {
                copyAssetsToSDCard(context, assetPath + "/" + name, new File(dst, name).getPath());
            }
        } catch (IOException ignored) {
        }
    }

    private static void copyAsset(AssetManager am, String assetPath, File target) throws IOException {
        if (target.getParentFile() != null) target.getParentFile().mkdirs();
        try (InputStream in = am.open(assetPath); OutputStream out = new FileOutputStream(target)) {
            copy(in, out);
        }
    }

    /** Whether every file of the asset folder assetDir is present in the folder dst. */
    public static boolean checkFilesFassets(Context context, String assetDir, String dst) {
        try {
            String[] names = context.getAssets().list(assetDir);
            if (names == null || names.length == 0) return new File(dst).exists();
            for (String name : names) {
                if (!new File(dst, name).exists()) return false;
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Copies the asset folder assetDir into dst, overwriting. */
    public static void copyFilesFassets(Context context, String assetDir, String dst) {
        AssetManager am = context.getAssets();
        try {
            String[] names = am.list(assetDir);
            if (names == null || names.length == 0) {
                copyAsset(am, assetDir, new File(dst));
                return;
            }
            new File(dst).mkdirs();
            for (String name : names) {
                String child = assetDir + "/" + name;
                String[] sub = am.list(child);
                if (sub != null && sub.length > 0) copyFilesFassets(context, child, new File(dst, name).getPath());
                else copyAsset(am, child, new File(dst, name));
            }
        } catch (IOException ignored) {
        }
    }

    /** Unzips the zip asset of that name into the app's storage root; false if it is missing or bad. */
    public static boolean unzipFile(String assetName) {
        Context c = KShareApplication.getInstance();
        File root = new File(CommonUtil.getKShareInnerRootPath());
        try (InputStream in = c.getAssets().open(assetName)) {
            return unzip(in, root);
        } catch (IOException e) {
            return false;
        }
    }

    private static boolean unzip(InputStream in, File dstDir) throws IOException {
        String base = dstDir.getCanonicalPath() + File.separator;
        try (ZipInputStream zin = new ZipInputStream(in)) {
            ZipEntry e;
            while ((e = zin.getNextEntry()) != null) {
                File out = new File(dstDir, e.getName());
                if (!out.getCanonicalPath().startsWith(base)) continue;
                if (e.isDirectory()) {
                    out.mkdirs();
                } else {
                    out.getParentFile().mkdirs();
                    try (OutputStream os = new FileOutputStream(out)) {
                        copy(zin, os);
                    }
                }
            }
        }
        return true;
    }
}
