/*
 * Drives AboutActivity after opening it from the main screen. It covers the version text, the
 * privacy policy screen, a hidden five-tap sequence that offers a log export, and sharing and then
 * cleaning up the exported zip. Each tap idles the main looper so the click's effects finish
 * before the next step.
 */
package com.taltalia.bell.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.simaran.smartvdp.R;
import com.taltalia.bell.Await;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Scanner;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    private AboutActivity about;

    @Before
    public void openFromMainScreen() {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        main.findViewById(R.id.bt_about).performClick();
        // The About screen is built from the intent the main screen actually started, so the test
        // fails if the button's target changes.
        about = Robolectric.buildActivity(AboutActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private void tap(int... ids) {
        for (int id : ids) {
            about.findViewById(id).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private AlertDialog tapSequence() {
        // Icon, icon, version, version, app name is the sequence that opens the export dialog,
        // read back as the latest dialog shown.
        tap(R.id.iv_icon, R.id.iv_icon, R.id.tv_version, R.id.tv_version, R.id.tv_app_name);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void showsVersionAndOpensPrivacyPolicy() {
        assertEquals("1.0 (2019-12-04)", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        tap(R.id.bt_privacy_policy);
        assertEquals(PrivacyPolicyActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
        tap(R.id.iv_back_about);
        assertTrue(about.isFinishing());
    }

    @Test
    public void exportsLogAndDeletesItAfterSharing() throws Exception {
        tapSequence().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The export finishes off the main thread, so the test waits for the share intent before
        // reading any files.
        Await.until(() -> shadowOf(about).peekNextStartedActivity() != null);
        Intent sent = shadowOf(about).getNextStartedActivity();
        File dir = new File(about.getCacheDir(), "log");
        // The zip is named logcat_ plus a timestamp, and the text entry inside carries the same
        // base name.
        String name = dir.list((d, n) -> n.endsWith(".zip"))[0].replace(".zip", "");
        assertTrue(name.matches("logcat_\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d"));
        try (ZipFile zip = new ZipFile(new File(dir, name + ".zip"))) {
            String text = new Scanner(zip.getInputStream(zip.getEntry(name + ".txt"))).useDelimiter("\\A").next();
            assertTrue(text.contains("stand-in log buffer"));
        }
        Dialog spinner = ShadowDialog.getLatestDialog();
        // The spinner shown during the export is the latest dialog and must be closed by the time
        // the share intent goes out.
        assertTrue(spinner instanceof ProgressDialog && !spinner.isShowing());
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("SmartVDP-" + name, sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("SmartVDP-" + name, sent.getStringExtra(Intent.EXTRA_TEXT));
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The URI uses the package's FileProvider authority, with the cache "log" folder mapped
        // under the log path.
        assertEquals("content://com.simaran.smartvdp.fileprovider/log/" + name + ".zip", stream.toString());

        // Even a cancelled share result removes the whole log folder.
        shadowOf(about).receiveResult(sent, Activity.RESULT_CANCELED, null);
        assertFalse(dir.exists());
    }

    @Test
    public void otherTapsShowNoDialogAndResetTheCount() {
        tap(R.id.iv_icon, R.id.tv_version, R.id.iv_icon, R.id.tv_version, R.id.tv_app_name);
        assertNull(ShadowDialog.getLatestDialog());
        // A wrong tap anywhere, including the last one, resets the count, so the full sequence
        // after these still opens the dialog.
        tap(R.id.iv_icon, R.id.iv_icon, R.id.tv_version, R.id.tv_app_name, R.id.tv_version);
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(tapSequence().isShowing());
    }
}
