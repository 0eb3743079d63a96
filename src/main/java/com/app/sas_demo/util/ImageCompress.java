package com.app.sas_demo.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shrinks a photo before it is stored and uploaded.
 */
public class ImageCompress {

    Activity activity;

    public ImageCompress(Activity activity) {
        this.activity = activity;
    }

    /**
     * Decodes the image at path, sampled down by powers of two while it stays at least width x
     * height.
     */
    public static Bitmap decodeSampledBitmapFromPath(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        int inSampleSize = 1;
        while (options.outWidth / (inSampleSize * 2) >= width && options.outHeight / (inSampleSize * 2) >= height) {
            inSampleSize *= 2;
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Saves bitmap as a JPEG named fileName in the app's files folder and returns its path, or
     * null when it could not be written.
     */
    public String saveBitmap(Bitmap bitmap, String fileName) {
        File file = new File(activity.getFilesDir(), fileName + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file.getAbsolutePath();
    }
}
