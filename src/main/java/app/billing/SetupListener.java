/*
 * Receives the outcome of BillingHelper.startSetup as a BillingResult.
 */
package app.billing;

public interface SetupListener
{

	public abstract void onSetupFinished(BillingResult billingresult);
}
