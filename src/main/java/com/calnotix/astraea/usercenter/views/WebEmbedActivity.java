/*
 * Shows a web page full screen. The URL comes from the "video_url" extra and is loaded into a
 * WebView set up by WebViewConfigurator, with a progress bar that tracks loading. The
 * WebViewClient keeps every navigation inside this WebView, fades the bar out when a page finishes
 * and hides it at once on an error. The WebChromeClient feeds load progress into the bar. The
 * WebView is paused, resumed and destroyed along with the activity.
 */
package com.calnotix.astraea.usercenter.views;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.teldalin.astraealib.util.AnimUtils;
import com.calnotix.astraea.R;
import com.calnotix.astraea.common.WebViewConfigurator;
import com.calnotix.astraea.common.base.BaseActivity;

public class WebEmbedActivity extends BaseActivity {
    private WebView webView;
    private String videoUrl;
    private ProgressBar progressBar;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_web_embed);
        this.webView = this.findViewById(R.id.wb_embed_details);
        WebViewConfigurator.configure(this.webView, false);
        this.webView.setBackgroundResource(android.R.color.transparent);
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView webView, final String url) {
                webView.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(final WebView webView, final String url) {
                WebEmbedActivity.this.webView.setVisibility(View.VISIBLE);
                // The bar is set to GONE only when the fade animation ends, so it fades out
                // instead of vanishing.
                Animation loadAnimation = AnimationUtils.loadAnimation(WebEmbedActivity.this.getApplicationContext(),
                        R.anim.disappear_alpha_anim);
                loadAnimation.setAnimationListener(new AnimUtils.SimpleAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        WebEmbedActivity.this.progressBar.setVisibility(View.GONE);
                    }
                });
                WebEmbedActivity.this.progressBar.startAnimation(loadAnimation);
            }

            @Override
            public void onReceivedError(final WebView webView, final int errorCode, final String description, final String failingUrl) {
                WebEmbedActivity.this.progressBar.setVisibility(View.GONE);
            }
        });
        this.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(final WebView webView, final int newProgress) {
                // progressBar is assigned further down in onCreate. WebView callbacks are
                // delivered on the main thread after onCreate returns, so it is set by the time
                // this runs.
                if (newProgress <= 100) {
                    progressBar.setProgress(newProgress);
                }
            }
        });
        this.videoUrl = this.getIntent().getStringExtra("video_url");
        // If the extra is missing or empty, nothing is loaded and the progress bar stays visible,
        // because only the page-finish and error callbacks hide it.
        if (!TextUtils.isEmpty(this.videoUrl)) {
            this.webView.loadUrl(this.videoUrl);
        }
        this.progressBar = this.findViewById(R.id.pbar_detail_progressbar);
        this.progressBar.setVisibility(View.VISIBLE);
        this.findViewById(R.id.btn_back).setOnClickListener(v -> onBackClicked(v));
    }

    final void onBackClicked(View view) {
        this.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.webView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.webView.onResume();
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy and then removed from its parent, so the
        // layout no longer holds it.
        this.webView.destroy();
        ((ViewGroup) this.webView.getParent()).removeView(this.webView);
        super.onDestroy();
    }
}
