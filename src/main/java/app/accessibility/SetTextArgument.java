/*
 * Argument type for set-text; performAction creates it reflectively and sets its bundle.
 */
package app.accessibility;

public final class SetTextArgument extends ViewCommandArgument
{
}
