/*
 * Helpers shared by the tests. device writes a one-line device file, points the gizwits.devices
 * property at it, asks the SDK for bound devices, and writes the given data points to the device
 * found. points and pointText read a device's data back through reflection. waitFor pumps the main
 * looper while polling a condition. The counter and the system property are shared across all
 * tests in the JVM, and each device call replaces the property.
 */
package com.selbenix;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.listener.GizWifiSDKListener;

import com.selbenix.common.ByteUtil;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

public class TestSupport {

    /**
     * Counts device calls, so two calls give different MACs even when the time part repeats.
     */
    private static int devices;

    /**
     * A new bound, online device of the product from the stand-in cloud, holding the data points
     * given as key, value pairs.
     */
    public static GizWifiDevice device(String product, Object... dataPoints) throws Exception {
        File file = File.createTempFile("devices", ".txt");
        file.deleteOnExit();
        // The MAC is AA followed by ten hex digits of the counter plus a time-based value.
        // Example: counter 1 with nanoTime % 100000 of 42 gives 1 + 42000 = 42001, printed as
        // AA000000A411.
        final String mac = String.format("AA%010X", ++devices + System.nanoTime() % 100000 * 1000);
        try (FileWriter out = new FileWriter(file)) {
            // The fields are the MAC, the product, an empty third field, bound and online.
            out.write(mac + "," + product + ",," + "bound,online\n");
        }
        System.setProperty("gizwits.devices", file.getPath());
        // A one-element array, so the anonymous listener can store its result from the callback.
        final GizWifiDevice[] found = new GizWifiDevice[1];
        GizWifiSDK.sharedInstance().setListener(new GizWifiSDKListener() {
            @Override
            public void didDiscovered(GizWifiErrorCode result, List<GizWifiDevice> list) {
                // Takes the first device of the list; the file lists only one.
                found[0] = list.get(0);
            }
        });
        GizWifiSDK.sharedInstance().getBoundDevices();
        // Throws AssertionError if discovery has not reported within ten seconds.
        waitFor(() -> found[0] != null);
        ConcurrentHashMap<String, Object> data = new ConcurrentHashMap<String, Object>();
        // The arguments alternate key and value. An odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < dataPoints.length; i += 2) {
            data.put((String) dataPoints[i], dataPoints[i + 1]);
        }
        found[0].write(data, 0);
        // Idles the looper once, so work posted by write runs before the device is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return found[0];
    }

    /** The data points the device holds now, read without taking the device's listener. */
    @SuppressWarnings("unchecked")
    public static ConcurrentHashMap<String, Object> points(GizWifiDevice device) throws Exception {
        // Reads the private field directly, so a device class without a dataPoints field makes
        // this throw NoSuchFieldException.
        Field points = GizWifiDevice.class.getDeclaredField("dataPoints");
        points.setAccessible(true);
        // Returns the device's own map object, so later changes on the device show through.
        return (ConcurrentHashMap<String, Object>) points.get(device);
    }

    /** A data point as the device holds it: unspaced hex for bytes, else its text. */
    public static String pointText(GizWifiDevice device, String key) throws Exception {
        Object value = points(device).get(key);
        // A missing key gives the text "null" through String.valueOf.
        return value instanceof byte[] ? ByteUtil.bytesToHex((byte[]) value) : String.valueOf(value);
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked after each idle and before the deadline test, so one met on the
        // last pass still counts. The sleep gives background threads time to post their results.
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            Thread.sleep(20);
        }
    }
}
