/*
 * Drives the account screens (welcome, login, register, password reset, phone change and the
 * agreement link) under Robolectric, typing into fields and clicking, then checking toasts, values
 * stored in SpUtils and started activities. clickForAnswer works with dialogOpen: it clears
 * earlier toasts, clicks, and waits until a toast has appeared and no dialog is showing, so the
 * text it returns comes from the server's reply. Local validation toasts are read straight after
 * click, without waiting, because they involve no request. getCode requests an SMS code and types
 * in the one the test backend recorded for that number.
 */
package com.mibelix.treatment.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mibelix.treatment.BackendTestBase;
import com.mibelix.treatment.R;
import com.mibelix.treatment.TreatmentApplication;
import com.mibelix.treatment.activity.MainActivity;
import com.mibelix.treatment.activity.WebActivity;
import com.mibelix.treatment.activity.login.ChangePhoneActivity;
import com.mibelix.treatment.activity.login.LoginActivity;
import com.mibelix.treatment.activity.login.PasswordResetActivity;
import com.mibelix.treatment.activity.login.PersonalDataActivity;
import com.mibelix.treatment.activity.login.RegisterActivity;
import com.mibelix.treatment.activity.login.WelcomeActivity;
import com.mibelix.treatment.activity.setting.SettingActivity;
import com.mibelix.treatment.model.entity.RegisterEntity;
import com.mibelix.treatment.util.SpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Account jobs: log in, register, reset the password, change the phone, skip login and the agreement. */
public class AccountJobsTest extends BackendTestBase {

    static boolean dialogOpen() {
        // The shown-dialogs list can keep dialogs from earlier in the test, so each one is checked
        // with isShowing.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /** Clicks, lets the answer come, and returns the toast it left (the progress dialog is closed by then). */
    private String clickForAnswer(Activity activity, int id) {
        // Resetting first keeps a validation toast from an earlier step from satisfying the wait.
        ShadowToast.reset();
        click(activity, id);
        // Both conditions are needed, because a toast may appear while the progress dialog is
        // still up.
        waitFor(() -> ShadowToast.shownToastCount() > 0 && !dialogOpen());
        return ShadowToast.getTextOfLatestToast();
    }

    /** Gets the SMS code on the screen and types it. */
    private void getCode(Activity activity, int button, int codeField, String mobile) {
        assertEquals("发送验证码成功", clickForAnswer(activity, button));
        // After a successful send, the send button is expected to be left unclickable.
        assertFalse(activity.findViewById(button).isClickable());
        // The code is taken from backend.lastCode for that mobile, so it is the one the server
        // will accept.
        type(activity, codeField, backend.lastCode(mobile));
    }

    private static String startedClass(Activity activity) {
        // getNextStartedActivity takes the intent off Robolectric's queue, so each started
        // activity can be read only once.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void logInFromWelcome() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        click(welcome, R.id.login);
        LoginActivity login = next(welcome, LoginActivity.class);
        type(login, R.id.login_phone, "13800000001");
        type(login, R.id.login_password, "123456");
        click(login, R.id.phone_login);
        // Login answers asynchronously, so the test waits on TreatmentApplication.loggedIn before
        // checking what was stored.
        waitFor(() -> TreatmentApplication.loggedIn);

        assertTrue(login.isLoggedIn());
        assertNotNull(SpUtils.getString("token"));
        assertEquals("13800000001", ((RegisterEntity) SpUtils.getObject("register")).getMobile());
        assertEquals(MainActivity.class.getName(), startedClass(login));
        assertTrue(login.isFinishing());
        assertFalse(dialogOpen());
    }

    @Test
    public void loginChecksItsInputAndShowsARefusal() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The login button stays unclickable until both fields are filled and the agreement box is
        // checked.
        assertFalse(login.findViewById(R.id.phone_login).isClickable());
        // A ten-digit number already makes the button clickable but is refused on click, so
        // clickability depends on the fields being filled, not on the number being valid.
        type(login, R.id.login_phone, "1380000000");
        type(login, R.id.login_password, "123456");
        assertTrue(login.findViewById(R.id.phone_login).isClickable());
        ((CheckBox) login.findViewById(R.id.register_chk)).setChecked(false);
        assertFalse(login.findViewById(R.id.phone_login).isClickable());
        ((CheckBox) login.findViewById(R.id.register_chk)).setChecked(true);

        click(login, R.id.phone_login);
        assertEquals("请输入正确手机号", ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_phone, "13800000001");
        // A five-character password is refused locally, before any request.
        type(login, R.id.login_password, "12345");
        click(login, R.id.phone_login);
        assertEquals("请输入6位以上的密码", ShadowToast.getTextOfLatestToast());

        type(login, R.id.login_password, "654321");
        // The wrong password reaches the server, and its refusal leaves no "register" object
        // stored.
        assertEquals("密码错误", clickForAnswer(login, R.id.phone_login));
        assertFalse(login.isLoggedIn());
        assertNull(SpUtils.getObject("register"));
    }

