/*
 * Continues launchPurchaseFlow once the client answers the sku query. A zero from
 * billingResult.a() with a non-empty list passes the first entry and helper.activity to the
 * client's c(). Failures go only to the listener given at launch, with no purchase: an empty list
 * gives 6, a non-zero answer from c() gives the stored responseCode, and a non-zero query answer
 * gives that query code.
 */
package app.billing;

import B.g_2;
import B.h_2;
import B.j_2;
import B.n_2;
import B.q_2;

import java.util.List;

class PurchaseFlowCallback
	implements q_2
{

	PurchaseFlowCallback(BillingHelper helper, PurchaseListener listener, int responseCode)
	{
		this.helper = helper;
		this.listener = listener;
		this.responseCode = responseCode;
	}

	@Override
	public void a(j_2 billingResult, List skuDetailsList)
	{
		if (billingResult.a() == 0)
		{
			if (skuDetailsList.isEmpty())
			{

				helper.logError("Unable to buy item, No SKu");
				BillingResult result = new BillingResult(6, "Unable to buy item for sku");
				if (listener != null)
				{
					listener.onPurchaseResult(result, null);
				}
				return;
			}
			g_2 flowParamsBuilder = h_2.b();
			flowParamsBuilder.b((n_2) skuDetailsList.get(0));
			h_2 flowParams = flowParamsBuilder.a();
			// Only a non-zero answer from the launch call is reported here; a zero answer gets no
			// report from this class.
			if (helper.billingClient.c(helper.activity, flowParams).a() != 0)
			{
				helper.logError((new StringBuilder()).append("Unable to buy item, Error response: ").append(BillingHelper.getResponseDescription(responseCode)).toString());
				BillingResult result = new BillingResult(responseCode, "Unable to buy item");
				if (listener != null)
				{
					listener.onPurchaseResult(result, null);
				}
			}
		} else
		{
			helper.logError((new StringBuilder()).append("Unable to buy item, Error response: ").append(BillingHelper.getResponseDescription(billingResult.a())).toString());
			BillingResult result = new BillingResult(billingResult.a(), "Unable to buy item");
			if (listener != null)
			{
				listener.onPurchaseResult(result, null);
			}
		}
	}

	final BillingHelper helper;
	final PurchaseListener listener;
	/**
	 * The requestCode passed to launchPurchaseFlow, used as the code when the launch fails.
	 */
	final int responseCode;
}
