/*
 * Builds a title bar entirely in code: a fixed-height row holds a centred title and, on each side,
 * an icon slot and a text slot that both start hidden. The setLeft/Right Icon or Text calls show
 * one slot on a side and hide the other, so each side shows at most one. The base classes call
 * show() to set the title and colours, and pages can adjust the bar further through getTitleLayout
 * and getRightTextView.
 */
package com.mibelix.treatment.base;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibelix.treatment.util.DensityUtils;

/**
 * 标题栏，由 BaseActivity/BaseFragment 的 showStatusView 放在页面顶部。
 * 标题居中；左右两侧各放一个图标或一段文字。
 */
public class StatusView extends RelativeLayout {
    /**
     * The StatusView wraps this row, so the bar's height follows the row's dp2px(48) plus any
     * padding set on the outer view.
     */
    private final RelativeLayout titleLayout;
    private final TextView titleText;
    private final ImageView leftImage;
    private final TextView leftText;
    private final ImageView rightImage;
    private final TextView rightText;

    public StatusView(Context context) {
        super(context);
        titleLayout = new RelativeLayout(context);
        addView(titleLayout, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(48)));

        titleText = new TextView(context);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleText.setGravity(Gravity.CENTER);
        titleText.setSingleLine(true);
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Equal margins of dp2px(64) on both sides are wider than the dp2px(48) icon slots, so the
        // title stays centred and clear of the icons; a longer title is cut with an ellipsis.
        titleParams.leftMargin = DensityUtils.dp2px(64);
        titleParams.rightMargin = DensityUtils.dp2px(64);
        titleLayout.addView(titleText, titleParams);

        // The side views are added after the title, so where they overlap the title they draw
        // above it and receive the touches.
        leftImage = addImage(RelativeLayout.ALIGN_PARENT_LEFT);
        leftText = addText(RelativeLayout.ALIGN_PARENT_LEFT);
        rightImage = addImage(RelativeLayout.ALIGN_PARENT_RIGHT);
        rightText = addText(RelativeLayout.ALIGN_PARENT_RIGHT);
    }

    private ImageView addImage(int alignRule) {
        ImageView imageView = new ImageView(getContext());
        int padding = DensityUtils.dp2px(12);
        imageView.setPadding(padding, padding, padding, padding);
        // A slot dp2px(48) wide with dp2px(12) padding on each side leaves dp2px(24) for the icon;
        // CENTER_INSIDE shrinks larger drawables and leaves smaller ones at their size.
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DensityUtils.dp2px(48), ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(alignRule);
        titleLayout.addView(imageView, params);
        return imageView;
    }

    private TextView addText(int alignRule) {
        TextView textView = new TextView(getContext());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textView.setGravity(Gravity.CENTER);
        int padding = DensityUtils.dp2px(15);
        // Only horizontal padding is set; MATCH_PARENT makes the view as tall as the row, and the
        // gravity centres the text vertically.
        textView.setPadding(padding, 0, padding, 0);
        textView.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(alignRule);
        titleLayout.addView(textView, params);
        return textView;
    }

    /**
     * Shows the icon on one side in place of that side's text.
     */
    private void showImage(ImageView imageView, TextView sideText, @DrawableRes int drawableId, View.OnClickListener listener) {
        imageView.setImageResource(drawableId);
        imageView.setOnClickListener(listener);
        imageView.setVisibility(View.VISIBLE);
        // Both slots on a side use the same alignment rule, so the other slot has to be hidden or
        // the two would overlap.
        sideText.setVisibility(View.GONE);
    }

    /**
     * Shows the text on one side in place of that side's icon.
     */
    private void showText(TextView textView, ImageView sideImage, String text, @ColorRes int colorId, View.OnClickListener listener) {
        textView.setText(text);
        // colorId must be a colour resource; it is resolved on every call.
        textView.setTextColor(ContextCompat.getColor(getContext(), colorId));
        textView.setOnClickListener(listener);
        textView.setVisibility(View.VISIBLE);
        sideImage.setVisibility(View.GONE);
    }

    public void setLeftIcon(@DrawableRes int drawableId, View.OnClickListener listener) {
        showImage(leftImage, leftText, drawableId, listener);
    }

    public void setRightIcon(@DrawableRes int drawableId, View.OnClickListener listener) {
        showImage(rightImage, rightText, drawableId, listener);
    }

    public void setLeftText(String text, @ColorRes int colorId, View.OnClickListener listener) {
        showText(leftText, leftImage, text, colorId, listener);
    }

    public void setRightText(String text, @ColorRes int colorId, View.OnClickListener listener) {
        showText(rightText, rightImage, text, colorId, listener);
    }

    public void setTitleText(String title) {
        titleText.setText(title);
    }

    /**
     * The bar's content row (title and both sides); its layout params are RelativeLayout's.
     */
    public RelativeLayout getTitleLayout() {
        return titleLayout;
    }

    /**
     * Lets a page change the right-hand text after setRightText without setting its listener
     * again.
     */
    public TextView getRightTextView() {
        return rightText;
    }

    /**
     * Used by showStatusView: title, background colour and title colour.
     */
    void show(String title, @ColorRes int bgColorId, @ColorRes int textColorId) {
        setTitleText(title);
        // The background covers the whole StatusView behind the title row.
        setBackgroundColor(ContextCompat.getColor(getContext(), bgColorId));
        titleText.setTextColor(ContextCompat.getColor(getContext(), textColorId));
    }
}
