package com.jalmezo.multimobile.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

import com.jalmezo.multimobile.R;

/**
 * 带有底部小圆点指示器的ViewFlipper,圆点指示当前显示的子View
 */
public class ViewFlipperWithIndicator extends ViewFlipper {

	// 画笔
	private Paint indicatorPaint = new Paint();

	public ViewFlipperWithIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/*
	 * 使用分发机制来绘制各个小圆点
	 * @see android.view.ViewGroup#dispatchDraw(android.graphics.Canvas)
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {

		// 先绘制ViewFlipper本身的东西
		super.dispatchDraw(canvas);

		// 圆点指示器圆心的x坐标
		float indicatorX;
		// 计算第一个圆点的x坐标，使所有圆点整体水平居中
		indicatorX = getWidth() / 2  - (10 + 12) * 2 * (getChildCount() - 1) / 2;
		// Each dot has radius 10 and the spacing is 44 px, computed in int. Width 720 with 3
		// children gives 360 - 44 = 316, so the dots sit at 316, 360 and 404, 15 px above the
		// bottom edge.
		float indicatorY = getHeight() - 15;

		// 保存画布状态
		canvas.save();

		// 遍历所有的子View，实现ViewFlipper的提示样式
		for (int i = 0; i < getChildCount(); i++) {
			// 当前显示的子View用主题色圆点表示
			if (i == getDisplayedChild()) {
				// Only the displayed child uses the theme color. super.dispatchDraw ran first, so
				// the dots are drawn over the children.
				indicatorPaint.setColor(getContext().getResources().getColor(R.color.secondaryColor));
				canvas.drawCircle(indicatorX, indicatorY, 10, indicatorPaint);
			} else {
				// 其余用灰色圆点表示
				indicatorPaint.setColor(Color.GRAY);
				canvas.drawCircle(indicatorX, indicatorY, 10, indicatorPaint);
			}
			// 动态改变x轴值
			indicatorX += (10 + 12) * 2;
		}
		// 恢复之前保存的画布状态
		canvas.restore();
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}
}
