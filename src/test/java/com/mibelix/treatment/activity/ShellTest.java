/*
 * Exercises the app's outer frame against the in-process backend. It covers the splash handing
 * over to MainActivity, and the bottom buttons switching fragments or starting other screens
 * depending on login. It also covers the double back press to exit, an intent that selects the
 * shop tab, renewal of a stored login, a QR scan through CaptureActivity and the push receiver's
 * routing. The current tab is read through visibleTab, which asks MainActivity's fragment manager
 * which fragment is showing.
 */
package com.mibelix.treatment.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.app.Fragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mibelix.treatment.BackendTestBase;
import com.mibelix.treatment.R;
import com.mibelix.treatment.activity.login.WelcomeActivity;
import com.mibelix.treatment.receiver.JPushReceiver;
import com.mibelix.treatment.view.fragment.CommunityFragment;
import com.mibelix.treatment.view.fragment.DiscoverFragment;
import com.mibelix.treatment.view.fragment.MineFragment;
import com.mibelix.treatment.view.fragment.ScanResultDialogFragment;
import com.mibelix.treatment.view.fragment.ShopFragment;
import com.mibelix.treatment.zxing.android.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import cn.jpush.android.api.JPushInterface;

/** The shell: splash, bottom tabs, back, the shop intent, scanning and push notifications. */
public class ShellTest extends BackendTestBase {

    /**
     * Drains the main looper first so fragment transactions committed by a click are applied.
     * Returns the class of the first visible fragment, or null when none is shown.
     */
    private Class<?> visibleTab(MainActivity main) {
        ShadowLooper.idleMainLooper();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible()) {
                return fragment.getClass();
            }
        }
        return null;
    }

    @Test
    public void splashOpensMainOnTheCommunityTab() {
        FlashActivity flash = Robolectric.buildActivity(FlashActivity.class).setup().get();
        // Advances the looper's clock by one second, so a start the splash scheduled for later
        // runs now.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent next = shadowOf(flash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(flash.isFinishing());
        // Built from the intent the splash sent, so MainActivity receives exactly what was handed
        // over.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(CommunityFragment.class, visibleTab(main));
    }

    @Test
    public void eachBottomButtonShowsItsTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.selection).performClick();
        assertEquals(ShopFragment.class, visibleTab(main));
        main.findViewById(R.id.discover).performClick();
        assertEquals(DiscoverFragment.class, visibleTab(main));

        // While logged out, the mine button starts the welcome screen with the login prompt and
        // leaves the discover tab in place.
        main.findViewById(R.id.mine).performClick();
        assertEquals(WelcomeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(DiscoverFragment.class, visibleTab(main));

        main.findViewById(R.id.scan).performClick();
        assertEquals(CaptureActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Runs what the clicks posted, including ButterKnife turning clicks on again, before the
        // next performClick.
        ShadowLooper.idleMainLooper();

        // logIn sets TreatmentApplication.loggedIn, which is what lets the same button now show
        // the mine tab.
        logIn("13800000001", "123456");
        main.findViewById(R.id.mine).performClick();
        assertEquals(MineFragment.class, visibleTab(main));
    }

    @Test
    public void backTwiceWithinTwoSecondsCloses() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onBackPressed();
        // Runs the posted toast before it is read. The second press follows at once, well inside
        // the two-second window.
        ShadowLooper.idleMainLooper();
        assertEquals(main.getString(R.string.exitToast), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void intentWithDataOneBringsTheShopTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A data extra of 1 is what selects the shop tab. onNewIntent is called directly, as it is
        // when the activity is already running.
        main.onNewIntent(new Intent(main, MainActivity.class).putExtra("data", 1));
        assertEquals(ShopFragment.class, visibleTab(main));
    }

    @Test
    public void savedLoginIsRenewedAtTheStart() {
        // logIn leaves the mobile and password in SpUtils. Clearing the flag afterwards leaves the
        // saved credentials as the only way back in.
        logIn("13800000001", "123456");
        com.mibelix.treatment.TreatmentApplication.loggedIn = false;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The renewal is a request answered on another thread, so the looper runs until the flag
        // is set again.
        waitFor(() -> com.mibelix.treatment.TreatmentApplication.loggedIn);
        assertTrue(main.isLoggedIn());
    }

    /**
     * NATIVE graphics give bitmaps real pixel storage, so setPixel and compress produce an image a
     * decoder can read. The qualifiers fix a screen size for the capture layout.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void scannedCodeShowsItsResult() throws Exception {
        logIn("13800000001", "123456");
        // Each true cell of the 300 by 300 matrix becomes a black pixel and each false cell
        // becomes a white one.
        BitMatrix matrix = new QRCodeWriter().encode("MBX20240003", BarcodeFormat.QR_CODE, 300, 300);
        Bitmap picture = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                picture.setPixel(x, y, matrix.get(x, y) ? 0xff000000 : 0xffffffff);
            }
        }
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, "qr.png"))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Granted up front, so the capture screen built next already holds the camera permission.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        // The result fragment, tagged scanResult, is added only after the scan completes, so
        // waitFor polls the fragment manager until it appears.
        waitFor(() -> capture.getFragmentManager().findFragmentByTag("scanResult") != null);
        ScanResultDialogFragment result = (ScanResultDialogFragment) capture.getFragmentManager().findFragmentByTag("scanResult");
        // A non-null dialog shows the fragment was displayed as a dialog, not just added.
        assertNotNull(result.getDialog());
    }

    @Test
    public void notificationOpensTheScreenItNames() {
        Application app = RuntimeEnvironment.getApplication();
        // The extras carry a JSON object. Its jumpUrl makes the receiver open WebActivity, with
        // that address as the url extra.
        Intent opened = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"jumpUrl\":\"http://www.app-server.example/share/#/articleDetail?articleId=1\"}");
        new JPushReceiver().onReceive(app, opened);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("http://www.app-server.example/share/#/articleDetail?articleId=1", started.getStringExtra("url"));

        // With no jumpUrl the main screen opens when the app is not in front.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), 1, null);
        // IMPORTANCE_CACHED marks the app's single listed process as not in the foreground.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        new JPushReceiver().onReceive(app, new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
                .putExtra(JPushInterface.EXTRA_EXTRA, "{}"));
        // The start is recorded on the application, because the receiver starts screens from the
        // context it is given.
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
