// Stand-in for the Play billing client (names as its callers use them); see README.
package B;

import java.util.List;

/** Purchase-update listener. */
public interface m_2 {
    void a(j_2 result, List purchases);
}
