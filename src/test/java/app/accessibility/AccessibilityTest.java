package app.accessibility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
    public void actionsWrapThePlatformActionsById() {
        assertEquals(4096, AccessibilityActionCompat.ACTION_SCROLL_FORWARD.getId2());
        assertEquals(8192, AccessibilityActionCompat.ACTION_SCROLL_BACKWARD.getId2());
        assertEquals(android.R.id.accessibilityActionScrollUp, AccessibilityActionCompat.ACTION_SCROLL_UP.getId2());
        assertEquals(AccessibilityActionCompat.ACTION_SCROLL_DOWN,
                new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_DOWN, 0, null, null, null));
    }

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
        assertTrue(new AccessibilityActionCompat(null, 256, null, command, GranularityArgument.class).performAction(view, null));
        assertTrue(received[0] instanceof GranularityArgument);
        assertTrue(new AccessibilityActionCompat(null, 1, null, command, null).performAction(view, null));
        assertNull(received[0]);
        assertFalse(new AccessibilityActionCompat(16, "click").performAction(view, null));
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

    @Test
    public void collectionWrappersReadThrough() {
        CollectionItemInfoCompat item = CollectionItemInfoCompat.obtain(2, 1, 3, 2, false, true);
        assertEquals(2, item.getRowIndex2());
        assertEquals(1, item.getRowSpan2());
        assertEquals(3, item.getColumnIndex2());
        assertEquals(2, item.getColumnSpan2());
        assertTrue(item.isSelected2());
        assertEquals(4, ((AccessibilityNodeInfo.CollectionInfo) CollectionInfoCompat.obtain(4, 2, false, 0).info).getRowCount());
    }
}