    @Test
    public void registerWithSmsCodeLogsIn() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        click(welcome, R.id.register);
        RegisterActivity register = next(welcome, RegisterActivity.class);
        type(register, R.id.phone, "13900000009");
        getCode(register, R.id.get_code, R.id.code, "13900000009");
        type(register, R.id.password, "abcdef");
        click(register, R.id.register_login);
        waitFor(() -> TreatmentApplication.loggedIn);

        assertEquals("13900000009", ((RegisterEntity) SpUtils.getObject("register")).getMobile());
        assertNotNull(SpUtils.getString("token"));
        assertEquals(MainActivity.class.getName(), startedClass(register));
        assertFalse(dialogOpen());
        // Logging in with the new credentials succeeds only if the server kept the account.
        logIn("13900000009", "abcdef"); // the server holds the new account
    }

    @Test
    public void registerChecksItsInputAndShowsRefusals() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((CheckBox) register.findViewById(R.id.register_chk)).setChecked(false);
        assertFalse(register.findViewById(R.id.register_login).isEnabled());
        ((CheckBox) register.findViewById(R.id.register_chk)).setChecked(true);
        // A ten-digit number starting with 2 is refused both by the code button and by the
        // register button, each with its own toast text.
        type(register, R.id.phone, "2390000000");
        click(register, R.id.get_code);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        click(register, R.id.register_login);
        assertEquals("请输入正确手机号", ShadowToast.getTextOfLatestToast());

        type(register, R.id.phone, "13900000009");
        click(register, R.id.register_login);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        // "000000" passes the local checks, but the server rejects it as a wrong code.
        type(register, R.id.code, "000000");
        type(register, R.id.password, "abc");
        click(register, R.id.register_login);
        assertEquals("请输入6位以上的密码", ShadowToast.getTextOfLatestToast());
        type(register, R.id.password, "abcdef");
        assertEquals("验证码错误", clickForAnswer(register, R.id.register_login));

        // An already registered number still gets a code, but the registration itself is refused.
        type(register, R.id.phone, "13800000001");
        getCode(register, R.id.get_code, R.id.code, "13800000001");
        assertEquals("该手机号已注册", clickForAnswer(register, R.id.register_login));
        assertFalse(register.isLoggedIn());
    }

    @Test
    public void resetForgottenPasswordThenLogIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.password_reset);
        PasswordResetActivity reset = next(login, PasswordResetActivity.class);
        // Opened from login, the phone field is editable; opened from personal data, it is
        // disabled and prefilled with the logged-in number.
        assertTrue(reset.findViewById(R.id.password_phone).isEnabled());
        type(reset, R.id.password_phone, "13800000002");
        getCode(reset, R.id.password_get_code, R.id.password_code, "13800000002");
        type(reset, R.id.password_et, "newpass1");
        assertEquals("修改密码成功", clickForAnswer(reset, R.id.finish));
        assertTrue(reset.isFinishing());

        // The same login activity is reused after the reset screen finishes.
        type(login, R.id.login_phone, "13800000002");
        type(login, R.id.login_password, "newpass1");
        click(login, R.id.phone_login);
        waitFor(() -> TreatmentApplication.loggedIn);
        assertEquals("13800000002", ((RegisterEntity) SpUtils.getObject("register")).getMobile());
    }

    @Test
    public void changePasswordFromPersonalDataChecksItsInput() {
        logIn("13800000002", "123456");
        PersonalDataActivity data = Robolectric.buildActivity(PersonalDataActivity.class).setup().get();
        click(data, R.id.change_password);
        PasswordResetActivity reset = next(data, PasswordResetActivity.class);
        assertFalse(reset.findViewById(R.id.password_phone).isEnabled());
        assertEquals("13800000002", ((TextView) reset.findViewById(R.id.password_phone)).getText().toString());

        click(reset, R.id.finish);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        type(reset, R.id.password_code, "000000");
        type(reset, R.id.password_et, "12345");
        click(reset, R.id.finish);
        assertEquals("请输入6位以上的新密码", ShadowToast.getTextOfLatestToast());
        type(reset, R.id.password_et, "newpass2");
        assertEquals("验证码错误", clickForAnswer(reset, R.id.finish));
        assertFalse(reset.isFinishing());

        getCode(reset, R.id.password_get_code, R.id.password_code, "13800000002");
        assertEquals("修改密码成功", clickForAnswer(reset, R.id.finish));
        // A successful change also updates the password stored in SpUtils.
        assertEquals("newpass2", SpUtils.getString("password"));
        logIn("13800000002", "newpass2");
    }

    @Test
    public void changePhoneFromPersonalData() {
        logIn("13800000002", "123456");
        ActivityController<PersonalDataActivity> controller = Robolectric.buildActivity(PersonalDataActivity.class).setup();
        PersonalDataActivity data = controller.get();
        click(data, R.id.personal_phone);
        ChangePhoneActivity change = next(data, ChangePhoneActivity.class);
        type(change, R.id.change_phone, "13900000042");
        getCode(change, R.id.change_phone_get_code, R.id.change_phone_code, "13900000042");
        type(change, R.id.change_phone_password, "123456");
        assertEquals("修改手机号成功", clickForAnswer(change, R.id.change_phone_btn));

        assertTrue(change.isFinishing());
        assertEquals("13900000042", ((RegisterEntity) SpUtils.getObject("register")).getMobile());
        assertEquals("13900000042", SpUtils.getString("mobile"));
        // Pausing and resuming the personal data screen is expected to make it show the new number
        // again.
        controller.pause().resume();
        TextView shown = data.findViewById(R.id.personal_data_phone);
        waitFor(() -> shown.getText().toString().equals("13900000042"));
        logIn("13900000042", "123456"); // the server holds the new number
    }

    @Test
    public void changePhoneFromSettingsChecksItsInput() {
        logIn("13800000002", "123456");
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(setting, R.id.setting_change_phone);
        ChangePhoneActivity change = next(setting, ChangePhoneActivity.class);

        // A nine-digit number fails the check on both buttons.
        type(change, R.id.change_phone, "139000000");
        click(change, R.id.change_phone_get_code);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        click(change, R.id.change_phone_btn);
        assertEquals("请输入正确手机号", ShadowToast.getTextOfLatestToast());
        type(change, R.id.change_phone, "13900000042");
        click(change, R.id.change_phone_btn);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        getCode(change, R.id.change_phone_get_code, R.id.change_phone_code, "13900000042");
        click(change, R.id.change_phone_btn);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        type(change, R.id.change_phone_password, "wrong1");
        assertEquals("密码错误", clickForAnswer(change, R.id.change_phone_btn));
        assertFalse(change.isFinishing());
        // A refused change leaves the stored mobile as it was.
        assertEquals("13800000002", ((RegisterEntity) SpUtils.getObject("register")).getMobile());
    }

    @Test
    public void skipLoginAndReadTheAgreement() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        click(welcome, R.id.register_later);
        assertEquals(MainActivity.class.getName(), startedClass(welcome));
        assertTrue(welcome.isFinishing());
        assertFalse(welcome.isLoggedIn());

        // Both screens carry the same agreement link, so the same checks run on each.
        for (Class<? extends Activity> screen : new Class[]{LoginActivity.class, RegisterActivity.class}) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            TextView protocol = activity.findViewById(R.id.register_user_protocol);
            Spanned text = (Spanned) protocol.getText();
            // Calling onClick on the text's first ClickableSpan stands in for a tap on the link.
            text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(protocol);
            WebActivity web = next(activity, WebActivity.class);
            String url = shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
            // Only the path is checked, so the test does not depend on the host the WebView loads.
            assertTrue(url, url.endsWith("/share/#/userMessage"));
        }
    }
}
