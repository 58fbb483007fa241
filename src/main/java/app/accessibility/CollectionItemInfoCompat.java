/*
 * Wraps a platform AccessibilityNodeInfo.CollectionItemInfo as an Object. obtain builds it from a
 * cell's row and column index, spans, heading flag and selected flag. Each getter casts the field
 * back and reads the matching value, so an instance made through the package-private constructor
 * has to hold a CollectionItemInfo.
 */
package app.accessibility;

import android.view.accessibility.AccessibilityNodeInfo;

/**
 * Compatibility version of {@link AccessibilityNodeInfo.CollectionItemInfo}
 */
public class CollectionItemInfoCompat
{
    /**
     * Untyped holder; every getter below casts it to CollectionItemInfo and throws
     * ClassCastException on anything else.
     */
    final Object info;

    CollectionItemInfoCompat(final Object info)
    {
        this.info = info;
    }

    public static CollectionItemInfoCompat obtain(final int rowIndex, final int rowSpan,
                                                  final int columnIndex, final int columnSpan, final boolean heading, final boolean selected)
    {
        return new CollectionItemInfoCompat(AccessibilityNodeInfo.CollectionItemInfo.obtain(
                rowIndex, rowSpan, columnIndex, columnSpan, heading, selected));
    }

    public int getColumnIndex()
    {
        return ((AccessibilityNodeInfo.CollectionItemInfo) this.info).getColumnIndex();
    }

    public int getColumnSpan()
    {
        return ((AccessibilityNodeInfo.CollectionItemInfo) this.info).getColumnSpan();
    }

    public int getRowIndex()
    {
        return ((AccessibilityNodeInfo.CollectionItemInfo) this.info).getRowIndex();
    }

    public int getRowSpan()
    {
        return ((AccessibilityNodeInfo.CollectionItemInfo) this.info).getRowSpan();
    }

    public boolean isSelected()
    {
        return ((AccessibilityNodeInfo.CollectionItemInfo) this.info).isSelected();
    }

}
