/*
 * Tests the personal data screens under Robolectric, checking each edit both on screen and on the
 * server. Each test logs in, opens PersonalDataActivity and waits for its fields to fill. It then
 * drives a child screen or dialog, or sends the image picker's result back. Finally it reads the
 * user back with serverUser, and sometimes from the stored "register" object. The child screens
 * are reached through the base class helpers; done and pick stand in for the title-bar button and
 * the choice dialogs.
 */
package com.mibelix.treatment.login;

import static com.mibelix.treatment.login.AccountJobsTest.dialogOpen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.gson.reflect.TypeToken;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.okgo.OkGo;
import com.lzy.okrx2.adapter.ObservableBody;
import com.mibelix.treatment.BackendTestBase;
import com.mibelix.treatment.R;
import com.mibelix.treatment.activity.login.NameActivity;
import com.mibelix.treatment.activity.login.PersonalDataActivity;
import com.mibelix.treatment.activity.login.PersonalShortActivity;
import com.mibelix.treatment.model.callback.BaseModel;
import com.mibelix.treatment.model.callback.JsonConvert;
import com.mibelix.treatment.model.entity.RegisterEntity;
import com.mibelix.treatment.util.SpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** Personal data jobs: view it, edit the nickname, introduction, sex and occupation, change the avatar. */
public class PersonalDataJobsTest extends BackendTestBase {

    /**
     * Posts to getUserInfo with the stored token, and JsonConvert parses the body into
     * BaseModel<RegisterEntity>. blockingFirst waits on the calling thread for the first emission,
     * so the test holds the server's answer before asserting. A failed request makes blockingFirst
     * throw, which fails the test. The user is read from data.comeback.
     */
    private RegisterEntity serverUser() {
        return OkGo.<BaseModel<RegisterEntity>>post("https://www.app-server.example/user/getUserInfo.do")
                .headers("token", SpUtils.getString("token"))
                .converter(new JsonConvert<BaseModel<RegisterEntity>>(new TypeToken<BaseModel<RegisterEntity>>() {
                }.getType()))
                .adapt(new ObservableBody<BaseModel<RegisterEntity>>())
                .blockingFirst().data.comeback;
    }

