/*
 * Runs one deferred task picked by actionId. Action 0 shows a tip after the live broadcast is
 * closed, and actions 1 and 2 are identical failed link-save tips that reset the confirm button
 * first. Action 3 is a locale sync step. Action 4 runs action 5 on a new executor instead of the
 * calling thread; action 5 is also what every id outside 0 to 4 does.
 */
package app.seldazo;

import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.LocaleList;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.app.AppCompatDelegate.Api24Impl;
import androidx.appcompat.app.AppCompatDelegate.Api33Impl;
import androidx.appcompat.app.AppCompatDelegateImpl;
import androidx.appcompat.app.AppLocalesStorageHelper;
import androidx.core.os.LocaleListCompat;
import androidx.core.os.LocaleListPlatformWrapper;
import androidx.profileinstaller.ProfileInstaller;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class DelayedActionRunnable implements Runnable {
    public final Context context;
    public final int actionId;

    public DelayedActionRunnable(Context context, int actionId) {
        this.actionId = actionId;
        this.context = context;
    }

    @Override
    public final void run() {
        switch (this.actionId) {
            case 0:
                SeldaZoOverlay.showTip(this.context, "直播已关闭，停止消耗时长。");
                return;
            case 1:
                SeldaZoOverlay.INSTANCE.resetConfirmButton();
                SeldaZoOverlay.showTip(this.context, "保存直播间链接失败，请稍后重试");
                return;
            case 2:
                SeldaZoOverlay.INSTANCE.resetConfirmButton();
                SeldaZoOverlay.showTip(this.context, "保存直播间链接失败，请稍后重试");
                return;
            case 3:
                // Action 3 sets isFrameworkSyncChecked on every path out, so the flag marks that
                // this step has run whichever branch was taken. Below API 33 nothing else is done.
                if (Build.VERSION.SDK_INT < 33) {
                    AppCompatDelegate.isFrameworkSyncChecked = true;
                    return;
                }
                Context context = this.context;
                ComponentName componentName = new ComponentName(
                        context,
                        "androidx.appcompat.app.AppLocalesMetadataHolderService");
                // Once the AppLocalesMetadataHolderService component reports enabled setting 1,
                // the step counts as done. The same setting is written at the end, so the work
                // below runs only until it first completes.
                if (context.getPackageManager().getComponentEnabledSetting(componentName) == 1) {
                    AppCompatDelegate.isFrameworkSyncChecked = true;
                    return;
                }
                LocaleListCompat locales;
                if (Build.VERSION.SDK_INT >= 33) {
                    // Locale service of the first delegate that still holds a context
                    Object localeService = null;
                    // Delegates are held weakly in activityDelegates. Cleared references and
                    // delegates whose context is null are skipped, and if none qualifies the
                    // locales default to the empty list.
                    Iterator iterator = AppCompatDelegate.activityDelegates.iterator();
                    while (iterator.hasNext()) {
                        AppCompatDelegate delegate = (AppCompatDelegate) ((WeakReference) iterator.next()).get();
                        if (delegate == null) {
                            continue;
                        }
                        Context delegateContext = ((AppCompatDelegateImpl) delegate).context;
                        if (delegateContext == null) {
                            continue;
                        }
                        localeService = delegateContext.getSystemService("locale");
                        break;
                    }
                    if (localeService != null) {
                        LocaleList localeList = Api33Impl.localeManagerGetApplicationLocales(localeService);
                        locales = new LocaleListCompat(new LocaleListPlatformWrapper(localeList));
                    } else {
                        locales = LocaleListCompat.getEmptyLocaleList();
                    }
                } else {
                    LocaleListCompat storedLocales = AppCompatDelegate.storedAppLocales;
                    if (storedLocales != null) {
                        locales = storedLocales;
                    } else {
                        locales = LocaleListCompat.getEmptyLocaleList();
                    }
                }
                // Apply the stored app locales when the platform has none yet
                if (locales.isEmpty()) {
                    // readLocales supplies the stored tags, which localeListForLanguageTags turns
                    // into the value set on the locale service. With no locale service nothing is
                    // applied, but the component is still enabled below, so this is not retried.
                    String storedTags = AppLocalesStorageHelper.readLocales(this.context);
                    Object systemService = this.context.getSystemService("locale");
                    if (systemService != null) {
                        Api33Impl.localeManagerSetApplicationLocales(
                                systemService, Api24Impl.localeListForLanguageTags(storedTags));
                    }
                }
                this.context.getPackageManager().setComponentEnabledSetting(
                        new ComponentName(
                                this.context,
                                "androidx.appcompat.app.AppLocalesMetadataHolderService"),
                        1,
                        1);
                AppCompatDelegate.isFrameworkSyncChecked = true;
                return;
            case 4:
                // With zero core threads, at most one thread and zero keep-alive, the executor
                // starts one worker for the task, and that worker exits once the queue is empty.
                // Action 5 therefore runs off the calling thread.
                new ThreadPoolExecutor(
                        0,
                        1,
                        0L,
                        TimeUnit.MILLISECONDS,
                        new LinkedBlockingQueue<Runnable>()).execute(new DelayedActionRunnable(this.context, 5));
                return;
            default:
                ProfileInstaller.writeProfile(
                        this.context,
                        Runnable::run,
                        ProfileInstaller.EMPTY_DIAGNOSTICS,
                        false);
                return;
        }
    }
}
