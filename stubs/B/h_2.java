// Stand-in for the Play billing client (names as its callers use them); see README.
package B;

/** Billing flow parameters: the item to buy. */
public class h_2 {
    final n_2 details;

    h_2(n_2 details) {
        this.details = details;
    }

    public static g_2 b() {
        return new g_2();
    }
}
