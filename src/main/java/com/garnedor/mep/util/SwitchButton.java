package com.garnedor.mep.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关按钮: a two-state switch drawn as a rounded track with a round knob, green and knob on the
 * right when on, grey and knob on the left when off. A click flips it and then tells the
 * OnChangedListener; setCheck only sets the state and tells no one.
 */
public class SwitchButton extends View {

    private boolean checkState = false;
    private OnChangedListener listener;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF rect = new RectF();

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int width = resolveSize((int) (50 * density), widthMeasureSpec);
        int height = resolveSize((int) (30 * density), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        float radius = height / 2;
        paint.setColor(checkState ? Color.rgb(46, 160, 67) : Color.rgb(200, 200, 200));
        rect.set(0, 0, width, height);
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setColor(Color.WHITE);
        float cx = checkState ? width - radius : radius;
        canvas.drawCircle(cx, radius, radius - 2, paint);
    }

    @Override
    public boolean performClick() {
        checkState = !checkState;
        invalidate();
        if (listener != null) {
            listener.OnChanged(this, checkState);
        }
        return super.performClick();
    }

    public void setCheck(boolean check) {
        checkState = check;
        invalidate();
    }

    public void setOnChangedListener(OnChangedListener listener) {
        this.listener = listener;
    }

    public interface OnChangedListener {
        void OnChanged(View v, boolean checkState);
    }
}
