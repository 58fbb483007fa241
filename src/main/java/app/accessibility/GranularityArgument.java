package app.accessibility;

/**
 * Empty marker class. performAction creates it for action ids 256 and 512.
 */
public final class GranularityArgument extends ViewCommandArgument
{
}
