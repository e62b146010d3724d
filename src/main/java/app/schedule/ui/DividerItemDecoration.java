/*
 * Draws a thin coloured line under list rows in a RecyclerView. getItemOffsets reserves space
 * below each row, and onDraw paints into that space, skipping the last row.
 */
package app.schedule.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    public final Paint dividerPaint;

    public DividerItemDecoration(Context context, int color, float height) {
        dividerPaint = new Paint();
        dividerPaint.setColor(color);
        // With pixel units, applyDimension returns the height unchanged, so a height of 2 gives a
        // 2 px stroke.
        dividerPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, height, context.getResources().getDisplayMetrics()));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (((RecyclerView.LayoutParams) view.getLayoutParams()).getViewAdapterPosition() < state.getItemCount())
            outRect.set(0, 0, 0, (int) dividerPaint.getStrokeWidth());
        else
            outRect.setEmpty();
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Half the stroke centres the line in the reserved gap: with a 4 px stroke the line sits
        // at bottom + 2 and covers bottom to bottom + 4.
        int offset = (int) (dividerPaint.getStrokeWidth() / 2);
        int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            // Only rows before the last adapter position get a line: with 5 items, positions 0 to
            // 3 are drawn.
            if (((RecyclerView.LayoutParams) child.getLayoutParams()).getViewAdapterPosition() < state.getItemCount() - 1)
                c.drawLine(child.getLeft(), child.getBottom() + offset, child.getRight(), child.getBottom() + offset, dividerPaint);
        }
    }
}
