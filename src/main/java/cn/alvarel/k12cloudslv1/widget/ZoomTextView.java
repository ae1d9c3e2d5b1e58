/*
 * Paints a filled rounded rectangle, opaque red by default with 10 px corners, behind the normal
 * TextView text. An optional zoom flag triggers a new layout and changes how onMeasure builds its
 * size specs.
 */
package cn.alvarel.k12cloudslv1.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.alvarel.k12cloudslv1.utils.DisplayUtil;

public class ZoomTextView extends TextView {

	private boolean mIsZoom;
	private int mBorderWidthColor = 0xffff0000;
	private int mCornerRadius = 10;

	public ZoomTextView(Context context) {
		super(context);
	}
	
	

	public ZoomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}



	public ZoomTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * 打开或者关闭自动缩放功能(默认为false关闭)
	 */
	public void setZoom(boolean zoomOn){
		mIsZoom = zoomOn;
		// Forces onMeasure to run again with the new flag.
		requestLayout();
	}
	
	public void setmBorderWidthColor(int color){
		mBorderWidthColor = color;
	}
	


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A provisional size that super.onMeasure below replaces.
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
		
		if (mIsZoom) {
		    int defaultPadding = DisplayUtil.dpToPx(getContext(), 10);
		    int defaultPadding2 = DisplayUtil.dpToPx(getContext(), 5);
			widthMeasureSpec = widthMeasureSpec + defaultPadding;
			heightMeasureSpec = heightMeasureSpec + defaultPadding2;
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}



	@Override
	protected void onDraw(Canvas canvas) {
		
		Paint paint = new Paint();
		// Covers the full measured size and is drawn before super.onDraw, so the text lands on top
		// of the fill.
		RectF rectf = new RectF(0f, 0f, getMeasuredWidth(), getMeasuredHeight());	
		paint.setAntiAlias(true);
		paint.setColor(mBorderWidthColor);
		paint.setStyle(Paint.Style.FILL);	
		canvas.drawRoundRect(rectf, mCornerRadius, mCornerRadius, paint);
		
		super.onDraw(canvas);
	}


	
}
