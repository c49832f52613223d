/*
 * Test base for the app's screens. Each test gets its own backend, started in-process on a port
 * the OS chooses. The JVM's http and https proxy properties send every request the app makes to
 * that backend, whatever host its URL names. Helpers then drive the app as a user would: logIn and
 * post send requests through OkGo with the converter the app uses, click and type act on views,
 * and waitFor and click run the Robolectric main looper so that answers from request threads reach
 * the screens. After each test the looper is drained, the backend is stopped and no plaintext
 * request may have reached it.
 */
package com.mibelix.treatment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okrx2.adapter.ObservableBody;
import com.mibelix.treatment.model.callback.BaseModel;
import com.mibelix.treatment.model.callback.JsonConvert;
import com.mibelix.treatment.model.entity.RegisterEntity;
import com.mibelix.treatment.util.SpUtils;

import server.Backend;

/**
 * Starts the backend replacement in-process on a free port and points the app's URLs at it through the JVM's
 * proxy settings (the truststore for https is set in the pom's surefire argLine).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTestBase {
    /**
     * Set fresh in startBackend before every test, so subclasses can read or change the server's
     * state directly through it.
     */
    protected Backend backend;

    @Before
    public void startBackend() throws Exception {
        // Port 0 lets the backend take any free port, which port() then reports to the proxy
        // settings below.
        backend = Backend.start(0);
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(backend.port()));
        }
        // These fields are static, so without this reset one test's login and price range would
        // carry into the next test in the same JVM.
        TreatmentApplication.loggedIn = false;
        TreatmentApplication.priceRangePosition = 0;
    }

    @After
    public void stopBackend() {
        // Runs what a last click left posted (ButterKnife re-enables clicks there), then stops the backend.
        ShadowLooper.idleMainLooper();
        backend.stop();
        // the app's requests carry the token (and login the password): each one goes through TLS
        assertEquals(java.util.Collections.emptyList(), backend.cleartext());
    }

    /** The requests fail as if the phone were offline until online(true). */
    protected void online(boolean on) throws IOException {
        // Online, the proxy port is the backend's. Offline, it is a port that was just bound and
        // then released by the try block, so nothing listens there and each connection is refused.
        int port = backend.port();
        if (!on) {
            try (ServerSocket closed = new ServerSocket(0)) {
                port = closed.getLocalPort();
            }
        }
        System.setProperty("https.proxyPort", String.valueOf(port));
        // Pooled keep-alive connections would still reach the old port. Evicting them makes the
        // next request dial the new one, so the switch takes effect at once.
        OkGo.getInstance().getOkHttpClient().connectionPool().evictAll();
    }

    /** Logs in as the app does (the token lands in SpUtils through JsonConvert) and marks the app logged in. */
    protected RegisterEntity logIn(String mobile, String password) {
        // blockingFirst holds the test thread until the answer is parsed, so the token is already
        // stored before the next line runs.
        BaseModel<RegisterEntity> answer = OkGo.<BaseModel<RegisterEntity>>post("https://www.app-server.example/user/login.do")
                .params("mobile", mobile)
                .params("password", password)
                .converter(new JsonConvert<BaseModel<RegisterEntity>>(new TypeToken<BaseModel<RegisterEntity>>() {
                }.getType()))
                .adapt(new ObservableBody<BaseModel<RegisterEntity>>())
                .blockingFirst();
        // Stored under the keys the app reads, so screens started afterwards find a saved login
        // with its mobile and password.
        SpUtils.putObject("register", answer.data.comeback);
        SpUtils.putObject("mobile", mobile);
        SpUtils.putObject("password", password);
        TreatmentApplication.loggedIn = true;
        return answer.data.comeback;
    }

    /** A request as the app makes it (token header), for what a test needs beforehand or reads back; data.comeback. */
    protected static <T> T post(Type payload, String name, Object... params) {
        // Builds BaseModel<payload> at runtime, so post(RegisterEntity.class, ...) parses into
        // BaseModel<RegisterEntity>.
        Type type = TypeToken.getParameterized(BaseModel.class, payload).getType();
        PostRequest<BaseModel<T>> request = OkGo.<BaseModel<T>>post("https://www.app-server.example/user/" + name + ".do")
                .headers("token", SpUtils.getString("token"));
        // params are taken as name/value pairs: post(t, "viewArticle", "articleid", 3) sends
        // articleid=3 to /user/viewArticle.do. Names must be Strings, and an odd count runs past
        // the end of the array.
        for (int i = 0; i < params.length; i += 2) {
            request.params((String) params[i], String.valueOf(params[i + 1]));
        }
        BaseModel<T> answer = request.converter(new JsonConvert<BaseModel<T>>(type))
                .adapt(new ObservableBody<BaseModel<T>>()).blockingFirst();
        // An answer without data gives null rather than an exception.
        return answer.data == null ? null : answer.data.comeback;
    }

    /** The intent of the next screen the activity started, which must be of that class. */
    protected static Intent started(Activity from, Class<?> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Opens the next screen the activity started, from the intent it handed over, as the system would. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        // setup() runs the lifecycle up to resume, so the screen is laid out and any requests made
        // in its onCreate have been sent.
        return Robolectric.buildActivity(type, started(from, type)).setup().get();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Writes a small PNG into the phone's pictures folder (what the gallery stand-in lists). */
    protected static File pictureInGallery(String name) throws Exception {
        // mkdirs makes sure the folder exists before the write below; it does nothing when the
        // folder is already there.
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        folder.mkdirs();
        // A 40 by 30 bitmap of one colour is enough to decode as a picture. PNG is lossless, so
        // the quality of 100 has no effect.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Text of a TextView on the screen. */
    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the field (it takes the focus) and types. */
    protected static void type(Activity activity, int id, String text) {
        EditText field = activity.findViewById(id);
        field.requestFocus();
        shadowOf(activity).setCurrentFocus(field); // Robolectric keeps the focus Activity.getCurrentFocus() reports apart
        field.setText(text);
    }

    /**
     * A tap as a person makes it: after the looper has run (ButterKnife takes a click again then; its debounce is
     * static), never in the same millisecond as the last (the cart keys rows by the time), and followed by what it
     * posts to the main looper.
     */
    protected static void click(Activity activity, int id) {
        ShadowLooper.idleMainLooper();
        try {
            // Two milliseconds guarantees that currentTimeMillis has moved on since the last tap.
            Thread.sleep(2);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        activity.findViewById(id).performClick();
        // Runs what the click posted, such as a toast or a fragment change, before the test checks
        // it.
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper until the condition holds: requests are answered on other threads. */
    protected static void waitFor(BooleanSupplier condition) {
        // A ten-second deadline turns a request that never answers into a failure rather than a
        // hung build.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            // Each pass delivers callbacks that request threads have posted, then sleeps 20 ms to
            // give those threads time to work.
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Runs the looper once more after the condition holds, so work posted together with the
        // change that made it true is finished as well.
        ShadowLooper.idleMainLooper();
    }
}
