/*
 * Hit box for one overlay button. updateBounds copies the button's window rectangle, found by id
 * under StreamingGamepadOverlay.rootView, and containsPoint tests a point against it.
 */
package jp.co.ralretro.base.activity;

import android.widget.ImageView;

class ViewBounds {
    private final int viewId;
    private final int buttonCode;
    private int left;
    private int top;
    private int right;
    private int bottom;

    public ViewBounds(int viewId, int buttonCode)
    {
        this.viewId = viewId;
        this.buttonCode = buttonCode;
    }

    public int getViewId(){
        return viewId;
    }

    public int getButtonCode(){
        return buttonCode;
    }

    public boolean containsPoint(int x, int y)
    {
        // All four edges count as inside: with left 100 and width 50, right is 150, so x 150 hits
        // and 151 misses. Before the first update all bounds are 0.
        return x >= left && x <= right && y >= top && y <= bottom;
    }

    public void updateBounds()
    {
        ImageView img = StreamingGamepadOverlay.rootView.findViewById(viewId);
        // When the view is not found, the previous bounds are kept.
        if(img != null)
        {
            int coords[] = new int[2];
            img.getLocationInWindow(coords);
            left = coords[0];
            top = coords[1];
            right = left + img.getWidth();
            bottom = top + img.getHeight();
            return;
        } else
        {
            return;
        }
    }

}
