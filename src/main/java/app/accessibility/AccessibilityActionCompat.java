/*
 * Wraps a platform AccessibilityNodeInfo.AccessibilityAction, held as a plain Object, together
 * with an optional ViewCommand and the class of the argument that command expects. A static block
 * builds one wrapper per standard action and keeps four scroll actions in public constants.
 * performAction is the only path that runs code: it turns the incoming Bundle into a typed
 * ViewCommandArgument by reflection and passes it with the view to the command. equals and
 * hashCode look only at the wrapped action.
 */
package app.accessibility;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.Objects;

/**
 * Compatibility version of {@link AccessibilityNodeInfo.AccessibilityAction}
 */
public class AccessibilityActionCompat
{
    /**
     * Subclass of ViewCommandArgument that performAction builds on each call, or null for actions
     * without arguments; it needs a no-argument constructor that newInstance can call.
     */
    private final Class argumentClass;

    /**
     * Builds a plain action with no platform object, command or argument class, so the wrapped
     * action is a new AccessibilityAction(id, label) and performAction on it always returns false.
     */
    public AccessibilityActionCompat(final int id, final CharSequence label)
    {
        this(null, id, label, null, null);
    }

    /**
     * Like the public constructor but also records the argument class; there is still no command,
     * so performAction returns false for these too.
     */
    private AccessibilityActionCompat(final int id, final CharSequence label,
                                      final Class argumentClass)
    {
        this(null, id, label, null, argumentClass);
    }

    /**
     * Typed as Object and read by getId, equals and hashCode; the main constructor never leaves it
     * null, and getId assumes it is a platform AccessibilityAction.
     */
    final Object action;
    /**
     * Command that performAction runs; when null, performAction returns false without building an
     * argument.
     */
    protected final ViewCommand viewCommand;

    /**
     * Assigned in the static block so callers can refer to the scroll actions directly; forward
     * and backward come from int ids, while up and down use the platform constant on M and later.
     */
    public static final AccessibilityActionCompat ACTION_SCROLL_FORWARD;

    public static final AccessibilityActionCompat ACTION_SCROLL_BACKWARD;

    public static final AccessibilityActionCompat ACTION_SCROLL_UP;

    public static final AccessibilityActionCompat ACTION_SCROLL_DOWN;

