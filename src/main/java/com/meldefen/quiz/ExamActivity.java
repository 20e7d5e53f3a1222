/*
 * Shows the exam page in a WebView and pins the task with lock task mode until the supervisor
 * password is entered. onCreate loads the URL passed in the launching intent, adds its own package
 * to the lock task allow-list when the app is device owner, and only then starts lock task.
 * onResume and the retry button both re-check whether the UI mode is desk and show or hide an
 * overlay over the page. The hidden exit button opens a password dialog, and only a match with the
 * intent's password stops lock task and finishes.
 */
package com.meldefen.quiz;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Exam screen: the server's page, pinned with lock task until the supervisor password is given.
 */
public class ExamActivity extends AppCompatActivity {

    private WebView webView;
    /**
     * Overlay shown over the page while the configuration reports desk UI mode; checkDexMode
     * toggles it.
     */
    private View layoutBlocker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam);
        webView = findViewById(R.id.webview_exam);
        layoutBlocker = findViewById(R.id.layout_blocker);

        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView rather than handing it
        // to an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("EXTRA_SERVER_URL"));

        findViewById(R.id.btn_hidden_exit).setOnClickListener(v -> askSupervisorPassword());
        findViewById(R.id.btn_retry_check).setOnClickListener(v -> checkDexMode());

        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE);
        // setLockTaskPackages is only allowed for the device owner, so the call is guarded; once
        // the package is allow-listed, startLockTask pins without asking the user.
        if (devicePolicyManager.isDeviceOwnerApp(getPackageName())) {
            devicePolicyManager.setLockTaskPackages(new ComponentName(this, AdminReceiver.class),
                    new String[] {getPackageName()});
        }
        // Runs after the allow-list is set, so on a device-owner device the pin is a full lock
        // rather than user-confirmed screen pinning.
        startLockTask();
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkDexMode();
    }

    private void checkDexMode() {
        // The mask keeps only the type bits of uiMode and drops the night-mode bits, so a desk
        // configuration in night mode still compares equal to UI_MODE_TYPE_DESK.
        int uiModeType = getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK;
        layoutBlocker.setVisibility(uiModeType == Configuration.UI_MODE_TYPE_DESK ? View.VISIBLE : View.GONE);
    }

    private void askSupervisorPassword() {
        EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        new AlertDialog.Builder(this).setTitle("Password Pengawas").setView(input)
                .setPositiveButton("Keluar", (dialog, which) -> {
                    // If the extra is absent, equals(null) is false, so no input ends the exam.
                    if (input.getText().toString().equals(getIntent().getStringExtra("EXTRA_SUPERVISOR_PASSWORD"))) {
                        stopLockTask();
                        finish();
                    } else {
                        Toast.makeText(this, "Password salah! Ujian tetap berjalan.", Toast.LENGTH_SHORT).show();
                    }
                }).show();
    }

    @Override
    public void onBackPressed() {
        // With no page history the press is ignored: super is never called, so back never leaves
        // the exam.
        if (webView.canGoBack()) {
            webView.goBack();
        }
    }
}
