/*
 * Exercises the picture viewer, the discover tab's WebView and the older article detail and
 * rich-editor screens, again against the test backend. Screens are built with Robolectric and
 * driven by clicks, dialog items, popup items and results delivered by hand, because Robolectric
 * does not run the activity that a startActivityForResult would open. Helpers from the other
 * article tests find views, tap feed rows and open the rich detail screen, and the login state set
 * through logIn carries into every screen built afterwards. Tests that decode or draw pictures run
 * with native graphics.
 */
package com.mibelix.treatment.article;

import static com.mibelix.treatment.article.ArticleAuthorJobsTest.barRight;
import static com.mibelix.treatment.article.ArticleAuthorJobsTest.find;
import static com.mibelix.treatment.article.ArticleAuthorJobsTest.openDetailScreen;
import static com.mibelix.treatment.article.ArticleReadJobsTest.commentRow;
import static com.mibelix.treatment.article.FeedJobsTest.publish;
import static com.mibelix.treatment.article.ArticleAuthorJobsTest.row;
import static com.mibelix.treatment.article.ArticleAuthorJobsTest.tapArticle;
import static com.mibelix.treatment.article.ArticleAuthorJobsTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.mibelix.treatment.BackendTestBase;
import com.mibelix.treatment.R;
import com.mibelix.treatment.activity.MainActivity;
import com.mibelix.treatment.activity.article.ArticleDetailActivity;
import com.mibelix.treatment.activity.article.ArticleDetailRichActivity;
import com.mibelix.treatment.activity.article.ImageDetailActivity;
import com.mibelix.treatment.activity.article.NewEditorActivity;
import com.mibelix.treatment.activity.login.WelcomeActivity;
import com.mibelix.treatment.base.StatusView;
import com.mibelix.treatment.model.entity.ArticlePublishedInfo;
import com.mibelix.treatment.model.entity.RegisterEntity;
import com.mibelix.treatment.model.entity.ReplyEntity;
import com.mibelix.treatment.util.SpUtils;
import com.mibelix.treatment.view.fragment.CommentDialogFragment;
import com.mibelix.treatment.view.fragment.DiscoverFragment;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;

import org.wordpress.android.editor.EditorFragment;

/** The picture viewer, the discover page and the older article screens (detail and rich editor). */
public class ArticleScreensJobsTest extends BackendTestBase {

    /**
     * After each test, anything still queued on the main looper is run, so late callbacks do not
     * spill into the next test.
     */
    @After
    public void idle() {
        ShadowLooper.idleMainLooper();
    }

