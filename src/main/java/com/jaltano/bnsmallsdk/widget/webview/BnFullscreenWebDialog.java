/*
 * Shows an ad's landing page as a full-screen dialog built in code. newInstance attaches an empty
 * arguments Bundle, and setData and setIsHideBar write into it, so they must be called before the
 * fragment is shown. onCreate picks a full-screen theme, onCreateView builds the optional close
 * bar and the WebView and starts loading, onStart stretches the window, and onDestroyView destroys
 * the WebView.
 */
package com.jaltano.bnsmallsdk.widget.webview;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltano.bnsmallsdk.utils.SmallLog;

/**
 * Full screen web page for an ad's landing page, built in code: an optional bar with a close
 * control over a WebView. The url and bar flag live in the arguments so a recreated dialog
 * shows the same page.
 */
public class BnFullscreenWebDialog extends DialogFragment {
    private static final String KEY_URL = "url";
    private static final String KEY_HIDE_BAR = "is_hide_bar";
    /**
     * Kept in a field only so onDestroyView can destroy it.
     */
    private WebView webView;

    public static BnFullscreenWebDialog newInstance() {
        BnFullscreenWebDialog dialog = new BnFullscreenWebDialog();
        // The Bundle is attached at creation, so the setters can write into getArguments without a
        // null check.
        dialog.setArguments(new Bundle());
        return dialog;
    }

    public void setData(String url) {
        // Stored in the arguments rather than a field, so a dialog recreated after a configuration
        // change loads the same url.
        getArguments().putString(KEY_URL, url);
    }

    /**
     * 1 hides the bar with the close control; back then closes the page.
     */
    public void setIsHideBar(int isHideBar) {
        getArguments().putInt(KEY_HIDE_BAR, isHideBar);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The light, no-title, full-screen theme removes the dialog frame, so the page covers the
        // screen.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        // The default 0 shows the bar; only exactly 1 hides it, and any other value still shows
        // it.
        if (getArguments().getInt(KEY_HIDE_BAR, 0) != 1) {
            TextView close = new TextView(getActivity());
            close.setText("关闭");
            close.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            close.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            int padding = dp(12);
            close.setPadding(padding, 0, padding, 0);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Allowing state loss lets a tap that lands after the Activity saved its state
                    // close the page instead of throwing.
                    dismissAllowingStateLoss();
                }
            });
            // The bar is a full-width strip 48 dp high with the label at its right edge.
            root.addView(close, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));
        }
        webView = new WebView(getActivity());
        // JavaScript and DOM storage are turned on because landing pages often need them to
        // render.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Links open inside this page rather than handing the ad over to a browser.
        webView.setWebViewClient(new WebViewClient());
        // Zero height with weight 1 makes the WebView fill all the height left below the bar, or
        // the whole screen when the bar is hidden.
        root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        String url = getArguments().getString(KEY_URL);
        SmallLog.show("BnFullscreenWebDialog", "load url " + url);
        // Without a url the WebView stays blank, and only the close bar or back can close it.
        if (url != null) {
            webView.loadUrl(url);
        }
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        Window window = dialog == null ? null : dialog.getWindow();
        if (window != null) {
            // A dialog window wraps its content by default. It is stretched here, in onStart,
            // because the window only exists once the dialog has been created.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            // destroy frees the WebView's resources; clearing the field keeps a second
            // onDestroyView from using the destroyed view.
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
