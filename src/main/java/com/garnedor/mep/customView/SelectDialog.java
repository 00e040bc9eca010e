/*
 * Builds a bottom sheet of text options in steps. builder inflates the layout and creates the
 * Dialog, the setters change the title and cancel behaviour, addSelectItem queues options, and
 * show turns the queued options into rows and displays the dialog. Every setter and show use views
 * or the dialog that builder creates, so builder must run first. A tapped row closes the dialog
 * and passes its 1-based position to its own listener; the cancel row only closes the dialog.
 */
package com.garnedor.mep.customView;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnedor.mep.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部弹出的选项框：可选的标题，一组选项，最下面是"取消"。
 * 用法：new SelectDialog(context).builder().setTitle(..).addSelectItem(..).show()
 */
public class SelectDialog {

    private Context context;
    private Dialog dialog;
    private TextView txt_title;
    private TextView txt_cancel;
    private LinearLayout lLayout_content;
    private List<SelectItem> selectItemList;

    public SelectDialog(Context context) {
        this.context = context;
    }

    public SelectDialog builder() {
        // The layout is inflated with no parent, so its width comes from the minimum width below
        // and the window layout.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_select, null);
        // 铺满屏幕宽度
        view.setMinimumWidth(context.getResources().getDisplayMetrics().widthPixels);
        txt_title = (TextView) view.findViewById(R.id.txt_title);
        txt_cancel = (TextView) view.findViewById(R.id.txt_cancel);
        lLayout_content = (LinearLayout) view.findViewById(R.id.lLayout_content);
        txt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // ShareDialog is an app style resource; its looks are not set here.
        dialog = new Dialog(context, R.style.ShareDialog);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        // Bottom gravity, full width and wrapped height make the window a sheet along the bottom
        // edge of the screen.
        dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return this;
    }

    public SelectDialog setTitle(String title) {
        // Without setTitle, the title keeps whatever visibility the layout gives it.
        txt_title.setVisibility(View.VISIBLE);
        txt_title.setText(title);
        return this;
    }

    /**
     * 标题栏的背景色(颜色资源id)
     */
    public SelectDialog setTitleColor(int colorRes) {
        // getColor takes a color resource id, not a color value.
        txt_title.setBackgroundColor(context.getResources().getColor(colorRes));
        return this;
    }

    /**
     * 标题文字的颜色(颜色资源id)
     */
    public SelectDialog setTitleTextColor(int colorRes) {
        txt_title.setTextColor(context.getResources().getColor(colorRes));
        return this;
    }

    public SelectDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public SelectDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public SelectDialog addSelectItem(String strItem, SelectItemColor color, OnSelectItemClickListener listener) {
        // The list is created with the first item, and items keep the order in which they were
        // added.
        if (selectItemList == null) {
            selectItemList = new ArrayList<SelectItem>();
        }
        selectItemList.add(new SelectItem(strItem, color, listener));
        return this;
    }

    public void show() {
        // Rows are built only at this point, so all items added before show appear.
        setSelectItems();
        dialog.show();
    }

    /**
     * 把选项一条条加进内容区，点中后关闭弹窗并回调，which从1开始
     */
    private void setSelectItems() {
        if (selectItemList == null || selectItemList.size() <= 0) {
            return;
        }
        // density converts 45 dp to pixels: at density 3, 45 * 3 + 0.5 = 135.5, truncated to 135
        // px.
        float density = context.getResources().getDisplayMetrics().density;
        // i starts at 1, so the index handed to the listener is 1-based and the first added item
        // reports 1.
        for (int i = 1; i <= selectItemList.size(); i++) {
            final int index = i;
            SelectItem selectItem = selectItemList.get(i - 1);
            final OnSelectItemClickListener listener = selectItem.itemClickListener;

            TextView textView = new TextView(context);
            textView.setText(selectItem.name);
            textView.setTextSize(18);
            textView.setGravity(Gravity.CENTER);
            textView.setBackgroundColor(Color.WHITE);
            // The color's hex string is parsed here, so an item's color must not be null.
            textView.setTextColor(Color.parseColor(selectItem.color.getName()));
            textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (45 * density + 0.5f)));
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is already closing when the listener runs; a null listener would
                    // throw here after the dismiss.
                    dialog.dismiss();
                    listener.onClick(index);
                }
            });
            lLayout_content.addView(textView);
        }
    }

    public interface OnSelectItemClickListener {
        void onClick(int which);
    }

    /**
     * Each constant carries the hex color string parsed for its rows; red is the only one defined.
     */
    public enum SelectItemColor {
        Red("#FD4A2E");

        private String name;

        SelectItemColor(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Holds one queued option until show builds its row.
     */
    private static class SelectItem {
        String name;
        OnSelectItemClickListener itemClickListener;
        SelectItemColor color;

        SelectItem(String name, SelectItemColor color, OnSelectItemClickListener itemClickListener) {
            this.name = name;
            this.color = color;
            this.itemClickListener = itemClickListener;
        }
    }
}
