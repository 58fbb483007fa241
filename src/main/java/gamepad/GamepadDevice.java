/*
 * Wraps one input device and keeps only its joystick-class motion ranges as axes. handleMotion
 * sends each of those axes to GCGamePad whenever its value changes, tagged with the player index
 * that the manager assigns.
 */
package gamepad;

import android.view.InputDevice;
import android.view.MotionEvent;

import jp.co.ralretro.base.activity.StreamingModeActivity;
import jp.co.ralretro.base.nativeInterface.GCGamePad;

public class GamepadDevice {

	private final int[] axisIndices;
	/**
	 * Last value sent per axis, parallel to axisIndices; it starts at 0, so an axis resting at 0
	 * sends nothing until it moves.
	 */
	private final float[] axisValues;
	private int playerIndex;
	private final InputDevice device;

	public GamepadDevice(final InputDevice device, StreamingModeActivity activity) {
		this.device = device;
		playerIndex = 0;
		// Two passes over the motion ranges: the first counts joystick axes so both arrays are
		// sized exactly, and the second fills axisIndices in the same order.
		int axisCnt = 0;
		for ( InputDevice.MotionRange range : device.getMotionRanges()) {

			// Calculate to confirm device.SOURCE_CLASS_JOYSTICK
			if ((range.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK)
					!= InputDevice.SOURCE_CLASS_JOYSTICK) {
				continue;
			}

			++axisCnt;
		}
		axisIndices = new int[axisCnt];
		axisValues = new float[axisCnt];

		int axisIdx = 0;
		for ( InputDevice.MotionRange range : device.getMotionRanges()) {

			// Calculate to confirm device.SOURCE_CLASS_JOYSTICK
			if ((range.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK)
					!= InputDevice.SOURCE_CLASS_JOYSTICK) {
				continue;
			}
			axisIndices[axisIdx++] = range.getAxis();
		}

	}

	public int getAxisCount() {
		return axisIndices.length;
	}

	public int getPlayerIndex() {
		return playerIndex;
	}

	public boolean handleMotion(MotionEvent event) {
		for (int i = 0; i < axisIndices.length; ++i) {
			final int axis = axisIndices[i];
			final float value = event.getAxisValue(axis);

			// Calculate to discard the same value as previous value.
			if (axisValues[i] == value) {
				continue;
			}

			final InputDevice.MotionRange range = device.getMotionRange(axis, event.getSource());
			int scaledValue = 0;
			// Values inside the flat dead zone go out as 0; others are multiplied by 32768, e.g.
			// 0.5 becomes 16384, -1.0 becomes -32768 and 1.0 gives 32768.
			if (Math.abs(value) > range.getFlat()) {
				scaledValue = (int) (value * 32768);
			}

			GCGamePad.sendDeviceAnalogAxis(playerIndex, axis, scaledValue);
			axisValues[i] = value;
		}
		// Always reports the event as handled.
		return true;
	}

	public void setPlayerIndex(int playerIndex) {
		this.playerIndex = playerIndex;
	}
}
