// Stand-in for Android-PickerView 3.x's TimePickerView: a dialog with a number picker per shown field (year, month,
// day) within the given range; the chosen date goes to the listener together with the view it was shown for.
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView {
    private final Builder builder;
    private View clickView;

    private TimePickerView(Builder builder) {
        this.builder = builder;
    }

    public void show(View v) {
        clickView = v;
        Context context = builder.context;
        Calendar date = builder.date != null ? (Calendar) builder.date.clone() : Calendar.getInstance();
        int startYear = builder.startDate != null ? builder.startDate.get(Calendar.YEAR) : 1900;
        int endYear = builder.endDate != null ? builder.endDate.get(Calendar.YEAR) : 2100;
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        // Only year, month and day get pickers, and the chosen date is cleared to midnight. The
        // hour, minute and second flags of type and their labels are never read, whereas the
        // library adds wheels for those fields and keeps their values in the chosen date.
        final NumberPicker year = picker(context, row, startYear, endYear, builder.type[0], label(0));
        // Month runs 1 to 12 and day runs 1 to 31 even in the first or last year of the range, so
        // a date before startDate or after endDate can be picked. The library narrows the months
        // and days it offers at those boundary years.
        final NumberPicker month = picker(context, row, 1, 12, builder.type[1], label(1));
        final NumberPicker day = picker(context, row, 1, 31, builder.type[2], label(2));
        year.setValue(Math.max(startYear, Math.min(endYear, date.get(Calendar.YEAR))));
        month.setValue(date.get(Calendar.MONTH) + 1);
        day.setValue(date.get(Calendar.DAY_OF_MONTH));
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(row)
                .setPositiveButton(builder.submitText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Calendar selected = Calendar.getInstance();
                        selected.clear();
                        selected.set(Calendar.YEAR, year.getValue());
                        selected.set(Calendar.MONTH, month.getValue() - 1);
                        selected.set(Calendar.DAY_OF_MONTH, Math.min(day.getValue(), selected.getActualMaximum(Calendar.DAY_OF_MONTH)));
                        builder.timeSelectListener.onTimeSelect(selected.getTime(), clickView);
                    }
                })
                .setNegativeButton(builder.cancelText, null)
                .show();
        if (builder.submitColor != 0) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(builder.submitColor);
        }
        if (builder.cancelColor != 0) {
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(builder.cancelColor);
        }
    }

    private String label(int index) {
        return builder.labels != null && builder.labels[index] != null ? builder.labels[index] : "";
    }

    private NumberPicker picker(Context context, LinearLayout row, int min, int max, boolean shown, String label) {
        NumberPicker picker = new NumberPicker(context);
        String[] values = new String[max - min + 1];
        for (int i = 0; i < values.length; i++) {
            values[i] = (min + i) + label;
        }
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setDisplayedValues(values);
        picker.setWrapSelectorWheel(false);
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // The content size takes effect only from API 29, where NumberPicker gained setTextSize;
        // on older devices it is ignored, while the library's wheels always use it.
        if (builder.contentSize > 0 && Build.VERSION.SDK_INT >= 29) {
            picker.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, builder.contentSize, context.getResources().getDisplayMetrics()));
        }
        picker.setVisibility(shown ? View.VISIBLE : View.GONE);
        row.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener timeSelectListener;
        private boolean[] type = new boolean[]{true, true, true, false, false, false};
        private String[] labels;
        private String submitText = "确定";
        private String cancelText = "取消";
        private int submitColor;
        private int cancelColor;
        private int contentSize;
        private Calendar date;
        private Calendar startDate;
        private Calendar endDate;

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.timeSelectListener = listener;
        }

        public Builder setType(boolean[] type) {
            this.type = type;
            return this;
        }

        public Builder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
            this.labels = new String[]{year, month, day, hours, mins, seconds};
            return this;
        }

        /** Every shown value carries its label here, as with isCenterLabel(false). */
        public Builder isCenterLabel(boolean isCenterLabel) {
            return this;
        }

        public Builder setSubmitColor(int color) {
            this.submitColor = color;
            return this;
        }

        public Builder setCancelColor(int color) {
            this.cancelColor = color;
            return this;
        }

        public Builder setSubmitText(String text) {
            this.submitText = text;
            return this;
        }

        public Builder setCancelText(String text) {
            this.cancelText = text;
            return this;
        }

        /** The platform's number picker draws its own dividers. */
        public Builder setDividerColor(int color) {
            return this;
        }

        public Builder setContentSize(int size) {
            this.contentSize = size;
            return this;
        }

        public Builder setDate(Calendar date) {
            this.date = date;
            return this;
        }

        public Builder setRangDate(Calendar startDate, Calendar endDate) {
            this.startDate = startDate;
            this.endDate = endDate;
            return this;
        }

        /** The dialog window dims what lies behind it. */
        public Builder setBackgroundId(int backgroundId) {
            return this;
        }

        /** Shown as a dialog window, not inside a given view group. */
        public Builder setDecorView(ViewGroup decorView) {
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }
}
