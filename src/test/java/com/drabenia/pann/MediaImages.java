/*
 * Serves test images under the media store authority, so app code that lists or opens gallery
 * pictures gets real JPEG bytes. add draws a one-colour picture, writes it to a temp file, and
 * appends a row and the file to two static lists. query and openFile run on the instance
 * Robolectric registers and read those same lists. A row's position plus one is its id, so install
 * must run before a test's add calls for ids to start at 1 again.
 */
package com.drabenia.pann;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;

/**
 * The device's picture gallery for the tests: the images a test adds, in folders, as the media
 * provider would list and open them. Robolectric has no media provider of its own.
 */
public class MediaImages extends ContentProvider {

    /**
     * Static so that the static add and the provider instance share them. Index i holds the row
     * with id i + 1, in the same order as files.
     */
    private static final List<Object[]> rows = new ArrayList<>();
    private static final List<File> files = new ArrayList<>();

    /** Installs an empty gallery. */
    public static void install() {
        rows.clear();
        files.clear();
        Robolectric.setupContentProvider(MediaImages.class, MediaStore.AUTHORITY);
    }

    /** Adds a JPEG of one colour to a folder; returns its content Uri. */
    public static Uri add(int folderId, String folder, Color colour) throws IOException {
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        Graphics graphics = image.getGraphics();
        graphics.setColor(colour);
        graphics.fillRect(0, 0, 64, 48);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        long id = rows.size() + 1;
        File file = File.createTempFile("media", ".jpg");
        Files.write(file.toPath(), out.toByteArray());
        files.add(file);
        // Values follow the column order in query, eleven in all, and MatrixCursor.addRow rejects
        // a row of another length. DATE_TAKEN grows with id, so image 2 is one millisecond newer
        // than image 1. SIZE is the JPEG byte count as text.
        rows.add(new Object[] {id, folderId, folder, 1_700_000_000_000L + id, 0L, 0, 0.0, 0.0, String.valueOf(out.size()),
                "image/jpeg", file.getPath()});
        // For example, id 3 gives EXTERNAL_CONTENT_URI with "/3" appended, the form that query and
        // openFile take apart.
        return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
    }

    /**
     * projection, selection and sortOrder are ignored: every row carries all eleven columns, in
     * the order the images were added.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = {MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.BUCKET_ID,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.DATE_TAKEN,
                MediaStore.Images.ImageColumns.DATE_MODIFIED, MediaStore.Images.ImageColumns.ORIENTATION,
                MediaStore.Images.ImageColumns.LONGITUDE, MediaStore.Images.ImageColumns.LATITUDE,
                MediaStore.Images.ImageColumns.SIZE, MediaStore.Images.ImageColumns.MIME_TYPE, MediaStore.Images.ImageColumns.DATA};
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Object[] row : rows) {
            // A Uri ending in "media", as EXTERNAL_CONTENT_URI does, lists every image. One ending
            // in an id lists only that image, and an unknown id gives an empty cursor.
            if (uri.getLastPathSegment().equals("media") || uri.getLastPathSegment().equals(String.valueOf(row[0]))) {
                cursor.addRow(row);
            }
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try {
            // The id maps back to index id - 1. mode is ignored, so the file always opens
            // read-only.
            return ParcelFileDescriptor.open(files.get(Integer.parseInt(uri.getLastPathSegment()) - 1), ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (RuntimeException e) {
            // A non-numeric segment (NumberFormatException) or an id past the end
            // (IndexOutOfBoundsException) is reported as the file not being found.
            throw new FileNotFoundException(uri.toString());
        }
    }

    @Override public boolean onCreate() { return true; }
    @Override public String getType(Uri uri) { return "image/jpeg"; }
    /**
     * Writes through the provider keep nothing; images come only from add.
     */
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
}
