/*
 * Shows a bottom-anchored list of string choices in a dialog window owned by an Activity, with an
 * optional title and a cancel button. The constructors only store the listeners, items and title.
 * onCreate builds the views: it sizes and animates the window, then wires the list, the cancel
 * button and the title. Picking an item calls OnItemSelectListener and dismisses the dialog, while
 * the cancel button calls the optional CancelClickListener before dismissing. Row colours default
 * to the blue resource unless setTextColors was called, and each row's background depends on its
 * place in the list.
 */
package com.mibelix.treatment.view.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.mibelix.treatment.R;

import java.util.List;

/**
 * Activity对话框，不是system dialog.下方选择对话框
 */
public class SelectDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Supplies the inflater, the resources for row colours and the display height used to place
     * the window.
     */
    private Activity ownerActivity;

    private Button cancelButton;
    private List<String> items;

    /**
     * Set by setTextColors; while false, getView resets both colours to the blue resource on every
     * row it binds.
     */
    private boolean colorsCustomized = false;

    private TextView titleView;
    private String title;

    private int topTextColor;

    private int bottomTextColor;

    private CancelClickListener cancelClickListener;

    private OnItemSelectListener itemSelectListener;

    /**
     * This is the only constructor that keeps the dialog open on an outside touch; the other three
     * let an outside touch close it.
     */
    public SelectDialog(Activity context, int theme, OnItemSelectListener itemSelectListener, CancelClickListener cancelClickListener, List<String> items) {
        super(context, theme);
        this.ownerActivity = context;
        this.itemSelectListener = itemSelectListener;
        this.cancelClickListener = cancelClickListener;
        this.items = items;
        setCanceledOnTouchOutside(false);
    }

    /**
     * Same as above plus a title, but an outside touch closes this one.
     */
    public SelectDialog(Activity context, int theme, OnItemSelectListener itemSelectListener, CancelClickListener cancelClickListener, List<String> items, String title) {
        super(context, theme);
        this.ownerActivity = context;
        this.itemSelectListener = itemSelectListener;
        this.cancelClickListener = cancelClickListener;
        this.items = items;
        this.title = title;
        setCanceledOnTouchOutside(true);
    }

    /**
     * Without a cancel listener, the cancel button simply dismisses the dialog.
     */
    public SelectDialog(Activity context, int theme, OnItemSelectListener itemSelectListener, List<String> items) {
        super(context, theme);
        this.ownerActivity = context;
        this.itemSelectListener = itemSelectListener;
        this.items = items;
        setCanceledOnTouchOutside(true);
    }

    public SelectDialog(Activity context, int theme, OnItemSelectListener itemSelectListener, List<String> items, String title) {
        super(context, theme);
        this.ownerActivity = context;
        this.itemSelectListener = itemSelectListener;
        this.items = items;
        this.title = title;
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view is inflated with no parent, so the explicit MATCH_PARENT by WRAP_CONTENT params
        // decide its size.
        setContentView(getLayoutInflater().inflate(R.layout.view_dialog_select, null),new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window=getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);
        // Sets x to 0, y to the display height, full width and content height, and applies them
        // through onWindowAttributesChanged before initViews runs.
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        wl.y = this.ownerActivity.getWindowManager().getDefaultDisplay().getHeight();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        onWindowAttributesChanged(wl);
        initViews();
    }

    private void initViews() {
        // The adapter uses items as given, so the list must be non-null before the dialog is first
        // shown; an empty list shows no rows.
        DialogItemAdapter adapter = new DialogItemAdapter(items);
        ListView listView = (ListView) findViewById(R.id.dialog_list);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);
        cancelButton = (Button) findViewById(R.id.mBtn_Cancel);
        titleView = (TextView) findViewById(R.id.mTv_Title);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cancelClickListener != null)
                    cancelClickListener.onCancelClick(view);
                dismiss();
            }
        });
        // The title is shown only when it is non-empty; otherwise the title view is hidden.
        if (!TextUtils.isEmpty(title) && titleView != null) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        itemSelectListener.onItemSelected(parent, view, position, id);
        dismiss();
    }

    private class DialogItemAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private List<String> items;
        /**
         * Shared holder slot that every getView call reassigns; it only carries the current row's
         * holder within that call.
         */
        private DialogItemHolder holder;

        public DialogItemAdapter(List<String> items) {
            this.items = items;
            inflater = ownerActivity.getLayoutInflater();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // New rows inflate view_dialog_item and keep their TextView in a tag holder; recycled
            // rows get that holder back from the tag.
            if (convertView == null) {
                holder = new DialogItemHolder();
                convertView = inflater.inflate(R.layout.view_dialog_item, null);
                holder.title = (TextView) convertView.findViewById(R.id.dialog_item_bt);
                convertView.setTag(holder);
            } else {
                holder = (DialogItemHolder) convertView.getTag();
            }
            holder.title.setText(items.get(position));
            if (!colorsCustomized) {
                topTextColor = ownerActivity.getResources().getColor(R.color.blue);
                bottomTextColor = ownerActivity.getResources().getColor(R.color.blue);
            }

            // Background by position: a single item gets the "only" style; otherwise row 0 is top,
            // the last row is bottom and the rest are center. Example with three items: row 0 top,
            // row 1 center, row 2 bottom. Only row 0 or a single item uses topTextColor.
            if (1 == items.size()) {
                holder.title.setTextColor(topTextColor);
                holder.title.setBackgroundResource(R.drawable.dialog_item_bg_only);
            } else if (position == 0) {
                holder.title.setTextColor(topTextColor);
                holder.title.setBackgroundResource(R.drawable.select_dialog_item_bg_top);
            } else {
                if (position == (items.size() - 1)) {
                    holder.title.setTextColor(bottomTextColor);
                    holder.title.setBackgroundResource(R.drawable.select_dialog_item_bg_buttom);
                } else {
                    holder.title.setTextColor(bottomTextColor);
                    holder.title.setBackgroundResource(R.drawable.select_dialog_item_bg_center);
                }
            }
            return convertView;
        }
    }

    public static class DialogItemHolder {
        public TextView title;
    }

    public interface CancelClickListener {
        public void onCancelClick(View v);
    }

    public interface OnItemSelectListener {
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id);
    }

    /**
     * Sets the two row colours and stops getView from reverting them to blue; rows already shown
     * keep their old colour until they are rebound.
     */
    public void setTextColors(int topTextColor, int bottomTextColor) {
        this.topTextColor = topTextColor;
        this.bottomTextColor = bottomTextColor;
        colorsCustomized = true;
    }
}
