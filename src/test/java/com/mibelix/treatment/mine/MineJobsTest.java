/*
 * End-to-end tests of the "mine" screens under Robolectric. They log in as one of two seeded
 * users, drive the screens and check what they start, show and store. Most checks read the screen
 * through shown, which joins the text of every visible view into one string. The other helpers
 * find views with a depth-first search, take pager pages by fragment tag, and replay the image
 * picker, action sheet and month dialog. backend.certifyClerk and certifyDealer change a user's
 * status on the server between steps, and post makes calls as the logged-in user. The second phone
 * number belongs to user 3 and the first to user 2, as the profile checks show.
 */
package com.mibelix.treatment.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;

import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.ui.ImagePreviewDelActivity;
import com.mibelix.treatment.BackendTestBase;
import com.mibelix.treatment.R;
import com.mibelix.treatment.activity.MainActivity;
import com.mibelix.treatment.activity.UploadActivity;
import com.mibelix.treatment.activity.WebActivity;
import com.mibelix.treatment.activity.article.ArticleDetailRichActivity;
import com.mibelix.treatment.activity.article.ImageDetailActivity;
import com.mibelix.treatment.activity.login.AuthenticActivity;
import com.mibelix.treatment.activity.login.CollectsActivity;
import com.mibelix.treatment.activity.login.IntegrationActivity;
import com.mibelix.treatment.activity.login.MsgActivity;
import com.mibelix.treatment.activity.login.PersonalDataActivity;
import com.mibelix.treatment.activity.login.PersonalDetailActivity;
import com.mibelix.treatment.activity.login.PicturesActivity;
import com.mibelix.treatment.activity.login.WithdrawActivity;
import com.mibelix.treatment.activity.setting.AdviceBackActivity;
import com.mibelix.treatment.activity.setting.AgentApplyActivity;
import com.mibelix.treatment.activity.setting.CustomerServiceActivity;
import com.mibelix.treatment.activity.setting.SettingActivity;
import com.mibelix.treatment.model.entity.ArticlePublishedInfo;
import com.mibelix.treatment.model.entity.PersonalTab;
import com.mibelix.treatment.util.SpUtils;
import com.mibelix.treatment.view.adapter.ImagePickerAdapter;
import com.mibelix.treatment.view.fragment.MineFragment;
import com.testin.agent.Bugout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;


/** The "mine" jobs 8-14: authentication, points, collects/pictures/upload, the mine tab, messages, feedback, profiles. */
public class MineJobsTest extends BackendTestBase {
    /**
     * Opens PersonalDetailActivity the way its callers do: a PersonalTab under the "data" extra,
     * with the user id and the tab index to show first.
     */
    private static PersonalDetailActivity profile(int uid, int tab) {
        PersonalTab data = new PersonalTab();
        data.setUid(uid);
        data.setTab(tab);
        return Robolectric.buildActivity(PersonalDetailActivity.class, new Intent().putExtra("data", data)).setup().get();
    }

