/*
 * Robolectric tests that sign in as ali and drive both profile screens: the Profile tab inside
 * ActivityHome, and the older ActivityProfile reached from ActivityNotifications. They check the
 * shown details, the change-password dialog, the profile photo upload and logout. The static
 * helpers read TextViews, fill and submit the password dialog, and compare a bitmap's centre pixel
 * against a colour. choosePhoto taps the profile image, answers the chooser's camera or gallery
 * intent with a solid-colour picture and resumes the host; assertPhotoUploaded then waits for the
 * stored user and the backend to hold that picture. Server replies arrive asynchronously, so the
 * tests poll with idleUntil instead of asserting straight after a click.
 */
package com.app.sas_demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import com.app.sas_demo.database.Database;
import com.app.sas_demo.model.AtendanceSynchBean;
import com.app.sas_demo.sas_new.ActivityHome;
import com.app.sas_demo.util.ChoosePictureDialog;
import com.app.sas_demo.util.SharedPrefsHelper;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.LocalDate;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ProfileTest extends AppTestBase {

    /**
     * The cast also accepts EditText, which extends TextView, so the login screen's username field
     * can be read with this. Any other view type throws ClassCastException.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Fills the change-password dialog and submits it. */
    static void submitPassword(Dialog dialog, String current, String fresh, String confirm) {
        // Clearing the toast first makes getTextOfLatestToast return null unless this submission
        // shows one. The mismatched-confirmation case relies on that to prove no toast appeared.
        ShadowToast.reset();
        ((EditText) dialog.findViewById(R.id.etCurrentPassword)).setText(current);
        ((EditText) dialog.findViewById(R.id.etNewPassword)).setText(fresh);
        ((EditText) dialog.findViewById(R.id.etConfirmPassword)).setText(confirm);
        dialog.findViewById(R.id.btnSubmitCP).performClick();
        // Runs the work posted by the click before the caller asserts. Server answers may still be
        // pending, which is why callers follow up with idleUntil.
        idle();
    }

    /** Whether the image shows this colour in its middle (JPEG shifts it a little). */
    static boolean shows(Bitmap bitmap, int color) {
        // Samples one pixel at the centre, (30, 20) for the 60x40 photos built below, so edge
        // artefacts from JPEG compression don't matter.
        int c = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        // Sums the per-channel differences and accepts anything under 48. Example: a decoded pixel
        // of (250, 3, 2) against Color.RED (255, 0, 0) gives 5 + 3 + 2 = 10, so it passes.
        return Math.abs(Color.red(c) - Color.red(color)) + Math.abs(Color.green(c) - Color.green(color))
                + Math.abs(Color.blue(c) - Color.blue(color)) < 48;
    }

    static boolean shows(ImageView imageView, int color) {
        // A missing drawable or one that is not a BitmapDrawable gives false rather than an
        // exception, so idleUntil keeps waiting while an image is still loading.
        return imageView.getDrawable() instanceof BitmapDrawable
                && shows(((BitmapDrawable) imageView.getDrawable()).getBitmap(), color);
    }

    /** The photo a camera or gallery hands back: a solid colour. */
    static Bitmap photo(int color) {
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** Taps the profile image, answers the camera (or the gallery) and comes back to the profile. */
    void choosePhoto(Activity profileHost, ImageView ivUserProfile, boolean camera, int color) throws Exception {
        ivUserProfile.performClick();
        // The tap is expected to start ChoosePictureDialog as an activity, which follow returns
        // for the test to drive.
        ChoosePictureDialog chooser = follow(profileHost, ChoosePictureDialog.class);
        chooser.findViewById(camera ? R.id.btnCamera : R.id.btnGallery).performClick();
        // Both branches check this intent's action, confirming that the button chosen really asked
        // for the camera or for the gallery.
        Intent asked = shadowOf(chooser).getNextStartedActivity();
        Intent answer = new Intent();
        if (camera) {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.getAction());
            // A capture intent with no output URI returns its picture as a Bitmap in the "data"
            // extra, so the bitmap is placed there directly.
            answer.putExtra("data", photo(color));
        } else {
            assertEquals(Intent.ACTION_GET_CONTENT, asked.getAction());
            // The gallery answers with a content URI instead. Registering JPEG bytes for it on the
            // shadow content resolver lets the app open and decode that URI as if it came from the
            // media store.
            Uri uri = Uri.parse("content://media/external/images/media/7");
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            photo(color).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
            shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(jpeg.toByteArray()));
            answer.setData(uri);
        }
        // Delivers RESULT_OK to the chooser as its activity result. The chooser must then finish
        // itself, handing control back to the profile host.
        shadowOf(chooser).receiveResult(asked, Activity.RESULT_OK, answer);
        assertTrue(chooser.isFinishing());
        // The host is resumed, as it would be after the chooser closes, so the profile can react
        // to the new picture.
        resume(profileHost);
    }

    /** Waits until the user stored on the phone has the picture the backend keeps for ali. */
    void assertPhotoUploaded(ImageView ivUserProfile, int color) {
        // The stored user's profile_pic stays empty until the upload reply has been saved, so this
        // marks the end of the upload.
        idleUntil(() -> !SharedPrefsHelper.getInstance().getUser().profile_pic.isEmpty());
        // The backend's first user is taken to be ali. Its profilePic must be a URL under the
        // backend's asset address, and the same string must be saved on the phone.
        String url = backend.users.get(0).profilePic;
        assertTrue(url, url.startsWith(backend.assetUrl()));
        assertEquals(url, SharedPrefsHelper.getInstance().getUser().profile_pic);
        assertEquals("Profile picture updated successfully", ShadowToast.getTextOfLatestToast());
        // Stripping the asset prefix gives the key in backend.uploads. Decoding those bytes proves
        // the chosen image itself reached the backend, not merely a URL.
        byte[] stored = backend.uploads.get(url.substring(backend.assetUrl().length())).bytes;
        assertTrue(shows(BitmapFactory.decodeByteArray(stored, 0, stored.length), color));
        // The ImageView is refreshed asynchronously, so the test waits for it to show the colour
        // rather than checking once.
        idleUntil(() -> shows(ivUserProfile, color));
    }

    @Test
    public void profileTabShowsDetailsChangesPasswordAndLogsOut() {
        ActivityHome home = signIn("ali", "ali123");
        home.findViewById(R.id.tvTabProfile).performClick();
        idle();
        // These values come from the backend's seeded record for ali. The tab prefixes the
        // username with "Emp ID : ".
        assertEquals("Hi Ali Raza", text(home, R.id.tvUserNameProfile));
        assertEquals("Development", text(home, R.id.tvDesigProfile));
        assertEquals("ali@demo-company.test", text(home, R.id.tvUserEmailProfile));
        assertEquals("ali.raza", text(home, R.id.tvUserSkypeProfile));
        assertEquals("+92 300 1111111", text(home, R.id.tvUserContactProfile));
        assertEquals("Demo Company", text(home, R.id.tvUserCompanyProfile));
        assertEquals("Emp ID : ali", text(home, R.id.tvUsernameProfile));

        home.findViewById(R.id.btnEditPassword).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Empty new and confirmation fields are rejected locally with a toast, before any server
        // call.
        submitPassword(dialog, "ali123", "", "");
        assertEquals("Please fill the form to proceed", ShadowToast.getTextOfLatestToast());
        submitPassword(dialog, "ali123", "new-pass", "other-pass");
        // A mismatched confirmation only sets an error on the confirmation field. The toast stays
        // null because submitPassword reset it.
        assertNotNull(((EditText) dialog.findViewById(R.id.etConfirmPassword)).getError());
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        // A wrong current password is only detected by the server, so the toast arrives later and
        // the dialog must stay open for another try.
        submitPassword(dialog, "wrong", "new-pass", "new-pass");
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Your old password is incorrect", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // The correct current password with matching new fields succeeds, and the dialog closes
        // itself.
        submitPassword(dialog, "ali123", "new-pass", "new-pass");
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Password changed successfully", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());

        // The tab logs out without a confirmation dialog, unlike the legacy screen below. The
        // login screen keeps the username while the stored user is cleared.
        home.findViewById(R.id.btnLogout).performClick();
        ActivityLogin login = follow(home, ActivityLogin.class);
        assertEquals("ali", text(login, R.id.etUsernameLogin));
        assertEquals(null, SharedPrefsHelper.getInstance().getUser());
        // The old password must now fail: a toast appears but no activity is started. The new
        // password then signs in.
        type(login, R.id.etPasswordLogin, "ali123");
        login.findViewById(R.id.btnLogin).performClick();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(null, shadowOf(login).getNextStartedActivity());
        type(login, R.id.etPasswordLogin, "new-pass");
        login.findViewById(R.id.btnLogin).performClick();
        follow(login, ActivityHome.class);
    }

    @Test
    public void profileTabTakesAPhotoShowsAndUploadsIt() throws Exception {
        ActivityHome home = signIn("ali", "ali123");
        home.findViewById(R.id.tvTabProfile).performClick();
        idle();
        ImageView ivUserProfile = home.findViewById(R.id.ivUserProfile);
        // Exercises the camera branch with red.
        choosePhoto(home, ivUserProfile, true, Color.RED);
        assertPhotoUploaded(ivUserProfile, Color.RED);
        // Leaving the tab and returning must still show the uploaded picture.
        home.findViewById(R.id.tvTabHome).performClick();
        idle();
        home.findViewById(R.id.tvTabProfile).performClick();
        idle();
        idleUntil(() -> shows((ImageView) home.findViewById(R.id.ivUserProfile), Color.RED));

        // signed in again, the tab shows the picture the backend serves
        home.findViewById(R.id.btnLogout).performClick();
        ActivityLogin login = follow(home, ActivityLogin.class);
        type(login, R.id.etPasswordLogin, "ali123");
        login.findViewById(R.id.btnLogin).performClick();
        ActivityHome again = follow(login, ActivityHome.class);
        again.findViewById(R.id.tvTabProfile).performClick();
        idle();
        ImageView shown = again.findViewById(R.id.ivUserProfile);
        idleUntil(() -> shows(shown, Color.RED));
    }

    @Test
    public void legacyProfileShowsDetailsTakesAPhotoChangesPasswordAndLogsOut() throws Exception {
        ActivityHome home = signIn("ali", "ali123");
        // The legacy profile is reached through the notifications menu item and then the top
        // profile link.
        shadowOf(home).clickMenuItem(R.id.action_notifications);
        ActivityNotifications notifications = follow(home, ActivityNotifications.class);
        notifications.findViewById(R.id.tvTopProfile).performClick();
        ActivityProfile profile = follow(notifications, ActivityProfile.class);
        assertEquals("Hi Ali Raza", text(profile, R.id.tvUserNameProfile));
        // Here the username is shown bare, without the tab's "Emp ID : " prefix.
        assertEquals("ali", text(profile, R.id.tvUsernameProfile));
        assertEquals("ali@demo-company.test", text(profile, R.id.tvUserEmailProfile));
        assertEquals("Development", text(profile, R.id.tvDesigProfile));

        ImageView ivUserProfile = profile.findViewById(R.id.ivUserProfile);
        // Exercises the gallery branch with blue, so the two tests between them cover both chooser
        // buttons.
        choosePhoto(profile, ivUserProfile, false, Color.BLUE);
        assertPhotoUploaded(ivUserProfile, Color.BLUE);

        profile.findViewById(R.id.btnEditPassword).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // An empty current password also triggers the fill-the-form toast.
        submitPassword(dialog, "", "new-pass", "new-pass");
        assertEquals("Please fill the form to proceed", ShadowToast.getTextOfLatestToast());
        // "new-pas" is one character short of "new-pass", so only the confirmation error appears.
        submitPassword(dialog, "ali123", "new-pass", "new-pas");
        assertNotNull(((EditText) dialog.findViewById(R.id.etConfirmPassword)).getError());
        submitPassword(dialog, "ali321", "new-pass", "new-pass");
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Your old password is incorrect", ShadowToast.getTextOfLatestToast());
        submitPassword(dialog, "ali123", "new-pass", "new-pass");
        // Success is seen as the dialog closing. The backend record then holds the new password.
        idleUntil(() -> !dialog.isShowing());
        assertEquals("new-pass", backend.users.get(0).password);

        profile.findViewById(R.id.btnLogout).performClick();
        // The legacy logout asks for confirmation, and the positive button confirms it.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ActivityLogin login = follow(profile, ActivityLogin.class);
        assertEquals("ali", text(login, R.id.etUsernameLogin));
        assertEquals(null, SharedPrefsHelper.getInstance().getUser());
    }

    @Test
    public void logoutUploadsTheRowsStoredOfflineFirst() {
        ActivityHome home = signIn("ali", "ali123");
        // LocalDate.toString gives the ISO year-month-day form that is compared with the backend's
        // dateof below.
        String yesterday = LocalDate.now().minusDays(1).toString();
        // Stores one attendance row for yesterday on the phone only. Its "17:00:00" value is
        // expected back as timeOut once uploaded.
        new Database(home).insertAttendance(new AtendanceSynchBean(0, 1, yesterday, "09:00:00", "17:00:00", "checking",
                "", "", "", "", "", "", "", "", "", 0, 0, "08:00:00", "", "", "", "", "false", ""));
        home.findViewById(R.id.tvTabProfile).performClick();
        idle();
        // The online NetworkInfo is kept so it can be restored. A null active network makes the
        // app see the phone as offline.
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        home.findViewById(R.id.btnLogout).performClick();
        idle();
        // While offline, logout is refused: a toast explains why, no activity starts and ali stays
        // stored.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Your attendance marked offline is not uploaded yet"));
        assertEquals(null, shadowOf(home).getNextStartedActivity());
        assertEquals("ali", SharedPrefsHelper.getInstance().getUser().username);

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Back online, logout first uploads the stored row and only then opens the login screen.
        home.findViewById(R.id.btnLogout).performClick();
        ActivityLogin login = follow(home, ActivityLogin.class);
        // The backend receives exactly one row, with the date and time out of the stored row.
        assertEquals(1, backend.attendance.size());
        assertEquals(yesterday, backend.attendance.get(0).dateof);
        assertEquals("17:00:00", backend.attendance.get(0).timeOut);
        assertEquals("ali", text(login, R.id.etUsernameLogin));
        // The local table is emptied after the upload. The test expects getAllAttendance to return
        // null, not an empty list, when no rows remain.
        assertEquals(null, new Database(login).getAllAttendance(""));
    }
}
