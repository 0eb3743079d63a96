/*
 * Shows a layout with a capture button and holds writeImage, which saves JPEG bytes to a
 * timestamped file in a "Smart Attendance" folder on external storage.
 */
package com.app.sas_demo.sas_new;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.app.sas_demo.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ActivityCameraDemo extends AppCompatActivity {

     Activity activity;
    ImageView capture_image_button;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_demo);

        activity = this;
        capture_image_button = findViewById(R.id.capture_image_button);
        View.OnClickListener listener   = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.getId();
            }
        };
        capture_image_button.setOnClickListener(listener);
    }

    /**
     * mkdir creates only the last folder level. If creating it fails, opening the stream throws an
     * IOException, whose stack trace is printed, and the bytes are not saved. Each file is named
     * "Image" followed by the current time in milliseconds and ".jpg".
     */
    private void writeImage(byte[] imageBytes) {
        System.out.println("-- onImage call back image bytes : " + imageBytes);

        File myDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Smart Attendance");
        if (!myDir.exists()) {
            boolean check = myDir.mkdir();
            System.out.println("-- Directory created : " + check);
        }

        File myFile = new File(myDir, "Image" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(myFile.getPath());
            out.write(imageBytes);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
