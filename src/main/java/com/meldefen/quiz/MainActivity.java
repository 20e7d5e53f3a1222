/*
 * Drives the exam setup screen. onCreate loads the saved server URL and supervisor password into
 * the form, wires both buttons to this activity, and then opens ExamActivity straight away with
 * fixed extras. The discover button broadcasts a UDP request on a background thread and fills the
 * URL field from the reply. The start button validates the fields, saves them and opens
 * ExamActivity with them. onResume repaints the device-owner indicator every time the screen
 * returns to the foreground.
 */
package com.meldefen.quiz;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

public class MainActivity extends AppCompatActivity {

    private EditText etServerUrl;
    private EditText etSupervisorPassword;
    private Button btnDiscoverServer;
    private Button btnStartExam;
    
    private TextView tvDeviceOwnerStatus;
    private View indicatorDeviceOwner;
    private DevicePolicyManager devicePolicyManager;
    private ComponentName adminComponent;

    /**
     * Activity-private preferences holding server_url and supervisor_password, plus an optional
     * discover_address. The field is set in onCreate, so every method that reads it depends on
     * onCreate having run first.
     */
    private SharedPreferences sharedPreferences;

    /**
     * Asks the policy manager whether this package is the device owner. A null manager counts as
     * "not owner", so the indicator and text show the danger colour instead of throwing.
     */
    private void checkDeviceOwnerStatus() {
        boolean isDeviceOwner = false;
        if (devicePolicyManager != null) {
            isDeviceOwner = devicePolicyManager.isDeviceOwnerApp(getPackageName());
        }

        if (isDeviceOwner) {
            indicatorDeviceOwner.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.success)));
            tvDeviceOwnerStatus.setText(getString(R.string.status_device_owner_active));
            tvDeviceOwnerStatus.setTextColor(ContextCompat.getColor(this, R.color.success));
        } else {
            indicatorDeviceOwner.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.danger)));
            tvDeviceOwnerStatus.setText(getString(R.string.status_device_owner_inactive));
            tvDeviceOwnerStatus.setTextColor(ContextCompat.getColor(this, R.color.danger));
        }
    }

    /**
     * Invoked through StartExamButtonListener. An empty URL shows a toast and returns before
     * anything is saved or started. Both fields are trimmed, so a field holding only spaces counts
     * as empty.
     */
    final void startExamProcess() {
        String url = etServerUrl.getText().toString().trim();
        String password = etSupervisorPassword.getText().toString().trim();

        if (url.isEmpty()) {
            Toast.makeText(this, "URL Server tidak boleh kosong!", Toast.LENGTH_SHORT).show();
            return;
        }

        // Bantu tambahkan http:// jika belum ada
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }

        // An empty password falls back to the built-in default, so the saved value and the extra
        // are never empty after this point.
        if (password.isEmpty()) password = "HapComPass123";

        // Simpan ke pengaturan internal HP untuk pemakaian berikutnya
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // These keys must match the ones loadSavedConfig reads back.
        editor.putString("server_url", url);
        editor.putString("supervisor_password", password);
        editor.apply();

        // Buka ExamActivity
        Intent intent = new Intent(MainActivity.this, ExamActivity.class);
        // The values travel as extras as well as in preferences. apply() writes to disk
        // asynchronously, so the extras do not wait on that write.
        intent.putExtra("EXTRA_SERVER_URL", url);
        intent.putExtra("EXTRA_SUPERVISOR_PASSWORD", password);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkDeviceOwnerStatus();
    }

    /**
     * The button is disabled for the whole run so a second tap cannot start a parallel discovery.
     * The finally block re-enables it on every path. The socket work runs on a new thread because
     * Android rejects network calls on the main thread.
     */
    final void discoverServer() {
        btnDiscoverServer.setEnabled(false);
        btnDiscoverServer.setText("...");
        
        new Thread(new Runnable() {
            @Override
            public void run() {
                DatagramSocket socket = null;
                try {
                    // The unbound socket gets an ephemeral local port. Broadcast must be enabled
                    // before sending to a broadcast address.
                    socket = new DatagramSocket();
                    socket.setBroadcast(true);
                    // Without this 3500 ms limit, receive could block forever and the button would
                    // never come back.
                    socket.setSoTimeout(3500);

                    String requestMsg = "HAPCOMQUIZ_DISCOVER";
                    byte[] buffer = requestMsg.getBytes("UTF-8");
                    
                    // Kirim siaran
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length,
                            InetAddress.getByName(sharedPreferences.getString("discover_address", "255.255.255.255")), 41234);
                    // By default a limited broadcast to port 41234. The server has to reply to this
                    // socket's port.
                    socket.send(packet);

                    // Tunggu balasan
                    byte[] recvBuf = new byte[1024];
                    // Only the first datagram is read, and anything past 1024 bytes is cut off. If
                    // that first reply lacks the prefix, nothing is shown and the button is simply
                    // restored.
                    DatagramPacket receivePacket = new DatagramPacket(recvBuf, recvBuf.length);
                    socket.receive(receivePacket);
                    
                    // Decoding only getLength() bytes keeps the unused part of the buffer out of
                    // the string.
                    String reply = new String(receivePacket.getData(), 0, receivePacket.getLength(), "UTF-8").trim();
                    if (reply.startsWith("HAPCOMQUIZ_SERVER_IP:")) {
                        final String serverIpPort = reply.substring("HAPCOMQUIZ_SERVER_IP:".length());
                        // Views and toasts may only be touched on the UI thread, so each result is
                        // posted back through runOnUiThread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String finalUrl = "http://" + serverIpPort + "/";
                                etServerUrl.setText(finalUrl);
                                Toast.makeText(MainActivity.this, "Server ditemukan: " + finalUrl, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (SocketTimeoutException e) {
                    // Reached when no reply arrives within the timeout.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MainActivity.this, "Server tidak merespon. Pastikan server aktif dan HP tersambung ke WiFi yang sama.", Toast.LENGTH_LONG).show();
                        }
                    });
                } catch (Exception e) {
                    // Covers other failures, such as a discover_address that cannot be resolved or
                    // a failed send. The exception message is shown as is and may be null.
                    e.printStackTrace();
                    final String errMsg = e.getMessage();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MainActivity.this, "Gagal melacak server: " + errMsg, Toast.LENGTH_SHORT).show();
                        }
                    });
                } finally {
                    // Closing here releases the port on success, timeout and error alike.
                    if (socket != null) {
                        try {
                            socket.close();
                        } catch (Exception ignored) {}
                    }
                    // This runnable is posted after any result toast runnable, so it runs after
                    // them. The label is reset to fixed text rather than to the layout's original
                    // text.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            btnDiscoverServer.setEnabled(true);
                            btnDiscoverServer.setText("Cari");
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * A null stored URL, or one containing "192.168." or "localhost" anywhere, is replaced by the
     * built-in default. The result is written back, so such a URL saved by startExamProcess does
     * not survive the next onCreate.
     */
    private void loadSavedConfig() {
        String savedUrl = sharedPreferences.getString("server_url", "https://exam.server.example/");
        // Jika URL tersimpan kosong atau masih alamat lokal, gunakan URL bawaan
        if (savedUrl == null || savedUrl.contains("192.168.") || savedUrl.contains("localhost")) {
            savedUrl = "https://exam.server.example/";
        }
        // Update SharedPreferences agar sinkron
        sharedPreferences.edit().putString("server_url", savedUrl).apply();
        
        // Unlike the URL, the stored password is used as is, with no sanitising.
        String savedPwd = sharedPreferences.getString("supervisor_password", "HapComPass123");
        
        // The fields are filled last, so the form shows the sanitised URL.
        etServerUrl.setText(savedUrl);
        etSupervisorPassword.setText(savedPwd);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        etServerUrl = findViewById(R.id.et_server_url);
        etSupervisorPassword = findViewById(R.id.et_supervisor_password);
        btnDiscoverServer = findViewById(R.id.btn_discover_server);
        btnStartExam = findViewById(R.id.btn_start_exam);
        tvDeviceOwnerStatus = findViewById(R.id.tv_device_owner_status);
        indicatorDeviceOwner = findViewById(R.id.indicator_device_owner);
        btnStartExam.setOnClickListener(new StartExamButtonListener(this));
        btnDiscoverServer.setOnClickListener(new DiscoverButtonListener(this));

        // Must be assigned before loadSavedConfig, which reads and writes through it.
        sharedPreferences = getPreferences(MODE_PRIVATE);
        // May be null; checkDeviceOwnerStatus guards against that.
        devicePolicyManager = (DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE);
        adminComponent = new ComponentName(this, AdminReceiver.class);
        loadSavedConfig();

        // Langsung menuju ExamActivity dengan URL dan PIN bawaan
        Intent intent = new Intent(MainActivity.this, ExamActivity.class);
        // onCreate always ends by opening ExamActivity with these fixed extras, not the loaded or
        // typed values. The form becomes visible only when the user returns from that screen.
        intent.putExtra("EXTRA_SERVER_URL", "https://control.server.example/control_panel.html?pin=PIN_PLACEHOLDER");
        intent.putExtra("EXTRA_SUPERVISOR_PASSWORD", "PIN_PLACEHOLDER");
        startActivity(intent);
    }
}
