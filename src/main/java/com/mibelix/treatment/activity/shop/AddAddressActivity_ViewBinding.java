/*
 * Connects AddAddressActivity's @BindView fields and its @OnClick handler to views in its layout,
 * and releases them again. The constructors look up each view by id, requiring it to exist with
 * the expected type, and store it in the matching activity field. They also attach a debounced
 * click listener that forwards taps on the area row to onViewClicked. unbind reverses all of this
 * and can run only once per binding.
 */
package com.mibelix.treatment.activity.shop;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mibelix.treatment.R;

public class AddAddressActivity_ViewBinding implements Unbinder {
    private AddAddressActivity target;
    /**
     * Kept so that unbind can detach the click listener it set on the area row.
     */
    private View areaView;

    @UiThread
    public AddAddressActivity_ViewBinding(AddAddressActivity target) {
        // With no explicit root, views are searched for from the activity window's decor view.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public AddAddressActivity_ViewBinding(final AddAddressActivity target, View source) {
        this.target = target;
        target.mAddAddressReceiver = Utils.findRequiredViewAsType(source, R.id.add_address_receiver, "field 'mAddAddressReceiver'", EditText.class);
        target.mAddAddressPhone = Utils.findRequiredViewAsType(source, R.id.add_address_phone, "field 'mAddAddressPhone'", EditText.class);
        target.mAddAddressArea = Utils.findRequiredViewAsType(source, R.id.add_address_area, "field 'mAddAddressArea'", TextView.class);
        target.mAddAddressDetailMsg = Utils.findRequiredViewAsType(source, R.id.add_address_detail_msg, "field 'mAddAddressDetailMsg'", EditText.class);
        target.mAddAddressDefaultSwitch = Utils.findRequiredViewAsType(source, R.id.add_address_default_switch, "field 'mAddAddressDefaultSwitch'", Switch.class);
        target.mAddAddressDefaultLl = Utils.findRequiredViewAsType(source, R.id.add_address_default_ll, "field 'mAddAddressDefaultLl'", LinearLayout.class);
        // This view is looked up only for its click listener and is not stored in any activity
        // field.
        this.areaView = Utils.findRequiredView(source, R.id.add_address_area_ll, "method 'onViewClicked'");
        // DebouncingOnClickListener drops rapid repeat taps, so the city picker is not opened
        // several times in a row.
        this.areaView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onViewClicked();
            }
        });

    }

    @Override
    @CallSuper
    public void unbind() {
        AddAddressActivity target = this.target;
        // A null target means unbind already ran, so calling unbind twice throws instead of
        // clearing the bindings twice.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            // Clearing the target and every bound field means the binding and the activity stop
            // holding view references after unbind.
            this.target = null;
            target.mAddAddressReceiver = null;
            target.mAddAddressPhone = null;
            target.mAddAddressArea = null;
            target.mAddAddressDetailMsg = null;
            target.mAddAddressDefaultSwitch = null;
            target.mAddAddressDefaultLl = null;
            this.areaView.setOnClickListener(null);
            this.areaView = null;
        }
    }
}
