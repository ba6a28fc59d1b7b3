// Stand-in for the Xiaomi ad SDK's internals: writes and reads a file's UTF-8 text.
package com.xiaomi.ad.common.io;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class a_2 {
    public static void a(String text, File file) {
        try {
            Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.e("io", "Failed to write " + file, e);
        }
    }

    public static String a(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.e("io", "Failed to read " + file, e);
            return null;
        }
    }
}
