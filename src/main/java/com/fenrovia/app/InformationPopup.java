package com.fenrovia.app;

import android.app.Activity;
import android.os.Bundle;

/**
 * Dialog-themed screen, opened by the info icon, with a short text about the app.
 */
public class InformationPopup extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.information_popup);
    }
}
