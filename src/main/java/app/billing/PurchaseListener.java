package app.billing;

/**
 * Receives purchase outcomes. The purchase is null when none was parsed.
 */
public interface PurchaseListener
{

	public abstract void onPurchaseResult(BillingResult billingresult, Purchase purchase);
}
