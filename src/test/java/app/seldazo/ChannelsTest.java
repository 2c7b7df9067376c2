/*
 * Checks the wiring MainActivity sets up. The overlay channel also serves as the event bridge, and
 * each of the three channels answers only the methods of its own kind; anything else gets
 * notImplemented.
 */
package app.seldazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;

public class ChannelsTest extends OverlayTestBase {
    @Test
    public void startJoinsTheChannelsAndTheEventBridge() {
        assertSame(activity.overlayChannel, SeldaZoOverlay.eventBridge);
        // The message is trimmed before it goes out, so the web side receives hello without the
        // surrounding spaces.
        SeldaZoOverlay.sendDiagnostic("  hello ");
        assertEquals("onDiagnostic", events.get(0).method);
        assertEquals(java.util.Map.of("message", "hello"), events.get(0).arguments);
    }

    @Test
    public void buildNumberAnswersTheManifestVersionCode() {
        assertEquals(1, call(activity.buildChannel, "getBuildNumber", null));
        // getRestrictionState is a settings-channel method, so the build channel answers it with
        // notImplemented.
        assertSame(NOT_IMPLEMENTED, call(activity.buildChannel, "getRestrictionState", null));
    }

    @Test
    public void appSettingsAnswersRestrictionAndOpensTheDetailsScreen() {
        assertEquals("unsupported", call(activity.settingsChannel, "getRestrictionState", null));
        assertEquals(true, call(activity.settingsChannel, "openAppSettings", null));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", opened.getAction());
        assertEquals("package:com.zhuoxu.ailive.aiyunbo", opened.getDataString());
        assertSame(NOT_IMPLEMENTED, call(activity.settingsChannel, "getBuildNumber", null));
    }

    @Test
    public void unknownOrNullOverlayMethodsAreNotImplemented() {
        // openAppSettings belongs to the settings channel, so the overlay channel treats it as
        // unknown, and a null method name gets the same answer.
        assertSame(NOT_IMPLEMENTED, overlay("openAppSettings", null));
        assertSame(NOT_IMPLEMENTED, overlay(null, null));
        // "hieF" has the hash code of "hide", so it reaches that case and fails equals.
        assertEquals("hide".hashCode(), "hieF".hashCode());
        assertSame(NOT_IMPLEMENTED, overlay("hieF", null));
    }
}