    /** Clicks "完成" in the title bar. */
    private static void done(Activity activity) {
        // Searches the whole window, title bar included, for views whose text matches; if none is
        // found, get(0) throws IndexOutOfBoundsException.
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, "完成", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /**
     * Clicks the row, then chooses an item by index in the newest alert dialog; the row's click
     * must open that dialog first.
     */
    private void pick(PersonalDataActivity data, int id, int item) {
        click(data, id);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    @Test
    public void viewAndEditPersonalData() {
        logIn("13800000002", "123456");
        ActivityController<PersonalDataActivity> controller = Robolectric.buildActivity(PersonalDataActivity.class).setup();
        PersonalDataActivity data = controller.get();
        // The id field is filled only once the user info has arrived, so the asserts below do not
        // race the request.
        waitFor(() -> !text(data, R.id.personal_data_id).isEmpty());
        assertEquals("王护士", text(data, R.id.personal_data_name));
        assertEquals("13800000002", text(data, R.id.personal_data_phone));
        assertEquals("护士", text(data, R.id.personal_data_work_msg));
        assertEquals("未认证", text(data, R.id.personal_data_clerk));

        click(data, R.id.name);
        NameActivity name = next(data, NameActivity.class);
        type(name, R.id.personal_name, "小王护士");
        done(name);
        waitFor(name::isFinishing);
        click(data, R.id.short_detail);
        PersonalShortActivity intro = next(data, PersonalShortActivity.class);
        type(intro, R.id.personal_name, "白班护士");
        done(intro);
        waitFor(intro::isFinishing);
        // The name shows only after this pause and resume (see the wait below), so the screen
        // re-reads the user when it comes back to the front.
        controller.pause().resume();
        waitFor(() -> text(data, R.id.personal_data_name).equals("小王护士"));
        assertEquals("白班护士", text(data, R.id.personal_data_short));

        pick(data, R.id.personal_sex, 0);
        // Waiting for the dialog to close as well as the text means the save request has finished
        // before the next row is opened.
        waitFor(() -> text(data, R.id.personal_data_sex).equals("男") && !dialogOpen());
        pick(data, R.id.personal_data_work_rl, 0);
        waitFor(() -> text(data, R.id.personal_data_work_msg).equals("医生") && !dialogOpen());

        // Checks that the edits reached the server and were not only shown; the stored "register"
        // copy must hold the new job as well.
        RegisterEntity held = serverUser();
        assertEquals("小王护士", held.getName());
        assertEquals("白班护士", held.getIntroduction());
        assertEquals("男", held.getSex());
        assertEquals("医生", held.getJob());
        assertEquals("医生", ((RegisterEntity) SpUtils.getObject("register")).getJob());
    }

    @Test
    public void nicknameAndIntroductionKeepTheirLimits() {
        logIn("13800000002", "123456");
        PersonalDataActivity data = Robolectric.buildActivity(PersonalDataActivity.class).setup().get();
        click(data, R.id.name);
        NameActivity name = next(data, NameActivity.class);
        assertEquals("王护士", text(name, R.id.personal_name));
        // The counter reads characters typed over the limit: three characters of a seven-character
        // maximum.
        assertEquals("3/7", text(name, R.id.personal_name_count));
        type(name, R.id.personal_name, "  ");
        done(name);
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        type(name, R.id.personal_name, "一二三四五六七八");
        // The nickname field accepts more than seven characters and shows "8/7"; only the
        // title-bar button refuses them, and the screen stays open.
        assertEquals("8/7", text(name, R.id.personal_name_count));
        done(name);
        assertEquals("昵称最多只能有7个字", ShadowToast.getTextOfLatestToast());
        assertFalse(name.isFinishing());

        click(data, R.id.short_detail);
        PersonalShortActivity intro = next(data, PersonalShortActivity.class);
        type(intro, R.id.personal_name, "");
        done(intro);
        assertEquals("简介不能为空", ShadowToast.getTextOfLatestToast());
        // Forty-one characters are typed but the field keeps 40, so unlike the nickname, the
        // introduction is capped while typing.
        type(intro, R.id.personal_name, "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十多");
        assertEquals(40, text(intro, R.id.personal_name).length());
        assertEquals("40/40", text(intro, R.id.personal_name_count));
        assertFalse(intro.isFinishing());
        // None of the refused saves changed the server's nickname.
        assertEquals("王护士", serverUser().getName());
    }

    @Test
    public void nicknameAndIntroductionOpenWithNoStoredUser() {
        // No logIn here, so there is no stored user: saving the nickname fails with a toast, and
        // the introduction counter starts at 0/40.
        PersonalDataActivity data = Robolectric.buildActivity(PersonalDataActivity.class).setup().get();
        click(data, R.id.name);
        NameActivity name = next(data, NameActivity.class);
        type(name, R.id.personal_name, "小王护士");
        done(name);
        assertEquals("用户id不存在", ShadowToast.getTextOfLatestToast());
        click(data, R.id.short_detail);
        PersonalShortActivity intro = next(data, PersonalShortActivity.class);
        assertEquals("0/40", text(intro, R.id.personal_name_count));
    }

    private static int centre(ImageView view) {
        // Throws ClassCastException if the drawable is not a RoundedBitmapDrawable; the wait at
        // the end of changeAvatar checks the type first, and && stops it from calling here too
        // early.
        Bitmap shown = ((RoundedBitmapDrawable) view.getDrawable()).getBitmap();
        return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void changeAvatar() throws Exception {
        // A 600x400 plain green picture, written as a JPEG to the public pictures folder so the
        // picker has an image to list.
        Bitmap picture = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GREEN);
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, "me.jpg"))) {
            picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // Granted before the picker opens so that it can read external storage.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        logIn("13800000002", "123456");
        PersonalDataActivity data = Robolectric.buildActivity(PersonalDataActivity.class).setup().get();

        click(data, R.id.personal_data_avatar_rl);
        Intent request = shadowOf(data).getNextStartedActivityForResult().intent;
        ImageGridActivity picker = Robolectric.buildActivity(ImageGridActivity.class, request).setup().get();
        // Finds the grid as the second child of the content view's first child, so this line
        // depends on the picker's layout.
        GridView grid = (GridView) ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        // Position 1 is used as both position and id; a single tap finishes the picker, as the
        // next assert checks.
        grid.performItemClick(null, 1, 1); // cell 0 is the camera
        assertTrue(picker.isFinishing());
        // Hands the picker's result code and intent to the data screen, as the system would when
        // the picker closes.
        shadowOf(data).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        waitFor(() -> "修改头像成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(dialogOpen());

        String headUrl = serverUser().getHeadUrl();
        // The assertion message is the URL, so a failure shows what the server actually stored.
        assertTrue(headUrl, headUrl.startsWith("/upload/"));
        assertEquals(headUrl, ((RegisterEntity) SpUtils.getObject("register")).getHeadUrl());
        ImageView avatar = data.findViewById(R.id.personal_data_avatar);
        // JPEG compression and scaling shift pure green slightly, so the centre pixel is checked
        // against thresholds: green above 200 and red below 60.
        waitFor(() -> avatar.getDrawable() instanceof RoundedBitmapDrawable && Color.green(centre(avatar)) > 200
                && Color.red(centre(avatar)) < 60);
    }

    @Test
    public void avatarPickerGivingNothingChangesNothing() {
        logIn("13800000002", "123456");
        PersonalDataActivity data = Robolectric.buildActivity(PersonalDataActivity.class).setup().get();
        click(data, R.id.personal_data_avatar_rl);
        Intent request = shadowOf(data).getNextStartedActivityForResult().intent;
        // A cancelled result shows no toast; result code 1004 with no intent gives the "no data"
        // toast; neither shows a dialog or changes the server's avatar.
        shadowOf(data).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertNull(ShadowToast.getTextOfLatestToast());
        shadowOf(data).receiveResult(request, 1004, null);
        assertEquals("没有数据", ShadowToast.getTextOfLatestToast());
        assertFalse(dialogOpen());
        assertEquals("/pic/avatar_2.png", serverUser().getHeadUrl());
    }
}
