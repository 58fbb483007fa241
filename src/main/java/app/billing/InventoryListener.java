/*
 * Receives results from BillingHelper and its callbacks; purchase may be null.
 */
package app.billing;

public interface InventoryListener
{

	public abstract void onInventoryResult(BillingResult billingResult, Purchase purchase);
}
