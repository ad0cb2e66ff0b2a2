package com.xm.ark.support.views.ticker;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

/**
 * Text view whose digits roll like a counter: on an animated setText each changed character scrolls
 * up out of its column while the new one scrolls in from below. Columns are right-aligned, so
 * "99" -> "100" rolls the units and tens and brings in the new hundreds digit.
 */
public class TickerView extends View {

    private static final long ANIMATION_DURATION = 800;

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Never null: setText turns null into "".
     */
    private String mText = "";
    private String mPreviousText = "";
    /**
     * 0 at the start of a roll, 1 once the new text has fully scrolled in.
     */
    private float mProgress = 1f;
    private ValueAnimator mAnimator;

    public TickerView(Context context) {
        this(context, null);
    }

    public TickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTextPaint.setColor(Color.parseColor("#FF3E13"));
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 40,
                getResources().getDisplayMetrics()));
        mTextPaint.setTextAlign(Paint.Align.LEFT);
    }

    public void setTypeface(Typeface typeface) {
        mTextPaint.setTypeface(typeface);
        // A new typeface changes the digit width, so the view must be measured again.
        requestLayout();
        invalidate();
    }

    /**
     * Sets the text with the rolling animation.
     */
    public void setText(String text) {
        setText(text, true);
    }

    /**
     * @param animate false shows the text at once, e.g. to set the start value of a later roll
     */
    public void setText(String text, boolean animate) {
        if (text == null) {
            text = "";
        }
        // A running roll is dropped; the next one starts from the text last set, not from what was
        // on screen mid-roll.
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        // Without animation the previous text equals the new one, so no column rolls.
        mPreviousText = animate ? mText : text;
        mText = text;
        // The column count may change, which changes the measured width.
        requestLayout();
        // Nothing rolls when animation is off or the text is unchanged.
        if (!animate || mPreviousText.equals(mText)) {
            mProgress = 1f;
            invalidate();
            return;
        }
        mProgress = 0f;
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(ANIMATION_DURATION);
        mAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mAnimator.addUpdateListener(animation -> {
            mProgress = (float) animation.getAnimatedValue();
            invalidate();
        });
        mAnimator.start();
    }

    private int columnCount() {
        // Both texts count, so during "99" -> "100" the view is three columns wide from the start.
        return Math.max(mText.length(), mPreviousText.length());
    }

    private float columnWidth() {
        // Every column gets the width of the widest digit so the text does not jitter while
        // rolling.
        return mTextPaint.measureText("0");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // e.g. if "0" measures 24px, three columns need 72px plus the padding.
        int width = (int) Math.ceil(columnWidth() * columnCount()) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(fm.descent - fm.ascent) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int columns = columnCount();
        if (columns == 0) {
            return;
        }
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        float lineHeight = fm.descent - fm.ascent;
        // ascent is negative, so subtracting it puts the top of the glyphs at the top padding.
        float baseline = getPaddingTop() - fm.ascent;
        float columnWidth = columnWidth();
        float contentWidth = columnWidth * columns;
        // Content is centred in the space inside the padding; when it doesn't fit it starts at the
        // left padding and the clip cuts the rest.
        float left = getPaddingLeft() + Math.max(0, (getWidth() - getPaddingLeft() - getPaddingRight() - contentWidth) / 2);

        canvas.save();
        // One line high, so characters above or below the row while rolling are hidden.
        canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getPaddingTop() + lineHeight);
        for (int i = 0; i < columns; i++) {
            String newChar = charAtColumn(mText, i, columns);
            String oldChar = charAtColumn(mPreviousText, i, columns);
            // Each character is centred in its column; a column the new text no longer fills is
            // centred by its old character.
            float x = left + i * columnWidth + (columnWidth - mTextPaint.measureText(newChar.isEmpty() ? oldChar : newChar)) / 2;
            // Unchanged characters stay still while the others roll.
            if (mProgress >= 1f || newChar.equals(oldChar)) {
                canvas.drawText(newChar, x, baseline, mTextPaint);
            } else {
                // Both move up by the same offset: with a 50px line at progress 0.5 the old
                // character sits 25px above the baseline and the new one 25px below it.
                float offset = lineHeight * mProgress;
                canvas.drawText(oldChar, x, baseline - offset, mTextPaint);
                canvas.drawText(newChar, x, baseline + lineHeight - offset, mTextPaint);
            }
        }
        canvas.restore();
    }

    /**
     * Character of text in the given right-aligned column, or "" where text is shorter.
     */
    private static String charAtColumn(String text, int column, int columns) {
        // e.g. "99" in 3 columns: column 0 gives index -1, so "", and columns 1 and 2 give the two
        // 9s.
        int index = column - (columns - text.length());
        if (index < 0 || index >= text.length()) {
            return "";
        }
        return String.valueOf(text.charAt(index));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mAnimator != null) {
            // Stops the animator from invalidating a detached view.
            mAnimator.cancel();
            mAnimator = null;
        }
        // A re-attached view shows the final text at once.
        mProgress = 1f;
    }
}
