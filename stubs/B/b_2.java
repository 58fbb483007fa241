// Stand-in for the Play billing client (names as its callers use them); see README.
package B;

/** Acknowledge result listener. */
public interface b_2 {
    void a(j_2 result);
}
