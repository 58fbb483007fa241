package app.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the store reported it: parsed from the purchase JSON, which is kept as given
 * together with its signature.
 */
public class Purchase
{
	final String orderId;
	final String sku;
	final String originalJson;
	final String signature;

	public Purchase(String itemType, String signature, String purchaseJson) throws JSONException
	{
		this.originalJson = purchaseJson;
		JSONObject json = new JSONObject(purchaseJson);
		orderId = json.optString("orderId");
		sku = json.optString("productId");
		this.signature = signature;
	}

	public String getOrderId()
	{
		return orderId;
	}

	public String getSku()
	{
		return sku;
	}

	public String getPurchaseData()
	{
		return originalJson;
	}

	public String getSignature()
	{
		return signature;
	}
}
