/*
 * A checked exception that only passes its message on to Exception.
 */
package app.billing;

public class BillingException extends Exception
{
	public BillingException(String message)
	{
		super(message);
	}
}
