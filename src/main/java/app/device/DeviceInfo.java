/*
 * Static access point for the records that DeviceConfigLoader fills. Every getter first calls
 * ensureInstance, so the first call blocks while the loader parses the bundled list and waits
 * briefly for the download; later calls return at once. Getters map unset values to fixed results:
 * a buffer size of zero or below gives -1, latency below zero gives 0, and empty strings give
 * null.
 */
package app.device;

public class DeviceInfo {
    private static DeviceConfigLoader   m_instance  = null;

    static boolean                      loaded      = false;
    static DeviceConfig                 deviceConfig;
    static DeviceConfig                 libConfig;

    public static int getAudioBufferSize() {

        ensureInstance();

        int intResult = deviceConfig.audioBufferSize;
        if (intResult <= 0){
            intResult = -1;
        }

        return intResult;
    }

    public static int getLatencyTips() {

        ensureInstance();

        int intResult = deviceConfig.latencyTips;
        if (intResult <= -1){
            intResult = 0;
        }

        return intResult;
    }

    public static String getLibName() {

        ensureInstance();

        String  strResult = null;
        if (!libConfig.libName.isEmpty()){
            strResult = libConfig.libName;
        }

        return strResult;
    }

    public static String getSystemType() {

        ensureInstance();

        String  strResult = null;
        if (!deviceConfig.systemType.isEmpty()){
            strResult = deviceConfig.systemType;
        }

        return strResult;
    }

    public static boolean isDeviceMatched() {

        ensureInstance();

        // The brand is written only on a full brand, model and SDK match, so a non-empty brand
        // means some parse found this device.
        return !deviceConfig.brand.isEmpty();
    }

    public static void ensureInstance() {

        if (m_instance == null) {
            m_instance = new DeviceConfigLoader();
        }
    }
}
