/*
 * Covers check-in through the scanner and the selfie, checking the result popup's texts and the
 * location sent. It also checks that the 640x480 photo is shrunk to 320x240 on screen and in the
 * upload, and that the file is stored with the phone's row. Other tests block the photo folder or
 * the files folder with a plain file and check how the app reacts. The last one checks refusal
 * outside the company radius and with another company's QR code.
 */
package com.app.sas_demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Environment;
import android.widget.ImageView;
import backend.BackendServer;
import com.app.sas_demo.cameraview.CameraActivity;
import com.app.sas_demo.model.AtendanceSynchBean;
import com.app.sas_demo.qrscan.CameraTestActivity;
import com.app.sas_demo.sas_new.ActivityHome;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import javax.imageio.ImageIO;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class CheckInTest extends AttendanceTestBase {

    @Test
    public void checkInFromHome() throws IOException {
        ActivityHome home = signIn("ali", "ali123");
        double latitude = backend.company.latitude + 0.001;   // about 110 m north of the company
        setLocation(latitude, backend.company.longitude);

        ResultActivity result = selfie(scan(home, R.id.ivCheckinQR, backend.company.qrCode));
        idleUntil(() -> !text(result, R.id.tvResutMsg).isEmpty());
        BackendServer.Attendance served = served("checking").get(0);
        assertEquals("Check-in marked successfully at " + served.timeIn, text(result, R.id.tvResutMsg));
        assertEquals("Check-in", text(result, R.id.tvCheckinLabel));
        // The device line joins the platform manufacturer and model with an underscore.
        assertEquals(Build.MANUFACTURER + "_" + Build.MODEL, text(result, R.id.tvCheckinDevice));
        assertEquals(new SimpleDateFormat("EEE, MMM dd, yyyy").format(new Date()), text(result, R.id.tvCheckinDate));

        // the 640x480 selfie, compressed, is shown, stored with the row and uploaded
        ImageView photo = result.findViewById(R.id.ivCapturedImg);
        // The photo loads asynchronously, so the test waits until the view holds a drawable whose
        // class is named PicassoDrawable before reading its bitmap.
        idleUntil(() -> photo.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));
        Bitmap shown = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        assertEquals(320, shown.getWidth());
        assertEquals(240, shown.getHeight());
        List<AtendanceSynchBean> rows = stored("checking");
        assertEquals(1, rows.size());
        assertEquals(1, rows.get(0).is_uploaded);
        assertSameTime(served.timeIn, rows.get(0).time_in);
        assertTrue(new File(rows.get(0).check_in_image).isFile());
        // The location is sent as latitude,longitude in the doubles' default string form, so the
        // expected text is built the same way.
        assertEquals(latitude + "," + backend.company.longitude, served.locationCheckin);
        // The backend keeps uploads under the image name stored in the row, and the uploaded JPEG
        // must be halved to 320 pixels wide like the shown one.
        byte[] upload = backend.uploads.get(served.checkInImage).bytes;
        assertEquals(320, ImageIO.read(new ByteArrayInputStream(upload)).getWidth());

        idle();
        // The map text must start with the check-in coordinates to six decimals. Locale.US keeps
        // the decimal point a dot whatever the default locale is.
        String marker = String.format(Locale.US, "Map\nCheck-in Location: %.6f, %.6f\nCamera", latitude, backend.company.longitude);
        assertTrue(mapText(result), mapText(result).startsWith(marker));
    }

    @Test
    public void aSelfieThatCanNotBeStoredIsToldAndCanBeTakenAgain() throws IOException {
        ActivityHome home = signIn("ali", "ali123");
        CameraActivity camera = follow(scan(home, R.id.ivCheckinQR, backend.company.qrCode), CameraActivity.class);
        // a file where the photo folder goes: the folder can't be made
        File folder = new File(Environment.getExternalStorageDirectory(), "Smart Attendance");
        // createNewFile returns true only when nothing existed there, so this confirms the folder
        // name was free before a plain file takes it.
        assertTrue(folder.createNewFile());
        camera.findViewById(R.id.btnCapture).performClick();
        assertEquals("Could not save the photo, please try again.", ShadowToast.getTextOfLatestToast());
        // The failed save leaves the camera screen open with a toast, so the same screen can
        // capture again.
        assertNull(shadowOf(camera).getNextStartedActivity());

        // Deleting the blocking file lets the second capture save and go on to the popup.
        assertTrue(folder.delete());
        camera.findViewById(R.id.btnCapture).performClick();
        ResultActivity result = follow(camera, ResultActivity.class);
        idleUntil(() -> text(result, R.id.tvResutMsg).startsWith("Check-in marked"));
    }

    @Test
    public void aPhotoThatCanNotBeCompressedIsLeftOutAndTheAttendanceMarked() throws IOException {
        ActivityHome home = signIn("ali", "ali123");
        // a file in place of the app's files folder, where the compressed photo is written
        File files = app.getFilesDir();
        // The folder is emptied first because File.delete fails on a directory that is not empty.
        for (File file : files.listFiles()) {
            file.delete();
        }
        // With a plain file in place of the folder, the compressed-photo write fails, yet the
        // check-in still completes with an empty image name.
        assertTrue(files.delete() && files.createNewFile());
        ResultActivity result = selfie(scan(home, R.id.ivCheckinQR, backend.company.qrCode));
        idleUntil(() -> text(result, R.id.tvResutMsg).startsWith("Check-in marked"));
        assertEquals("", served("checking").get(0).checkInImage);

        // the legacy result screen checks out with the same selfie
        com.app.sas_demo.ActivityHome.checkInOrCheckout = 2;
        // With the static mode set to 2, starting the legacy screen directly sends a check-out, so
        // the wait is on the backend row gaining a time-out.
        start(ResultActivityLegacy.class);
        idleUntil(() -> served("checking").get(0).timeOut != null);
        assertEquals("", served("checking").get(0).checkOutImage);
    }

    @Test
    public void checkInIsRefusedOutsideTheRadiusAndWithAWrongCode() {
        ActivityHome home = signIn("ali", "ali123");
        // About 1.1 km is beyond the 400 m radius named in the alert, so the tap is refused before
        // the scanner opens.
        setLocation(backend.company.latitude + 0.01, backend.company.longitude);   // about 1.1 km away
        home.findViewById(R.id.ivCheckinQR).performClick();
        assertEquals("You are not in 400.0 meters of Demo Company’s location.", alertMessage());
        assertNull(shadowOf(home).getNextStartedActivity());

        setLocation(backend.company.latitude, backend.company.longitude);
        // Back at the company's spot, the scanner opens but is shown a code that differs from the
        // company's.
        CameraTestActivity scanner = scan(home, R.id.ivCheckinQR, "SAS-QR-OTHER-COMPANY");
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Invalid QR code, please scan the code of Demo Company", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(scanner).getNextStartedActivity());
        // A wrong code leaves the scanner running, so another code can be scanned.
        assertFalse(scanner.isFinishing());
        assertTrue(served("checking").isEmpty());
    }
}
