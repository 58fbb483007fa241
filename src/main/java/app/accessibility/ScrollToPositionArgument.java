/*
 * Argument type for scroll-to-position; performAction creates it reflectively and sets its bundle.
 */
package app.accessibility;

public final class ScrollToPositionArgument extends ViewCommandArgument
{
}
