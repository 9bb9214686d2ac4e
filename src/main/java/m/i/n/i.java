/*
 * Extracts a zip archive from the app's assets into a directory and declares native entry points,
 * some of which the dialog listeners call. The static block loads native library a when the class
 * is first initialized. The native methods resolve only after that load, and a failed load
 * surfaces as an error at class initialization.
 */
package m.i.n;

import android.content.Context;
import android.content.res.AssetManager;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class i {
    static {
        System.loadLibrary("a");
    }

    /**
     * Each entry name is resolved under destinationDir. Directory entries are created, while file
     * entries get any missing parent directories and are copied in 32768-byte chunks, overwriting
     * an existing file. An IOException stops extraction and leaves earlier entries on disk.
     */
    public static void unzipFile(Context context, String zipFileName, File destinationDir) throws IOException {
        AssetManager assetManager = context.getAssets();
        InputStream inputStream = assetManager.open(zipFileName);

        ZipInputStream zipInputStream = new ZipInputStream(inputStream);
        ZipEntry zipEntry;
        byte[] buffer = new byte[32 * 1024];

        try {
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                File entryFile = new File(destinationDir, zipEntry.getName());
                if (zipEntry.isDirectory()) {
                    entryFile.mkdirs();
                } else {
                    File parentDir = entryFile.getParentFile();
                    if (!parentDir.exists()) {
                        parentDir.mkdirs();
                    }

                    OutputStream outputStream = new FileOutputStream(entryFile);

                    try {
                        int bytesRead;
                        // read returns -1 at the end of the current entry, which ends this copy
                        // loop.
                        while ((bytesRead = zipInputStream.read(buffer)) > 0) {
                            outputStream.write(buffer, 0, bytesRead);
                        }
                    } finally {
                        outputStream.close();
                    }
                }
                zipInputStream.closeEntry();
            }
        } finally {
            // Streams are closed even when an entry fails.
            zipInputStream.close();
            inputStream.close();
        }
    }

    /**
     * Implemented in the loaded native library. getInit and getIcon are instance methods, so
     * callers need an i object.
     */
    public native void getInit(Context context, TextView textView, TextView textView1);
    public static native void onCreate(Context context);
    public static native void updateIgnore(Context context);
    public static native void updateOpen(Context context, String url);
    public native String getIcon();

}
