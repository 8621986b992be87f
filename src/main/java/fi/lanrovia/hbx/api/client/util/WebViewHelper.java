/*
 * Makes a WebView draw over a nearly transparent background and loads HTML built from a
 * string-resource template. setWebViewBackgroundTransparent installs a WebViewClient that
 * reapplies the background and a hardware layer after each page finishes, and setWebViewContent
 * fills the template and loads it as UTF-8 data.
 */
package fi.lanrovia.hbx.api.client.util;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebViewHelper {

    public static void setWebViewBackgroundTransparent(WebView webView, Context context) {
        webView.setWebViewClient(
                new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        // Alpha 1 out of 255 leaves the background almost fully transparent
                        // without being exactly zero.
                        view.setBackgroundColor(Color.argb(1, 0, 0, 0));
                        view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    }
                }
        );
        webView.setBackgroundColor(Color.argb(1, 0, 0, 0));
    }

    public static void setWebViewContent(WebView webView, Context context, int resId, String content) {
        // The template is a format string, so its specifiers take the content; a second %s with
        // only one argument throws MissingFormatArgumentException.
        String frameVideo = String.format(context.getString(resId), content);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.loadDataWithBaseURL(null, frameVideo, "text/html", "utf-8", null);
        webView.setBackgroundColor(Color.argb(1, 0, 0, 0));
    }
}
