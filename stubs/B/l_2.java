// Stand-in for the Play billing client (names as its callers use them); see README.
package B;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase, from the store's purchase JSON and its signature. b() is the state: 1 purchased,
 * 2 pending (JSON purchaseState 4), 0 otherwise.
 */
public class l_2 {
    private final String json;
    private final String signature;
    private final JSONObject data;
    boolean acknowledged;

    public l_2(String json, String signature) throws JSONException {
        this.json = json;
        this.signature = signature;
        this.data = new JSONObject(json);
        this.acknowledged = data.optBoolean("acknowledged");
    }

    public int b() {
        switch (data.optInt("purchaseState", 0)) {
            case 0:
                return 1;
            case 4:
                return 2;
            default:
                return 0;
        }
    }

    public String d() {
        return json;
    }

    public String a() {
        return signature;
    }

    public String c() {
        return data.optString("purchaseToken", data.optString("token"));
    }

    public ArrayList<String> e() {
        ArrayList<String> skus = new ArrayList<String>();
        skus.add(data.optString("productId"));
        return skus;
    }

    public boolean f() {
        return acknowledged;
    }
}
