/*
 * Holds a numeric code and a message that combines the caller's text with
 * getResponseDescription(code); only code 0 counts as success.
 */
package app.billing;

public class BillingResult
{

	/**
	 * A blank or null message gives only the description, so (7, null) gives "7:Item Already
	 * Owned", while (0, "Success") gives "Success (response: 0:OK)".
	 */
	public BillingResult(int response, String message)
	{
		code = response;
		if (message == null || message.trim().length() == 0)
		{
			this.message = BillingHelper.getResponseDescription(response);
		}
		else
		{
			this.message = (new StringBuilder()).append(message).append(" (response: ").append(BillingHelper.getResponseDescription(response)).append(")").toString();
		}
	}

	public int getResponse()
	{
		return code;
	}

	public boolean isFailure()
	{
		return !isSuccess();
	}

	public boolean isSuccess()
	{
		return code == 0;
	}

	public String toString()
	{
		return (new StringBuilder()).append("IabResult: ").append(message).toString();
	}

	int code;
	String message;
}
