/*
 * Saves captured JPEG bytes to a timestamped file in a "Smart Attendance" folder on external
 * storage and records the file's path in DATA.imagePath. It then opens ResultActivity and finishes
 * the calling activity. On an IOException it shows a retry toast instead, and the caller stays
 * open.
 */
package com.app.sas_demo.sas_new;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.Toast;

import com.app.sas_demo.ResultActivity;
import com.app.sas_demo.util.CustomToast;
import com.app.sas_demo.util.DATA;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BytearrayToImagefile {
    public  void writeImage(byte[] imageBytes, Activity activity) {

        System.out.println("-- onImage call back image bytes : " + imageBytes);

        // mkdir creates only the final folder level; if the folder cannot be made, opening the
        // stream fails with an IOException and the toast path runs.
        File myDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Smart Attendance");
        if (!myDir.exists()) {
            boolean check = myDir.mkdir();
            System.out.println("-- Directory created : " + check);
        }

        File myFile = new File(myDir, "Image" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(myFile.getPath());
            // The finally block closes the stream even when write throws, before the exception
            // reaches the outer catch.
            try {
                out.write(imageBytes);
            } finally {
                out.close();
            }
            System.out.println("-- Image file saved on path : " + myFile.getAbsolutePath());
            // DATA.imagePath is set only after the bytes have been written and the stream closed
            // without error.
            DATA.imagePath = myFile.getAbsolutePath();
            activity.startActivity(new Intent(activity, ResultActivity.class));
            activity.finish();
        } catch (IOException e) {
            e.printStackTrace();
            new CustomToast(activity).showToast("Could not save the photo, please try again.", Toast.LENGTH_SHORT, 0);
        }
    }

}