    /**
     * Opens the older detail screen on an article by id and author alone, as a list row would; the
     * author may be null.
     */
    private ArticleDetailActivity olderDetail(int id, RegisterEntity author) {
        ArticlePublishedInfo info = new ArticlePublishedInfo();
        info.setId(id);
        info.setUser(author);
        ArticleDetailActivity detail = Robolectric.buildActivity(ArticleDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ArticleDetailActivity.class).putExtra("data", info)).setup().get();
        // The progress bar is hidden once the article has loaded, so its GONE state marks the end
        // of loading.
        waitFor(() -> detail.findViewById(R.id.article_detail_pb).getVisibility() == View.GONE);
        return detail;
    }

    private static String title(Activity screen) {
        // The screen title is the first child of the StatusView's title layout, found by type
        // anywhere in the window.
        return ((TextView) find(screen.getWindow().getDecorView(), StatusView.class).getTitleLayout().getChildAt(0)).getText().toString();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void picturesOpenFullScreenAndSwipe() {
        // Two remote pictures are passed, and the viewer is asked to open at index 1.
        ArrayList<ImageItem> images = new ArrayList<>();
        for (String name : new String[]{"article_1.png", "article_2.png"}) {
            ImageItem item = new ImageItem();
            item.path = "http://www.app-server.example/pic/" + name;
            images.add(item);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageDetailActivity.class)
                .putExtra("data", images).putExtra("position", 1);
        ImageDetailActivity viewer = Robolectric.buildActivity(ImageDetailActivity.class, intent).setup().get();
        ViewPager pager = viewer.findViewById(R.id.image_detail_vp);
        assertEquals(1, pager.getCurrentItem());
        // The title counts from one, so index 1 of two reads 2/2.
        assertEquals("2/2", title(viewer));
        // The viewer draws under a translucent status bar for its full-screen look.
        assertTrue((viewer.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0);

        // Moving the pager must update the title as well, to 1/2.
        pager.setCurrentItem(0);
        assertEquals("1/2", title(viewer));
        pager.getChildAt(0).performClick(); // a tap on the picture closes the viewer
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void discoverTabShowsTheDiscoverPage() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.discover).performClick();
        ShadowLooper.idleMainLooper();
        DiscoverFragment discover = (DiscoverFragment) main.getSupportFragmentManager().findFragmentByTag(DiscoverFragment.class.getName());
        WebView web = discover.getView().findViewById(R.id.webView);
        ProgressBar progress = discover.getView().findViewById(R.id.pb);
        // The tab must load the hosted discover page with JavaScript on.
        String page = shadowOf(web).getLastLoadedUrl();
        assertEquals("https://www.server.example/share/#/discover", page);
        assertTrue(web.getSettings().getJavaScriptEnabled());

        // The page itself is fetched over HTTP to check that it answers 200 and carries the
        // discover route the app asks for.
        HttpURLConnection connection = (HttpURLConnection) new URL(page).openConnection();
        try (InputStream in = connection.getInputStream()) {
            assertEquals(200, connection.getResponseCode());
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("route === 'discover'"));
        }
        // Below 100 the bar shows and tracks the value; at 100 it is hidden.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(40, progress.getProgress());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, progress.getVisibility());
        // the page's article links and its data requests stay inside the WebView
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.server.example/share/#/share/2"));
        // A null from shouldInterceptRequest lets the WebView load the request normally; the
        // no-host case must not fail either.
        assertEquals(null, shadowOf(web).getWebViewClient().shouldInterceptRequest(web, "http://www.server.example/user/getIndexArticle.do"));
        assertEquals(null, shadowOf(web).getWebViewClient().shouldInterceptRequest(web, "about:blank")); // no host in it
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void olderArticleDetailShowsTheArticleAndWorks() {
        logIn("13800000002", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView feed = main.findViewById(R.id.community_article_list);
        waitFor(() -> !titles(feed).isEmpty());
        // The feed's intent is retargeted to the older screen with setClass, which keeps its
        // extras.
        Intent intent = tapArticle(main, feed, "术后伤口如何护理").setClass(main, ArticleDetailActivity.class);
        ArticleDetailActivity detail = Robolectric.buildActivity(ArticleDetailActivity.class, intent).setup().get();
        waitFor(() -> detail.findViewById(R.id.article_detail_pb).getVisibility() == View.GONE);
        // Half a second of delayed main-looper work is run so the list's rows are built before
        // they are read.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        RecyclerView list = detail.findViewById(R.id.article_detail_list);
        // Row 0 is the article head, row 1 its picture, row 2 the comment header.
        View head = row(list, 0);
        assertEquals("术后伤口如何护理", ((TextView) head.findViewById(R.id.article_detail_title)).getText().toString());
        assertEquals("李医生", ((TextView) head.findViewById(R.id.article_detail_name)).getText().toString());
        assertTrue(((TextView) head.findViewById(R.id.article_detail_content)).getText().toString().startsWith("1. 保持伤口清洁干燥"));
        assertEquals("精彩评论(1)", ((TextView) row(list, 2).findViewById(R.id.comment_total)).getText().toString());

        // A tap on the picture opens the viewer with a one-item list holding that picture's URL.
        row(list, 1).performClick(); // the article's picture
        Intent viewer = shadowOf(detail).getNextStartedActivity();
        assertEquals(ImageDetailActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("https://www.app-server.example/pic/article_2.png", ((ArrayList<ImageItem>) viewer.getSerializableExtra("data")).get(0).path);

        CheckBox collect = detail.findViewById(R.id.article_detail_collect);
        // The seed data has this account already collecting the article, so the click uncollects
        // it.
        assertTrue(collect.isChecked()); // collected before
        detail.findViewById(R.id.article_detail_collect_ll).performClick();
        waitFor(() -> "取消收藏成功".equals(toast()));
        assertFalse(collect.isChecked());

        ShadowLooper.idleMainLooper();
        detail.findViewById(R.id.article_detail_share).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Item 1 of the share dialog is QQ.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        assertEquals("QQ 分享成功啦", toast());
        // The share is checked through the log line it writes under the ShareAction tag: title,
        // author and app name, the article link, the start of the text, and an 80 by 80 thumbnail.
        String shared = ShadowLog.getLogsForTag("ShareAction").get(0).msg;
        assertTrue(shared, shared.startsWith("share to QQ: 术后伤口如何护理-李医生-Treatment https://www.app-server.example/share/#/share/2 1. 保持"));
        assertTrue(shared, shared.endsWith("thumb 80x80"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void richEditorPutsInAnUploadedPicture() throws Exception {
        logIn("13800000001", "123456");
        // The read permission is granted so the picker can list the gallery, where
        // pictureInGallery has put the file.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File picture = pictureInGallery("editor.png");
        NewEditorActivity editor = Robolectric.buildActivity(NewEditorActivity.class).setup().get();
        EditorFragment fragment = (EditorFragment) editor.getFragmentManager().findFragmentById(R.id.post_editor);
        EditText titleField = find(fragment.getView(), EditText.class);
        assertEquals("Post Title", titleField.getHint().toString());

        // The third child of the editor's first column is the insert-picture button; item 1 of its
        // dialog picks from the album.
        ViewGroup column = (ViewGroup) ((ViewGroup) fragment.getView()).getChildAt(0);
        column.getChildAt(2).performClick(); // 插入图片
        ShadowLooper.idleMainLooper();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1); // 相册
        Intent gallery = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(ImageGridActivity.class.getName(), gallery.getComponent().getClassName());

        ImageGridActivity picker = Robolectric.buildActivity(ImageGridActivity.class, gallery).setup().get();
        GridView cells = find(picker.getWindow().getDecorView(), GridView.class);
        // The grid is searched for the cell whose item is the placed file, and that cell is
        // selected.
        for (int i = 0; i < cells.getAdapter().getCount(); i++) {
            if (picture.equals(cells.getAdapter().getItem(i))) {
                cells.performItemClick(null, i, i);
            }
        }
        ViewGroup bar = (ViewGroup) ((ViewGroup) cells.getParent()).getChildAt(0);
        // The last child of the picker's top bar confirms the selection.
        bar.getChildAt(bar.getChildCount() - 1).performClick();
        // The picker's result is handed back to the editor by hand, as the framework would do on
        // return.
        shadowOf(editor).receiveResult(gallery, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The picture first goes into the content under its local path.
        assertTrue(fragment.getContent().toString().contains("<img src=\"" + picture.getAbsolutePath() + "\" />"));

        // Once the upload answers, the local path is replaced by a server URL; startsWith holds
        // because the picture is the content's first element.
        waitFor(() -> fragment.getContent().toString().startsWith("<img src=\"https://www.app-server.example/upload/"));
        assertEquals("图片上传成功", toast());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void olderScreensRefuseWithoutLoginForRejectedArticlesAndOnAFailedUpload() throws Exception {
        // A guest opens article 2 with no author set; collecting it must toast and open the login
        // screen.
        ArticleDetailActivity guest = olderDetail(2, null);
        guest.findViewById(R.id.article_detail_collect_ll).performClick();
        assertEquals("请先登录", toast());
        assertEquals(WelcomeActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

        // logIn returns the logged-in user, who is the author of article 2, so the tip is refused
        // as a self-tip.
        RegisterEntity me = logIn("13800000001", "123456"); // through the login screen, back on article 2 of his
        click(guest, R.id.forward_tip);
        assertEquals("自己不能给自己打赏", toast());
        // A new article is published, then refused through the backend with a reason, so the older
        // screen refuses to share it.
        int id = publish("被退回的文章", 2);
        backend.verifyArticle(id, false, "不符合规范");
        ArticleDetailActivity own = olderDetail(id, me);
        own.findViewById(R.id.article_detail_share).performClick();
        assertEquals("审核不通过文章无法分享", toast());
        // The bar's right button opens a popup whose first item deletes the article; the screen
        // finishes once the server confirms.
        barRight(own).performClick();
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.pop_article_detail_lv)).performItemClick(null, 0, 0);
        waitFor(own::isFinishing);
        assertEquals("删除文章成功", toast());

        NewEditorActivity editor = Robolectric.buildActivity(NewEditorActivity.class).setup().get();
        EditorFragment fragment = (EditorFragment) editor.getFragmentManager().findFragmentById(R.id.post_editor);
        ((ViewGroup) ((ViewGroup) fragment.getView()).getChildAt(0)).getChildAt(2).performClick();
        ShadowLooper.idleMainLooper();
        // Item 0 of the insert-picture dialog is the camera, which the picker is asked to open
        // through the TAKE extra.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0); // 相机
        Intent camera = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertTrue(camera.getBooleanExtra("TAKE", false));
        ImageItem taken = new ImageItem();
        taken.path = pictureInGallery("editor.png").getAbsolutePath();
        ArrayList<ImageItem> items = new ArrayList<>();
        items.add(taken);
        // An expired token makes the upload fail on the server's side.
        SpUtils.putObject("token", "expired"); // the server no longer knows the caller
        // The camera result is delivered with result code 1004 and the list of taken items under
        // extra_result_items.
        shadowOf(editor).receiveResult(camera, 1004, new Intent().putExtra("extra_result_items", items));
        waitFor(() -> "图片上传出错啦!,请重试".equals(toast()));
        // After a failed upload the content still holds the local path.
        assertTrue(fragment.getContent().toString().contains(taken.path));

        // The toast is cleared because the second failure shows the same text, which would
        // otherwise end the wait at once.
        ShadowToast.reset();
        taken.path = pictureInGallery("broken.png").getAbsolutePath();
        // The file keeps a .png name but holds plain text, so this upload fails on the picture
        // itself.
        java.nio.file.Files.write(new File(taken.path).toPath(), "not a picture".getBytes());
        shadowOf(editor).receiveResult(camera, 1004, new Intent().putExtra("extra_result_items", items));
        waitFor(() -> "图片上传出错啦!,请重试".equals(toast()));
    }

    /** Article 2 on the article screen, its page loaded. */
    private static ActivityController<ArticleDetailRichActivity> article2() {
        ArticlePublishedInfo info = new ArticlePublishedInfo();
        info.setId(2);
        // openDetailScreen returns the controller so a test can drive the activity's lifecycle
        // after it has loaded.
        return openDetailScreen(new Intent(RuntimeEnvironment.getApplication(), ArticleDetailRichActivity.class).putExtra("data", info));
    }

    @Test
    public void commentAnsweredAfterTheUserLeftClosesTheBox() {
        logIn("13800000002", "123456");
        ActivityController<ArticleDetailRichActivity> screen = article2();
        ArticleDetailRichActivity detail = screen.get();
        click(detail, R.id.comment_rl);
        Dialog box = CommentDialogFragment.getInstance().getDialog();
        ((EditText) box.findViewById(R.id.comment_et)).setText("换药前要洗手");
        // The comment is sent, and the screen is paused, saved and stopped before the server
        // answers.
        box.findViewById(R.id.comment_btn).performClick();
        screen.pause().saveInstanceState(new Bundle()).stop(); // home, before the server answers
        // The answer still updates the count after the activity was stopped.
        waitFor(() -> "精彩评论(2)".equals(text(detail, R.id.comment_total)));
        assertFalse(box.isShowing());
        // The box is dismissed and its fragment removed even though the state was saved before the
        // answer came.
        assertNull(detail.getFragmentManager().findFragmentByTag("commentFragment")); // the box's removal went through
    }

    @Test
    public void replyWhoseAnswerNamesNoTargetStillShowsAndAnswers() {
        logIn("13800000002", "123456");
        // The server's answer is given straight to replySuccess; position 0 attaches it to the
        // first comment.
        ArticleDetailRichActivity detail = article2().get();
        // the server's answer to a reply to a reply leaves out the name of whom it answers
        detail.replySuccess(new Gson().fromJson("{\"id\":9,\"user\":{\"id\":3,\"name\":\"王护士\"},\"content\":\"好的\","
                + "\"comOrRe\":false,\"targetUserId\":2,\"position\":0}", ReplyEntity.class));
        RecyclerView replies = commentRow(detail, 0).findViewById(R.id.reply_list);
        // The new reply sits at index 1, after the seeded reply.
        TextView reply = replies.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.reply_content);
        // With no target name, the text is only author colon content, without a reply-to part.
        assertEquals("王护士:好的", reply.getText().toString());
        reply.performClick();
        ShadowLooper.idleMainLooper();
        // Tapping that reply must still open the box with a hint naming its author.
        assertEquals("回复王护士:", ((EditText) CommentDialogFragment.getInstance().getDialog().findViewById(R.id.comment_et)).getHint().toString());
        // The box is dismissed so it does not carry into the next test.
        CommentDialogFragment.getInstance().dismiss();
    }
}
