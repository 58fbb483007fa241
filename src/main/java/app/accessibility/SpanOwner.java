package app.accessibility;

import android.os.Bundle;

/**
 * Runs the action an AccessibilityClickableSpan hands over, with the span id in the arguments.
 */
public interface SpanOwner
{
    boolean performAction(int action, Bundle arguments);
}
