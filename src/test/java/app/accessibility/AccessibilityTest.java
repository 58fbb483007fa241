/*
 * Robolectric tests of the accessibility helpers. An AccessibilityActionCompat runs its command
 * with the bundle wrapped in the given argument class, passes null when it has no class, and fails
 * when it has no command. An AccessibilityClickableSpan forwards a click to its owner with its own
 * id in the bundle.
 */
package app.accessibility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccessibilityTest {

    @Test
    public void performActionRunsTheCommandWithItsArgumentAndFailsWithoutOne() {
        final View view = new View(RuntimeEnvironment.getApplication());
        final ViewCommandArgument[] received = new ViewCommandArgument[1];
        ViewCommand command = new ViewCommand() {
            public boolean performCommand(View target, ViewCommandArgument arguments) {
                received[0] = arguments;
                return target == view;
            }
        };
        Bundle args = new Bundle();
        // Wrapped in GranularityArgument, the same Bundle reaches the command, and the command's
        // result, true for the matching view, is what performAction returns.
        assertTrue(new AccessibilityActionCompat(null, AccessibilityNodeInfo.ACTION_NEXT_AT_MOVEMENT_GRANULARITY, null, command, GranularityArgument.class).performAction(view, args));
        assertTrue(received[0] instanceof GranularityArgument);
        assertSame(args, received[0].bundle);
        // With no argument class, the command receives null arguments.
        assertTrue(new AccessibilityActionCompat(null, AccessibilityNodeInfo.ACTION_FOCUS, null, command, null).performAction(view, null));
        assertNull(received[0]);
        AccessibilityActionCompat click = new AccessibilityActionCompat(AccessibilityNodeInfo.ACTION_CLICK, "click");
        // Built with only an id and a label, the action has no command and reports failure; its
        // platform action keeps the label.
        assertFalse(click.performAction(view, null));
        assertEquals("click", ((AccessibilityNodeInfo.AccessibilityAction) click.action).getLabel());
    }

    @Test
    public void clickableSpanHandsItsIdToItsOwner() {
        final Bundle[] got = new Bundle[1];
        final int[] action = new int[1];
        new AccessibilityClickableSpan(5, new SpanOwner() {
            public boolean performAction(int index, Bundle arguments) {
                action[0] = index;
                got[0] = arguments;
                return true;
            }
        }, 3).onClick(null);
        assertEquals(3, action[0]);
        assertEquals(5, got[0].getInt("ACCESSIBILITY_CLICKABLE_SPAN_ID"));
    }
}
