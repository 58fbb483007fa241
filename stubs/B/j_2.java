// Stand-in for the Play billing client (names as its callers use them); see README.
package B;

/** Result of a billing call: a() is the response code (0 OK, 1 user canceled). */
public class j_2 {
    private final int code;

    public j_2(int code) {
        this.code = code;
    }

    public int a() {
        return code;
    }
}
