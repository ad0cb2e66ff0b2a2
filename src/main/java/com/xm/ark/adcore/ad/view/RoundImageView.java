package com.xm.ark.adcore.ad.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 圆角/圆形图片：按四个角的半径（或圆形）裁剪绘制区域
 */
public class RoundImageView extends AppCompatImageView {

    private final Path clipPath = new Path();
    private final RectF rect = new RectF();
    /**
     * 左上、左下、右上、右下的半径（px）
     */
    private float topLeft;
    private float bottomLeft;
    private float topRight;
    private float bottomRight;
    private boolean autoCircle;

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 圆形，半径取宽高较小值的一半
     */
    public void setAutoCircle(boolean autoCircle) {
        this.autoCircle = autoCircle;
        invalidate();
    }

    /**
     * 四个角相同的半径
     */
    public void setCusCorner(int radius) {
        setCorners(radius, radius, radius, radius);
    }

    public void setCorners(int topLeft, int bottomLeft, int topRight, int bottomRight) {
        // Setting explicit corners turns circle mode off. Calling setAutoCircle(true) afterwards
        // turns it back on and ignores the corners.
        this.autoCircle = false;
        this.topLeft = topLeft;
        this.bottomLeft = bottomLeft;
        this.topRight = topRight;
        this.bottomRight = bottomRight;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // At zero width or height nothing is clipped and the image draws as usual.
        if (width > 0 && height > 0) {
            clipPath.reset();
            rect.set(0, 0, width, height);
            if (autoCircle) {
                // A 200x100 view gets a circle of radius 50 centred at (100, 50), and the sides
                // are cut off.
                float radius = Math.min(width, height) / 2f;
                clipPath.addCircle(width / 2f, height / 2f, radius, Path.Direction.CW);
            } else {
                // Path radii are x,y pairs that run clockwise from the top-left: top-left,
                // top-right, bottom-right, bottom-left. That order differs from the setCorners
                // argument order.
                float[] radii = {topLeft, topLeft, topRight, topRight,
                        bottomRight, bottomRight, bottomLeft, bottomLeft};
                clipPath.addRoundRect(rect, radii, Path.Direction.CW);
            }
            // save/restore stops the clip from applying to anything drawn later on the same
            // canvas.
            canvas.save();
            canvas.clipPath(clipPath);
            super.onDraw(canvas);
            canvas.restore();
            return;
        }
        super.onDraw(canvas);
    }
}
