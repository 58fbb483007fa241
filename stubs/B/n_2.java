// Stand-in for the Play billing client (names as its callers use them); see README.
package B;

/** Details of one item on sale. */
public class n_2 {
}
