package com.velvitra.app.activity;

import android.support.v7.app.AppCompatActivity;

/**
 * Common base of the app's own screens (camera, share, album, ad).
 */
public class BaseActivity extends AppCompatActivity {
}
