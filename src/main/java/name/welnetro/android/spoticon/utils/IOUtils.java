/*
 * Saves a string as UTF-8 into a private app file and reads such a file back whole, each call
 * opening and closing its own stream.
 */
package name.welnetro.android.spoticon.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Reads and writes whole text files in the app's private files folder.
 */
public class IOUtils {

    public static void writeStringToFile(String fileName, String data, Context context) throws IOException {
        // Overwrites any earlier content of the file, and the stream closes even when the write
        // throws.
        FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
        try {
            out.write(data.getBytes(StandardCharsets.UTF_8));
        } finally {
            out.close();
        }
    }

    public static String readStringFromFile(String fileName, Context context) throws IOException {
        FileInputStream in = context.openFileInput(fileName);
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            // Copies 8 KB at a time and decodes only once at the end, so a multi-byte character
            // split between two reads stays whole.
            while ((read = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }
}
