/*
 * Shows a single web page full-screen, taken from the "url" extra.
 */
package com.ss.berris.news

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import com.ss.common.activity.BaseActivity

class WebviewActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(WebView(this).apply {
            // Setting a WebViewClient keeps link navigation inside this WebView instead of handing
            // it to another app.
            webViewClient = WebViewClient()
            // A missing extra loads an empty URL.
            loadUrl(intent.getStringExtra(EXTRA_URL) ?: "")
        })
    }

    companion object {
        private const val EXTRA_URL = "url"

        fun launch(context: Context, url: String) =
            context.startActivity(Intent(context, WebviewActivity::class.java).putExtra(EXTRA_URL, url))
    }
}
