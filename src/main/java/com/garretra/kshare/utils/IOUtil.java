package com.garretra.kshare.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/** Stream helpers. */
public class IOUtil {

    /** The text of a file (UTF-8), lines joined with "\n"; empty if it can't be read. */
    public static StringBuilder readStringToFile(File file) {
        StringBuilder sb = new StringBuilder();
        if (file == null || !file.isFile()) return sb;
        try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(file),
                StandardCharsets.UTF_8))) {
            String line;
            while ((line = r.readLine()) != null) sb.append(line).append('\n');
        } catch (IOException ignored) {
        }
        return sb;
    }
}
