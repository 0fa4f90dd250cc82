/*
 * Shows the academic system's web page in a full-screen WebView with JavaScript enabled. The plain
 * WebViewClient makes links open inside this view rather than in a browser.
 */
package com.telrador.assistantforjmpt;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

//教务系统网页
public class WebJWXT extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl("http://jwxt.jmpt.cn:8125/JspHelloWorld/");
    }
}
