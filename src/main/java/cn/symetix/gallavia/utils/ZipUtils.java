/*
 * Unpacks a local zip archive into a folder. Decompress first checks the optional MD5 through
 * FileUtils. Unless keepRoot is set, commonRoot then reads the whole archive once to find a single
 * top folder that every entry shares. A second pass streams each entry to disk, with that folder
 * cut from the front of its name.
 */
package cn.symetix.gallavia.utils;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Unzipping of downloaded resource packs. */
public class ZipUtils {

    /**
     * Unzips zipPath into the folder dstDir. With md5 given, the zip must have that MD5 (else nothing is
     * unzipped); keepRoot false drops a single top folder that all entries share. Returns success.
     */
    public static boolean Decompress(String zipPath, String dstDir, boolean keepRoot, String md5) {
        if (zipPath == null || dstDir == null) return false;
        File zip = new File(zipPath);
        if (!zip.isFile()) return false;
        // An empty or null md5 skips the check, and the hex comparison ignores case.
        if (!TextUtils.isEmpty(md5) && !md5.equalsIgnoreCase(FileUtils.getFileMD5(zip))) return false;
        // Example: entries "pack/", "pack/a.png" and "pack/img/b.png" give "pack/", so the files
        // land at dst/a.png and dst/img/b.png.
        String root = keepRoot ? null : commonRoot(zip);
        File dst = new File(dstDir);
        dst.mkdirs();
        try (ZipInputStream zin = new ZipInputStream(new FileInputStream(zip))) {
            // The trailing separator stops a sibling folder such as "/data/res2" from passing the
            // prefix test for "/data/res".
            String base = dst.getCanonicalPath() + File.separator;
            ZipEntry e;
            byte[] buf = new byte[8192];
            while ((e = zin.getNextEntry()) != null) {
                String name = e.getName();
                if (root != null && name.startsWith(root)) name = name.substring(root.length());
                // Cutting the shared folder leaves its own entry with an empty name, so that entry
                // is skipped.
                if (name.isEmpty()) continue;
                File out = new File(dst, name);
                // Canonical paths resolve "..", so an entry whose target falls outside dst is
                // skipped instead of written.
                if (!out.getCanonicalPath().startsWith(base)) continue;
                if (e.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    int n;
                    while ((n = zin.read(buf)) > 0) os.write(buf, 0, n);
                }
            }
            return true;
        } catch (IOException ex) {
            // Any read or write failure returns false, and files written before the failure stay
            // on disk.
            return false;
        }
    }

    /** "dir/" when every entry lies in that one top folder, else null. */
    private static String commonRoot(File zip) {
        String root = null;
        try (InputStream in = new FileInputStream(zip); ZipInputStream zin = new ZipInputStream(in)) {
            ZipEntry e;
            while ((e = zin.getNextEntry()) != null) {
                int slash = e.getName().indexOf('/');
                // A file at the top level sits in no folder, so no shared root can exist.
                if (slash < 0) return null;
                String top = e.getName().substring(0, slash + 1);
                if (root == null) root = top;
                else if (!root.equals(top)) return null;
            }
        } catch (IOException ex) {
            return null;
        }
        return root;
    }
}
