/*
 * Activity offering camera, gallery and cancel buttons. The first two each start another activity
 * for a result. onActivityResult saves the returned image into the app's files folder, puts its
 * path in DATA.imagePath, sets DATA.isImageCaptured and then finishes. A cancelled pick or a
 * missing result returns early, leaving DATA untouched and this screen open.
 */
package com.app.sas_demo.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.app.sas_demo.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Lets the user take a new profile photo with the camera or pick one from the gallery. The photo
 * is stored, DATA.imagePath and DATA.isImageCaptured are set for the profile screen, and this
 * closes.
 */
public class ChoosePictureDialog extends Activity {

    /**
     * These request codes tell onActivityResult which source answered, so each must stay distinct.
     */
    static final int REQUEST_CAMERA = 1;
    static final int REQUEST_GALLERY = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_choose_picture);

        findViewById(R.id.btnCamera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
            }
        });
        findViewById(R.id.btnGallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_GALLERY);
            }
        });
        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        // The millisecond timestamp keeps each file name distinct, for example
        // profile_<millis>.jpg, so a later pick does not overwrite an earlier photo.
        String fileName = "profile_" + System.currentTimeMillis();
        if (requestCode == REQUEST_CAMERA && data.getExtras() != null) {
            // Without an output file the camera hands back the photo itself.
            Bitmap bitmap = (Bitmap) data.getExtras().get("data");
            // saveBitmap appends ".jpg" itself, so the bare name is passed here, while copyToFile
            // below receives the extension already added.
            DATA.imagePath = new ImageCompress(this).saveBitmap(bitmap, fileName);
        } else if (requestCode == REQUEST_GALLERY && data.getData() != null) {
            DATA.imagePath = copyToFile(data.getData(), fileName + ".jpg");
        } else {
            return;
        }
        // A failed write leaves imagePath null, so the flag is false, yet the screen still closes.
        DATA.isImageCaptured = DATA.imagePath != null;
        finish();
    }

    /**
     * Copies the content behind uri byte for byte into files/fileName, 1 KB at a time, and returns
     * the absolute path, or null on an IOException.
     */
    String copyToFile(Uri uri, String fileName) {
        File file = new File(getFilesDir(), fileName);
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at the end of the stream, and only length bytes are written because
            // the last read may fill the buffer only partly.
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            in.close();
            out.close();
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
