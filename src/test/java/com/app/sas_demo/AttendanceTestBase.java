package com.app.sas_demo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;
import backend.BackendServer;
import com.app.sas_demo.cameraview.CameraActivity;
import com.app.sas_demo.database.Database;
import com.app.sas_demo.model.AtendanceSynchBean;
import com.app.sas_demo.qrscan.CameraTestActivity;
import com.app.sas_demo.sas_new.ActivityHome;
import com.budiyev.android.codescanner.CodeScannerView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * The devices of the attendance jobs (the selfie camera and the QR frames the scanner is shown)
 * and the steps from a home tile to the result popup.
 */
@Config(shadows = AttendanceTestBase.SelfieCamera.class)
public abstract class AttendanceTestBase extends AppTestBase {

    /** The device camera: a picture taken is a real 640x480 JPEG. */
    @Implements(Camera.class)
    public static class SelfieCamera extends ShadowCamera {
        @RealObject
        Camera camera;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            BufferedImage image = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
            image.getGraphics().fillRect(200, 100, 240, 280);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try {
                ImageIO.write(image, "jpg", bytes);
            } catch (IOException e) {
                throw new AssertionError(e);
            }
            jpeg.onPictureTaken(bytes.toByteArray(), camera);
        }
    }

    static Bitmap qrFrame(String text) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
            Bitmap bitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
            for (int x = 0; x < 240; x++) {
                for (int y = 0; y < 240; y++) {
                    bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            return bitmap;
        } catch (WriterException e) {
            throw new AssertionError(e);
        }
    }

    /** Connectivity on or off (Robolectric's default network is a connected Wi-Fi). */
    void setOnline(boolean online) {
        ConnectivityManager manager = app.getSystemService(ConnectivityManager.class);
        shadowOf(manager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Taps a home tile that opens the scanner and shows it the QR code holding `code`. */
    CameraTestActivity scan(ActivityHome home, int tile, String code) {
        ReflectionHelpers.setStaticField(CameraTestActivity.class, "shouldProceed", true);
        home.findViewById(tile).performClick();
        CameraTestActivity scanner = follow(home, CameraTestActivity.class);
        ((CodeScannerView) scanner.findViewById(R.id.scanner_view)).showFrame(qrFrame(code));
        return scanner;
    }

    /** Takes the selfie on the camera screen the scanner opened; returns the result popup. */
    ResultActivity selfie(CameraTestActivity scanner) {
        CameraActivity camera = follow(scanner, CameraActivity.class);
        camera.findViewById(R.id.btnCapture).performClick();
        return follow(camera, ResultActivity.class);
    }

    /** Checks in through the app (home, scanner, selfie) and closes the result popup. */
    void checkIn(ActivityHome home) {
        ResultActivity result = selfie(scan(home, R.id.ivCheckinQR, backend.company.qrCode));
        idleUntil(() -> text(result, R.id.tvResutMsg).startsWith("Check-in marked"));
        result.findViewById(R.id.layDismiss).performClick();
        resume(home);
    }

    /** The backend's rows of the given type. */
    List<BackendServer.Attendance> served(String type) {
        synchronized (backend) {
            List<BackendServer.Attendance> rows = new ArrayList<>();
            for (BackendServer.Attendance a : backend.attendance) {
                if (a.type.equals(type)) {
                    rows.add(a);
                }
            }
            return rows;
        }
    }

    /** The phone's rows of the given type. */
    List<AtendanceSynchBean> stored(String type) {
        List<AtendanceSynchBean> rows = new ArrayList<>();
        List<AtendanceSynchBean> all = new Database(app).getAllAttendance("");
        for (AtendanceSynchBean row : all == null ? new ArrayList<AtendanceSynchBean>() : all) {
            if (row.type.equals(type)) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** Two HH:mm:ss times at most a second apart (the phone's and the backend's clock reading). */
    static void assertSameTime(String expected, String actual) {
        assertTrue(expected + " / " + actual, Math.abs(LocalTime.parse(expected).toSecondOfDay() - LocalTime.parse(actual).toSecondOfDay()) <= 1);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String alertMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }
}
