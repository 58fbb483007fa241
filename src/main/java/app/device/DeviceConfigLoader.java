/*
 * Fills the shared DeviceInfo.deviceConfig and DeviceInfo.libConfig records for the running
 * device. The constructor logs the Build fields and resets both records. It then parses a bundled
 * JSON asset and starts ConfigFetchTask, which fetches the same JSON from a server and parses it
 * again. A downloaded match overwrites the bundled one field by field. The constructor polls
 * DeviceInfo.loaded for about 110 ms and then returns, whether or not the download finished, so
 * the worker can still write the records afterwards.
 */
package app.device;

import android.os.Build;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import jp.ralrerio.app.SharedApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class DeviceConfigLoader {
    DeviceConfigLoader() {
        DebugLog.logDebugWithTag("util", "BOARD:"+ Build.BOARD);
        DebugLog.logDebugWithTag("util", "BOOTLOADER:"+ Build.BOOTLOADER);
        DebugLog.logDebugWithTag("util", "BRAND:"+ Build.BRAND);
        DebugLog.logDebugWithTag("util", "DEVICE:"+ Build.DEVICE);
        DebugLog.logDebugWithTag("util", "DISPLAY:"+ Build.DISPLAY);
        DebugLog.logDebugWithTag("util", "FINGERPRINT:"+ Build.FINGERPRINT);
        DebugLog.logDebugWithTag("util", "HARDWARE:"+ Build.HARDWARE);
        DebugLog.logDebugWithTag("util", "HOST:"+ Build.HOST);
        DebugLog.logDebugWithTag("util", "ID:"+ Build.ID);
        DebugLog.logDebugWithTag("util", "MANUFACTURER:"+ Build.MANUFACTURER);
        DebugLog.logDebugWithTag("util", "MODEL:"+ Build.MODEL);
        DebugLog.logDebugWithTag("util", "PRODUCT:"+ Build.PRODUCT);
        DebugLog.logDebugWithTag("util", "TAGS:"+ Build.TAGS);
        DebugLog.logDebugWithTag("util", "TIME:"+ Build.TIME);
        DebugLog.logDebugWithTag("util", "TYPE:"+ Build.TYPE);
        DebugLog.logDebugWithTag("util", "UNKNOWN:"+"unknown");
        DebugLog.logDebugWithTag("util", "USER:"+ Build.USER);
        DebugLog.logDebugWithTag("util", "VERSION.CODENAME:"+ Build.VERSION.CODENAME);
        DebugLog.logDebugWithTag("util", "VERSION.INCREMENTAL:"+ Build.VERSION.INCREMENTAL);
        DebugLog.logDebugWithTag("util", "VERSION.RELEASE:"+ Build.VERSION.RELEASE);

        // New records are created before either parse, so with no match every field stays at "" or
        // -1. DeviceInfo treats those values as unset.
        DeviceInfo.deviceConfig   = new DeviceConfig();
        DeviceInfo.libConfig      = new DeviceConfig();

        try {
            // If the asset cannot be opened, the catch below skips both parsers and the records
            // keep their defaults.
            InputStream is = SharedApplication.getInstance().getAssets().open("android_device_list.json");

            String strJson = "";
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String line;
            try {
                while (( line = reader.readLine()) != null) {
                    strJson = strJson + line +"\n";
                }
                reader.close();

            } catch(IOException e) {
                // A read failure still falls through to parsing with whatever text was read.
                // Truncated JSON then fails in the parser and matches nothing.
                e.printStackTrace();
            }

            DebugLog.logDebugWithTag("util", "==========local lib configuration==========");
            // The two parsers write separate records, so their order only fixes the order of the
            // log output.
            parseLibList(strJson);
            DebugLog.logDebugWithTag("util", "==========local device configuration==========");
            parseDeviceList(strJson);

        } catch (IOException e) {

            e.printStackTrace();
        }

        // Cleared before the worker starts, so a true value left by an earlier load cannot end the
        // wait at once.
        DeviceInfo.loaded = false;
        new Thread(new ConfigFetchTask(this)).start();

        // The count is checked after each 10 ms sleep, and the loop breaks when it reaches 11.
        // That gives at most about 110 ms of waiting. Interrupts are ignored, and on timeout the
        // worker is neither joined nor stopped.
        int intCount = 0;
        while (!DeviceInfo.loaded){

            try {
                Thread.sleep(10);
            } catch (InterruptedException e) { }

            intCount++;
            if (intCount > 10) {
                DebugLog.logDebugWithTag("util", "time out could not get device configuration from server ... ");
                break;
            }
            DebugLog.logDebugWithTag("util", "wait for downloading device configuration... " + intCount * 10 + "msec");
        }
        DebugLog.logDebugWithTag("util", "*********************Completed get device configuration************************");
    }

    /**
     * Runs on the worker thread and reads the whole response into one string. The outer catch
     * swallows any IOException from connecting, reading or closing, so ConfigFetchTask still sets
     * DeviceInfo.loaded even when nothing was fetched.
     */
    static void downloadConfig(DeviceConfigLoader loader){

        URL url = null;
        try {
            url = new URL("https://www2.device-config.example/api_ext2/app/android_device_list.json");
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        }

        String strJson = "";
        BufferedReader reader = null;

        if (url != null){
            try {
                URLConnection urlcon = url.openConnection();
                InputStream is = urlcon.getInputStream();
                reader = new BufferedReader(new InputStreamReader(is));
                String line;
                try {
                    while (( line = reader.readLine()) != null) {
                        strJson = strJson + line +"\n";
                    }
                    reader.close();

                } catch(IOException e) {
                    DebugLog.stackTraceToString(e);
                    reader.close();
                }
            } catch (IOException e) {
            }

            // reader is non-null once the response stream opened, even if reading failed part way.
            // A partial body then fails to parse and leaves the records as they were.
            if (reader != null){
                DebugLog.logDebugWithTag("util", "==========downloaded lib configuration==========");
                loader.parseLibList(strJson);
                DebugLog.logDebugWithTag("util", "==========downloaded device configuration==========");
                loader.parseDeviceList(strJson);
            }
        }

    }

    /**
     * Copies the first device_list entry that matches the running device. BRAND and model must
     * equal Build.BRAND and Build.MODEL exactly, and min_ver through max_ver must include SDK_INT,
     * both ends inclusive. For example, min_ver 21 with max_ver 28 matches SDK 21 and 28 but not
     * 29. The returned flag is ignored by the callers shown.
     */
    private boolean parseDeviceList(String strJson){

        boolean matched = false;

        if (strJson != null) {
            try {
                JSONObject json = new JSONObject(strJson);
                // A missing device_list key, or any entry missing one of the four keys read below,
                // throws JSONException. That ends the whole scan, so entries after a malformed one
                // are never checked.
                JSONArray  array = json.getJSONArray("device_list");

                for (int i = 0; i < array.length(); i++){
                    JSONObject entry = array.getJSONObject(i);
                    String strBrand = entry.getString("BRAND");
                    String strModel = entry.getString("model");
                    int intMinVersion = entry.getInt("min_ver");
                    int intMaxVersion = entry.getInt("max_ver");

                    if (Build.BRAND.equals(strBrand)&&Build.MODEL.equals(strModel)
                            &&Build.VERSION.SDK_INT >= intMinVersion
                            &&Build.VERSION.SDK_INT <= intMaxVersion) {

                        DeviceInfo.deviceConfig.brand           = strBrand;
                        DeviceInfo.deviceConfig.model           = strModel;
                        DeviceInfo.deviceConfig.minVersion      = intMinVersion;
                        DeviceInfo.deviceConfig.maxVersion      = intMaxVersion;
                        // Brand, model and the version range are already written when these reads
                        // run. A matched entry missing SYS_TYPE, configuration or
                        // audio_buffer_size therefore leaves a partly filled record whose brand
                        // still makes DeviceInfo report a match.
                        DeviceInfo.deviceConfig.systemType      = entry.getString("SYS_TYPE");
                        DeviceInfo.deviceConfig.latencyTips     = entry.getInt("configuration");
                        DeviceInfo.deviceConfig.audioBufferSize = entry.getInt("audio_buffer_size");

                        DebugLog.logDebugWithTag("util", "strBrand:"        + DeviceInfo.deviceConfig.brand);
                        DebugLog.logDebugWithTag("util", "strModel:"        + DeviceInfo.deviceConfig.model);
                        DebugLog.logDebugWithTag("util", "intMinVersion:"   + DeviceInfo.deviceConfig.minVersion);
                        DebugLog.logDebugWithTag("util", "intMaxVersion:"   + DeviceInfo.deviceConfig.maxVersion);
                        DebugLog.logDebugWithTag("util", "strSystemType:"   + DeviceInfo.deviceConfig.systemType);
                        DebugLog.logDebugWithTag("util", "intLatencyTips:"  + DeviceInfo.deviceConfig.latencyTips);
                        DebugLog.logDebugWithTag("util", "intAudioBuffer:"  + DeviceInfo.deviceConfig.audioBufferSize);

                        matched = true;
                        break;

                    }
                }
            } catch (JSONException e){
                e.printStackTrace();
            }
        }
        return matched;
    }

    /**
     * Scans lib_list the same way, but an entry matches on the SDK range alone. Brand and model
     * are not checked.
     */
    private boolean parseLibList(String strJson){
        boolean matched = false;

        if (strJson != null) {
            try {
                JSONObject json = new JSONObject(strJson);
                // isNull is true for an absent or JSON-null key, so a document without lib_list
                // simply matches nothing. parseDeviceList would throw instead.
                if (!json.isNull("lib_list")) {

                    JSONArray array = json.getJSONArray("lib_list");
                    if (array != null){
                        for (int i = 0; i < array.length(); i++){
                            JSONObject entry = array.getJSONObject(i);
                            int intMinVersion = entry.getInt("min_ver");
                            int intMaxVersion = entry.getInt("max_ver");

                            if (Build.VERSION.SDK_INT >= intMinVersion
                                    &&Build.VERSION.SDK_INT <= intMaxVersion){
                                DeviceInfo.libConfig.minVersion = intMinVersion;
                                DeviceInfo.libConfig.maxVersion = intMaxVersion;
                                // The version fields are written first. A matched entry without
                                // lib_name therefore leaves libName empty, which getLibName
                                // reports as null.
                                DeviceInfo.libConfig.libName = entry.getString("lib_name");
                                DebugLog.logDebugWithTag("util", "intMinVersion:"       + DeviceInfo.libConfig.minVersion);
                                DebugLog.logDebugWithTag("util", "intMaxVersion:"       + DeviceInfo.libConfig.maxVersion);
                                DebugLog.logDebugWithTag("util", "strLibName:"          + DeviceInfo.libConfig.libName);
                                matched = true;
                                break;
                            }
                        }
                    }
                }
            } catch (JSONException e){
                e.printStackTrace();
            }
        }
        return matched;
    }
}
