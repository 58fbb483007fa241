/*
 * Holds two attribute-id arrays. The full array has one more id, placed between the two ids of the
 * basic array.
 */
package app.attrs;

public final class Styleable {
  public static final int[] ATTRS_BASIC = {
    16842755, // android.R.attr.name
    16842961, // android.R.attr.tag
  };

  public static final int[] ATTRS_FULL = {
    16842755, // android.R.attr.name
    16842960, // android.R.attr.id
    16842961, // android.R.attr.tag
  };
}
