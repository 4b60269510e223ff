/*
 * Shared UI helpers, plus the single Gson instance that every parse reuses. saveBitmap writes into
 * FileUtil's photo folder, under a name taken from the current millisecond.
 */
package com.landavel.water_5.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MyUtils {
    private static final Gson gson = new Gson();

    public static void Msg(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static Gson getGson() {
        return gson;
    }

    /**
     * Writes the bitmap as a JPEG into the photo folder and returns its path.
     */
    public static String saveBitmap(Bitmap bitmap) {
        // The file name is the current time in milliseconds; quality 100 is the highest JPEG
        // setting.
        File file = new File(FileUtil.getHeadPhotoDir() + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file.getPath();
    }

    public static Dialog createLoadingDialog(Context context, String msg) {
        // The dialog shows only the message text; the caller must show and dismiss it.
        TextView text = new TextView(context);
        text.setText(msg);
        Dialog dialog = new Dialog(context);
        dialog.setContentView(text);
        return dialog;
    }
}
