/*
 * Plain record for one matched device or library entry. The values -1 and "" mean not set.
 */
package app.device;

class DeviceConfig {
    String  brand         = "";
    String  model         = "";
    int     minVersion    = -1;
    int     maxVersion    = -1;
    String  systemType    = "";
    int     latencyTips   = -1;
    int     audioBufferSize = -1;
    String  libName       = "";
}
