package com.dravidex.logoplus;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class LogoMakerActivity extends AppCompatActivity {

    /**
     * Forwards straight to the editor. finish() removes this screen so Back skips it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, com.dravidex.logoplus.activity.LogoMakerActivity.class));
        finish();
    }
}
