/*
 * Drives in-app purchases through a billing client built in the constructor and reports outcomes
 * as BillingResults to a PurchaseListener, an InventoryListener or both. startSetup must run
 * first: BillingSetupListener sets setUpDone, and launchPurchaseFlow and queryInventoryAsync throw
 * until it is set. PurchaseFlowCallback answers a purchase flow. Purchases reported by
 * PurchaseUpdateListener or found by queryInventoryAsync go through handleActivityResult, which
 * verifies the signature and acknowledges through AcknowledgeListener when needed. The callback
 * classes read the listener, itemType and lastPurchase fields as shared state, and dispose clears
 * that state for good.
 */
package app.billing;

import B.a_2;
import B.b_2;
import B.c_2;
import B.d_2;
import B.k_2;
import B.l_2;
import B.m_2;
import B.o_2;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import security.Security;

public class BillingHelper
{

	/**
	 * Makes the helper unusable: afterwards every method that calls checkNotDisposed throws
	 * IllegalStateException. Nulling the listeners means later callbacks, which check for null,
	 * report to no one.
	 */
	public void dispose()
	{
		if (debugLogging)
		{
			Log.d(TAG, "Disposing.");
		}
		setUpDone = false;
		if (billingClient != null)
		{
			if (debugLogging)
			{
				Log.d(TAG, "Unbinding from service.");
			}
			billingClient.b();
		}
		disposed = true;
		activity = null;
		purchaseListener = null;
		inventoryListener = null;
	}

	/**
	 * Handles one purchase, with checks in this order: b() of 2 reports 9, any other value but 1
	 * reports 3, a null d() or a() reports -1008, and a failed Security.verifyPurchase reports
	 * -1003. Each failure reports to both listeners and returns. A verified purchase is either
	 * acknowledged, with the answer arriving in AcknowledgeListener, or, when f() is true,
	 * reported as success.
	 */
	void handleActivityResult(l_2 purchase)
	{
		checkNotDisposed();
		checkSetUp("handleActivityResult");

		if (purchase.b() == 2)
		{
			logError("Item PENDEING in IAB activity result.");
			BillingResult result = new BillingResult(9, "Purchase PENDING in IAB result");
			if (purchaseListener != null)
			{
				purchaseListener.onPurchaseResult(result, null);
			}
			if (inventoryListener != null)
			{
				inventoryListener.onInventoryResult(result, null);
			}
			return;
		}

		if (purchase.b() != 1)
		{
			logError("Null data in IAB activity result.");
			BillingResult result = new BillingResult(3, "Null data in IAB result");
			if (purchaseListener != null)
			{
				purchaseListener.onPurchaseResult(result, null);
			}
			if (inventoryListener != null)
			{
				inventoryListener.onInventoryResult(result, null);
			}
			return;
		}

		String purchaseData = purchase.d();
		String dataSignature = purchase.a();

		if (purchaseData == null || dataSignature == null)
		{
			logError("BUG: either purchaseData or dataSignature is null.");
			BillingResult result = new BillingResult(-1008, "IAB returned null purchaseData or dataSignature");

			if (purchaseListener != null)
			{
				purchaseListener.onPurchaseResult(result, null);
			}
			if (inventoryListener != null)
			{
				inventoryListener.onInventoryResult(result, null);
			}
			return;
		}

		try
		{
			// lastPurchase is set before verification so that the -1003 report below carries the
			// purchase. itemType comes from the last launchPurchaseFlow and is still null if none
			// has run.
			lastPurchase = new Purchase(itemType, dataSignature, purchaseData);
			// Only the first entry of e() is used, and only in messages; an empty list would throw
			// IndexOutOfBoundsException here.
			String sku = (String) purchase.e().get(0);

			String signature = dataSignature;

			if (!Security.verifyPurchase(publicKey, signature, purchaseData))
			{
				logError((new StringBuilder()).append("Purchase signature verification FAILED for sku ").append(sku).toString());
				BillingResult result = new BillingResult(-1003, (new StringBuilder()).append("Signature verification failed for sku ").append(sku).toString());
				if (purchaseListener != null)
				{
					purchaseListener.onPurchaseResult(result, lastPurchase);
				}
				if (inventoryListener != null)
				{
					inventoryListener.onInventoryResult(result, lastPurchase);
				}
				return;
			}

			if (debugLogging)
			{
				Log.d(TAG, "Purchase signature successfully verified.");
			}

			// purchases not yet acknowledged are acknowledged first; the result arrives in AcknowledgeListener
			if (!purchase.f())
			{
				// The acknowledgement is built from c() of this purchase, and purchaseListener
				// hears nothing until AcknowledgeListener runs.
				a_2 ackBuilder = new a_2(0);
				ackBuilder.c(purchase.c());
				a_2 ackParams = ackBuilder.a();
				billingClient.a(ackParams, (b_2) acknowledgeListener);
			}
			else
			{
				// An already-acknowledged purchase skips purchaseListener and reaches only
				// inventoryListener.
				BillingResult result = new BillingResult(0, "Success");
				if (inventoryListener != null)
				{
					inventoryListener.onInventoryResult(result, lastPurchase);
				}
			}
		}
		catch (JSONException e)
		{
			// A parse failure reports -1002 with no purchase to both listeners.
			logError("Failed to parse purchase data.");
			e.printStackTrace();
			BillingResult result = new BillingResult(-1002, "Failed to parse purchase data.");
			if (purchaseListener != null)
			{
				purchaseListener.onPurchaseResult(result, null);
			}
			if (inventoryListener != null)
			{
				inventoryListener.onInventoryResult(result, null);
			}
			return;
		}
	}

