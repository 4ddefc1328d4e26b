/*
 * Decides where edited photos are saved and how other apps can open them. A photo goes either to a
 * timestamped path under the public Pictures folder or to a new MediaStore row under the same
 * folder. Scratch files live in a "nate" subdirectory of the app cache, which clearCacheDir
 * empties. getFileUri turns a path into an openable URI, picking a file or FileProvider URI by
 * platform version.
 */
package com.drabenia.pann.editor.photobox.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PhotoStorage {
    private final String folderName = "NatePann";
    private String fileProviderAuthority = "com.drabenia.pann.fileprovider";
    private Context context = null;


    public PhotoStorage(Context context) {
        this.context = context;
    }

    /**
     * Boxed Boolean that starts as false, so it is never null.
     */
    private Boolean isExternalStorageMounted() {
        Boolean retValue = false;

        if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            retValue = true;
        }

        return retValue;
    }

    // file storage
    public String createPictureFilePath() {
        // Returns only a path and creates no file. It returns null when external storage is not
        // mounted or anything throws. Names come from the clock down to milliseconds, so two calls
        // in the same millisecond return the same path.
        String retFilePath = null;
        try {
            if (isExternalStorageMounted()) {
                File fileDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folderName);

                if (!fileDir.exists()) {
                    fileDir.mkdirs();
                }

                File tempFile;
                String tempFileName;
                SimpleDateFormat formatter  = new SimpleDateFormat("yyyyMMdd_HH.mm.ss_S");
                Date date = new Date();

                tempFileName = formatter.format(date);
                tempFileName += ".jpg";
                tempFile = new File(fileDir, tempFileName);

                retFilePath = tempFile.getAbsolutePath();
            }
        } catch (Exception ex) {
            //nothing to do.
        }

        return retFilePath;
    }

    // media store
    public Uri insertPictureToMediaStore() {
        // Inserts a row only; the caller must write the image bytes through the returned URI,
        // which ContentResolver.insert may return as null. The RELATIVE_PATH column exists only
        // from Android 10.
        ContentValues values = new ContentValues();

        String tempFileName;
        SimpleDateFormat formatter  = new SimpleDateFormat("yyyyMMdd_HH.mm.ss_S");
        Date date = new Date();

        tempFileName = formatter.format(date);
        tempFileName += ".jpg";

        values.put(MediaStore.Images.Media.DISPLAY_NAME, tempFileName);
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + folderName);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // IS_PENDING 0 makes the row visible to other apps at once rather than hiding it until it
        // is finished.
        values.put(MediaStore.Images.Media.IS_PENDING,0);

        ContentResolver resolver = this.context.getContentResolver();

        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        return uri;
    }

    /**
     * Deletes the direct entries of the cache subdirectory, then the directory itself, ignoring
     * every failure.
     */
    public void clearCacheDir() {
        try {
            File cacheDir = new File(this.context.getCacheDir(), "nate");
            File[] cachedFiles = cacheDir.listFiles();
            if (cachedFiles != null) {
                for (File cachedFile : cachedFiles) {
                    cachedFile.delete();
                }
            }
            cacheDir.delete();
        } catch (Exception ex) {
            // nothing to do.
        }
    }

    // cache-dir
    public File createCacheTempFile(String namePrefix) {
        try {
            File cacheDir = new File(this.context.getCacheDir(), "nate");
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }

            // A null suffix gives ".tmp". A prefix shorter than three characters makes
            // createTempFile throw, which is caught here and yields null.
            File temp = File.createTempFile(namePrefix, null, cacheDir);

            return temp;
        } catch (Exception ex) {
            //nothing to do.
        }

        return null;
    }

    public Uri getFileUri(String filePath) {
        File file = new File(filePath);
        Uri uri;
        // Below Android 7.0 this returns a plain file URI. From 7.0 it returns a FileProvider
        // content URI, whose authority must match the provider in the manifest. The file must also
        // lie under that provider's configured paths, or getUriForFile throws
        // IllegalArgumentException, which is not caught here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            uri = Uri.fromFile(file);
        } else {
            uri = FileProvider.getUriForFile(this.context, fileProviderAuthority, file);
        }

        return uri;
    }
}
