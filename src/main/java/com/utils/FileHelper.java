/*
 * Reads and writes small byte files in the app's private storage and reports the cache and files
 * directory paths, all through one shared instance created up front. setContext must be called
 * first, since every method works through the stored context. The file and directory methods catch
 * failures, print them, and return false, an empty array or null instead of throwing.
 */
package com.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class FileHelper {

    private static FileHelper instance = new FileHelper();
    private Context context = null;

    private AssetManager assets = null;

    public static FileHelper getInstance() {
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void erasePersistentData(String namefile) {
        try {
            // The boolean, false for example when no such file exists, is only logged.
            boolean b = context.deleteFile(namefile);
            Log.i("game", "erasePersistentData " + namefile + " " + b);
        } catch (Exception e) {
            System.out.println("writePersistentData() failed: " + namefile);
        }
    }

    /**
     * An existing file of that name is overwritten, since MODE_PRIVATE does not append. The stream
     * is closed even when the write throws, and any failure returns false.
     */
    public boolean writePersistentData(String namefile, byte[] data) {
        try {
            FileOutputStream fos = context.openFileOutput(namefile, Context.MODE_PRIVATE);
            try {
                fos.write(data);
            } finally {
                fos.close();
            }

            return true;
        } catch (Exception e) {
            System.out.println("writePersistentData() failed: " + namefile);

            return false;
        }
    }

    /**
     * Copies the file into memory one byte at a time. A missing or unreadable file gives an empty
     * array, the same as an empty file, so callers cannot tell the two apart.
     */
    public byte[] readPersistentData(String namefile) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(0);

        try {
            FileInputStream fin = context.openFileInput(namefile);

            try {
                for (int c; (c = fin.read()) != -1; ) {
                    out.write(c);
                }
            } finally {
                fin.close();
            }
        } catch (Exception e) {
            System.out.println("readPersistentData() failed: " + namefile);
        }

        return out.toByteArray();
    }

    /**
     * Canonical path of the app cache directory, or null if it cannot be resolved.
     */
    public String getCacheDir() {
        String str = null;

        try {
            File ff = context.getCacheDir();

            if (ff != null) {
                str = ff.getCanonicalPath();
            }
        } catch (Exception e) {
            System.out.println("getCacheDir() failed");
        }

        return str;
    }

    /**
     * Like getCacheDir, but for the private files directory that writePersistentData writes into.
     */
    public String getSaveDir() {
        String str = null;

        try {
            File ff = context.getFilesDir();

            if (ff != null) {
                str = ff.getCanonicalPath();
            }
        } catch (Exception e) {
            System.out.println("getSaveDir() failed");
        }

        return str;
    }

    /**
     * Fetched from the context once and then cached, so a later setContext does not change it.
     */
    public AssetManager getAssets() {
        if (assets == null) {
            assets = context.getAssets();
        }

        return assets;
    }

}
