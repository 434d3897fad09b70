/*
 * ImageView that sizes itself to keep its drawable's width-to-height ratio inside the space its
 * parent offers.
 */
package br.com.lanvirel.solitate.classes;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ResizeableImageView extends ImageView {

	public ResizeableImageView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}

	public ResizeableImageView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable drawable = getDrawable();

		if (drawable == null) {
			super.setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
			return;
		}

		int intrinsicHeight = drawable.getIntrinsicHeight();
		int intrinsicWidth = drawable.getIntrinsicWidth();
		int newWidth = MeasureSpec.getSize(widthMeasureSpec);
		int newHeight = MeasureSpec.getSize(heightMeasureSpec);

		float ratioImage = intrinsicHeight > 0 ? (float) intrinsicWidth / intrinsicHeight
				: 0.0F;
		float ratioView = newHeight > 0 ? (float) newWidth / newHeight : 0.0F;

		// The side that limits the fit is kept. A 200x100 drawable in 300x300 has ratio 2.0
		// against 1.0, so the height becomes 100*300/200 = 150, giving 300x150. A 100x200 drawable
		// gives ratio 0.5 against 1.0, so the width becomes 100*300/200 = 150. Integer division
		// drops any remainder.
		if (ratioImage >= ratioView) {
			newHeight = intrinsicHeight * newWidth / intrinsicWidth;
		} else {
			newWidth = intrinsicWidth * newHeight / intrinsicHeight;
		}

		setMeasuredDimension(newWidth, newHeight);
	}

}
