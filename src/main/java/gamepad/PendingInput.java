package gamepad;

/**
 * One queued entry of MouseDelayThread: kind 1 is a button ({button, value}), kind 2 an axis pair
 * ({x, y, rx, ry}). Only status 0 entries are pending.
 */
class PendingInput {
    int kind;
    long queuedTime;
    int status;
    int button;
    int value;
    boolean extendedDelay;
    int x;
    int y;
    int rx;
    int ry;
}
