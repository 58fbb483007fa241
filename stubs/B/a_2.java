// Stand-in for the Play billing client (names as its callers use them); see README.
package B;

/**
 * Acknowledge parameters and their builder in one: c(token) sets the purchase token, a() builds.
 */
public class a_2 {
    String purchaseToken;

    public a_2(int unused) {
    }

    public a_2 c(String token) {
        purchaseToken = token;
        return this;
    }

    public a_2 a() {
        return this;
    }
}
