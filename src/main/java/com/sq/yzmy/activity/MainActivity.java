/*
 * Lists messages in an XListView, starting from the MessageList that the launcher passes in the
 * DATA extra. Pull-to-refresh fetches the normal URL again, rebuilds the adapter and resets page
 * to 1. Load-more increments page, builds a page URL and probes it with checkURL on a background
 * thread, requesting it only when it does not answer 404. When there is no data, an empty view
 * replaces the list and only the about button is wired.
 */
package com.sq.yzmy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.sq.yzmy.R;
import com.sq.yzmy.adapter.MessageAdapter;
import com.sq.yzmy.model.MessageList;
import com.sq.yzmy.model.MessageModel;
import com.sq.yzmy.refreshlistview.XListView;
import com.sq.yzmy.request.GsonRequest;
import com.sq.yzmy.request.RequestManager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MainActivity extends BaseActivity implements XListView.IXListViewListener ,View.OnClickListener{

    private Handler mHandler;
    /**
     * Last page loaded: refresh resets it to 1, and each load-more increments it before building
     * its URL.
     */
    private int page = 1;
    private ArrayAdapter<String> mAdapter;
    private XListView mListView;
    private ArrayList<String> items = new ArrayList<String>();
    private MessageAdapter messageAdapter;
    private int mIndex = 0;
    private int mRefreshIndex = 0;
    private MessageList messageList;
    /**
     * The list the adapter shows. Load-more appends to it in place, while refresh replaces it with
     * the list from the new response.
     */
    private List<MessageModel> messageModels;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_list_view);
        messageList = (MessageList)getIntent().getSerializableExtra("DATA");
        if(messageList!=null){
            messageModels = messageList.getMessageModels();
            initView();
        }else{
            findViewById(R.id.no_content).setVisibility(View.VISIBLE);
            findViewById(R.id.list_view).setVisibility(View.GONE);
            findViewById(R.id.about).setVisibility(View.VISIBLE);
            findViewById(R.id.about).setOnClickListener(this);
        }
    }


    private void initView() {
        //创建Handler对象

        mHandler = new Handler();
        findViewById(R.id.about).setVisibility(View.VISIBLE);
        findViewById(R.id.about).setOnClickListener(this);
        mListView = findViewById(R.id.list_view);
        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(true);
        mListView.setAutoLoadEnable(true);
        mListView.setXListViewListener(this);
        mListView.setRefreshTime(getTime());
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // A null item opens nothing.
                MessageModel messageModel = (MessageModel)adapterView.getAdapter().getItem(position);
                if(messageModel!=null) {
                    WebViewActivity.openWebViewActivity(MainActivity.this, messageModel.getUrl(), messageModel.getTitle());
                    overridePendingTransition(R.anim.slide_in, android.R.anim.fade_out);
                }
            }
        });
        mAdapter = new ArrayAdapter<String>(this, R.layout.vw_list_item, items);
        messageAdapter = new MessageAdapter(messageModels,this);
        mListView.setAdapter(messageAdapter);
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onRefresh() {

        String url = this.getString(R.string.server_url_normal);
        RequestManager.addRequest(new GsonRequest<MessageList>
                (url, new TypeToken<MessageList>() {
                }, new Response.Listener<MessageList>() {
            @Override
            public void onResponse(MessageList messageL) {
                // The old list is emptied before it is replaced, and a new adapter is set instead
                // of notifying the old one.
                messageModels.clear();
                messageModels = messageL.getMessageModels();
                messageAdapter = new MessageAdapter(messageModels, MainActivity.this);
                mListView.setAdapter(messageAdapter);
                mListView.setPullLoadEnable(true);
                // Refresh reloads the first page, so paging restarts at 1 and load-more is turned
                // back on in case an earlier 404 or error turned it off.
                page = 1;
                onLoad();
                Toast.makeText(MainActivity.this,"刷新成功",Toast.LENGTH_LONG).show();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(MainActivity.this,"网络错误，请检查网络",Toast.LENGTH_LONG).show();
                onLoad();
            }
        }), "1");

    }

    @Override
    public void onLoadMore() {
        String url = this.getString(R.string.server_url_more);
        // With page at 1, this makes the URL server_url_more followed by 2.html.
        page++;
        url += (page + ".html");
        final String pageUrl = url;
        // checkURL does blocking network I/O, so it runs on a new thread and not on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only a page not reported as 404 is requested; a 404 turns load-more off instead.
                if(!checkURL(pageUrl)) {
                    RequestManager.addRequest(new GsonRequest<MessageList>(pageUrl,
                            new TypeToken<MessageList>() {
                            },
                            new Response.Listener<MessageList>() {
                                @Override
                                public void onResponse(MessageList messageList) {
                                    for(MessageModel messageModel:messageList.getMessageModels()){
                                        messageModels.add(messageModel);
                                    }
                                    messageAdapter.notifyDataSetChanged();
                                    onLoad();
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError volleyError) {
                                   mListView.setPullLoadEnable(false);
                                }
                            }), "2");
                }else{
                    // The view change is posted through mHandler, which initView creates on the UI
                    // thread, because this code runs on the background thread.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mListView.setPullLoadEnable(false);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Ends both the refresh and load-more indicators and stamps the header with the current time.
     */
    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime(getTime());
    }


    /**
     * Formats the current time as MM-dd HH:mm in the China locale, and the list shows it as its
     * last refresh time.
     */
    private String getTime() {
        return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
    }

    // Returns true if the page answers 404; tries at most five times.
    public boolean checkURL(String urlPath){
        HttpURLConnection conn;
        boolean value = false;
        int counts = 0;
        // Each pass opens a new connection and reads only the status code. A 404 returns true at
        // once, while any other status or an exception uses up one of the five passes, so a page
        // that answers 200 is contacted five times before false is returned.
        while (counts < 5) {
            try {
                URL url = new URL(urlPath);
                conn = (HttpURLConnection) url.openConnection();
                int state = conn.getResponseCode();
                conn.disconnect();
                if(state == HttpURLConnection.HTTP_NOT_FOUND){
                    value = true;
                }else{
                    value = false;
                }
                if (!value) {
                    counts++;
                    continue;
                }
                return value;
            } catch (Exception ex) {
                counts++;
                continue;
            }
        }
        return value;
    }

    @Override
    public void onClick(View view) {
        // Only the about button is handled, and it opens AboutActivity with a slide-in transition.
        switch (view.getId()){
            case R.id.about:
                startActivity(new Intent(this,AboutActivity.class));
                overridePendingTransition(R.anim.slide_in, android.R.anim.fade_out);
                break;
        }
    }
}