	/**
	 * Starts buying one sku of type "inapp": the sku is wrapped in a fresh list, sent to the
	 * client, and the answer goes to PurchaseFlowCallback. listener replaces the previous purchase
	 * listener, and inventoryListener is cleared so results from this flow reach only listener.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, PurchaseListener listener, String extraData)
	{
		// skus is rebuilt before the state checks, so even a call that then throws replaces the
		// old list.
		skus = new ArrayList();
		checkNotDisposed();
		checkSetUp("launchPurchaseFlow");
		logDebug((new StringBuilder()).append("Constructing buy intent for ").append(sku).append(", item type: ").append("inapp").toString());
		itemType = "inapp";
		purchaseListener = listener;
		inventoryListener = null;

		skus.add(sku);
		o_2 skuParams = new o_2();
		skuParams.b(skus);
		skuParams.c(itemType);
		billingClient.f(skuParams.a(), new PurchaseFlowCallback(this, listener, requestCode));
	}

	/**
	 * Begins connecting the client; BillingSetupListener later either sets setUpDone or reports
	 * failure. Throws if the helper is disposed or already set up.
	 */
	public void startSetup(SetupListener listener)
	{
		checkNotDisposed();
		if (setUpDone)
		{
			throw new IllegalStateException("IAB helper is already set up.");
		}
		if (debugLogging)
		{
			Log.d(TAG, "Starting in-app billing setup.");
		}

		billingClient.g(new BillingSetupListener(this, listener));
	}

	private void checkNotDisposed()
	{
		if (disposed)
		{
			throw new IllegalStateException("GcSecHelper was disposed of, so it cannot be used.");
		} else
		{
			return;
		}
	}


	/**
	 * Turns a code into text using two tables. Codes of -1000 and below index helperDescriptions
	 * at -1000 - code; other codes index responseDescriptions directly. For example, -1003 gives
	 * index 3, "-1003:Purchase signature verification failed"; 7 gives "7:Item Already Owned"; and
	 * -1 or 9 give "-1:Unknown" or "9:Unknown".
	 */
	public static String getResponseDescription(int code)
	{
		String responseDescriptions[] = "0:OK/1:User Canceled/2:Unknown/3:Billing Unavailable/4:Item unavailable/5:Developer Error/6:Error/7:Item Already Owned/8:Item not owned"
			.split("/");
		String helperDescriptions[] = "0:OK/-1001:Remote exception during initialization/-1002:Bad response received/-1003:Purchase signature verification failed/-1004:Send intent failed/-1005:User cancelled/-1006:Unknown purchase response/-1007:Missing token/-1008:Unknown error/-1009:Subscriptions not available/-1010:Invalid consumption attempt"
			.split("/");

		if (code <= -1000)
		{

			int index = -1000 - code;
			// The index can't be negative here because code <= -1000. The upper bound catches
			// codes below -1010, so -1011 gives "-1011:Unknown IAB Helper Error", and -1000 maps
			// to "0:OK".
			if (index >= 0 && index < helperDescriptions.length)
			{
				return helperDescriptions[index];
			}
			return (new StringBuilder()).append(String.valueOf(code)).append(":Unknown IAB Helper Error").toString();
		}

		if (code < 0 || code >= responseDescriptions.length)
		{
			return (new StringBuilder()).append(String.valueOf(code)).append(":Unknown").toString();
		}
		return responseDescriptions[code];
	}

