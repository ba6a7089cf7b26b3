/*
 * Splash screen that fades its root view in and, while the fade runs, fetches the first message
 * list from the normal server URL. On success it passes the parsed MessageList to MainActivity in
 * the DATA extra and finishes itself. On failure it stays open, replaces the footer hint with a
 * network-error message and hides the progress bar.
 */
package com.sq.yzmy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.sq.yzmy.R;
import com.sq.yzmy.model.MessageList;
import com.sq.yzmy.request.GsonRequest;
import com.sq.yzmy.request.RequestManager;

public class LauncherActivity extends BaseActivity {
    /**
     * The fade lasts 1000 ms and raises alpha from 0.6 to 1.0 along a decelerating curve.
     */
    private static final int DURATION_TIME = 1000;
    private static final float FROM_ALPHA = 0.6f;
    private static final float TO_ALPHA = 1.0f;
    private View mView;
    private TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.launcher_activity);
        mView = findViewById(R.id.launcher);
        showAnimation();

    }

    private void showAnimation() {
        AlphaAnimation animation = new AlphaAnimation(FROM_ALPHA, TO_ALPHA);
        animation.setDuration(DURATION_TIME);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

                // The request starts when the animation starts, not when it ends, so the network
                // call overlaps the fade and the next screen can open before the fade completes.
                initData();

            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mView.startAnimation(animation);
    }


    private void initData() {
        String url = this.getString(R.string.server_url_normal);
        RequestManager.addRequest(new GsonRequest<MessageList>
                (url, new TypeToken<MessageList>() {
                }, new Response.Listener<MessageList>() {
            @Override
            public void onResponse(MessageList messageList) {
                // MessageList must be Serializable, because MainActivity reads it back with
                // getSerializableExtra.
                startActivity(new Intent(LauncherActivity.this,MainActivity.class).putExtra("DATA",messageList));
                finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ((TextView)findViewById(R.id.footer_hint_text)).setText("网络连接失败，请检查网络！");
                // No retry is scheduled, so after an error the user stays on this screen.
                findViewById(R.id.footer_progressbar).setVisibility(View.GONE);
            }
        }), "1");
    }
}
