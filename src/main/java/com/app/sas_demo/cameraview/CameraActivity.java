/*
 * Opens the camera in onResume and releases it in onPause. The preview only starts once both the
 * camera and the surface holder exist, so whichever of onResume and surfaceCreated comes second
 * starts it. The capture button asks for a JPEG only, with no shutter or raw callbacks.
 * onPictureTaken passes that JPEG to BytearrayToImagefile.
 */
package com.app.sas_demo.cameraview;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import com.app.sas_demo.R;
import com.app.sas_demo.sas_new.BytearrayToImagefile;

import java.io.IOException;

/**
 * Takes the attendance selfie with the device camera (the front one when there is one) and hands
 * the JPEG to BytearrayToImagefile, which stores it and opens ResultActivity.
 */
public class CameraActivity extends Activity implements SurfaceHolder.Callback, Camera.PictureCallback {

    /**
     * Null whenever the activity is paused or the open failed, and the capture button then does
     * nothing.
     */
    Camera camera;
    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed, so startPreview never draws to a
     * surface that is gone.
     */
    SurfaceHolder surfaceHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);

        SurfaceView svCameraPreview = findViewById(R.id.svCameraPreview);
        svCameraPreview.getHolder().addCallback(this);

        Button btnCapture = findViewById(R.id.btnCapture);
        btnCapture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (camera != null) {
                    camera.takePicture(null, null, CameraActivity.this);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Camera.open throws a RuntimeException when the camera is busy or missing. It is
            // caught below and the screen stays without a preview.
            camera = Camera.open(frontCameraId());
            // Rotates the preview 90 degrees to suit a portrait screen; the saved JPEG's own
            // orientation is not changed here.
            camera.setDisplayOrientation(90);
            startPreview();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        // The camera is shared hardware, so it is released on every pause and opened again in
        // onResume.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    /**
     * Returns the index of the first front-facing camera. With none, it falls back to camera 0,
     * which on most devices is the back camera.
     */
    int frontCameraId() {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Any startup error is only printed, leaving the screen without a preview.
     */
    void startPreview() {
        if (camera != null && surfaceHolder != null) {
            try {
                camera.setPreviewDisplay(surfaceHolder);
                camera.startPreview();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        new BytearrayToImagefile().writeImage(data, this);
        // The preview stops with each picture; it runs again for another try when the photo
        // could not be saved.
        if (!isFinishing()) {
            startPreview();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
    }
}
