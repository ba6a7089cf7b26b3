/*
 * Shows the about screen: onCreate sets the header title to the about string and shows the left
 * menu button, whose click finishes the activity, while the back key finishes it with the freeze
 * and slide_out transition.
 */
package com.sq.yzmy.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sq.yzmy.R;

public class AboutActivity extends BaseActivity implements View.OnClickListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        TextView textView = findViewById(R.id.head_title);
        textView.setText(getString(R.string.about));
        findViewById(R.id.left_menu).setVisibility(View.VISIBLE);
        findViewById(R.id.left_menu).setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.freeze,R.anim.slide_out);
    }

    @Override
    public void onClick(View v) {

        if(v.getId() == R.id.left_menu){
            finish();
        }

    }
}
