// Stand-in for the Play billing client (names as its callers use them); see README.
package B;

import java.util.ArrayList;
import java.util.List;

/** Item-details query parameters and their builder: b(skus), c(type), a() builds. */
public class o_2 {
    List<String> skus = new ArrayList<String>();

    public o_2 b(List skus) {
        this.skus = new ArrayList<String>(skus);
        return this;
    }

    public o_2 c(String type) {
        return this;
    }

    public o_2 a() {
        return this;
    }
}
