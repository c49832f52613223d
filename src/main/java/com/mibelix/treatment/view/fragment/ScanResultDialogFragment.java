/*
 * Shows the details of a scanned product in a full-width bottom sheet with its own window
 * animation. The ScanEntity travels to it as a serializable argument under "data", set by
 * newInstance and read back in onCreateDialog. The host activity must implement DismissCallback;
 * onAttach enforces this and onCreateDialog keeps the reference. Whenever the dialog is dismissed,
 * onDismiss calls restartScan so the host can resume scanning.
 */
package com.mibelix.treatment.view.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibelix.treatment.R;
import com.mibelix.treatment.util.DateUtils;
import com.mibelix.treatment.model.callback.DismissCallback;
import com.mibelix.treatment.model.entity.ScanEntity;

public class ScanResultDialogFragment extends DialogFragment {

    private Dialog dialog;
    private DismissCallback dismissCallback;

    public static ScanResultDialogFragment newInstance(ScanEntity scanEntity) {
        ScanResultDialogFragment scanResultDialogFragment = new ScanResultDialogFragment();
        Bundle bundle = new Bundle();
        // Storing the entity in the arguments bundle rather than a field lets it survive fragment
        // recreation; the key must match the one read in onCreateDialog.
        bundle.putSerializable("data", scanEntity);
        scanResultDialogFragment.setArguments(bundle);
        return scanResultDialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        // Checked before super.onAttach, so a host without DismissCallback fails immediately
        // instead of crashing later in onDismiss.
        if (!(getActivity() instanceof DismissCallback)) {
            throw new IllegalStateException("DialogFragment 所在的 activity 必须实现 DismissCallback 接口");
        }
        super.onAttach(context);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = new Dialog(getActivity(), R.style.BottomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_fragment_scan);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
        // The ScanDialog style replaces the window's enter and exit animations for this sheet
        // only.
        window.setWindowAnimations(R.style.ScanDialog);
        LinearLayout dismissButton = dialog.findViewById(R.id.scan_dialog_dismiss_btn);
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TextView goodInteger = dialog.findViewById(R.id.good_integer);
        TextView title = dialog.findViewById(R.id.good_name);
        TextView model = dialog.findViewById(R.id.good_version);
        TextView batch = dialog.findViewById(R.id.good_batch);
        TextView detail = dialog.findViewById(R.id.good_detail);
        TextView shipAddress = dialog.findViewById(R.id.good_delivery_address);
        TextView outTime = dialog.findViewById(R.id.good_production_date);
        // The entity is read back from the same "data" key used in newInstance.
        ScanEntity scanEntity = (ScanEntity) getArguments().getSerializable("data");
        // String.valueOf turns the value into text; an int passed straight to setText would be
        // treated as a string resource id.
        goodInteger.setText(String.valueOf(scanEntity.getValue()));
        title.setText(scanEntity.getTitle());
        model.setText(scanEntity.getModel());
        batch.setText(scanEntity.getBatch());
        detail.setText(scanEntity.getDetail());
        shipAddress.setText(scanEntity.getShipAddress());
        outTime.setText(DateUtils.formatDate(scanEntity.getOutTime()));
        // onDismiss depends on this reference, which is set only here, after the views are filled.
        dismissCallback = (DismissCallback) getActivity();
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs for every way the dialog closes, including the dismiss button, an outside tap or
        // back, so each one asks the host to restart scanning.
        super.onDismiss(dialog);
        dismissCallback.restartScan();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
