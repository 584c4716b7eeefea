/*
 * Shares, saves, deletes and reads the orientation of JPEG images on shared storage. saveBitmap
 * writes a bitmap through MediaStore into a Pictures/ToolBox/Mirror folder and returns a file path
 * string, the same kind of path that shareImage and deleteImage accept. shareImage uses a
 * FileProvider URI with explicit grants on Android 10 and later and a file URI before that.
 * readRotationDegree turns a file's EXIF orientation into clockwise degrees.
 */
package com.meizu.flyme.toolbox.util;

import android.content.ClipData;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.ruiwei.rv.toolbox.R;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

public class ImageUtils {

    private static final String TAG = "ImageUtils";

    /**
     * Maps each clockwise rotation in degrees to its EXIF orientation tag value as a string, the
     * reverse of the mapping in readRotationDegree.
     */
    private static HashMap<Integer, String> exifOrientations;

    static {
        (ImageUtils.exifOrientations = new HashMap<Integer, String>()).put(0, "1");
        ImageUtils.exifOrientations.put(90, "6");
        ImageUtils.exifOrientations.put(180, "3");
        ImageUtils.exifOrientations.put(270, "8");
    }

    public static boolean isExternalStorageMounted() {
        // Only the fully mounted state counts, so read-only media gives false.
        return Environment.getExternalStorageState().equals("mounted");
    }

    public static void shareImage(final Context context, final String path) {
        // A null context or empty path returns silently; the file's existence is not checked.
        if (context == null || TextUtils.isEmpty(path)) {
            return;
        }
        final File file = new File(path);
        final Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("image/*");
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The authority is the package name plus ".fileprovider", so a provider with that
            // authority must be declared and must expose the file's directory, or getUriForFile
            // throws.
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            // The URI goes into ClipData as well as the stream extra, and the next call grants
            // access to each activity that resolves the intent.
            intent.setClipData(new ClipData(null, new String[]{"image/*"}, new ClipData.Item(null, null, null, uri)));
            grantReadPermission(context, intent, uri);
        }
        else {
            // Before Android 10 a plain file URI is shared with no grants.
            uri = Uri.fromFile(file);
        }
        intent.putExtra("android.intent.extra.STREAM", uri);
        context.startActivity(Intent.createChooser(intent, context.getResources().getString(R.string.share_to_title)));
    }

    public static String saveBitmap(final Context context, final Bitmap bitmap) {
        try {
            final Date date = new Date();
            // Names are timestamps to the second, so two saves within one second ask for the same
            // display name.
            final String fileName = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(date) + ".jpg";
            final ContentValues contentValues = new ContentValues();
            contentValues.put("_display_name", fileName);
            String path;
            // From Android 10 MediaStore places the file from relative_path, and the returned path
            // is rebuilt from the storage root plus that folder rather than read back from
            // MediaStore.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                contentValues.put("relative_path", "Pictures/ToolBox/Mirror");
                path = Environment.getExternalStorageDirectory() + "/Pictures/ToolBox/Mirror";
            }
            else {
                path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + "/ToolBox/Mirror").getPath();
                // Before Android 10 the absolute file location is set directly through the _data
                // column.
                contentValues.put("_data", path + "/" + fileName);
            }
            contentValues.put("mime_type", "image/JPEG");
            final ContentResolver contentResolver = context.getContentResolver();
            // A null URI means the row was not created, and the method returns null.
            final Uri uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            if (uri != null) {
                final OutputStream outputStream = contentResolver.openOutputStream(uri);
                if (outputStream != null) {
                    // JPEG quality 85 trades size against detail; the path is returned only after
                    // the stream is flushed and closed.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 85, outputStream);
                    outputStream.flush();
                    outputStream.close();
                    return path + "/" + fileName;
                }
            }
            return null;
        }
        catch (Exception ex) {
            // Any exception, including a failed insert or write, is printed and turns into a null
            // result.
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Grants read and write URI permission to every activity that can handle the intent. Failures
     * are only logged.
     */
    private static void grantReadPermission(final Context context, final Intent intent, final Uri uri) {
        try {
            // MATCH_DEFAULT_ONLY limits the grants to activities carrying the default category,
            // the ones a chooser can start.
            final Iterator<ResolveInfo> iterator = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).iterator();
            while (iterator.hasNext()) {
                context.grantUriPermission(iterator.next().activityInfo.packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static boolean deleteImage(final Context context, final String path) {
        if (context == null) {
            return false;
        }
        // Starts true so either a successful direct file delete or exactly one removed MediaStore
        // row counts as success.
        boolean deleted = true;
        final ContentResolver contentResolver = context.getApplicationContext().getContentResolver();
        // Looks the path up by its _data column; with no matching row the file is deleted
        // directly, otherwise through its content URI.
        final Cursor query = MediaStore.Images.Media.query(contentResolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=?", new String[]{path}, (String)null);
        try {
            if (query == null || !query.moveToFirst()) {
                deleted = new File(path).delete();
            }
            else {
                final long id = query.getLong(0);
                // Any row count other than 1, including 0, reports failure.
                if (contentResolver.delete(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id), null, null) != 1) {
                    deleted = false;
                }
            }
        }
        finally {
            if (query != null) {
                query.close();
            }
        }
        return deleted;
    }

    /**
     * Returns the clockwise rotation, 0, 90, 180 or 270, that the file's EXIF orientation asks
     * for. A file without EXIF data, an unreadable file, or a mirrored orientation gives 0.
     */
    public static int readRotationDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            // A file with no orientation tag reads as normal and falls to the default case.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            Log.w(TAG, "readRotationDegree failed for " + path + ": " + e.getMessage());
            return 0;
        }
    }
}
