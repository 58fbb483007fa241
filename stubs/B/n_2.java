// Stand-in for the Play billing client (names as its callers use them); see README.
package B;

/** Details of one item on sale. */
public class n_2 {
    final String sku;
    final String type;

    n_2(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }
}
