/*
 * Answers named method calls for one of three call groups chosen by kind: 0 reports the app's
 * build number, 1 handles app-settings requests, and every other kind drives a floating overlay
 * made of a ball, a panel and a power alert. The overlay group reads loosely typed Map arguments
 * and falls back to a default for anything missing or of the wrong type. It then changes static
 * state on SeldaZoOverlay (views, layout params, window manager, speech and start-time values)
 * and answers with a Map from buildResult. Three one-shot flags in the
 * "live_monitor_overlay" SharedPreferences are read and cleared here, and
 * WebViewState.liveRuntimeActive is written. Overlay failures are answered as success carrying a
 * reason, not as errors.
 */
package app.seldazo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import com.ailive.yuntu.MainActivity;
import com.zhuoxu.ailive.aiyunbo.R;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieAnimationView.UserActionTaken;

import java.lang.reflect.Method;
import java.util.Map;

import web.WebViewState;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;

public final class OverlayMethodHandler implements MethodCallHandler {
   /**
    * Selects the call group in onMethodCall. Both fields are final, so an instance serves one
    * group for its whole life. Any value other than 0 or 1, negatives included, falls to the
    * overlay group.
    */
   public final int kind;
   /**
    * Serves as the Context for package lookups and for starting settings screens. The ball and
    * power-alert windows and the pending-flag preferences use its application context instead.
    */
   public final MainActivity activity;

   public OverlayMethodHandler(MainActivity activity, int kind) {
      this.kind = kind;
      this.activity = activity;
   }

