/*
 * Argument type for set-selection; performAction creates it reflectively and sets its bundle.
 */
package app.accessibility;

public final class SelectionArgument extends ViewCommandArgument
{
}
