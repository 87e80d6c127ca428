package com.dravidex.logoplus;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class LogoMakerActivity extends AppCompatActivity {

    /**
     * Forwards straight to DraviDexActivity. finish() removes this screen so Back skips it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, DraviDexActivity.class));
        finish();
    }
}
