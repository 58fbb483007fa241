/*
 * Wraps a platform AccessibilityNodeInfo.CollectionInfo in an untyped field. obtain builds it from
 * row and column counts, a hierarchy flag and a selection mode, and the package-private
 * constructor accepts any object.
 */
package app.accessibility;

import android.view.accessibility.AccessibilityNodeInfo;

/**
 * Compatibility version of {@link AccessibilityNodeInfo.CollectionInfo}
 */
public class CollectionInfoCompat
{
    final Object info;

    CollectionInfoCompat(final Object info)
    {
        this.info = info;
    }

    public static CollectionInfoCompat obtain(final int rowCount, final int columnCount, final boolean hierarchical, final int selectionMode)
    {
        return new CollectionInfoCompat(AccessibilityNodeInfo.CollectionInfo
                .obtain(rowCount, columnCount, hierarchical, selectionMode));
    }
}
