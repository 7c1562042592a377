/*
 * A line is drawn under every child, the last included, and each row gets size pixels of bottom
 * offset; if the builder sets nothing, color is 0 (transparent) and size is 1 pixel.
 */
package com.yqritc.recyclerviewflexibledivider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for the recyclerview-flexibledivider library, which no registry serves: a line of one
 * colour and size below each row, inset by the left and right margins.
 */
public class HorizontalDividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    private final int size;
    private final int marginLeft;
    private final int marginRight;

    private HorizontalDividerItemDecoration(Builder builder) {
        paint.setColor(builder.color);
        size = builder.size;
        marginLeft = builder.marginLeft;
        marginRight = builder.marginRight;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        outRect.set(0, 0, 0, size);
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int top = child.getBottom() + (int) child.getTranslationY();
            canvas.drawRect(parent.getPaddingLeft() + marginLeft, top,
                    parent.getWidth() - parent.getPaddingRight() - marginRight, top + size, paint);
        }
    }

    public static class Builder {
        private final Context context;
        private int color;
        private int size = 1;
        private int marginLeft;
        private int marginRight;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder color(int color) {
            this.color = color;
            return this;
        }

        public Builder colorResId(int colorResId) {
            return color(ContextCompat.getColor(context, colorResId));
        }

        public Builder size(int size) {
            this.size = size;
            return this;
        }

        public Builder sizeResId(int sizeResId) {
            return size(context.getResources().getDimensionPixelSize(sizeResId));
        }

        public Builder margin(int left, int right) {
            marginLeft = left;
            marginRight = right;
            return this;
        }

        public Builder marginResId(int leftResId, int rightResId) {
            return margin(context.getResources().getDimensionPixelSize(leftResId),
                    context.getResources().getDimensionPixelSize(rightResId));
        }

        public HorizontalDividerItemDecoration build() {
            return new HorizontalDividerItemDecoration(this);
        }
    }
}
