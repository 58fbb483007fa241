/*
 * Receives the outcome of BillingHelper.startSetup. In b(), a zero from billingResult.a() sets
 * setUpDone and reports success, unless the helper was disposed in the meantime. Any other value
 * is reported with that code, and then IllegalStateException is thrown. a() disposes the helper.
 */
package app.billing;

import B.f_2;
import B.j_2;

import android.util.Log;

class BillingSetupListener
	implements f_2
{

	final BillingHelper helper;
	final SetupListener listener;

	BillingSetupListener(BillingHelper helper, SetupListener listener)
	{
		this.helper = helper;
		this.listener = listener;
	}

	@Override
	public void a()
	{
		helper.dispose();
	}

	@Override
	public void b(j_2 billingResult)
	{
		if (billingResult.a() == 0)
		{

			if (helper.disposed)
			{
				return;
			}
			if (helper.debugLogging)
			{
				Log.d("GcSecHelper", "Billing service connected.");
			}

			helper.setUpDone = true;
			if (listener != null)
			{
				listener.onSetupFinished(new BillingResult(0, "Setup successful."));
			}
		} else
		{

			if (helper.debugLogging)
			{
				Log.d("GcSecHelper", "Billing service failed.");
			}

			if (listener != null)
			{
				listener.onSetupFinished(new BillingResult(billingResult.a(),
					"Error checking for billing v3 support."));
			}

			throw new IllegalStateException("Billing service failed.");
		}
	}

}
