package app.accessibility;

/**
 * Base of the arguments a ViewCommand receives. performAction builds each subclass through its
 * public no-arg constructor.
 */
public class ViewCommandArgument
{
}
