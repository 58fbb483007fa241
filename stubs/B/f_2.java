// Stand-in for the Play billing client (names as its callers use them); see README.
package B;

/** Connection listener: a() disconnected, b(result) setup finished. */
public interface f_2 {
    void a();

    void b(j_2 result);
}