    /** The first shown view under root that matches. */
    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View root, Predicate<View> match) {
        // Pre-order depth-first search that checks only each view's own visibility. A hidden group
        // is not matched itself, but its children are still searched. It returns null when nothing
        // matches, and callers use the result directly, so a miss surfaces as a
        // NullPointerException.
        if (root.getVisibility() == View.VISIBLE && match.test(root)) {
            return (T) root;
        }
        // The instanceof test in the condition ends the loop at once for views that are not
        // groups.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View withText(Activity activity, String text) {
        // contentEquals compares against any CharSequence, so styled text matches too.
        return find(activity.getWindow().getDecorView(), v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }

    /** The texts the views under root show (lists are laid out first), joined by "|". */
    private static String shown(View root) {
        // Unlike find, a hidden view drops its whole subtree, so text on hidden branches never
        // counts as shown.
        if (root.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (root instanceof RecyclerView) {
            // A RecyclerView creates row views only during layout, so it gets an exact 720x4000
            // box; rows lying beyond 4000 pixels would not be created and would not be read.
            root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 720, 4000);
        }
        // Every text view adds its text plus "|", in pre-order, so two rows reading "A" and "B"
        // give "A|B|"; the trailing bar lets a check such as "+10|" match a whole entry.
        StringBuilder out = new StringBuilder(root instanceof TextView ? ((TextView) root).getText() + "|" : "");
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            out.append(shown(((ViewGroup) root).getChildAt(i)));
        }
        return out.toString();
    }

    /** Lays the list out and clicks its row at position. */
    private static void clickRow(View listOrPage, int position) {
        // Uses the first RecyclerView under the view, lays it out through shown so that rows
        // exist, and takes child index as the position; this holds because fresh layout starts at
        // the top.
        RecyclerView list = find(listOrPage, v -> v instanceof RecyclerView);
        shown(list);
        list.getChildAt(position).performClick();
        // Runs the main-looper tasks the click posted, so any start or dialog is in place before
        // the caller checks.
        ShadowLooper.idleMainLooper();
    }

    /** The page at position of a ViewPager whose adapter is a FragmentPagerAdapter. */
    private static View page(FragmentActivity activity, int pagerId, int position) {
        // FragmentPagerAdapter tags each fragment "android:switcher:<pager id>:<position>"; a page
        // not yet created gives a null fragment and this line throws.
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pagerId + ":" + position).getView();
    }

    private static void selectTab(Activity activity, int tabsId, int index) {
        ((TabLayout) activity.findViewById(tabsId)).getTabAt(index).select();
    }

    /** In the picker the host started, the user taps the cells at these positions (then 完成 if it stays); its result goes back. */
    private static void pickInGallery(Activity host, int... positions) {
        // The permission must be held before the picker is built, since it reads the pictures when
        // it is set up.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        started(host, ImageGridActivity.class); // the same start, as the plain list holds it
        // The picker is built from the very intent the host sent, so the options the host set,
        // such as how many it may pick, apply.
        ImageGridActivity picker = Robolectric.buildActivity(ImageGridActivity.class, request.intent).setup().get();
        GridView grid = find(picker.getWindow().getDecorView(), v -> v instanceof GridView);
        for (int position : positions) {
            // Each position is used as both position and id; positions count every grid cell, so
            // the first cell may not be a picture.
            grid.performItemClick(null, position, position);
        }
        // A picker that lets several be chosen stays open after taps and needs its confirm button,
        // found by the text prefix; a single tap finishes a one-picture picker.
        if (!picker.isFinishing()) {
            find(picker.getWindow().getDecorView(), v -> v instanceof TextView && ((TextView) v).getText().toString().startsWith("完成(")).performClick();
        }
        // The result goes back under the host's request intent, so the host takes it as the answer
        // to its own request.
        shadowOf(host).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** The user chooses the button with this title in the action sheet now showing. */
    private static void chooseInSheet(FragmentActivity activity, String title) {
        // Lets the fragment transaction run first, otherwise the "actionSheet" fragment or its
        // dialog may not exist yet.
        ShadowLooper.idleMainLooper();
        ListView items = ((AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("actionSheet"))
                .getDialog()).getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Matches on each item's toString, and every matching item is clicked, not only the
            // first.
            if (title.equals(items.getAdapter().getItem(i).toString())) {
                items.performItemClick(null, i, i);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** The user picks year and month in the month picker dialog and confirms. */
    private static void pickMonth(int year, int month) {
        // Takes the newest dialog; its view's first two children are the year and month pickers,
        // set before the positive button is pressed.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ViewGroup row = (ViewGroup) shadowOf(dialog).getView();
        ((NumberPicker) row.getChildAt(0)).setValue(year);
        ((NumberPicker) row.getChildAt(1)).setValue(month);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    // ---- 8. authentication ----

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void salesmanAuthenticationIsPendingThenCertified() throws Exception {
        logIn("13800000002", "123456");
        // Puts a picture in the gallery for the picker to list; grid position 1 is picked below.
        pictureInGallery("id_face.png");
        PersonalDataActivity data = Robolectric.buildActivity(PersonalDataActivity.class).setup().get();
        assertEquals("未认证", text(data, R.id.personal_data_clerk));
        click(data, R.id.authentic);
        AuthenticActivity auth = next(data, AuthenticActivity.class);
        type(auth, R.id.auth_name, "王芳");
        type(auth, R.id.salesman_id, "2024001");
        click(auth, R.id.auth_identity_face);
        pickInGallery(auth, 1);
        click(auth, R.id.button);
        waitFor(auth::isFinishing);
        // Compared as an escaped literal; the screen closing first means the request finished.
        assertEquals("\u7533\u8bf7\u8ba4\u8bc1\u6210\u529f,\u8bf7\u7b49\u5f85\u5ba1\u6838", toast());

        // A fresh screen reloads the user, so it shows the status the server now holds.
        PersonalDataActivity pending = Robolectric.buildActivity(PersonalDataActivity.class).setup().get();
        waitFor(() -> "认证中".equals(text(pending, R.id.personal_data_clerk)));
        click(pending, R.id.authentic);
        assertEquals("您已经申请审核了,请耐心等待", toast());
        // User 3 is the one logged in with the second phone number; from here its clerk request is
        // accepted.
        backend.certifyClerk(3, true);
        PersonalDataActivity certified = Robolectric.buildActivity(PersonalDataActivity.class).setup().get();
        waitFor(() -> "已认证业务员".equals(text(certified, R.id.personal_data_clerk)));
    }

    @Test
    public void dealerApplicationsFromTheAuthenticTabAndFromSettings() {
        logIn("13800000002", "123456");
        PersonalDataActivity data = Robolectric.buildActivity(PersonalDataActivity.class).setup().get();
        click(data, R.id.authentic);
        AuthenticActivity auth = next(data, AuthenticActivity.class);
        ((ViewPager) auth.findViewById(R.id.exchange_record_vp)).setCurrentItem(1);
        type(auth, R.id.agent_apply_name, "杭州康护医疗器械");
        type(auth, R.id.agent_apply_content, "杭州市区医院渠道");
        click(auth, R.id.agent_apply_commit);
        waitFor(auth::isFinishing);
        assertEquals("申请认证成功,请等待审核", toast());
        PersonalDataActivity pending = Robolectric.buildActivity(PersonalDataActivity.class).setup().get();
        waitFor(() -> "认证中".equals(text(pending, R.id.personal_data_clerk)));

        // After a refusal the status allows a new request, this time made from the settings
        // screen.
        backend.certifyDealer(3, false); // refused: the user applies again from the settings
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(settings, R.id.setting_agent_apply);
        AgentApplyActivity apply = next(settings, AgentApplyActivity.class);
        type(apply, R.id.agent_apply_name, "杭州康护医疗器械");
        type(apply, R.id.agent_apply_content, "杭州及周边药店渠道");
        click(apply, R.id.agent_apply_commit);
        waitFor(apply::isFinishing);
        assertEquals("申请成功", toast());
        backend.certifyDealer(3, true);
        PersonalDataActivity certified = Robolectric.buildActivity(PersonalDataActivity.class).setup().get();
        waitFor(() -> "已认证经销商".equals(text(certified, R.id.personal_data_clerk)));
        // An already-certified user gets only a toast, and no screen is started.
        click(certified, R.id.authentic);
        assertEquals("您已经认证成功了", toast());
        assertNull(shadowOf(certified).getNextStartedActivity());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void authenticationRefusesIncompleteInput() throws Exception {
        logIn("13800000002", "123456");
        AuthenticActivity auth = Robolectric.buildActivity(AuthenticActivity.class).setup().get();
        // The fields are checked in order (name, then number, then picture, then the number's
        // format), and each click stops at the first failure with its own toast.
        click(auth, R.id.button);
        assertEquals("\u8bf7\u8f93\u5165\u59d3\u540d", toast());
        type(auth, R.id.auth_name, "王芳");
        click(auth, R.id.button);
        assertEquals("\u8bf7\u8f93\u5165\u4e1a\u52a1\u5458\u7f16\u53f7", toast());
        // This number passes the empty check but not the format check made after a picture is
        // chosen.
        type(auth, R.id.salesman_id, "A-17");
        click(auth, R.id.button);
        assertEquals("\u8bf7\u9009\u62e9\u56fe\u7247", toast());
        pictureInGallery("id_face.png");
        click(auth, R.id.auth_identity_face);
        pickInGallery(auth, 1);
        click(auth, R.id.button);
        assertEquals("\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u5458\u5de5\u7f16\u53f7", toast());

        ((ViewPager) auth.findViewById(R.id.exchange_record_vp)).setCurrentItem(1);
        type(auth, R.id.agent_apply_name, "   ");
        click(auth, R.id.agent_apply_commit);
        assertEquals("代理商名称不能为空", toast());
        type(auth, R.id.agent_apply_name, "杭州康护医疗器械");
        click(auth, R.id.agent_apply_commit);
        assertEquals("代理商信息不能为空", toast());
        assertFalse(auth.isFinishing());

        // A certified dealer applying again: the server refuses, the screen stays with its dialog closed.
        post(Object.class, "applyForDealer", "dealerName", "杭州康护医疗器械", "dealerInFo", "杭州市区医院渠道");
        backend.certifyDealer(3, true);
        AgentApplyActivity apply = Robolectric.buildActivity(AgentApplyActivity.class).setup().get();
        type(apply, R.id.agent_apply_name, "杭州康护医疗器械");
        type(apply, R.id.agent_apply_content, "新增药店渠道");
        click(apply, R.id.agent_apply_commit);
        waitFor(() -> "您已是认证经销商".equals(toast()));
        assertFalse(apply.isFinishing());
        // The progress dialog is closed even though the request failed, and the screen stays open
        // for another try.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    // ---- 9. points ----

    @Test
    public void pointsByTypeAndMonthAndWithdrawal() {
        logIn("13800000002", "123456");
        // User 3 tips article 4 ten points, so the author's total becomes 800 + 10 = 810 and
        // today's figure reads +10.
        post(Object.class, "tipArticle", "articleid", 4, "value", 10); // 10 points for the doctor today
        logIn("13800000001", "123456");
        IntegrationActivity points = Robolectric.buildActivity(IntegrationActivity.class).setup().get();
        waitFor(() -> "810".equals(text(points, R.id.integer_total)) && shown(page(points, R.id.integer_vp, 0)).contains("初始积分"));
        assertEquals("+10", text(points, R.id.integer_today));
        assertTrue(shown(page(points, R.id.integer_vp, 0)).contains("+800"));

        click(points, R.id.withdraw);
        WithdrawActivity withdraw = next(points, WithdrawActivity.class);
        waitFor(() -> "810".equals(text(withdraw, R.id.withdraw_integration)));
        type(withdraw, R.id.withdraw_name, "李明");
        type(withdraw, R.id.withdraw_account, "liming@alipay.example");
        type(withdraw, R.id.withdraw_value, "300");
        click(withdraw, R.id.withdraw_btn);
        waitFor(withdraw::isFinishing);
        assertEquals("申请成功", toast());
        // The points screen started the withdrawal screen for a result; a cancelled result still
        // makes it reload, so the total drops to 810 - 300 = 510.
        shadowOf(points).receiveResult(shadowOf(points).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        waitFor(() -> "510".equals(text(points, R.id.integer_total)) && shown(page(points, R.id.integer_vp, 0)).contains("-300"));

        // Tab 2 lists only spending (-300, no +800) and tab 1 only income, as the asserts on each
        // page show.
        selectTab(points, R.id.integer_tab, 2);
        waitFor(() -> shown(page(points, R.id.integer_vp, 2)).contains("-300"));
        assertFalse(shown(page(points, R.id.integer_vp, 2)).contains("+800"));
        selectTab(points, R.id.integer_tab, 1);
        waitFor(() -> shown(page(points, R.id.integer_vp, 1)).contains("+800"));
        assertFalse(shown(page(points, R.id.integer_vp, 1)).contains("-300"));

        click(points, R.id.integer_date);
        // With the month set, the all tab keeps +800 but drops today's -300 and +10; "+10|" is
        // matched with its bar so only a whole entry counts.
        pickMonth(2024, 2);
        assertEquals("2024年02月", text(points, R.id.integer_date));
        selectTab(points, R.id.integer_tab, 0);
        waitFor(() -> !shown(page(points, R.id.integer_vp, 0)).contains("-300"));
        assertTrue(shown(page(points, R.id.integer_vp, 0)).contains("+800"));
        assertFalse(shown(page(points, R.id.integer_vp, 0)).contains("+10|"));
        // The reset button clears the month, so the date label shows the all-time text again and
        // today's entries come back.
        click(points, R.id.integer_reset);
        waitFor(() -> shown(page(points, R.id.integer_vp, 0)).contains("-300"));
        assertEquals("全部", text(points, R.id.integer_date));
    }

    @Test
    public void withdrawalRefusesIncompleteZeroTooLargeAndNonNumericAmounts() {
        logIn("13800000002", "123456");
        WithdrawActivity withdraw = Robolectric.buildActivity(WithdrawActivity.class).setup().get();
        // User 3 starts with 300 points here, which bounds the amounts tried below.
        waitFor(() -> "300".equals(text(withdraw, R.id.withdraw_integration)));
        type(withdraw, R.id.withdraw_name, "王芳");
        // A blank account counts as missing, so the check trims or tests for blanks rather than
        // only emptiness.
        type(withdraw, R.id.withdraw_account, "  ");
        type(withdraw, R.id.withdraw_value, "100");
        click(withdraw, R.id.withdraw_btn);
        assertEquals("请补全用户信息", toast());
        type(withdraw, R.id.withdraw_account, "wangfang@alipay.example");
        type(withdraw, R.id.withdraw_value, "0");
        click(withdraw, R.id.withdraw_btn);
        assertEquals("不能提现0积分,请重新输入", toast());
        // 301 is one more than the 300 held, so it is refused before anything is sent.
        type(withdraw, R.id.withdraw_value, "301");
        click(withdraw, R.id.withdraw_btn);
        assertEquals("可提现积分不足,请重新输入", toast());
        // Not a number: the app sends it, the server refuses, the dialog closes and nothing is taken.
        type(withdraw, R.id.withdraw_value, "三百");
        click(withdraw, R.id.withdraw_btn);
        waitFor(() -> "请输入正确的积分数".equals(toast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(withdraw.isFinishing());
        type(withdraw, R.id.withdraw_value, "300");
        click(withdraw, R.id.withdraw_btn);
        waitFor(withdraw::isFinishing);
        WithdrawActivity again = Robolectric.buildActivity(WithdrawActivity.class).setup().get();
        // After 300 of 300 are withdrawn, a new screen shows 0.
        waitFor(() -> "0".equals(text(again, R.id.withdraw_integration)));
    }

    // ---- 10. collects, pictures, upload ----

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void collectsPicturesAndUpload() throws Exception {
        logIn("13800000002", "123456");
        CollectsActivity collects = Robolectric.buildActivity(CollectsActivity.class).setup().get();
        waitFor(() -> shown(collects.findViewById(R.id.collects_list)).contains("术后伤口如何护理"));
        clickRow(collects.findViewById(R.id.collects_list), 0);
        Intent article = started(collects, ArticleDetailRichActivity.class);
        // The row passes the whole article under "data", and its id must match the collected
        // article.
        assertEquals(2, ((ArticlePublishedInfo) article.getSerializableExtra("data")).getId());

        pictureInGallery("wound_1.png");
        pictureInGallery("wound_2.png");
        PicturesActivity pictures = Robolectric.buildActivity(PicturesActivity.class).setup().get();
        // The list shows its empty placeholder before anything is uploaded.
        waitFor(() -> shown(pictures.findViewById(R.id.collects_list)).contains("暂无内容,点击刷新"));
        withText(pictures, "上传").performClick();
        UploadActivity upload = next(pictures, UploadActivity.class);
        RecyclerView cells = upload.findViewById(R.id.upload_list);
        // With no pictures, row 0 is the add cell, which opens the action sheet.
        clickRow(cells, 0);
        chooseInSheet(upload, "相册");
        pickInGallery(upload, 1, 2);
        shown(cells);
        // The add cell stays after the picked pictures while fewer than the maximum are held.
        assertEquals(3, cells.getChildCount()); // two pictures and the add cell
        click(upload, R.id.uploading);
        waitFor(() -> "图片上传成功".equals(toast()));

        // Called directly, in place of the pull-down gesture, to reload the list.
        pictures.onRefresh(); // the user pulls the list down
        // The new entry shows the upload day as yyyy-MM-dd in the JVM's default time zone, so this
        // date must agree with the server's.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date());
        waitFor(() -> shown(pictures.findViewById(R.id.collects_list)).contains(today));
    }

    @Test
    public void uploadTakesOneToEightPicturesAndCollectsFollowRemovals() throws Exception {
        logIn("13800000002", "123456");
        for (int i = 0; i < 9; i++) {
            pictureInGallery("wound_" + i + ".png");
        }
        UploadActivity upload = Robolectric.buildActivity(UploadActivity.class).setup().get();
        click(upload, R.id.uploading);
        // Uploading with nothing picked is refused on the screen.
        assertEquals("请添加至少一张图片", toast());
        RecyclerView cells = upload.findViewById(R.id.upload_list);
        clickRow(cells, 0);
        chooseInSheet(upload, "相册");
        pickInGallery(upload, 1, 2, 3, 4, 5, 6);
        shown(cells);
        assertEquals(7, cells.getChildCount()); // six pictures and the add cell
        // Row 6 is now the add cell, after the six pictures.
        clickRow(cells, 6);
        chooseInSheet(upload, "相册");
        // With six held and a maximum of eight, the picker lets two more be chosen and refuses the
        // third tap with a toast; because the picker stays open, the helper confirms it.
        pickInGallery(upload, 1, 2, 3); // the third is refused: two more make eight
        assertEquals("最多选择2张图片", toast());
        shown(cells);
        // At eight pictures the add cell is hidden, so the child count equals the picture count.
        assertEquals(8, cells.getChildCount()); // eight pictures, no add cell
        clickRow(cells, 0); // the user opens a picture and deletes it
        ShadowActivity.IntentForResult preview = shadowOf(upload).getNextStartedActivityForResult();
        ImagePreviewDelActivity delete = Robolectric.buildActivity(ImagePreviewDelActivity.class, preview.intent).setup().get();
        withText(delete, "删除").performClick();
        // Going back finishes the preview with its result, which carries the list left after the
        // deletion.
        delete.onBackPressed();
        shadowOf(upload).receiveResult(preview.intent, shadowOf(delete).getResultCode(), shadowOf(delete).getResultIntent());
        assertEquals(7, ((ImagePickerAdapter) cells.getAdapter()).getImages().size());
        shown(cells);
        // Seven pictures, below the limit, so the add cell shows again and the count is eight.
        assertEquals(8, cells.getChildCount()); // the add cell is back

        // An article the user no longer collects leaves the list when it comes back.
        ActivityController<CollectsActivity> controller = Robolectric.buildActivity(CollectsActivity.class).setup();
        CollectsActivity collects = controller.get();
        waitFor(() -> shown(collects.findViewById(R.id.collects_list)).contains("术后伤口如何护理"));
        // The screen is stopped while the collect is removed behind it; coming back to the front
        // makes it reload.
        controller.pause().stop();
        post(Void.class, "desCollect", "article_id", 2); // as the article screen opened from the list does
        controller.restart().start().resume();
        waitFor(() -> !shown(collects.findViewById(R.id.collects_list)).contains("术后伤口如何护理"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void uploadOfAPictureGoneFromThePhoneShowsTheError() throws Exception {
        logIn("13800000002", "123456");
        File picture = pictureInGallery("wound_0.png");
        UploadActivity upload = Robolectric.buildActivity(UploadActivity.class).setup().get();
        clickRow(upload.findViewById(R.id.upload_list), 0);
        chooseInSheet(upload, "相册");
        pickInGallery(upload, 1);
        // The file is removed after picking but before uploading, so the picture is still listed
        // but cannot be read, and the upload reports an error.
        assertTrue(picture.delete()); // removed from the phone before the upload
        click(upload, R.id.uploading);
        waitFor(() -> "图片上传出错啦!,请重试".equals(toast()));
    }

    // ---- 11. the mine tab ----

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void mineTabShowsTheSummaryAndOpensEachEntry() {
        logIn("13800000001", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.mine);
        // Commits the fragment transaction, so the mine fragment can be found by its class name.
        ShadowLooper.idleMainLooper();
        View mine = main.getSupportFragmentManager().findFragmentByTag(MineFragment.class.getName()).getView();
        // The summary is matched in layout order: name, introduction, profile link, then count and
        // label for articles, follows and fans.
        waitFor(() -> shown(mine).contains("李医生|外科医生,关注伤口护理|个人资料 >|2|文章|0|关注|1|粉丝|"));
        waitFor(() -> ((ImageView) mine.findViewById(R.id.avatar)).getDrawable() instanceof RoundedBitmapDrawable);

        // Parallel arrays: each entry id at index i must start the screen at the same index in
        // screens.
        int[] entries = {R.id.personal_data, R.id.collects, R.id.picture, R.id.msg, R.id.customer_service_rl,
                R.id.integration, R.id.setting, R.id.article, R.id.follow, R.id.fans};
        List<Class<?>> screens = List.of(PersonalDataActivity.class, CollectsActivity.class, PicturesActivity.class, MsgActivity.class,
                CustomerServiceActivity.class, IntegrationActivity.class, SettingActivity.class,
                PersonalDetailActivity.class, PersonalDetailActivity.class, PersonalDetailActivity.class);
        for (int i = 0; i < entries.length; i++) {
            // Idling before each click lets the previous start settle, so started reads the start
            // this click made.
            ShadowLooper.idleMainLooper();
            mine.findViewById(entries[i]).performClick();
            Intent intent = started(main, screens.get(i));
            // The last three entries open user 2's own profile with tabs 0, 1 and 2 in that order,
            // so the expected tab is i - 7.
            if (i >= 7) { // articles, follows, fans: the own profile on that tab
                PersonalTab tab = (PersonalTab) intent.getSerializableExtra("data");
                assertEquals(2, tab.getUid());
                assertEquals(i - 7, tab.getTab());
            }
        }
    }

    @Test
    public void mineEntriesAndProfilesWithNoStoredUser() {
        logIn("13800000001", "123456");
        // Clears the stored user while the login stays, so the entries that need the user's id
        // start nothing.
        SpUtils.putObject("register", null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.mine);
        View mine = main.getSupportFragmentManager().findFragmentByTag(MineFragment.class.getName()).getView();
        for (int id : new int[]{R.id.article, R.id.follow, R.id.fans}) {
            ShadowLooper.idleMainLooper();
            mine.findViewById(id).performClick();
        }
        assertNull(shadowOf(main).getNextStartedActivity());
        // A profile still loads from the server without a stored user.
        PersonalDetailActivity nurse = profile(3, 0); // a profile's article list
        waitFor(() -> ((ViewPager) nurse.findViewById(R.id.personal_detail_vp)).getAdapter() != null
                && shown(page(nurse, R.id.personal_detail_vp, 0)).contains("夜班护士的睡眠小妙招"));
    }

    // ---- 12. messages ----

    @Test
    public void messagesOfTheThreeTabsOpenWhatTheyName() {
        logIn("13800000002", "123456");
        // User 3 comments on article 2, collects article 4 and tips it, so the author, user 2,
        // gets one comment and two notices.
        post(Object.class, "addComment", "articleId", 2, "content", "写得很清楚");
        post(Void.class, "addCollect", "article_id", 4);
        post(Object.class, "tipArticle", "articleid", 4, "value", 10);
        logIn("13800000001", "123456");

        MsgActivity msgs = Robolectric.buildActivity(MsgActivity.class).setup().get();
        waitFor(() -> shown(page(msgs, R.id.msgs_vp, 0)).contains("积分商城上线"));
        clickRow(page(msgs, R.id.msgs_vp, 0), 0);
        Intent web = started(msgs, WebActivity.class);
        // Row 0 of the system tab opens a web page with the message's link and title.
        assertEquals("https://www.app-server.example/share/#/share/1", web.getStringExtra("url"));
        assertEquals("积分商城上线", web.getStringExtra("title"));

        selectTab(msgs, R.id.msgs_tl, 1);
        waitFor(() -> shown(page(msgs, R.id.msgs_vp, 1)).contains("写得很清楚"));
        clickRow(page(msgs, R.id.msgs_vp, 1), 0);
        assertEquals(2, ((ArticlePublishedInfo) started(msgs, ArticleDetailRichActivity.class).getSerializableExtra("data")).getId());

        selectTab(msgs, R.id.msgs_tl, 2);
        waitFor(() -> shown(page(msgs, R.id.msgs_vp, 2)).contains("收到打赏"));
        String notices = shown(page(msgs, R.id.msgs_vp, 2));
        // The tip was made after the collect, so its notice comes first when the list is sorted
        // newest first.
        assertTrue(notices.indexOf("收到打赏") < notices.indexOf("文章被收藏")); // newest first
        clickRow(page(msgs, R.id.msgs_vp, 2), 0);
        assertEquals(4, ((ArticlePublishedInfo) started(msgs, ArticleDetailRichActivity.class).getSerializableExtra("data")).getId());
        // The collect notice opens the collector's profile (user 3), while the tip notice opens
        // the article.
        clickRow(page(msgs, R.id.msgs_vp, 2), 1);
        assertEquals(3, ((PersonalTab) started(msgs, PersonalDetailActivity.class).getSerializableExtra("data")).getUid());
    }

    // ---- 13. feedback ----

    @Test
    public void feedbackFromSettingsAndTheShakeSwitch() {
        logIn("13800000002", "123456");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(settings, R.id.setting_advice_back);
        AdviceBackActivity advice = next(settings, AdviceBackActivity.class);
        Switch shake = advice.findViewById(R.id.advice_switch);
        // The shake switch starts on; turning it off updates Bugout's stored status at once.
        assertTrue(shake.isChecked());
        shake.performClick();
        assertFalse(Bugout.getShakeStatus(advice));

        withText(advice, "提交").performClick();
        assertEquals("内容不能为空", toast());
        type(advice, R.id.advice_back_advice_et, "希望增加夜间模式");
        // The counter shows how many characters were typed: eight for this text.
        assertEquals("8", text(advice, R.id.advice_back_count_tv));
        withText(advice, "提交").performClick();
        waitFor(advice::isFinishing);
        assertEquals("反馈成功", toast());

        AdviceBackActivity again = Robolectric.buildActivity(AdviceBackActivity.class).setup().get();
        // A new screen reads the stored status, so the switch stays off.
        assertFalse(((Switch) again.findViewById(R.id.advice_switch)).isChecked());
    }

    // ---- 14. a user's profile ----

    private static String tabTitle(Activity activity, int index) {
        // Reads a tab's title, which carries the count in brackets, as in the fans tab.
        return ((TabLayout) activity.findViewById(R.id.personal_detail_tab)).getTabAt(index).getText().toString();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void profileTabsFullAvatarAndFollowing() {
        logIn("13800000001", "123456");
        // User 2's own profile opened on the fans tab; on one's own profile the follow button is
        // invisible.
        PersonalDetailActivity mine = profile(2, 2); // as the mine tab's fans entry opens it
        waitFor(() -> ((ViewPager) mine.findViewById(R.id.personal_detail_vp)).getAdapter() != null
                && shown(page(mine, R.id.personal_detail_vp, 2)).contains("王护士"));
        assertEquals(View.INVISIBLE, mine.findViewById(R.id.follow_btn).getVisibility());
        clickRow(page(mine, R.id.personal_detail_vp, 2), 0);
        PersonalDetailActivity nurse = next(mine, PersonalDetailActivity.class);
        waitFor(() -> ((ViewPager) nurse.findViewById(R.id.personal_detail_vp)).getAdapter() != null
                && shown(page(nurse, R.id.personal_detail_vp, 0)).contains("夜班护士的睡眠小妙招"));
        assertEquals("王护士", text(nurse, R.id.personal_detail_name));
        // The nurse has no fans before the follow, so the count rises to 1 after it.
        assertEquals("粉丝(0)", tabTitle(nurse, 2));
        selectTab(nurse, R.id.personal_detail_tab, 1);
        waitFor(() -> shown(page(nurse, R.id.personal_detail_vp, 1)).contains("李医生"));

        assertEquals("关注", text(nurse, R.id.follow_btn));
        click(nurse, R.id.follow_btn);
        waitFor(() -> "已关注".equals(text(nurse, R.id.follow_btn)));
        assertEquals("关注成功", toast());
        // A freshly built profile shows the follow state and fan count the server now holds.
        PersonalDetailActivity reopened = profile(3, 0);
        waitFor(() -> "已关注".equals(text(reopened, R.id.follow_btn)));
        assertEquals("粉丝(1)", tabTitle(reopened, 2));
        click(reopened, R.id.follow_btn);
        waitFor(() -> "关注".equals(text(reopened, R.id.follow_btn)));
        assertEquals("取消关注成功", toast());

        click(reopened, R.id.personal_detail_avatar);
        Intent avatar = started(reopened, ImageDetailActivity.class);
        @SuppressWarnings("unchecked")
        List<ImageItem> images = (List<ImageItem>) avatar.getSerializableExtra("data");
        // The full-size view gets the server's relative avatar path joined to the image host as a
        // full URL.
        assertEquals("https://www.backend.example/pic/avatar_2.png", images.get(0).path);
        // The image screen stays open with that list, so the extra's form is one it accepts.
        assertFalse(Robolectric.buildActivity(ImageDetailActivity.class, avatar).setup().get().isFinishing());
    }

    @Test
    public void followingNeedsALogin() {
        // Nobody is logged in: the profile still loads, but following is refused with a toast and
        // the button keeps its first state.
        PersonalDetailActivity doctor = profile(2, 0);
        waitFor(() -> "李医生".equals(text(doctor, R.id.personal_detail_name)));
        click(doctor, R.id.follow_btn);
        waitFor(() -> "请先登录".equals(toast()));
        assertEquals("关注", text(doctor, R.id.follow_btn));
    }
}