   /**
    * Dispatches on kind first and then on call.method; an unknown name in any group answers
    * notImplemented. The declared NameNotFoundException can only come from the build-number lookup
    * of this app's own package.
    */
   @Override
   public final void onMethodCall(MethodCall call, Result result) throws PackageManager.NameNotFoundException {
      Context context = this.activity;
      String method;
      switch (this.kind) {
         case 0:
            if (Intrinsics.areEqual(call.method, "getBuildNumber")) {
               PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
               Integer buildNumber;
               // getLongVersionCode exists only from API 28; older releases expose just the int
               // versionCode field.
               if (Build.VERSION.SDK_INT >= 28) {
                  // The long is narrowed to int and keeps only its low 32 bits, so both branches
                  // answer with an Integer.
                  buildNumber = (int) packageInfo.getLongVersionCode();
               } else {
                  buildNumber = packageInfo.versionCode;
               }
               result.success(buildNumber);
            } else {
               result.notImplemented();
            }
            break;
         case 1:
            method = call.method;
            if (Intrinsics.areEqual(method, "getRestrictionState")) {
               // A fixed answer: this group never reports any other restriction state.
               result.success("unsupported");
            } else if (Intrinsics.areEqual(method, "openAppSettings")) {
               // Opens the system details page for this package. The answer is true once the
               // activity has been started and says nothing about what the user does there.
               Intent settingsIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.fromParts("package", context.getPackageName(), (String)null));
               settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
               context.startActivity(settingsIntent);
               Boolean opened = Boolean.TRUE;
               result.success(opened);
            } else {
               result.notImplemented();
            }
            break;
         default:
            method = call.method;
            // Dispatch is by String.hashCode and then equals, because different names can share a
            // hash. A matching hash with a different name, a name with no case, and a null name
            // all end in notImplemented.
            if (method != null) {
               switch(method.hashCode()) {
               case -1917741817:
                  if (method.equals("showPanel")) {
                     // The Map returned by showPanel is passed back unchanged.
                     Map panelResult = SeldaZoOverlay.INSTANCE.showPanel(context);
                     result.success(panelResult);
                  } else {
                     result.notImplemented();
                  }
                  return;
               case -1913642710:
                  if (method.equals("showToast")) {
                     // A non-Map argument, or a missing or non-String message, reaches showTip as
                     // null. The call always answers null.
                     Map toastArgs = call.arguments instanceof Map ? (Map)call.arguments : null;
                     Object messageValue = toastArgs != null ? toastArgs.get("message") : null;
                     String message = messageValue instanceof String ? (String)messageValue : null;
                     SeldaZoOverlay.showTip(context, message);
                     result.success(null);
                  } else {
                     result.notImplemented();
                  }
                  return;
               case -923640350:
                  if (method.equals("isPermissionGranted")) {
                     // Checked fresh on every call with no caching, so it reflects a grant made in
                     // system settings since the last call.
                     Boolean granted = Settings.canDrawOverlays(context);
                     result.success(granted);
                  } else {
                     result.notImplemented();
                  }
                  return;
               case -587860293:
                  if (method.equals("updatePanel")) {
                     Object panelArgs = call.arguments;
                     Map values = panelArgs instanceof Map ? (Map)panelArgs : null;
                     // pendingState is overwritten even when the arguments are not a Map, so such
                     // a call clears any values stored earlier.
                     SeldaZoOverlay.pendingState = values;
                     if (values != null) {
                        // speechPaused keeps its previous value unless isSpeechPaused is a
                        // Boolean.
                        Object pausedValue = values.get("isSpeechPaused");
                        Boolean paused = null;
                        if (pausedValue instanceof Boolean) {
                           paused = (Boolean)pausedValue;
                        }

                        SeldaZoOverlay.speechPaused = paused != null ? paused.booleanValue() : SeldaZoOverlay.speechPaused;
                        // Any Number is accepted. An Integer 5000 becomes 5000L, and a Double
                        // 1700000000123.9 truncates toward zero to 1700000000123. A missing or
                        // non-numeric value leaves startTimeMillis unchanged.
                        Object startedValue = values.get("startedAtMs");
                        Long startedAt;
                        if (startedValue instanceof Long) {
                           startedAt = (Long)startedValue;
                        } else if (startedValue instanceof Integer) {
                           startedAt = (long)((Number)startedValue).intValue();
                        } else if (startedValue instanceof Double) {
                           startedAt = (long)((Number)startedValue).doubleValue();
                        } else if (startedValue instanceof Number) {
                           startedAt = ((Number)startedValue).longValue();
                        } else {
                           startedAt = null;
                        }

                        SeldaZoOverlay.startTimeMillis = startedAt == null ? SeldaZoOverlay.startTimeMillis : startedAt;
                     }

                     // Sampled before updatePanelState runs, so the ticker choice and the panel
                     // flag in the answer reflect whether a panel existed when the call arrived.
                     boolean panelAttached = SeldaZoOverlay.panelView != null;
                     SeldaZoOverlay.updatePanelState(values);
                     // With a panel present the ticker is started. Without one nothing is drawn,
                     // and only a diagnostic summary of the received values is emitted.
                     if (panelAttached) {
                        SeldaZoOverlay.startDurationTicker();
                     } else {
                        String summary;
                        if (values == null) {
                           summary = "values=null";
                        } else {
                           // Each text is trimmed, and a missing or non-String value counts as
                           // empty. So "  hi " gives hasLatest=true and spokenLen counts
                           // characters after trimming, while "   " gives false.
                           Object latestValue = values.get("latestText");
                           String latestText = latestValue instanceof String ? (String)latestValue : null;
                           String latest = latestText != null ? StringsKt.trim(latestText).toString() : null;
                           if (latest == null) {
                              latest = "";
                           }

                           Object spokenValue = values.get("spokenText");
                           String spokenText = spokenValue instanceof String ? (String)spokenValue : null;
                           String spoken = spokenText != null ? StringsKt.trim(spokenText).toString() : null;
                           if (spoken == null) {
                              spoken = "";
                           }

                           // Counts accept any Number and truncate it, so 3.7 prints as 3; a
                           // missing count prints as null.
                           Object interactionValue = values.get("interactionCount");
                           Number interactionNumber = interactionValue instanceof Number ? (Number)interactionValue : null;
                           Integer interactionCount = interactionNumber != null ? Integer.valueOf(interactionNumber.intValue()) : null;
                           Object replyValue = values.get("replyCount");
                           Number replyNumber = replyValue instanceof Number ? (Number)replyValue : null;
                           Integer replyCount = replyNumber != null ? Integer.valueOf(replyNumber.intValue()) : null;
                           StringBuilder summaryBuilder = new StringBuilder();
                           summary = summaryBuilder.append("hasLatest=").append(latest.length() > 0).append(" hasSpoken=").append(spoken.length() > 0).append(" spokenLen=").append(spoken.length()).append(" interaction=").append(interactionCount).append(" reply=").append(replyCount).toString();
                        }

                        SeldaZoOverlay.sendDiagnostic("updatePanel panelAttached=false " + summary);
                     }

                     // the trailing int is the Kotlin default-argument mask
                     Map panelState = SeldaZoOverlay.buildResult(SeldaZoOverlay.INSTANCE, true, (String)null, panelAttached, SeldaZoOverlay.ballView != null, values, 2);
                     result.success(panelState);
                  } else {
                     result.notImplemented();
                  }

                  return;
               case -419550866:
                  if (method.equals("consumePendingSetLiveRoom")) {
                     // Read-and-clear: a set flag yields true once and is then removed, so the
                     // next call yields false until something sets it again. An absent flag yields
                     // false without any write.
                     SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("live_monitor_overlay", 0);
                     boolean pending = prefs.getBoolean("pending_set_live_room", false);
                     if (pending) {
                        prefs.edit().remove("pending_set_live_room").apply();
                     }

                     Boolean consumed = pending;
                     result.success(consumed);
                  } else {
                     result.notImplemented();
                  }

                  return;
               case -296475032:
                  if (method.equals("updateBall")) {
                     Map ballArgs = null;
                     if (call.arguments instanceof Map) {
                        ballArgs = (Map)call.arguments;
                     }

                     Map ballResult;
                     // Without a ball nothing is changed and the answer reports failure with
                     // reason ballMissing. Speech state in the arguments is dropped.
                     if (SeldaZoOverlay.ballView == null) {
                        SeldaZoOverlay.sendDiagnostic("updateBall ballAttached=false");
                        // With the success flag as bit 0, mask 20 sets bits 2 and 4. Only the
                        // panel state and values fall back to their defaults, while the reason and
                        // the false ball flag are passed as given.
                        ballResult = SeldaZoOverlay.buildResult(SeldaZoOverlay.INSTANCE, false, "ballMissing", (Boolean)null, Boolean.FALSE, (Map)null, 20);
                     } else {
                        // Arguments that are not a Map reach syncBallAnimation as null.
                        SeldaZoOverlay.syncBallAnimation(ballArgs);
                        // Mask 18 sets bits 1 and 4, so the reason and values take defaults, while
                        // success, the panel check and the ball flag are explicit.
                        ballResult = SeldaZoOverlay.buildResult(SeldaZoOverlay.INSTANCE, true, (String)null, SeldaZoOverlay.panelView != null, Boolean.TRUE, (Map)null, 18);
                     }

                     result.success(ballResult);
                  } else {
                     result.notImplemented();
                  }

                  return;
               case -173551704:
                  if (method.equals("consumePendingTap")) {
                     // Same read-and-clear pattern as consumePendingSetLiveRoom, applied to
                     // pending_tap.
                     SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("live_monitor_overlay", 0);
                     boolean pending = prefs.getBoolean("pending_tap", false);
                     if (pending) {
                        prefs.edit().remove("pending_tap").apply();
                     }

                     Boolean consumed = pending;
                     result.success(consumed);
                  } else {
                     result.notImplemented();
                  }

                  return;
               case 3202370:
                  if (method.equals("hide")) {
                     SeldaZoOverlay.hideBall();
                     result.success(null);
                  } else {
                     result.notImplemented();
                  }

                  return;
               case 3529469:
                  if (method.equals("show")) {
                     Map showArgs = null;
                     if (call.arguments instanceof Map) {
                        showArgs = (Map)call.arguments;
                     }

                     Map showResult;
                     // Without overlay permission nothing is created, and the answer carries
                     // reason noPermission.
                     if (!Settings.canDrawOverlays(context)) {
                        SeldaZoOverlay.sendDiagnostic("showBall reason=noPermission");
                        // Mask 28 sets bits 2, 3 and 4, so the panel flag, ball flag and values
                        // take defaults and only success and the reason are given.
                        showResult = SeldaZoOverlay.buildResult(SeldaZoOverlay.INSTANCE, false, "noPermission", (Boolean)null, (Boolean)null, (Map)null, 28);
                     } else {
                        // The application context and its window manager are stored on
                        // SeldaZoOverlay before any view is made. showPowerAlert later reuses
                        // the stored window manager.
                        Context appContext = context.getApplicationContext();
                        SeldaZoOverlay.appContext = appContext;
                        WindowManager windowManager = (WindowManager) appContext.getSystemService("window");
                        SeldaZoOverlay.windowManager = windowManager;
                        // A ball is built only when none exists. A repeated show skips creation,
                        // just reapplies speech state and reports success.
                        if (SeldaZoOverlay.ballView == null) {
                           LottieAnimationView ball = new LottieAnimationView(appContext);
                           ball.setFailureListener(new CompositionErrorCallback(0));
                           ball.setAnimation(R.raw.floatball);
                           ball.setRepeatCount(-1);
                           ball.setRepeatMode(1);
                           ball.setContentDescription("\u76f4\u64ad\u76d1\u63a7\u60ac\u6d6e\u7403");
                           ball.userActionsTaken.add(UserActionTaken.PLAY_OPTION);
                           ball.lottieDrawable.playAnimation();
                           // The same view is stored as both ballAnimationView and ballView, and its
                           // touch listener receives the application context and the view itself.
                           SeldaZoOverlay.ballAnimationView = ball;
                           ball.setOnTouchListener(new ScalingTouchListener(appContext, ball));
                           // ballView is set before addView, so every failure path below calls
                           // clearBallRefs before answering.
                           SeldaZoOverlay.ballView = ball;
                           // Sizes and offsets are given in dp and passed through dpToPx: a square
                           // 120 per side, offset -13 horizontally and 89 vertically.
                           int ballSize = SeldaZoOverlay.dpToPx(appContext, 120);
                           WindowManager.LayoutParams ballParams = new WindowManager.LayoutParams(
                                   ballSize,
                                   ballSize,
                                   SeldaZoOverlay.overlayWindowType(),
                                   WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                           | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                                           | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                                   PixelFormat.TRANSLUCENT);
                           ballParams.gravity = Gravity.BOTTOM | Gravity.END;
                           ballParams.x = SeldaZoOverlay.dpToPx(appContext, -13);
                           ballParams.y = SeldaZoOverlay.dpToPx(appContext, 89);
                           SeldaZoOverlay.ballParams = ballParams;

                           try {
                              // Each of the three exceptions caught here gets its own reason
                              // string, and the call still answers success carrying that failed
                              // result.
                              windowManager.addView(ball, ballParams);
                           } catch (WindowManager.BadTokenException e) {
                              SeldaZoOverlay.clearBallRefs();
                              SeldaZoOverlay.sendDiagnostic("showBall reason=badToken");
                              showResult = SeldaZoOverlay.buildResult(SeldaZoOverlay.INSTANCE, false, "badToken", (Boolean)null, (Boolean)null, (Map)null, 28);
                              result.success(showResult);
                              return;
                           } catch (IllegalStateException e) {
                              SeldaZoOverlay.clearBallRefs();
                              SeldaZoOverlay.sendDiagnostic("showBall reason=illegalState");
                              showResult = SeldaZoOverlay.buildResult(SeldaZoOverlay.INSTANCE, false, "illegalState", (Boolean)null, (Boolean)null, (Map)null, 28);
                              result.success(showResult);
                              return;
                           } catch (SecurityException e) {
                              SeldaZoOverlay.clearBallRefs();
                              SeldaZoOverlay.sendDiagnostic("showBall reason=security");
                              showResult = SeldaZoOverlay.buildResult(SeldaZoOverlay.INSTANCE, false, "security", (Boolean)null, (Boolean)null, (Map)null, 28);
                              result.success(showResult);
                              return;
                           }
                        }

                        // Runs both for a newly added ball and for one that already existed.
                        SeldaZoOverlay.syncBallAnimation(showArgs);
                        SeldaZoOverlay.sendDiagnostic("showBall ok ballAttached=true panelAttached=" + (SeldaZoOverlay.panelView != null));
                        showResult = SeldaZoOverlay.buildResult(SeldaZoOverlay.INSTANCE, true, (String)null, SeldaZoOverlay.panelView != null, Boolean.TRUE, (Map)null, 18);
                     }

                     result.success(showResult);
                  } else {
                     result.notImplemented();
                  }

                  return;
               case 746581438:
                  if (method.equals("requestPermission")) {
                     // The settings screen opens only when permission is missing. The answer is
                     // false in every case, so callers must learn about a grant later through
                     // isPermissionGranted.
                     if (!Settings.canDrawOverlays(context)) {
                        Uri packageUri = Uri.parse("package:" + context.getPackageName());
                        Intent permissionIntent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", packageUri);
                        permissionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(permissionIntent);
                     }

                     Boolean granted = Boolean.FALSE;
                     result.success(granted);
                  } else {
                     result.notImplemented();
                  }

                  return;
               case 839267810:
                  if (method.equals("hidePanel")) {
                     // The answer states the panel as absent without rechecking panelView; the
                     // ball flag reflects ballView at answer time.
                     SeldaZoOverlay.hidePanel(true);
                     SeldaZoOverlay.sendDiagnostic("hidePanel ok");
                     Map hideResult = SeldaZoOverlay.buildResult(SeldaZoOverlay.INSTANCE, true, (String)null, Boolean.FALSE, SeldaZoOverlay.ballView != null, (Map)null, 18);
                     result.success(hideResult);
                  } else {
                     result.notImplemented();
                  }

                  return;
               case 922479408:
                  if (method.equals("setLiveRuntimeActive")) {
                     Object runtimeArgs = call.arguments;
                     // A missing or non-Map argument, or a non-Boolean active value, counts as
                     // inactive and writes false.
                     Map runtimeValues = runtimeArgs instanceof Map ? (Map)runtimeArgs : null;
                     Object activeValue = runtimeValues != null ? runtimeValues.get("active") : null;
                     Boolean active;
                     if (activeValue instanceof Boolean) {
                        active = (Boolean)activeValue;
                     } else {
                        active = null;
                     }
                     boolean isActive = active != null ? active : false;
                     WebViewState.liveRuntimeActive = isActive;
                     // Only an active runtime leads to the timer resume; switching off stores
                     // false and does nothing else.
                     if (isActive && WebViewState.liveRuntimeActive) {
                        try {
                           Class webViewClass = Class.forName("android.webkit.WebView");
                           Method resumeTimers = webViewClass.getMethod("resumeTimers");
                           // resumeTimers is an instance method that acts on every WebView in
                           // the process, so a new WebView serves as its receiver.
                           resumeTimers.invoke(webViewClass.getConstructor(Context.class).newInstance(context), new Object[0]);
                        } catch (Exception e) {
                           // WebView timers are resumed on a best-effort basis
                        }
                     }

                     result.success(null);
                  } else {
                     result.notImplemented();
                  }

                  return;
               case 1226413615:
                  if (method.equals("consumePendingOpenWeb")) {
                     // Same read-and-clear pattern as consumePendingSetLiveRoom, applied to
                     // pending_open_web.
                     SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("live_monitor_overlay", 0);
                     boolean pending = prefs.getBoolean("pending_open_web", false);
                     if (pending) {
                        prefs.edit().remove("pending_open_web").apply();
                     }

                     Boolean consumed = pending;
                     result.success(consumed);
                  } else {
                     result.notImplemented();
                  }

                  return;
               case 1256543617:
                  if (method.equals("dismissPowerAlert")) {
                     SeldaZoOverlay.dismissPowerAlert(true);
                     result.success(null);
                  } else {
                     result.notImplemented();
                  }

                  return;
               case 2007091764:
                  if (method.equals("showPowerAlert")) {
                     Object alertArgs = call.arguments;
                     Map alertValues = alertArgs instanceof Map ? (Map)alertArgs : null;
                     Context appContext = context.getApplicationContext();
                     boolean shown = false;
                     // Permission is checked against the application context. Without it no view
                     // is inflated and the answer is false.
                     if (Settings.canDrawOverlays(appContext)) {
                        SeldaZoOverlay.appContext = appContext;
                        // Any hint, input and earlier alert are cleared first. The new view goes
                        // into powerAlertView only after a successful add.
                        SeldaZoOverlay.removeHint();
                        SeldaZoOverlay.hideInput(true);
                        SeldaZoOverlay.dismissPowerAlert(false);
                        // Reuses the window manager left by show when one exists; otherwise it
                        // fetches one and stores it.
                        WindowManager windowManager = SeldaZoOverlay.windowManager;
                        if (windowManager == null) {
                           windowManager = (WindowManager) appContext.getSystemService("window");
                           SeldaZoOverlay.windowManager = windowManager;
                        }

                        // Both flags default to false when absent or not Boolean.
                        Object forcedStopValue = alertValues != null ? alertValues.get("forcedStop") : null;
                        Boolean forcedStopFlag = forcedStopValue instanceof Boolean ? (Boolean)forcedStopValue : null;
                        boolean forcedStop = forcedStopFlag != null ? forcedStopFlag.booleanValue() : false;
                        Object lowPowerValue = alertValues != null ? alertValues.get("dueToLowPower") : null;
                        Boolean lowPowerFlag = lowPowerValue instanceof Boolean ? (Boolean)lowPowerValue : null;
                        boolean dueToLowPower = lowPowerFlag != null ? lowPowerFlag.booleanValue() : false;
                        Object remainingValue = alertValues != null ? alertValues.get("remaining") : null;

                        int remaining;
                        // A Number is truncated, so 12.9 gives 12. A string is parsed below, and
                        // any other type, null included, gives 0.
                        if (remainingValue instanceof Number) {
                           remaining = ((Number)remainingValue).intValue();
                        } else if (remainingValue instanceof String) {
                           String remainingText = (String) remainingValue;
                           int length = remainingText.length();
                           Integer parsed = null;
                           // decimal parse that yields null on any malformed or overflowing input
                           parse:
                           if (length != 0) {
                              // A leading character below '0' must be a sign. A lone sign or any
                              // other such character fails, while other leading characters are
                              // left to the digit check.
                              char first = remainingText.charAt(0);
                              // The most negative accumulated value allowed: -2147483647 for a
                              // positive result, or Integer.MIN_VALUE after a minus sign.
                              int limit = -Integer.MAX_VALUE;
                              int index;
                              boolean negative;
                              if (first < '0') {
                                 if (length == 1) {
                                    break parse;
                                 }
                                 if (first == '+') {
                                    negative = false;
                                 } else if (first == '-') {
                                    limit = Integer.MIN_VALUE;
                                    negative = true;
                                 } else {
                                    break parse;
                                 }
                                 index = 1;
                              } else {
                                 index = 0;
                                 negative = false;
                              }

                              // digits are accumulated as a negative number so Integer.MIN_VALUE fits
                              int value = 0;
                              // Starts at a fixed threshold. The first time value drops below it,
                              // limit / 10 replaces it and is checked at once, and any later drop
                              // below the replaced threshold fails.
                              int limitBeforeMul = -59652323;
                              for (; index < length; index++) {
                                 // Character.digit also accepts non-ASCII decimal digits, so those
                                 // parse too. Any non-digit ends the parse with null.
                                 int digit = Character.digit((int) remainingText.charAt(index), 10);
                                 if (digit < 0) {
                                    break parse;
                                 }
                                 if (value < limitBeforeMul) {
                                    if (limitBeforeMul != -59652323) {
                                       break parse;
                                    }
                                    limitBeforeMul = limit / 10;
                                    if (value < limitBeforeMul) {
                                       break parse;
                                    }
                                 }
                                 value *= 10;
                                 // For "2147483648", nine digits give -214748364, equal to limit /
                                 // 10. Times ten gives -2147483640, which is below limit + 8 =
                                 // -2147483639, so the parse fails and remaining becomes 0.
                                 // "-2147483648" passes because its limit + 8 is exactly
                                 // -2147483640.
                                 if (value < limit + digit) {
                                    break parse;
                                 }
                                 value -= digit;
                              }
                              // value holds the negated magnitude, so only a positive input is
                              // flipped back: "42" accumulates to -42 and is returned as 42.
                              parsed = negative ? value : -value;
                           }

                           // A string that fails to parse, the empty string included, gives 0.
                           if (parsed != null) {
                              remaining = parsed;
                           } else {
                              remaining = 0;
                           }
                        } else {
                           remaining = 0;
                        }

                        // Inflated without a parent view; its window size comes from the layout
                        // params built below.
                        View alertView = LayoutInflater.from(appContext).inflate(R.layout.live_monitor_power_alert, null);
                        TextView iconView = (TextView)alertView.findViewById(R.id.live_monitor_power_alert_icon);
                        TextView titleView = (TextView)alertView.findViewById(R.id.live_monitor_power_alert_title);
                        TextView messageView = (TextView)alertView.findViewById(R.id.live_monitor_power_alert_message);
                        // A forced stop uses the danger icon background and shows the message line
                        // only when dueToLowPower is set. Otherwise the warning branch always
                        // shows a message with remaining inserted between two fixed texts.
                        if (forcedStop) {
                           iconView.setBackgroundResource(R.drawable.live_monitor_danger_icon_bg);
                           iconView.setText("\u23f9");
                           titleView.setText("\u76f4\u64ad\u5df2\u88ab\u5f3a\u5236\u5173\u95ed");
                           if (dueToLowPower) {
                              messageView.setVisibility(View.VISIBLE);
                              messageView.setText("\u672c\u6b21\u76f4\u64ad\u56e0\u7b97\u529b\u4e0d\u8db3\u5df2\u505c\u6b62\uff0c\u8bf7\u5145\u503c\u540e\u518d\u7ee7\u7eed\u5f00\u64ad\u3002");
                           } else {
                              messageView.setVisibility(View.GONE);
                           }
                        } else {
                           iconView.setBackgroundResource(R.drawable.live_monitor_warning_icon_bg);
                           iconView.setText("\u26a1");
                           titleView.setText("\u7b97\u529b\u4f59\u989d\u4e0d\u8db3");
                           messageView.setVisibility(View.VISIBLE);
                           StringBuilder messageBuilder = new StringBuilder();
                           String messageText = messageBuilder.append("\u5f53\u524d\u7b97\u529b\u4f59\u989d\u4e3a ").append(remaining).append("\uff0c\u8bf7\u5c3d\u5feb\u5145\u503c\uff0c\u907f\u514d\u7b97\u529b\u4e0d\u8db3\u5bfc\u81f4\u81ea\u52a8\u505c\u64ad\u3002").toString();
                           messageView.setText(messageText);
                        }

                        View okButton = alertView.findViewById(R.id.live_monitor_power_alert_ok);
                        okButton.setClickable(true);
                        // The OK button gets listener kind 5, and the backdrop and card each get
                        // kind 6. Because the card has its own listener, a tap on it is handled by
                        // the card and does not reach the backdrop's listener.
                        okButton.setOnClickListener(new ControlClickListener(5));
                        alertView.setOnClickListener(new ControlClickListener(6));
                        alertView.findViewById(R.id.live_monitor_power_alert_card).setOnClickListener(new ControlClickListener(6));
                        // The window type comes from overlayWindowType, the same source the ball
                        // window uses.
                        WindowManager.LayoutParams alertParams = new WindowManager.LayoutParams(
                                WindowManager.LayoutParams.MATCH_PARENT,
                                WindowManager.LayoutParams.MATCH_PARENT,
                                SeldaZoOverlay.overlayWindowType(),
                                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                                PixelFormat.TRANSLUCENT);
                        alertParams.gravity = Gravity.CENTER;

                        try {
                           // powerAlertView is assigned only after addView returns, so a failed
                           // add leaves it null and makes the answer false.
                           windowManager.addView(alertView, alertParams);
                           SeldaZoOverlay.powerAlertView = alertView;
                           shown = true;
                        } catch (WindowManager.BadTokenException | IllegalStateException | SecurityException e) {
                           SeldaZoOverlay.powerAlertView = null;
                           shown = false;
                        }
                     }

                     // True only when the alert window was actually added, false for missing
                     // permission or a failed add.
                     Boolean alertShown = shown;
                     result.success(alertShown);
                  } else {
                     result.notImplemented();
                  }

                  return;
               default:
                  break;
               }
            }

            // Reached for a null method name or for a hash that matched no case.
            result.notImplemented();
            return;
      }
   }

}
