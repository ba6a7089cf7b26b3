/*
 * Common Activity base for the app's screens; onCreate only passes through to the framework.
 */
package com.sq.yzmy.activity;

import android.app.Activity;
import android.os.Bundle;

public class BaseActivity extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
