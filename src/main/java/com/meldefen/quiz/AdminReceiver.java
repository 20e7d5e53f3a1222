package com.meldefen.quiz;

import android.app.admin.DeviceAdminReceiver;

/**
 * Device-admin receiver named in the manifest; the app becomes device owner through it.
 */
public class AdminReceiver extends DeviceAdminReceiver {
}
