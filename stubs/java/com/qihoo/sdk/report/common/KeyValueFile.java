// Stand-in for the analytics SDK (com.qihoo.sdk.report.common.KeyValueFile): one string kept in a
// small file (the timer's tick time, key-values).
package com.qihoo.sdk.report.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class KeyValueFile {
    /** At most maxLength bytes of the file; null when there is no file. */
    public static String readString(File file, long maxLength) throws IOException {
        if (!file.exists()) return null;
        FileInputStream in = new FileInputStream(file);
        try {
            byte[] bytes = new byte[(int) Math.min(file.length(), maxLength)];
            int off = 0;
            while (off < bytes.length) {
                int n = in.read(bytes, off, bytes.length - off);
                if (n < 0) break;
                off += n;
            }
            return new String(bytes, 0, off, "UTF-8");
        } finally {
            in.close();
        }
    }

    public static void writeString(File file, String value) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write((value == null ? "" : value).getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }
}
