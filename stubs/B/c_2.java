// Stand-in for the Play billing client (names as its callers use them); see README.
package B;

/** Client builder: c(listener) sets the purchase-update listener, b() allows pending purchases, a() builds. */
public class c_2 {
    private m_2 listener;

    c_2() {
    }

    public c_2 c(m_2 listener) {
        this.listener = listener;
        return this;
    }

    public c_2 b() {
        return this;
    }

    public d_2 a() {
        return new d_2(listener);
    }
}
