// Stand-in for weigan's LoopView wheel picker: the library is not served by any registry here. It keeps the items and the selected one, draws the selected item, and a tap turns the wheel one item on, as a one-notch scroll does.
package com.weigan.loopview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class LoopView extends View {

    private List<String> items = new ArrayList<>();
    private int selectedItem;
    private OnItemSelectedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setTextSize(40);
        paint.setTextAlign(Paint.Align.CENTER);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!items.isEmpty()) {
                    setCurrentPosition((selectedItem + 1) % items.size());
                }
            }
        });
    }

    public void setItems(List<String> items) {
        this.items = items;
        selectedItem = 0;
        invalidate();
    }

    public void setListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    /** Turns the wheel to position, as the user's scroll does, and tells the listener. */
    public void setCurrentPosition(int position) {
        selectedItem = position;
        invalidate();
        if (listener != null) {
            listener.onItemSelected(position);
        }
    }

    public int getSelectedItem() {
        return selectedItem;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (selectedItem < items.size()) {
            canvas.drawText(items.get(selectedItem), getWidth() / 2f, getHeight() / 2f, paint);
        }
    }
}
