/*
 * Shows a centered payment dialog that fills the whole window, with a transparent background and
 * the rest of the screen dimmed. It is built through newInstance, which attaches an empty
 * arguments bundle. Tapping outside does nothing; the close button dismisses, and the other button
 * dismisses and then shows a toast saying withdrawal is not supported. The lifecycle overrides
 * only call super.
 */
package com.mibelix.treatment.view.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.mibelix.treatment.R;
import com.mibelix.treatment.util.ToastUtils;

public class PaymentDialogFragment extends DialogFragment {

    private Dialog dialog;

    public static PaymentDialogFragment newInstance() {

        // An empty bundle is attached so getArguments() never returns null, even though nothing is
        // stored in it.
        PaymentDialogFragment paymentDialogFragment = new PaymentDialogFragment();
        Bundle bundle = new Bundle();
        paymentDialogFragment.setArguments(bundle);
        return paymentDialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_fragment_payment);
        // Outside taps are ignored, so only the two buttons (or the system back action) close the
        // dialog.
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        // Zero decor padding together with MATCH_PARENT width and height lets the layout cover the
        // whole window edge to edge.
        window.getDecorView().setPadding(0, 0, 0, 0);
        layoutParams.dimAmount = 0.7f;
        // A transparent window background means only the layout's own drawing shows over the 0.7
        // dim.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setAttributes(layoutParams);
        TextView close = dialog.findViewById(R.id.payment_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TextView withDrawal = dialog.findViewById(R.id.payment_go_to);
        withDrawal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes first, then a toast reports that withdrawal is not supported;
                // no other action is taken.
                dismiss();
                ToastUtils.show("暂不支持提现");
            }
        });
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
