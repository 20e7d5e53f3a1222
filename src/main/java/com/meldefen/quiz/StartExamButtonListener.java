/*
 * Click handler that forwards each tap to MainActivity.startExamProcess, which validates, saves
 * and launches the exam.
 */
package com.meldefen.quiz;

import android.view.View;

class StartExamButtonListener implements View.OnClickListener {
    final MainActivity activity;
    StartExamButtonListener(MainActivity activity) { this.activity = activity; }
    @Override
    public void onClick(View v) {
        activity.startExamProcess();
    }
}
