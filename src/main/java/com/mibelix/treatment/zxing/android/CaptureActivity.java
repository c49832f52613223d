/*
 * Scans a product QR code from a single camera frame and asks the server for the result. initViews
 * wires the scan button and starts one scan at once. scanWithPermission either scans or requests
 * the camera permission, and EasyPermissions routes the answer back to onPermissionsGranted or
 * onPermissionsDenied. scan shows the frame, decodes it with zxing and, on success, posts the code
 * with the saved token; it maps the reply off the main thread and opens ScanResultDialogFragment
 * with it. restartScan, the DismissCallback method, runs scan again.
 */
package com.mibelix.treatment.zxing.android;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import android.Manifest;
import android.graphics.Bitmap;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.ImageView;

import camera.CameraFrames;

import com.google.gson.reflect.TypeToken;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lzy.okgo.OkGo;
import com.lzy.okrx2.adapter.ObservableBody;
import com.mibelix.treatment.R;
import com.mibelix.treatment.base.BaseActivity;
import com.mibelix.treatment.base.ErrorHandlingObserver;
import com.mibelix.treatment.model.callback.BaseModel;
import com.mibelix.treatment.model.callback.DismissCallback;
import com.mibelix.treatment.model.callback.JsonConvert;
import com.mibelix.treatment.model.entity.ScanEntity;
import com.mibelix.treatment.util.SpUtils;
import com.mibelix.treatment.util.ToastUtils;
import com.mibelix.treatment.view.fragment.ScanResultDialogFragment;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 扫描产品二维码：取一帧画面解码，把二维码内容交给服务器，结果显示在 ScanResultDialogFragment 中
 */
public class CaptureActivity extends BaseActivity implements DismissCallback, EasyPermissions.PermissionCallbacks {

    /**
     * 相机权限请求码
     */
    private final int RC_CAMERA = 1;
    /**
     * Shows the frame taken last, so the user sees the picture that was decoded.
     */
    private ImageView mPreview;

    public CaptureActivity() {
        super(R.layout.activity_capture);
    }

    @Override
    protected void initStatusBar() {
        super.initStatusBar();
        showStatusView(R.string.treatment, R.color.light_purple, R.color.white);
        statusView.setLeftIcon(R.drawable.back_ic, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWithSlideOut();
            }
        });
    }

    @Override
    protected void initViews() {
        super.initViews();
        mPreview = findViewById(R.id.capture_preview);
        findViewById(R.id.capture_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scanWithPermission();
            }
        });
        // Scans once as soon as the screen opens; the button repeats the scan.
        scanWithPermission();
    }

    private void scanWithPermission() {
        String[] perms = {Manifest.permission.CAMERA};
        if (EasyPermissions.hasPermissions(this, perms)) {
            scan();
        } else {
            // The request code RC_CAMERA comes back in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, perms, RC_CAMERA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding to EasyPermissions makes it call onPermissionsGranted or onPermissionsDenied
        // on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        scan();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Only a toast is shown; no scan runs.
        ToastUtils.show("\u60a8\u6ca1\u6709\u76f8\u673a\u6743\u9650,\u65e0\u6cd5\u4f7f\u7528\u4e8c\u7ef4\u7801\u529f\u80fd");
    }

    /**
     * 取一帧画面并解码，解码成功后提交二维码内容
     */
    private void scan() {
        // The frame comes straight from CameraFrames.takeFrame; decode treats a null frame as no
        // code.
        Bitmap frame = CameraFrames.takeFrame();
        mPreview.setImageBitmap(frame);
        String code = decode(frame);
        // A failed decode stops here with a toast, and nothing is sent.
        if (code == null) {
            ToastUtils.show("未识别到二维码,请重试");
            return;
        }
        // The TypeToken keeps the generic type BaseModel<ScanEntity> at runtime, so JsonConvert
        // can parse the reply into it.
        Type type = new TypeToken<BaseModel<ScanEntity>>() {
        }.getType();
        // The stored token goes in a header and the decoded text goes in the code parameter.
        OkGo.<BaseModel<ScanEntity>>post("https://www.app-server.example/user/scanCode.do")
                .headers("token", SpUtils.getString("token"))
                .params("code", code)
                .converter(new JsonConvert<BaseModel<ScanEntity>>(type))
                .adapt(new ObservableBody<BaseModel<ScanEntity>>())
                .subscribeOn(Schedulers.io())
                .map(new Function<BaseModel<ScanEntity>, ScanEntity>() {
                    // Runs on the io thread chosen by subscribeOn. It keeps only data.comeback,
                    // which onNext receives after observeOn switches to the main thread.
                    @Override
                    public ScanEntity apply(@NonNull BaseModel<ScanEntity> baseModel) throws Exception {
                        return baseModel.data.comeback;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ErrorHandlingObserver<ScanEntity>() {
                    // Errors are left to ErrorHandlingObserver; only onNext and onSubscribe are
                    // handled here.
                    @Override
                    public void onNext(@NonNull ScanEntity scanEntity) {
                        // On the main thread, the result opens ScanResultDialogFragment under the
                        // tag scanResult.
                        ScanResultDialogFragment.newInstance(scanEntity).show(getFragmentManager(), "scanResult");
                    }

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // The subscription goes to BaseActivity's addDisposable instead of being
                        // held here.
                        addDisposable(d);
                    }
                });
    }

    /**
     * 用 zxing 识别画面中的二维码，识别不出时返回 null
     */
    private String decode(Bitmap frame) {
        // A null frame counts as no code.
        if (frame == null) {
            return null;
        }
        int width = frame.getWidth();
        int height = frame.getHeight();
        // One ARGB int per pixel, so a 640x480 frame needs 307200 ints.
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        // RGBLuminanceSource turns the colours into brightness and HybridBinarizer turns that into
        // black and white, the form QRCodeReader reads.
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        try {
            // TRY_HARDER makes zxing spend more time searching, and only QR codes are tried.
            return new QRCodeReader().decode(binaryBitmap, Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
        } catch (ReaderException e) {
            // ReaderException covers a code not found as well as checksum and format failures, and
            // all of them are reported as null.
            return null;
        }
    }

    @Override
    public void restartScan() {
        // Each restart takes and decodes a new frame.
        scan();
    }
}
