// Stand-in for the Play billing client (names as its callers use them); see README.
package B;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * The billing client. Setup succeeds; nothing is owned unless a test adds a purchase; the item
 * query answers details for the items asked; a purchase flow buys nothing (the user cancels);
 * acknowledging marks an owned purchase. Answers arrive on the main thread, as the store's do.
 */
public class d_2 {
    private static final List<l_2> owned = new ArrayList<l_2>();

    private final m_2 updateListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean connected;

    d_2(m_2 updateListener) {
        this.updateListener = updateListener;
    }

    public static c_2 d(Context context) {
        return new c_2();
    }

    /** For tests only: the store then reports this purchase as owned. */
    public static void addOwnedPurchase(l_2 purchase) {
        owned.add(purchase);
    }

    /** For tests only. */
    public static void clearOwnedPurchases() {
        owned.clear();
    }

    /** startConnection */
    public void g(final f_2 listener) {
        connected = true;
        handler.post(new Runnable() {
            public void run() {
                listener.b(new j_2(0));
            }
        });
    }

    /** endConnection */
    public void b() {
        connected = false;
    }

    /** queryPurchases: -1 (service disconnected) before setup. */
    public k_2 e(String type) {
        return new k_2(connected ? 0 : -1, new ArrayList<l_2>(owned));
    }

    /** querySkuDetailsAsync */
    public void f(o_2 params, final q_2 listener) {
        final List<n_2> details = new ArrayList<n_2>();
        for (String sku : params.skus) {
            details.add(new n_2());
        }
        handler.post(new Runnable() {
            public void run() {
                listener.a(new j_2(connected ? 0 : -1), details);
            }
        });
    }

    /** launchBillingFlow: the flow opens, and the user leaves it without buying. */
    public j_2 c(Activity activity, h_2 params) {
        if (!connected || params.details == null) {
            return new j_2(-1);
        }
        handler.post(new Runnable() {
            public void run() {
                updateListener.a(new j_2(1), null);
            }
        });
        return new j_2(0);
    }

    /** acknowledgePurchase: 8 (not owned) for a token no owned purchase has. */
    public void a(a_2 params, final b_2 listener) {
        int code = 8;
        for (l_2 purchase : owned) {
            if (purchase.c().equals(params.purchaseToken)) {
                purchase.acknowledged = true;
                code = 0;
            }
        }
        final int result = code;
        handler.post(new Runnable() {
            public void run() {
                listener.a(new j_2(result));
            }
        });
    }
}
