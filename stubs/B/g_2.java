// Stand-in for the Play billing client (names as its callers use them); see README.
package B;

/** Billing flow parameters builder: b(details) sets the item, a() builds. */
public class g_2 {
    private n_2 details;

    public g_2 b(n_2 details) {
        this.details = details;
        return this;
    }

    public h_2 a() {
        return new h_2(details);
    }
}
