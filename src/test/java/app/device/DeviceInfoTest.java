/*
 * Robolectric tests of DeviceInfo's device-list lookup. Reflection resets its cached instance and
 * the SDK level, so each assertion reads the list as on a fresh start, and the original SDK level
 * is restored after each test.
 */
package app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

/**
 * The device list: the bundled asset (the download fails here, with no network) matched by brand,
 * model and SDK range, and the getters' defaults.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
    private final int sdk = Build.VERSION.SDK_INT;

    /** The next getter reads the list again, as on a new start. */
    static void reload() {
        // Clearing the cached instance makes the next getter build a new one from the current
        // Build values.
        ReflectionHelpers.setStaticField(DeviceInfo.class, "m_instance", null);
    }

    private void onSdk(int level) {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", level);
        reload();
    }

    @After
    public void restore() {
        // Resetting SDK_INT also clears the cache, so later tests see the real level.
        onSdk(sdk);
    }

    @Test
    public void unlistedDeviceKeepsTheDefaultsAndTheLibraryEntry() {
        reload();
        assertFalse(DeviceInfo.isDeviceMatched());
        assertNull(DeviceInfo.getSystemType());
        assertEquals(0, DeviceInfo.getLatencyTips());
        assertEquals(-1, DeviceInfo.getAudioBufferSize());
        assertEquals("gcclient", DeviceInfo.getLibName());

        onSdk(100);
        // At SDK 100 the library entry no longer applies, so the name is null.
        assertNull(DeviceInfo.getLibName());
    }

    @Test
    public void listedDeviceMatchesWithinItsSdkRangeBothBoundsIncluded() {
        ShadowBuild.setBrand("google");
        ShadowBuild.setModel("Pixel 7");
        for (int level : new int[] {33, 35}) {
            onSdk(level);
            assertTrue(DeviceInfo.isDeviceMatched());
            assertEquals("0x200", DeviceInfo.getSystemType());
            assertEquals(2, DeviceInfo.getLatencyTips());
            assertEquals(480, DeviceInfo.getAudioBufferSize());
        }
        // 33 and 35 match while 32 and 36 do not, so both ends of the range are inclusive.
        for (int level : new int[] {32, 36}) {
            onSdk(level);
            assertFalse(DeviceInfo.isDeviceMatched());
        }

        // The model comparison is case-sensitive: a lowercase model fails even inside the SDK
        // range.
        ShadowBuild.setModel("pixel 7");
        onSdk(34);
        assertFalse(DeviceInfo.isDeviceMatched());
    }
}