    /**
     * The standard action ids. An argument class marks the actions that take arguments.
     */
    static
    {
        new AccessibilityActionCompat(AccessibilityNodeInfo.ACTION_FOCUS, null);
        new AccessibilityActionCompat(AccessibilityNodeInfo.ACTION_CLEAR_FOCUS, null);
        new AccessibilityActionCompat(AccessibilityNodeInfo.ACTION_SELECT, null);
        new AccessibilityActionCompat(AccessibilityNodeInfo.ACTION_CLEAR_SELECTION, null);
        new AccessibilityActionCompat(AccessibilityNodeInfo.ACTION_CLICK, null);
        new AccessibilityActionCompat(AccessibilityNodeInfo.ACTION_LONG_CLICK, null);
        new AccessibilityActionCompat(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
        new AccessibilityActionCompat(AccessibilityNodeInfo.ACTION_CLEAR_ACCESSIBILITY_FOCUS, null);
        // The actions that take arguments carry the class performAction will instantiate:
        // granularity here, then HTML element, selection and set-text, and later
        // scroll-to-position, set-progress and move-window.
        new AccessibilityActionCompat(AccessibilityNodeInfo.ACTION_NEXT_AT_MOVEMENT_GRANULARITY, null, GranularityArgument.class);
        new AccessibilityActionCompat(AccessibilityNodeInfo.ACTION_PREVIOUS_AT_MOVEMENT_GRANULARITY, null, GranularityArgument.class);
        new AccessibilityActionCompat(AccessibilityNodeInfo.ACTION_NEXT_HTML_ELEMENT, null, HtmlElementArgument.class);
        new AccessibilityActionCompat(AccessibilityNodeInfo.ACTION_PREVIOUS_HTML_ELEMENT, null, HtmlElementArgument.class);
        ACTION_SCROLL_FORWARD = new AccessibilityActionCompat(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD, null);
        ACTION_SCROLL_BACKWARD = new AccessibilityActionCompat(AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD, null);
        new AccessibilityActionCompat(AccessibilityNodeInfo.ACTION_COPY, null);
        new AccessibilityActionCompat(AccessibilityNodeInfo.ACTION_PASTE, null);
        new AccessibilityActionCompat(AccessibilityNodeInfo.ACTION_CUT, null);
        new AccessibilityActionCompat(AccessibilityNodeInfo.ACTION_SET_SELECTION, null, SelectionArgument.class);
        new AccessibilityActionCompat(AccessibilityNodeInfo.ACTION_EXPAND, null);
        new AccessibilityActionCompat(AccessibilityNodeInfo.ACTION_COLLAPSE, null);
        new AccessibilityActionCompat(AccessibilityNodeInfo.ACTION_DISMISS, null);
        new AccessibilityActionCompat(AccessibilityNodeInfo.ACTION_SET_TEXT, null, SetTextArgument.class);

        // Read once for the rest of the block. Each newer action wraps the platform's predefined
        // AccessibilityAction when the device SDK is at least the named level; otherwise null is
        // passed and the main constructor builds a new action from the android.R.id value. For
        // example, on an N device ACTION_SET_PROGRESS (N) is the platform constant, while
        // ACTION_PAGE_UP (Q) is built from android.R.id.accessibilityActionPageUp.
        final int sdk = Build.VERSION.SDK_INT;
        new AccessibilityActionCompat(sdk >= Build.VERSION_CODES.M ? AccessibilityNodeInfo.AccessibilityAction.ACTION_SHOW_ON_SCREEN : null,
                android.R.id.accessibilityActionShowOnScreen, null, null, null);
        new AccessibilityActionCompat(sdk >= Build.VERSION_CODES.M ? AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_TO_POSITION : null,
                android.R.id.accessibilityActionScrollToPosition, null, null, ScrollToPositionArgument.class);
        ACTION_SCROLL_UP =
                new AccessibilityActionCompat(sdk >= Build.VERSION_CODES.M ? AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_UP : null,
                android.R.id.accessibilityActionScrollUp, null, null, null);
        new AccessibilityActionCompat(sdk >= Build.VERSION_CODES.M ? AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_LEFT : null,
                android.R.id.accessibilityActionScrollLeft, null, null, null);
        ACTION_SCROLL_DOWN =
                new AccessibilityActionCompat(sdk >= Build.VERSION_CODES.M ? AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_DOWN : null,
                android.R.id.accessibilityActionScrollDown, null, null, null);
        new AccessibilityActionCompat(sdk >= Build.VERSION_CODES.M ? AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_RIGHT : null,
                android.R.id.accessibilityActionScrollRight, null, null, null);
        new AccessibilityActionCompat(sdk >= Build.VERSION_CODES.Q ? AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_UP : null,
                android.R.id.accessibilityActionPageUp, null, null, null);
        new AccessibilityActionCompat(sdk >= Build.VERSION_CODES.Q ? AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_DOWN : null,
                android.R.id.accessibilityActionPageDown, null, null, null);
        new AccessibilityActionCompat(sdk >= Build.VERSION_CODES.Q ? AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_LEFT : null,
                android.R.id.accessibilityActionPageLeft, null, null, null);
        new AccessibilityActionCompat(sdk >= Build.VERSION_CODES.Q ? AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_RIGHT : null,
                android.R.id.accessibilityActionPageRight, null, null, null);
        new AccessibilityActionCompat(sdk >= Build.VERSION_CODES.M ? AccessibilityNodeInfo.AccessibilityAction.ACTION_CONTEXT_CLICK : null,
                android.R.id.accessibilityActionContextClick, null, null, null);
        new AccessibilityActionCompat(sdk >= Build.VERSION_CODES.N ? AccessibilityNodeInfo.AccessibilityAction.ACTION_SET_PROGRESS : null,
                android.R.id.accessibilityActionSetProgress, null, null, SetProgressArgument.class);
        new AccessibilityActionCompat(sdk >= Build.VERSION_CODES.O ? AccessibilityNodeInfo.AccessibilityAction.ACTION_MOVE_WINDOW : null,
                android.R.id.accessibilityActionMoveWindow, null, null, MoveWindowArgument.class);
        new AccessibilityActionCompat(sdk >= Build.VERSION_CODES.P ? AccessibilityNodeInfo.AccessibilityAction.ACTION_SHOW_TOOLTIP : null,
                android.R.id.accessibilityActionShowTooltip, null, null, null);
        new AccessibilityActionCompat(sdk >= Build.VERSION_CODES.P ? AccessibilityNodeInfo.AccessibilityAction.ACTION_HIDE_TOOLTIP : null,
                android.R.id.accessibilityActionHideTooltip, null, null, null);
        new AccessibilityActionCompat(sdk >= Build.VERSION_CODES.R ? AccessibilityNodeInfo.AccessibilityAction.ACTION_PRESS_AND_HOLD : null,
                android.R.id.accessibilityActionPressAndHold, null, null, null);
        new AccessibilityActionCompat(sdk >= Build.VERSION_CODES.R ? AccessibilityNodeInfo.AccessibilityAction.ACTION_IME_ENTER : null,
                android.R.id.accessibilityActionImeEnter, null, null, null);
    }

    /**
     * Main constructor behind the other two; action, command and argumentClass may each be null.
     */
    AccessibilityActionCompat(final Object action, final int id, final CharSequence label,
            final ViewCommand command, final Class argumentClass)
    {
        // A null action is replaced by a new platform action from id and label, so the cast in
        // getId holds for these.
        this.action = action == null ? new AccessibilityNodeInfo.AccessibilityAction(id, label) : action;
        this.argumentClass = argumentClass;
        this.viewCommand = command;
    }

    /**
     * Reads the id from the wrapped platform action: for wrappers built from an int id this is the
     * id passed in, and for wrapped platform constants it is the platform's own id.
     */
    public int getId()
    {
        return ((AccessibilityNodeInfo.AccessibilityAction) this.action).getId();
    }

    /**
     * Returns false without touching view or args when no command is set; otherwise it turns args
     * into a typed argument and returns whatever the command returns.
     */
    public boolean performAction(final View view, final Bundle args)
    {
        if (this.viewCommand != null)
        {
            // Stays null when the action takes no arguments or when building the argument fails;
            // ViewCommand allows a null argument.
            ViewCommandArgument argument = null;
            if (this.argumentClass != null)
            {
                try
                {
                    // A new argument object is built on every call; the Bundle is stored by
                    // reference, not copied, so the command reads the caller's own Bundle.
                    argument = (ViewCommandArgument) this.argumentClass.getDeclaredConstructor().newInstance();
                    Objects.requireNonNull(argument);
                    argument.bundle = args;
                }
                catch (final Exception e)
                {
                    // Any reflection failure is logged, including a class that is not a
                    // ViewCommandArgument and so fails the cast. The command still runs, with a
                    // null argument.
                    final String argumentClassName = this.argumentClass == null ? "null" : this.argumentClass.getName();
                    Log.e("A11yActionCompat", "Failed to execute command with argument class ViewCommandArgument: " + argumentClassName, e);
                }
            }
            return this.viewCommand.performCommand(view, argument);
        }
        return false;
    }

    @Override
    public boolean equals (final Object otherObj)
    {
        if (otherObj == null)
        {
            return false;
        }
        else if (!(otherObj instanceof AccessibilityActionCompat))
        {
            return false;
        }
        else
        {
            // Equality rests only on the wrapped action's own equals; command and argument class
            // are ignored, so two wrappers that differ only in their command compare equal.
            final AccessibilityActionCompat other = (AccessibilityActionCompat) otherObj;
            if (this.action == null)
            {
                if (other.action != null)
                {
                    return false;
                }
            }
            else if (!this.action.equals(other.action))
            {
                return false;
            }

            return true;
        }
    }

    @Override
    public int hashCode()
    {
        // Hashes only the wrapped action, which keeps it consistent with equals; the 0 branch
        // covers a null action.
        return this.action != null ? this.action.hashCode() : 0;
    }
}
