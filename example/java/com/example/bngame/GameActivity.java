/*
 * A single activity whose content view is an empty FrameLayout and which forwards every lifecycle,
 * intent, focus, activity-result and permission callback to BnQdSDK. Each override calls super
 * first and then the same-named SDK method, passing this activity and the callback's arguments.
 * The SDK therefore sees each step only after the framework has handled it. That order matters
 * most for the results: the SDK's permission request is answered through this activity's result
 * dispatch.
 */
package com.example.bngame;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.jaltano.bnsmallsdk.sdk.BnQdSDK;

/**
 * The example game's only screen: a plain content view, with every lifecycle call handed to the
 * SDK as its integration asks.
 */
public class GameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view is set before the SDK's onCreate, so android.R.id.content already
        // exists when the SDK later adds banners to it.
        setContentView(new FrameLayout(this));
        BnQdSDK.getInstance().onCreate(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        BnQdSDK.getInstance().onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        BnQdSDK.getInstance().onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BnQdSDK.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BnQdSDK.getInstance().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        BnQdSDK.getInstance().onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BnQdSDK.getInstance().onDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        BnQdSDK.getInstance().onNewIntent(this, intent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        BnQdSDK.getInstance().onWindowFocusChanged(this, hasFocus);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands every result to the SDK after super, whatever the request code.
        BnQdSDK.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission answers reach the SDK only through this override.
        BnQdSDK.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
