package com.fenvonex.russianewspapers.c;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fenvonex.russianewspapers.R;

public class DividerItemDecoration extends RecyclerView.g {

    private Drawable divider;

    public DividerItemDecoration(Context context) {
        divider = android.support.v4.b.a_2.a(context, R.drawable.line_divider);
    }

    // Draws the divider below each child view
    @Override
    public void a(Canvas canvas, RecyclerView parent, RecyclerView.t state) {
        // Dividers span the parent's width minus its horizontal padding, not the child's own
        // width.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        // Only children currently attached to the RecyclerView get a divider.
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.i params = (RecyclerView.i)child.getLayoutParams();

            // A child ending at 300 with bottom margin 8 and a 2 px drawable gets a divider from
            // 308 to 310.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + divider.getIntrinsicHeight();

            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
    }
}
