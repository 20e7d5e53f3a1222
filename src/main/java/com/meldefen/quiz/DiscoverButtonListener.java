/*
 * Click handler that forwards each tap to the owning MainActivity's discoverServer, which runs UDP
 * server discovery.
 */
package com.meldefen.quiz;

import android.view.View;

class DiscoverButtonListener implements View.OnClickListener {
    final MainActivity activity;
    DiscoverButtonListener(MainActivity activity) { this.activity = activity; }
    @Override
    public void onClick(View v) {
        activity.discoverServer();
    }
}
