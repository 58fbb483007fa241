// Stand-in for the Play billing client (names as its callers use them); see README.
package B;

import java.util.List;

/** Owned-purchase query result: b() the response code, a() the purchases. */
public class k_2 {
    private final int code;
    private final List<l_2> purchases;

    k_2(int code, List<l_2> purchases) {
        this.code = code;
        this.purchases = purchases;
    }

    public int b() {
        return code;
    }

    public List<l_2> a() {
        return purchases;
    }
}
