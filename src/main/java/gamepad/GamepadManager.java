/*
 * Entry point for joystick move events. The first event from an unseen device id creates a
 * GamepadDevice, gives it the next player number, reports it as plugged in to GCGamePad and makes
 * sure a DeviceWatcher is running. Every move event from a known device is then passed to that
 * device. The devices array is shared with the watcher thread, which deletes entries for devices
 * that disappear.
 */
package gamepad;

import android.util.SparseArray;
import android.view.InputDevice;
import android.view.MotionEvent;

import jp.co.ralretro.base.activity.StreamingModeActivity;
import jp.co.ralretro.base.nativeInterface.GCGamePad;

public class GamepadManager {

	/**
	 * Maps input device id to GamepadDevice; DeviceWatcher reads it and deletes from it on its own
	 * thread.
	 */
	SparseArray devices;
	private StreamingModeActivity activity;

	private DeviceWatcher watcher;

	public GamepadManager(StreamingModeActivity activity) {
		this.activity = activity;
		devices = new SparseArray<GamepadDevice>();
		watcher = null;
	}

	public boolean onMotionEvent(MotionEvent event) {
		// Calculate to confirm InputDevice.SOURCE_CLASS_JOYSTICK
		if ((event.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK)
				== InputDevice.SOURCE_CLASS_JOYSTICK
				&& event.getAction() == MotionEvent.ACTION_MOVE) {
			int id = event.getDeviceId();
			GamepadDevice device = (GamepadDevice) devices.get(id);

			if (device == null) {
				InputDevice inputDevice = event.getDevice();

				if (inputDevice != null) {
					device = new GamepadDevice(inputDevice, activity);
					// Player numbers start at 1: with no devices the first gets 1 and the next 2.
					device.setPlayerIndex(devices.size() + 1);
					devices.put(id, device);

					// Known gamepads keep their own name, others are reported as a common gamepad.
					String name = inputDevice.getName();
					String knownGamepadNames[] = {"Generic X-Box pad", "Logitech Gamepad F710",
							"Logicool Logicool Cordless RumblePad 2", "Logitech Logitech Cordless RumblePad 2",
							"Mad Catz C.T.R.L.R", "Amazon Fire Game Controller", "Wireless Controller", "Air Commander",
							"TS-201 Remote", "SteelSeries Stratus XL", "Xbox Wireless Controller"};
					boolean isKnownGamepad = false;
					name = name.trim();   // Ignore surrounding whitespace in the device name
					for (int i = 0; i < knownGamepadNames.length; i++) {
						// The match is exact and case-sensitive after trimming, so any other name
						// is sent under the common name.
						if (knownGamepadNames[i].compareTo(name) == 0) {
							isKnownGamepad = true;
							break;
						}
					}
					if (!isKnownGamepad) {
						name = "Android common gamepad";
					}

					GCGamePad.sendDevicePlugged(device.getPlayerIndex(),
							name, device.getAxisCount());

					// The watcher ends when it empties the array, so a new one is started if none
					// exists or the last one has finished.
					if (watcher == null || !watcher.isAlive()) {

						watcher = new DeviceWatcher(this);
						watcher.start();
					}
				}
			}

			if (device != null) {
				device.handleMotion(event);

				return true;
			}
		}
		// False for non-joystick sources, non-move actions, or a new device whose InputDevice is
		// unavailable, so the caller sees the event as not handled.
		return false;
	}
}
