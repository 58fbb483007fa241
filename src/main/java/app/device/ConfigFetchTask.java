package app.device;

/** Worker: downloads the device list on a background thread. */
class ConfigFetchTask implements Runnable {
  final DeviceConfigLoader owner;

  ConfigFetchTask(DeviceConfigLoader owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    try {
      DeviceConfigLoader.downloadConfig(owner);
      // Set only if downloadConfig returns without throwing; the loader's constructor polls this
      // flag.
      DeviceInfo.loaded = true;
    } catch (Exception e) {
      System.out.println(e);
    }
  }
}
