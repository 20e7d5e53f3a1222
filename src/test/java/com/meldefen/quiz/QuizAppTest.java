/*
 * Robolectric tests drive MainActivity and ExamActivity through their views and check intents,
 * toasts, saved preferences, lock task state and the device-owner status label. Most tests reach
 * ExamActivity through startExam, which relaunches MainActivity and reuses the intent it fires on
 * launch. The discovery tests poll the main looper while the search runs off the UI thread. One of
 * them runs ExamServerStub as a separate JVM that answers the UDP search.
 */
package com.meldefen.quiz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QuizAppTest {

    /**
     * MainActivity sends this URL, and its pin value as the password, on launch, so every exam
     * started through startExam loads it and accepts that pin.
     */
    private static final String CONTROL_URL = "https://control.server.example/control_panel.html?pin=PIN_PLACEHOLDER";

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Mode 0 is MODE_PRIVATE, and the file name matches the one MainActivity reads, so values
     * committed here before launch() become its starting configuration.
     */
    private final SharedPreferences preferences = context.getSharedPreferences("MainActivity", 0);

    private static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static ExamActivity startExam() {
        // MainActivity starts the exam as soon as it launches, so the next started intent already
        // carries the URL and password extras.
        return Robolectric.buildActivity(ExamActivity.class, shadowOf(launch()).getNextStartedActivity()).setup().get();
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int lockTaskModeState() {
        return context.getSystemService(ActivityManager.class).getLockTaskModeState();
    }

    @Test
    public void launchOpensExamWithBuiltInUrlAndStays() {
        MainActivity activity = launch();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExamActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(CONTROL_URL, intent.getStringExtra("EXTRA_SERVER_URL"));
        assertEquals("PIN_PLACEHOLDER", intent.getStringExtra("EXTRA_SUPERVISOR_PASSWORD"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void examPageIsPinnedAndBackStaysAsDeviceOwner() {
        ComponentName admin = new ComponentName(context, AdminReceiver.class);
        DevicePolicyManager devicePolicyManager = context.getSystemService(DevicePolicyManager.class);
        shadowOf(devicePolicyManager).setDeviceOwner(admin);
        ExamActivity activity = startExam();
        WebView webView = activity.findViewById(R.id.webview_exam);
        assertEquals(CONTROL_URL, shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertEquals(ActivityManager.LOCK_TASK_MODE_LOCKED, lockTaskModeState());
        assertArrayEquals(new String[] {"com.meldefen.quiz"}, devicePolicyManager.getLockTaskPackages(admin));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void onlySupervisorPasswordEndsExam() {
        ExamActivity activity = startExam();
        enterPassword(activity, "salah");
        assertFalse(activity.isFinishing());
        assertEquals("Password salah! Ujian tetap berjalan.", ShadowToast.getTextOfLatestToast());

        enterPassword(activity, "PIN_PLACEHOLDER");
        assertTrue(activity.isFinishing());
        assertEquals(ActivityManager.LOCK_TASK_MODE_NONE, lockTaskModeState());
    }

    /**
     * setView places the EditText as the first child of the dialog's custom frame, which is how
     * the typed text reaches the positive-button handler; idling the looper runs anything the
     * click posted.
     */
    private static void enterPassword(ExamActivity activity, String password) {
        activity.findViewById(R.id.btn_hidden_exit).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ViewGroup custom = dialog.findViewById(androidx.appcompat.R.id.custom);
        ((EditText) custom.getChildAt(0)).setText(password);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    @Config(qualifiers = "desk")
    public void dexCoversExamUntilRetryFindsItOff() {
        ExamActivity activity = startExam();
        View blocker = activity.findViewById(R.id.layout_blocker);
        assertEquals(View.VISIBLE, blocker.getVisibility());
        RuntimeEnvironment.setQualifiers("en");
        activity.findViewById(R.id.btn_retry_check).performClick();
        assertEquals(View.GONE, blocker.getVisibility());
    }

    @Test
    public void savedConfigFillsFieldsUnlessItIsLocal() {
        preferences.edit().putString("server_url", "http://exam.school/").putString("supervisor_password", "rahasia").commit();
        MainActivity activity = launch();
        assertEquals("http://exam.school/", text(activity, R.id.et_server_url));
        assertEquals("rahasia", text(activity, R.id.et_supervisor_password));

        preferences.edit().putString("server_url", "http://192.168.1.5/").commit();
        assertEquals("https://exam.server.example/", text(launch(), R.id.et_server_url));
    }

    @Test
    public void discoverFillsUrlFromStandInServer() throws Exception {
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/ExamServerStub.java", "127.0.0.1", "8080").start();
        try {
            // read() blocks until the stub prints its first line, which happens only after its
            // socket is bound, so the search cannot run before the stub is ready.
            server.getInputStream().read(); // until it listens
            assertEquals("http://127.0.0.1:8080/", text(discover(), R.id.et_server_url));
        } finally {
            // Runs in finally, so the child JVM does not outlive a failed assertion and keep the
            // port bound.
            server.destroy();
        }
    }

    @Test
    public void discoverWithoutServerSaysItDoesNotAnswer() throws Exception {
        discover();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Server tidak merespon."));
    }

    private MainActivity discover() throws InterruptedException {
        // Aiming the search at the loopback address keeps it on this machine, where the stub can
        // answer.
        preferences.edit().putString("discover_address", "127.0.0.1").commit();
        MainActivity activity = launch();
        Button button = activity.findViewById(R.id.btn_discover_server);
        button.performClick();
        assertFalse(button.isEnabled());
        // Polls for at most 200 × 50 ms = 10 s, idling the main looper each time so that results
        // posted from the search thread are applied and re-enable the button.
        for (int i = 0; i < 200 && !button.isEnabled(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Cari", button.getText().toString());
        assertTrue(button.isEnabled());
        return activity;
    }

    @Test
    public void startExamCompletesAndSavesConfigButNeedsUrl() {
        MainActivity activity = launch();
        // launch() has already started the exam once, so that intent is cleared before the button
        // is tested.
        shadowOf(activity).clearNextStartedActivities();
        EditText url = activity.findViewById(R.id.et_server_url);
        url.setText("exam.school");
        ((EditText) activity.findViewById(R.id.et_supervisor_password)).setText("");
        activity.findViewById(R.id.btn_start_exam).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://exam.school", intent.getStringExtra("EXTRA_SERVER_URL"));
        assertEquals("HapComPass123", intent.getStringExtra("EXTRA_SUPERVISOR_PASSWORD"));
        assertEquals("http://exam.school", preferences.getString("server_url", null));
        assertEquals("HapComPass123", preferences.getString("supervisor_password", null));

        // A whitespace-only URL counts as empty, so no activity starts and the empty-URL toast is
        // shown.
        url.setText(" ");
        activity.findViewById(R.id.btn_start_exam).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("URL Server tidak boleh kosong!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deviceOwnerStatusFollowsPolicyManager() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        TextView status = activity.findViewById(R.id.tv_device_owner_status);
        assertEquals(activity.getString(R.string.status_device_owner_inactive), status.getText().toString());
        assertEquals(activity.getColor(R.color.danger), status.getCurrentTextColor());

        shadowOf(activity.getSystemService(DevicePolicyManager.class))
                .setDeviceOwner(new ComponentName(activity, AdminReceiver.class));
        // Pausing and resuming makes MainActivity read the device-owner state again, so the label
        // turns to the active text and success color.
        controller.pause().resume();
        assertEquals(activity.getString(R.string.status_device_owner_active), status.getText().toString());
        assertEquals(activity.getColor(R.color.success), status.getCurrentTextColor());
    }
}
