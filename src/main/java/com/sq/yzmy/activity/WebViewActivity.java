/*
 * Opens a page in an embedded WebView. openWebViewActivity packs the URL and title into intent
 * extras, onCreate reads them back to fill the head bar and load the page, and the left menu
 * button finishes the activity.
 */
package com.sq.yzmy.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.sq.yzmy.R;

/**
 * Shows a message's page under a head bar with its title; links open in the same view.
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener{

    public static void openWebViewActivity(Context context, String url, String title) {
        // The extras are keyed "URL" and "TITLE", and onCreate reads these exact keys, so both
        // places must change together.
        context.startActivity(new Intent(context, WebViewActivity.class).putExtra("URL", url).putExtra("TITLE", title));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        ((TextView)findViewById(R.id.head_title)).setText(getIntent().getStringExtra("TITLE"));
        findViewById(R.id.left_menu).setVisibility(View.VISIBLE);
        findViewById(R.id.left_menu).setOnClickListener(this);
        WebView webView = findViewById(R.id.web_view);
        // A WebView with no client of its own hands link clicks to another app, so even this plain
        // client matters.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("URL"));
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.left_menu){
            finish();
        }
    }
}
