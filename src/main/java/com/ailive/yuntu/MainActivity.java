/*
 * The app's start. On create it opens one channel to the web side for each OverlayMethodHandler
 * kind: 0 the build number, 1 the app settings, 2 the live-broadcast overlay. The overlay channel
 * is also the one every overlay event goes out through, as SeldaZoOverlay.eventBridge.
 */
package com.ailive.yuntu;

import android.app.Activity;
import android.os.Bundle;

import app.seldazo.OverlayMethodHandler;
import app.seldazo.SeldaZoOverlay;

import bridge.WebBridge;

public class MainActivity extends Activity {
    public final WebBridge buildChannel = new WebBridge("com.zhuoxu.ailive.aiyunbo/build_number");
    public final WebBridge settingsChannel = new WebBridge("com.zhuoxu.ailive.aiyunbo/app_settings");
    public final WebBridge overlayChannel = new WebBridge("com.zhuoxu.ailive.aiyunbo/live_monitor_overlay");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        buildChannel.setMethodCallHandler(new OverlayMethodHandler(this, 0));
        settingsChannel.setMethodCallHandler(new OverlayMethodHandler(this, 1));
        overlayChannel.setMethodCallHandler(new OverlayMethodHandler(this, 2));
        SeldaZoOverlay.eventBridge = overlayChannel;
    }
}
