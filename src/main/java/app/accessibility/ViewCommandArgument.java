package app.accessibility;

import android.os.Bundle;

/**
 * Base of the arguments a ViewCommand receives. performAction builds each subclass through its
 * public no-arg constructor and hands it the action's arguments bundle.
 */
public class ViewCommandArgument
{
    public Bundle bundle;
}
