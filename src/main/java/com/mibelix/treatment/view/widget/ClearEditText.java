/*
 * Keeps a clear icon in the right compound-drawable slot in step with focus and text. The
 * constructor loads and sizes the icon. onFocusChanged and onTextChanged both call
 * updateClearButton to show or hide it, and onTouchEvent empties the text when a tap ends on the
 * icon.
 */
package com.mibelix.treatment.view.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * An EditText with a clear button on the right. The button shows while the field has focus and
 * text; tapping it empties the field.
 */
public class ClearEditText extends AppCompatEditText {
    private Drawable clearDrawable;

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        clearDrawable = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel);
        // Sized to one line of text, so the button does not make the field taller.
        clearDrawable.setBounds(0, 0, getLineHeight(), getLineHeight());
        // Sets the first state, because the callbacks that ran during construction returned early.
        updateClearButton();
    }

    private void updateClearButton() {
        // onTextChanged already runs inside the TextView constructor, before the drawable exists.
        if (clearDrawable == null) {
            return;
        }
        Drawable[] drawables = getCompoundDrawables();
        // The icon shows only while the field is focused and holds at least one character.
        boolean visible = hasFocus() && length() > 0;
        // Slots 0, 1 and 3 (left, top, bottom) are passed back unchanged, so only the right icon
        // changes.
        setCompoundDrawables(drawables[0], drawables[1], visible ? clearDrawable : null, drawables[3]);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearButton();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        updateClearButton();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Comparing slot 2 with clearDrawable counts taps only while the icon shows. The x range
        // covers the icon and its drawable padding; for example, width 600, total right padding 80
        // and right padding 20 give 520 to 580.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] == clearDrawable
                && event.getX() >= getWidth() - getTotalPaddingRight()
                && event.getX() <= getWidth() - getPaddingRight()) {
            // Emptying the text fires onTextChanged, which hides the icon again.
            setText("");
        }
        // The event still goes to EditText, so focus and cursor handling keep working.
        return super.onTouchEvent(event);
    }
}
