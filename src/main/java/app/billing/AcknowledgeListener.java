/*
 * Receives the outcome of the acknowledgement request sent by BillingHelper.handleActivityResult
 * and reports it to the helper's listeners. A zero from result.a() becomes a success
 * BillingResult, and any other value becomes a -1006 failure. In both cases the helper's
 * lastPurchase goes to whichever of purchaseListener and inventoryListener is non-null.
 */
package app.billing;

import B.b_2;
import B.j_2;

class AcknowledgeListener
	implements b_2
{

	AcknowledgeListener(BillingHelper helper)
	{
		this.helper = helper;
	}

	@Override
	public void a(j_2 result) {
		BillingResult bResult;
		if (result.a() == 0)
		{
			if (helper.debugLogging)
			{
				android.util.Log.d("GcSecHelper", "AcknowledgePurchaseResponse success.");
			}
			bResult = new BillingResult(0, "Success");
			if (helper.purchaseListener != null)
			{
				helper.purchaseListener.onPurchaseResult(bResult, helper.lastPurchase);
			}
			if (helper.inventoryListener != null)
			{
				helper.inventoryListener.onInventoryResult(bResult, helper.lastPurchase);
			}
		}
		else
		{
			bResult = new BillingResult(-1006, "Acknowledge fail");
			if (helper.purchaseListener != null)
			{
				helper.purchaseListener.onPurchaseResult(bResult, helper.lastPurchase);
			}
			if (helper.inventoryListener != null)
			{
				helper.inventoryListener.onInventoryResult(bResult, helper.lastPurchase);
			}
		}
	}

	final BillingHelper helper;

}
