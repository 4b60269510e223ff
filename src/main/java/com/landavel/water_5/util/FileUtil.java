/*
 * File helpers for the picture flow: turning a picked Uri into a path, reading the EXIF rotation,
 * turning a bitmap, and writing JPEG copies into one folder on external storage. getHeadPhotoDir
 * is the folder that every writer here uses. createTmpFile gives the camera a fixed file name in
 * that folder, and scal writes downsized copies beside it.
 */
package com.landavel.water_5.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {
    /**
     * A scaled copy is at most this many pixels on its longer side.
     */
    private static final int SCAL_SIZE = 1024;

    /**
     * The path of a file Uri, or the DATA column that MediaStore holds for a content Uri.
     */
    public static String getRealFilePath(Context context, Uri uri) {
        // A Uri with no scheme is treated as a plain path.
        String scheme = uri.getScheme();
        if (scheme == null || scheme.equals("file")) {
            return uri.getPath();
        }
        String data = null;
        // Only the DATA column is asked for; null is returned when there is no cursor or the
        // cursor has no row.
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                data = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
            }
            cursor.close();
        }
        return data;
    }

    /**
     * 压缩图片: a JPEG copy of the picture, halved until its longer side is at most SCAL_SIZE.
     */
    public static File scal(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this pass only fills outWidth and outHeight and decodes no
        // pixels.
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // Example: for a 3000×2000 picture the longer side divides to 3000, then 1500, then 750,
        // so the loop stops at inSampleSize 4 and the copy is about 750×500. Doubling keeps the
        // factor a power of two, which the decoder applies exactly.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > SCAL_SIZE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // The millisecond timestamp gives each copy its own name, so successive copies don't
        // overwrite each other.
        File file = new File(getHeadPhotoDir() + "scal_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            // Quality 80 gives a smaller file than full quality, at some cost in detail.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * The rotation that the picture's EXIF orientation asks for, in degrees; 0 when it has none or
     * can't be read.
     */
    public static int readPictureDegree(String path) {
        try {
            // When the tag is absent the default is ORIENTATION_NORMAL, which falls to the 0 case;
            // flipped or transposed orientations also give 0.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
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
            return 0;
        }
    }

    /**
     * The app's photo folder on external storage, ending in a separator.
     */
    public static String getHeadPhotoDir() {
        // Repeated calls leave an existing folder as it is.
        File dir = new File(Environment.getExternalStorageDirectory(), "water_5");
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }

    public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        // The rotated copy is a new bitmap with filtering on. For 90 or 270 degrees its width and
        // height swap, so 200×100 becomes 100×200.
        matrix.postRotate(angle);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * A new empty file for the camera to write into. ConfirmActivity reads its EXIF rotation under
     * this name.
     */
    public static File createTmpFile(Context context) throws IOException {
        File file = new File(getHeadPhotoDir() + "user_photo_raw.jpg");
        // Deleting first means the name always holds a fresh empty file, so no earlier shot is
        // left in it.
        file.delete();
        file.createNewFile();
        return file;
    }
}