	/**
	 * Guards operations that need a connected client: logs the operation name and throws
	 * IllegalStateException until setup has finished.
	 */
	void checkSetUp(String operation)
	{
		if (!setUpDone)
		{

			logError((new StringBuilder()).append("Illegal state for operation (").append(operation).append("): IAB helper is not set up.").toString());
			throw new IllegalStateException((new StringBuilder()).append("IAB helper is not set up. Can't perform operation: ").append(operation).toString());
		} else
		{
			return;
		}
	}

	public void setDebugLogging(boolean enabled)
	{
		checkNotDisposed();
		debugLogging = enabled;
	}

	void logDebug(String msg)
	{
		if (debugLogging)
		{
			Log.d(TAG, msg);
		}
	}

	/**
	 * Unlike logDebug, this logs whatever debugLogging is set to.
	 */
	void logError(String msg)
	{
		Log.e(TAG, (new StringBuilder()).append("In-app billing error: ").append(msg).toString());
	}

	/**
	 * Installs listener, then asks the client directly for owned "inapp" purchases. Each purchase
	 * goes through handleActivityResult, so listener may be called once per purchase; with none it
	 * gets result 8 and no purchase. If b() of the query result is non-zero, this method does not
	 * call listener.
	 */
	public void queryInventoryAsync(InventoryListener listener)
	{
		checkNotDisposed();
		checkSetUp("queryInventory");
		inventoryListener = listener;

		k_2 result = billingClient.e("inapp");
		logDebug((new StringBuilder()).append("queryPurchases ").append(result.b()).toString());
		if (result.b() == 0)
		{
			List list = result.a();
			if (!list.isEmpty())
			{
				for (l_2 purchase : (List<l_2>) list)
				{
					handleActivityResult(purchase);
				}

			} else
			{
				// The argument itself is called here; it is the object just stored in
				// inventoryListener.
				listener.onInventoryResult(new BillingResult(8, "NO OWNER"), null);
			}

		}
	}

	private static final String TAG = "GcSecHelper";

	/**
	 * Declared as Object but holds the AcknowledgeListener built in the constructor, and is cast
	 * back when the acknowledgement is sent.
	 */
	private Object acknowledgeListener;
	private m_2 updateListener;
	/**
	 * These fields are package-private so that the callback classes in this package can read and
	 * set them.
	 */
	boolean debugLogging;
	boolean disposed;
	boolean setUpDone;
	Activity activity;
	d_2 billingClient;
	/**
	 * Only launchPurchaseFlow sets this, so it stays null until the first purchase flow.
	 */
	String itemType;
	String publicKey;
	PurchaseListener purchaseListener;
	InventoryListener inventoryListener;
	/**
	 * The purchase most recently parsed by handleActivityResult; AcknowledgeListener reports it,
	 * so it must be set before the acknowledgement is sent.
	 */
	Purchase lastPurchase;
	List skus;

	public BillingHelper(Activity activity, String publicKey)
	{
		debugLogging = false;
		setUpDone = false;
		disposed = false;
		this.publicKey = null;
		lastPurchase = null;
		// Both callback objects are created before the client because the builder takes
		// updateListener.
		updateListener = new PurchaseUpdateListener(this);
		acknowledgeListener = new AcknowledgeListener(this);

		this.activity = activity;
		this.publicKey = publicKey;

		c_2 builder = d_2.d(activity);
		builder.c(updateListener);
		builder.b();
		billingClient = builder.a();

		if (debugLogging)
		{
			Log.d(TAG, "IAB helper created.");
		}
		checkNotDisposed();
		debugLogging =  true;
	}
}
