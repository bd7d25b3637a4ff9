/*
 * Launcher-facing activity with no layout of its own that hands control to MainActivity while it
 * is being created.
 */
package ua.taltelin.boys.view.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The launcher's entry: opens MainActivity and closes itself.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, MainActivity.class));
        // Without finish, pressing back in MainActivity would return to this empty screen.
        finish();
    }
}
