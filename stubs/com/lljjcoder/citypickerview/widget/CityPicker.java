// Stand-in for lljjcoder CityPickerView's CityPicker: a dialog with linked province / city / district pickers over a
// small built-in list; the choice goes to the listener (province, city, district), or onCancel.
package com.lljjcoder.citypickerview.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

public class CityPicker {
    /** Province, then for each of its cities the city name followed by its districts. */
    private static final String[][][] AREAS = {
            {{"北京市"}, {"北京市", "东城区", "西城区", "朝阳区", "海淀区"}},
            {{"上海市"}, {"上海市", "黄浦区", "徐汇区", "静安区", "浦东新区"}},
            {{"浙江省"}, {"杭州市", "上城区", "西湖区", "滨江区", "萧山区"}, {"宁波市", "海曙区", "江北区", "鄞州区"},
                    {"温州市", "鹿城区", "龙湾区", "瓯海区"}},
            {{"江苏省"}, {"南京市", "玄武区", "秦淮区", "鼓楼区"}, {"苏州市", "姑苏区", "吴中区", "相城区"}},
            {{"广东省"}, {"广州市", "越秀区", "海珠区", "天河区"}, {"深圳市", "福田区", "罗湖区", "南山区"}},
    };

    private final Builder builder;
    private OnCityItemClickListener listener;
    private NumberPicker provincePicker;
    private NumberPicker cityPicker;
    private NumberPicker districtPicker;

    private CityPicker(Builder builder) {
        this.builder = builder;
    }

    public void setOnCityItemClickListener(OnCityItemClickListener listener) {
        this.listener = listener;
    }

    public void show() {
        Context context = builder.context;
        LinearLayout row = new LinearLayout(context);
        provincePicker = picker(context, row, builder.provinceCyclic);
        cityPicker = picker(context, row, builder.cityCyclic);
        districtPicker = picker(context, row, builder.districtCyclic);
        districtPicker.setVisibility(builder.onlyShowProvinceAndCity ? View.GONE : View.VISIBLE);
        // The provinces come only from the five in AREAS; the library offers the areas of the
        // whole country, read from data in its assets.
        String[] provinces = new String[AREAS.length];
        for (int i = 0; i < AREAS.length; i++) {
            provinces[i] = AREAS[i][0][0];
        }
        setValues(provincePicker, provinces, builder.province);
        updateCities(builder.city, builder.district);
        provincePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateCities(null, null);
            }
        });
        cityPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDistricts(null);
            }
        });

        TextView title = new TextView(context);
        title.setText(builder.title);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(18);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        title.setPadding(padding, padding, padding, padding);
        title.setBackgroundColor(Color.parseColor(builder.titleBackgroundColor));
        title.setTextColor(Color.parseColor(builder.titleTextColor));
        // The picker is shown as an AlertDialog of NumberPickers; the library shows a PopupWindow
        // of wheel views.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setCustomTitle(title)
                .setView(row)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String[][] province = AREAS[provincePicker.getValue()];
                        String[] city = province[1 + cityPicker.getValue()];
                        String district = builder.onlyShowProvinceAndCity ? "" : city[1 + districtPicker.getValue()];
                        if (listener != null) {
                            listener.onSelected(province[0][0], city[0], district);
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                })
                .setCancelable(false)
                .show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.parseColor(builder.confirmTextColor));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.parseColor(builder.cancelTextColor));
        dialog.getWindow().setDimAmount(Color.alpha(builder.backgroundPop) / 255f);
    }

    private NumberPicker picker(Context context, LinearLayout row, boolean cyclic) {
        NumberPicker picker = new NumberPicker(context);
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        picker.setTag(cyclic);
        int padding = (int) (builder.itemPadding * context.getResources().getDisplayMetrics().density);
        picker.setPadding(padding, 0, padding, 0);
        // Text colour and size take effect only from API 29, where NumberPicker gained these
        // setters; the library's wheels use them at any API level.
        if (Build.VERSION.SDK_INT >= 29) {
            picker.setTextColor(builder.textColor);
            picker.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, builder.textSize, context.getResources().getDisplayMetrics()));
        }
        row.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    /** Shows the names and selects the one that contains the wanted name (the first if none does). */
    private static void setValues(NumberPicker picker, String[] names, String wanted) {
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(names.length - 1);
        picker.setDisplayedValues(names);
        picker.setWrapSelectorWheel((Boolean) picker.getTag());
        int value = 0;
        for (int i = 0; i < names.length; i++) {
            if (!TextUtils.isEmpty(wanted) && names[i].contains(wanted)) {
                value = i;
                break;
            }
        }
        picker.setValue(value);
    }

    private void updateCities(String city, String district) {
        String[][] province = AREAS[provincePicker.getValue()];
        String[] cities = new String[province.length - 1];
        for (int i = 1; i < province.length; i++) {
            cities[i - 1] = province[i][0];
        }
        setValues(cityPicker, cities, city);
        updateDistricts(district);
    }

    private void updateDistricts(String district) {
        String[] city = AREAS[provincePicker.getValue()][1 + cityPicker.getValue()];
        String[] districts = new String[city.length - 1];
        System.arraycopy(city, 1, districts, 0, districts.length);
        setValues(districtPicker, districts, district);
    }

    public interface OnCityItemClickListener {
        void onSelected(String... citySelected);

        void onCancel();
    }

    public static class Builder {
        private final Context context;
        private int textSize = 18;
        private int textColor = 0xFF585858;
        private String title = "选择地区";
        private int backgroundPop = 0xa0000000;
        private String titleBackgroundColor = "#E9E9E9";
        private String titleTextColor = "#585858";
        private String confirmTextColor = "#0000FF";
        private String cancelTextColor = "#000000";
        private String province = "北京市";
        private String city = "北京市";
        private String district = "";
        private boolean provinceCyclic = true;
        private boolean cityCyclic = true;
        private boolean districtCyclic = true;
        private int itemPadding = 5;
        private boolean onlyShowProvinceAndCity;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder textSize(int textSize) {
            this.textSize = textSize;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder backgroundPop(int color) {
            this.backgroundPop = color;
            return this;
        }

        public Builder titleBackgroundColor(String color) {
            this.titleBackgroundColor = color;
            return this;
        }

        public Builder titleTextColor(String color) {
            this.titleTextColor = color;
            return this;
        }

        public Builder confirTextColor(String color) {
            this.confirmTextColor = color;
            return this;
        }

        public Builder cancelTextColor(String color) {
            this.cancelTextColor = color;
            return this;
        }

        public Builder province(String province) {
            this.province = province;
            return this;
        }

        public Builder city(String city) {
            this.city = city;
            return this;
        }

        public Builder district(String district) {
            this.district = district;
            return this;
        }

        public Builder textColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public Builder provinceCyclic(boolean cyclic) {
            this.provinceCyclic = cyclic;
            return this;
        }

        public Builder cityCyclic(boolean cyclic) {
            this.cityCyclic = cyclic;
            return this;
        }

        public Builder districtCyclic(boolean cyclic) {
            this.districtCyclic = cyclic;
            return this;
        }

        /** The platform's number picker shows its own number of rows. */
        public Builder visibleItemsCount(int visibleItems) {
            return this;
        }

        public Builder itemPadding(int padding) {
            this.itemPadding = padding;
            return this;
        }

        public Builder onlyShowProvinceAndCity(boolean flag) {
            this.onlyShowProvinceAndCity = flag;
            return this;
        }

        public CityPicker build() {
            return new CityPicker(this);
        }
    }
}
