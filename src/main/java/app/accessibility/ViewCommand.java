package app.accessibility;

import android.view.View;

/**
 * Run by AccessibilityActionCompat.performAction. The argument is null when no class is set or
 * building it failed.
 */
public interface ViewCommand
{

    /**
     * Perform an action on a View using optional arguments.
     *
     * @param view A View to perform the action on
     * @param arguments Optional arguments for this action, or null
     * @return Whether the action was performed
     */
    boolean performCommand(View view, ViewCommandArgument arguments);
}
