package app.accessibility;

/**
 * Empty marker class. performAction creates it for action ids 1024 and 2048.
 */
public final class HtmlElementArgument extends ViewCommandArgument
{
}
