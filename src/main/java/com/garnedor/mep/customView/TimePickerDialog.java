/*
 * Shows a date picker inside an AlertDialog and reports the choice back to the Context that
 * created it, which must implement TimePickerDialogInterface. Pressing the positive button copies
 * the picker's year, month and day into fields and then calls positiveListener, so the getters
 * give the chosen date only inside or after that callback. Pressing the negative button only
 * dismisses the dialog and calls negativeListener.
 */
package com.garnedor.mep.customView;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;

import com.garnedor.mep.R;

/**
 * 选日期的弹窗。调用它的Activity要实现TimePickerDialogInterface：
 * 点"确定"后可用getYear()/getMonth()/getDay()取选中的日期(月份从1开始)，再回调positiveListener；
 * 点"取消"回调negativeListener
 */
public class TimePickerDialog {

    public interface TimePickerDialogInterface {
        void positiveListener();

        void negativeListener();
    }

    private Context mContext;
    private TimePickerDialogInterface timePickerDialogInterface;
    private DatePicker mDatePicker;
    private int mYear, mMonth, mDay;

    public TimePickerDialog(Context context) {
        mContext = context;
        // Throws ClassCastException at construction if the context does not implement
        // TimePickerDialogInterface.
        timePickerDialogInterface = (TimePickerDialogInterface) context;
    }

    public void showDatePickerDialog() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_time_picker, null);
        // The picker reference is replaced on every show, so the button handlers read the dialog
        // that was opened last.
        mDatePicker = (DatePicker) view.findViewById(R.id.datePicker);
        new AlertDialog.Builder(mContext)
                .setTitle("选择日期")
                .setView(view)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mYear = mDatePicker.getYear();
                        // DatePicker months are zero-based, so choosing March gives getMonth() 2
                        // and stores 3.
                        mMonth = mDatePicker.getMonth() + 1;
                        mDay = mDatePicker.getDayOfMonth();
                        dialog.dismiss();
                        timePickerDialogInterface.positiveListener();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        timePickerDialogInterface.negativeListener();
                    }
                })
                .show();
    }

    /**
     * Returns 0 until the positive button has been pressed once.
     */
    public int getYear() {
        return mYear;
    }

    public int getMonth() {
        return mMonth;
    }

    public int getDay() {
        return mDay;
    }
}
