// Stand-in for recyclerview-flexibledivider's HorizontalDividerItemDecoration: a line of the built colour
// and size (px) under each item, inset by the margins, under the last item only if asked.
package com.yqritc.recyclerviewflexibledivider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class HorizontalDividerItemDecoration extends RecyclerView.ItemDecoration {

	private final Paint paint = new Paint();
	private final int size;
	private final int marginLeft;
	private final int marginRight;
	private final boolean showLastDivider;

	private HorizontalDividerItemDecoration(Builder builder) {
		paint.setColor(builder.color);
		size = builder.size;
		marginLeft = builder.marginLeft;
		marginRight = builder.marginRight;
		showLastDivider = builder.showLastDivider;
	}

	private boolean hasDivider(View child, RecyclerView parent, RecyclerView.State state) {
		int position = parent.getChildAdapterPosition(child);
		return position != RecyclerView.NO_POSITION && (showLastDivider || position < state.getItemCount() - 1);
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		outRect.set(0, 0, 0, hasDivider(view, parent, state) ? size : 0);
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		int left = parent.getPaddingLeft() + marginLeft;
		int right = parent.getWidth() - parent.getPaddingRight() - marginRight;
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			if (!hasDivider(child, parent, state))
				continue;
			RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
			int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
			c.drawRect(left, top, right, top + size, paint);
		}
	}

	public static class Builder {

		private int color;
		private int size = 1;
		private int marginLeft;
		private int marginRight;
		private boolean showLastDivider;

		public Builder(Context context) {
		}

		public Builder color(int color) {
			this.color = color;
			return this;
		}

		public Builder size(int size) {
			this.size = size;
			return this;
		}

		public Builder margin(int leftMargin, int rightMargin) {
			marginLeft = leftMargin;
			marginRight = rightMargin;
			return this;
		}

		public Builder showLastDivider() {
			showLastDivider = true;
			return this;
		}

		public HorizontalDividerItemDecoration build() {
			return new HorizontalDividerItemDecoration(this);
		}
	}
}
