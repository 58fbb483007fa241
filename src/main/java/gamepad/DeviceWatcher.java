/*
 * Polls once a second, on a background-priority thread, for gamepads in the manager's shared
 * devices array that no longer appear among the system input device ids. Each missing gamepad is
 * reported to GCGamePad as unplugged by its player index and then deleted. An interrupt reports
 * every remaining device as unplugged and clears the array. The thread ends once a removal leaves
 * the array empty, so GamepadManager starts a fresh watcher for the next device.
 */
package gamepad;

import android.os.Process;
import android.view.InputDevice;

import jp.co.ralretro.base.nativeInterface.GCGamePad;

class DeviceWatcher extends Thread {
	final GamepadManager deviceManager;

	DeviceWatcher(GamepadManager deviceManagerValue) {

		super();

		deviceManager = deviceManagerValue;
	}

	public void run() {
		Process.setThreadPriority(Process.myTid(), Process.THREAD_PRIORITY_BACKGROUND);

		int sz = deviceManager.devices.size();

		while (sz > 0) {

			for (int i = 0; i < deviceManager.devices.size(); ++i) {
				final int id = deviceManager.devices.keyAt(i);

				boolean isExist = false;

				for (int inputDeviceId : InputDevice.getDeviceIds()) {

					/* device is still connected. */
					if (inputDeviceId == id) {
						isExist = true;
						break;
					}
				}

				if (!isExist) {
					final GamepadDevice device = (GamepadDevice) deviceManager.devices.get(id);

					GCGamePad.sendDeviceUnplugged(device.getPlayerIndex());

					deviceManager.devices.delete(id);
					sz = deviceManager.devices.size();
					// Deleting shifts later keys down one index, so the same index is checked
					// again.
					--i;
				}
			}

			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {

				for (int i = 0; i < sz; ++i) {
					final int id = deviceManager.devices.keyAt(i);
					final GamepadDevice device = (GamepadDevice) deviceManager.devices.get(id);

					GCGamePad.sendDeviceUnplugged(device.getPlayerIndex());
				}

				deviceManager.devices.clear();

				break;
			}
		}
	}
}
