/*
 * Receives purchase updates from the client that BillingHelper's constructor registered it with.
 * With a zero from billingResult.a() and a non-null list, each purchase goes through
 * handleActivityResult. Otherwise code 1 is reported as a user cancel and any other code as result
 * 6, to both current listeners with no purchase. A zero code with a null list also ends up in the
 * result-6 branch.
 */
package app.billing;

import B.j_2;
import B.l_2;
import B.m_2;

import android.util.Log;

import java.util.List;

class PurchaseUpdateListener
	implements m_2
{

	final BillingHelper helper;

	PurchaseUpdateListener(BillingHelper helper)
	{
		this.helper = helper;
	}

	@Override
	public void a(j_2 billingResult, List purchases)
	{
		if (helper.debugLogging)
		{
			Log.d("GcSecHelper", "onPurchaseUpdateed");
		}
		if (billingResult.a() == 0 && purchases != null)
		{
			for (l_2 purchase : (List<l_2>) purchases)
			{
				helper.handleActivityResult(purchase);
			}

		} else
		{
			if (billingResult.a() == 1)
			{

				BillingResult result = new BillingResult(1, "UserCancel");
				if (helper.purchaseListener != null)
				{
					helper.purchaseListener.onPurchaseResult(result, null);
				}
				if (helper.inventoryListener != null)
				{
					helper.inventoryListener.onInventoryResult(result, null);
				}
			} else
			{

				if (helper.debugLogging)
				{
					Log.d("GcSecHelper", "Error");
				}
				BillingResult result = new BillingResult(6, "UnKnown Error");
				if (helper.purchaseListener != null)
				{
					helper.purchaseListener.onPurchaseResult(result, null);
				}
				if (helper.inventoryListener != null)
				{
					helper.inventoryListener.onInventoryResult(result, null);
				}
			}
		}
	}

}
