/*
 * Contract for a recolorable wrapper that exposes its View.
 */
package app.list;

import android.view.View;

public interface ColorableView {

    public void setColor(int color);

    public View getView();
}
