/*
 * Drives an article author's work through the community screens against the in-process backend.
 * This covers sharing an article and deleting one's own article from its detail menu. It also
 * covers the profile list, which shows rejected and pending articles only to their author, and
 * writing with pictures through the gallery picker to topic choice and publishing. Static helpers
 * walk the view tree: find locates views by class, barRight picks the visible right-hand item of a
 * StatusView title bar, and row lays a RecyclerView out so any row has a view. tapArticle and
 * openDetail then lead from a list to a loaded detail screen. Articles are created and judged on
 * the backend with publish and verifyArticle, so each test sets the review state it needs before
 * opening screens.
 */
package com.mibelix.treatment.article;

import static com.mibelix.treatment.article.FeedJobsTest.call;
import static com.mibelix.treatment.article.FeedJobsTest.publish;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.ui.ImagePreviewDelActivity;
import com.mibelix.treatment.BackendTestBase;
import com.mibelix.treatment.R;
import com.mibelix.treatment.activity.MainActivity;
import com.mibelix.treatment.activity.article.AddToTopicActivity;
import com.mibelix.treatment.activity.article.ArticleDetailRichActivity;
import com.mibelix.treatment.activity.article.WriteActivity;
import com.mibelix.treatment.activity.login.PersonalDetailActivity;
import com.mibelix.treatment.activity.login.WelcomeActivity;
import com.mibelix.treatment.base.StatusView;
import com.mibelix.treatment.model.entity.ArticlePublishedInfo;
import com.mibelix.treatment.model.entity.PersonalTab;
import com.mibelix.treatment.model.entity.RegisterEntity;
import com.mibelix.treatment.view.fragment.ArticleFragment;
import com.mibelix.treatment.view.fragment.CommunityFragment;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Community jobs of an author: share, delete, the own list with rejected articles, write and publish. */
public class ArticleAuthorJobsTest extends BackendTestBase {

    /** ButterKnife turns clicks on again from the main looper: let that run before the next test. */
    @After
    public void idle() {
        ShadowLooper.idleMainLooper();
    }

    /**
     * Searches depth-first in child order, starting with root itself. Returns the first view of
     * the class, or null when there is none, so among several matches the earliest in the tree
     * wins.
     */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The title bar's visible view on the right (icon or text). */
    static View barRight(Activity activity) {
        return barRight(activity.getWindow().getDecorView());
    }

    static View barRight(View root) {
        // Expects the tree to hold a StatusView; without one, find returns null and this line
        // throws.
        ViewGroup row = find(root, StatusView.class).getTitleLayout();
        for (int i = 0; i < row.getChildCount(); i++) {
            View v = row.getChildAt(i);
            // Only children placed with ALIGN_PARENT_RIGHT count. getRules holds 0 for a rule that
            // is not set and a non-zero value for one that is.
            int[] rules = ((RelativeLayout.LayoutParams) v.getLayoutParams()).getRules();
            // Visibility filters out whichever variant, icon or text, is not in use. The result is
            // null when neither shows, which tests treat as meaning there is no menu.
            if (v.getVisibility() == View.VISIBLE && rules[RelativeLayout.ALIGN_PARENT_RIGHT] != 0) {
                return v;
            }
        }
        return null;
    }

    static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        // Reads the adapter's data rather than the views, so titles come in list order whether or
        // not rows are laid out. Every item must be an ArticlePublishedInfo.
        for (Object o : ((BaseQuickAdapter) list.getAdapter()).getData()) {
            titles.add(((ArticlePublishedInfo) o).getTitle());
        }
        return titles;
    }

    /** The row at this adapter position, laid out tall enough to hold every row. */
    static View row(RecyclerView list, int position) {
        // An exact size of 720 by 20000 pixels leaves room for every row, so RecyclerView binds a
        // view holder at each position. Without this layout, findViewHolderForAdapterPosition
        // would find nothing.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the row of the article with this title and returns the screen it starts. */
    static Intent tapArticle(Activity host, RecyclerView list, String title) {
        // Adapter positions count header views before the data, so the title's index in the data
        // is shifted by the header count. A title missing from the list gives indexOf -1, which
        // selects the wrong row or none.
        row(list, titles(list).indexOf(title) + ((BaseQuickAdapter) list.getAdapter()).getHeaderLayoutCount()).performClick();
        // The row's click starts the next screen through the looper, so running the looper first
        // makes that start visible to getNextStartedActivity.
        ShadowLooper.idleMainLooper();
        return shadowOf(host).getNextStartedActivity();
    }

    /** Opens the article screen and lets its page finish loading, as the WebView reports it. */
    static ArticleDetailRichActivity openDetail(Intent intent) {
        return openDetailScreen(intent).get();
    }

    /** openDetail, handing back the screen's controller for its lifecycle. */
    static ActivityController<ArticleDetailRichActivity> openDetailScreen(Intent intent) {
        ActivityController<ArticleDetailRichActivity> screen = Robolectric.buildActivity(ArticleDetailRichActivity.class, intent).setup();
        WebView web = screen.get().findViewById(R.id.article_detail_content);
        // The page is loaded only after the screen's article request answers, so the test waits
        // until the WebView records a URL.
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        // Robolectric's WebView loads nothing itself, so reporting 100% through the screen's own
        // chrome client is what makes the screen act on a finished page.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        ShadowLooper.idleMainLooper();
        return screen;
    }

    /**
     * Waits for the community list to fill from the backend before a test reads or taps it.
     */
    private RecyclerView feed(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.community_article_list);
        waitFor(() -> !titles(list).isEmpty());
        return list;
    }

    private RecyclerView ownList(PersonalDetailActivity personal) {
        // The list lives in a fragment and may be missing at first, so the test waits for both the
        // view and at least one item.
        waitFor(() -> personal.findViewById(R.id.article_list) != null
                && ((RecyclerView) personal.findViewById(R.id.article_list)).getAdapter().getItemCount() > 0);
        return personal.findViewById(R.id.article_list);
    }

    private PersonalDetailActivity profile(int uid) {
        // PersonalDetailActivity takes the user as a PersonalTab under the data extra; only the
        // uid is set here.
        PersonalTab tab = new PersonalTab();
        tab.setUid(uid);
        return Robolectric.buildActivity(PersonalDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PersonalDetailActivity.class).putExtra("data", tab)).setup().get();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shareHandsTitleLinkAndPictureToTheShareBoard() {
        logIn("13800000002", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ArticleDetailRichActivity detail = openDetail(tapArticle(main, feed(main), "术后伤口如何护理"));

        detail.findViewById(R.id.article_detail_share).performClick();
        // The share board is an AlertDialog shown after a request answers, so it is awaited rather
        // than read at once.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        ListView platforms = board.getListView();
        assertEquals(5, platforms.getAdapter().getCount());
        // Clears earlier logs so that index 0 below is the log of this share.
        ShadowLog.clear();
        // Taps item 2 of the five platforms, with position and id equal, as a tap on that row
        // would give.
        platforms.performItemClick(null, 2, 2);
        ShadowLooper.idleMainLooper();

        assertEquals("分享成功", toast());
        String shared = ShadowLog.getLogsForTag("ShareAction").get(0).msg;
        // The logged line holds the title joined with the author and app name, the article's share
        // link, the author and an 80 by 80 thumbnail.
        assertEquals("share to WEIXIN: 术后伤口如何护理-李医生-Treatment https://www.app-server.example/share/#/share/2 李医生 thumb 80x80", shared);
    }

    @Test
    public void shareNeedsLoginAndAPassedArticle() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ArticleDetailRichActivity detail = openDetail(tapArticle(main, feed(main), "术后伤口如何护理"));
        // While logged out, share only prompts for login and starts the welcome screen.
        detail.findViewById(R.id.article_detail_share).performClick();
        assertEquals("请先登录", toast());
        assertEquals(WelcomeActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        logIn("13800000001", "123456");
        ArticlePublishedInfo pending = new ArticlePublishedInfo();
        // A freshly published article has not passed review yet, and the screen refuses to share
        // it.
        pending.setId(publish("待审核的文章", 2));
        // The intent carries only the id, so the detail screen loads the rest of the article from
        // the backend.
        detail = openDetail(new Intent(main, ArticleDetailRichActivity.class).putExtra("data", pending));
        detail.findViewById(R.id.article_detail_share).performClick();
        assertEquals("审核不通过文章无法分享", toast());
        // No share board was shown in this test, so the latest dialog is still null.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void deleteOwnArticleLeavesTheListAndTheFeed() {
        // The first account wrote the article this test deletes, and its id selects its own
        // profile.
        RegisterEntity me = logIn("13800000001", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(titles(feed(main)).contains("每天喝多少水才合适"));
        PersonalDetailActivity personal = profile(me.getId());
        RecyclerView list = ownList(personal);
        ArticleDetailRichActivity detail = openDetail(tapArticle(personal, list, "每天喝多少水才合适"));

        // On the author's own article, the right-hand bar item opens a popup menu, and item 0 of
        // its list deletes the article.
        barRight(detail).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ListView) menu.getContentView().findViewById(R.id.pop_article_detail_lv)).performItemClick(null, 0, 0);
        // Deletion is a request, and the detail screen finishes only when it succeeds, so its
        // finishing is the signal to check the toast.
        waitFor(detail::isFinishing);
        assertEquals("删除文章成功", toast());
        assertFalse(menu.isShowing());

        // Lists are not updated by a deletion made on another screen. Calling onRefresh on each
        // ArticleFragment reloads the profile list from the backend.
        for (Fragment f : personal.getSupportFragmentManager().getFragments()) {
            if (f instanceof ArticleFragment) {
                ((ArticleFragment) f).onRefresh();
            }
        }
        waitFor(() -> !titles(list).contains("每天喝多少水才合适"));
        // The author's other article stays, which shows the list was reloaded rather than emptied.
        assertTrue(titles(list).contains("术后伤口如何护理"));
        ((CommunityFragment) main.getSupportFragmentManager().getFragments().get(0)).onRefresh();
        // The community fragment, first in MainActivity's manager, is refreshed the same way and
        // must drop the article too.
        waitFor(() -> !titles(main.findViewById(R.id.community_article_list)).contains("每天喝多少水才合适"));
    }

    @Test
    public void onlyTheAuthorGetsTheDeleteMenuAndAGoneArticleIsRefused() {
        logIn("13800000002", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The second account is not the author, so the detail screen shows no right-hand item.
        Intent others = tapArticle(main, feed(main), "每天喝多少水才合适");
        assertEquals(null, barRight(openDetail(others)));

        logIn("13800000001", "123456");
        // A VIEW intent with a share link opens the same detail screen, using the id in the link's
        // query.
        ArticleDetailRichActivity first = openDetail(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.app-server.example/share/?id=4"))
                .setClass(main, ArticleDetailRichActivity.class));
        // Opened before the first screen deletes, so this screen still offers the delete menu.
        ArticleDetailRichActivity second = openDetail(others);
        barRight(first).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ListView) menu.getContentView().findViewById(R.id.pop_article_detail_lv)).performItemClick(null, 0, 0);
        waitFor(first::isFinishing);
        assertFalse(menu.isShowing());
        // Deleting again from the second screen reaches an article that is already gone. The
        // backend refuses, the toast says so and the screen stays open.
        barRight(second).performClick();
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.pop_article_detail_lv)).performItemClick(null, 0, 0);
        waitFor(() -> "文章不存在或已删除".equals(toast()));
        assertFalse(second.isFinishing());
    }

    @Test
    public void ownListShowsRejectedArticlesWithTheirReason() {
        RegisterEntity me = logIn("13800000001", "123456");
        // verifyArticle with false rejects the article with a reason. The second publish stays
        // pending, so besides the earlier passed articles the list holds one rejected and one
        // pending article.
        backend.verifyArticle(publish("被退回的文章", 2), false, "图片不清晰");
        publish("等待审核的文章", 2);
        RecyclerView list = ownList(profile(me.getId()));

        List<String> titles = titles(list);
        assertTrue(titles.containsAll(Arrays.asList("被退回的文章", "等待审核的文章", "术后伤口如何护理")));
        // A rejected row has a reason line and no read count, so looking up the read count view
        // gives null.
        View rejected = row(list, titles.indexOf("被退回的文章"));
        assertEquals("原因:图片不清晰", ((TextView) rejected.findViewById(R.id.article_item_reason)).getText().toString());
        assertEquals(null, rejected.findViewById(R.id.read_count));
        // A pending row has the read-count line and no reason view.
        View pending = row(list, titles.indexOf("等待审核的文章"));
        assertEquals("阅读 0", ((TextView) pending.findViewById(R.id.read_count)).getText().toString());
        assertEquals(null, pending.findViewById(R.id.article_item_reason));
    }

    @Test
    public void othersSeeOnlyPassedArticlesOfAUser() {
        RegisterEntity author = logIn("13800000001", "123456");
        // Rejected without a reason this time; the point is that neither this article nor the
        // pending one is shown to another user.
        backend.verifyArticle(publish("被退回的文章", 2), false, null);
        publish("等待审核的文章", 2);
        logIn("13800000002", "123456");
        // Exactly the two passed articles, in the order the backend lists them.
        assertEquals(Arrays.asList("每天喝多少水才合适", "术后伤口如何护理"), titles(ownList(profile(author.getId()))));
    }

    private WriteActivity writeFromCommunity() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The community fragment is first in MainActivity's manager, and the right item of its own
        // title bar starts the writing screen.
        barRight(main.getSupportFragmentManager().getFragments().get(0).getView()).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(WriteActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(WriteActivity.class, next).setup().get();
    }

    /** Picks these files in the gallery the intent opens and hands the choice back to the screen. */
    private void pickPictures(Activity screen, Intent gallery, File... files) {
        // The picker grid is built from the intent the screen sent, so it lists what the pictures
        // folder holds.
        ImageGridActivity picker = Robolectric.buildActivity(ImageGridActivity.class, gallery).setup().get();
        GridView cells = find(picker.getWindow().getDecorView(), GridView.class);
        for (File file : files) {
            for (int i = 0; i < cells.getAdapter().getCount(); i++) {
                // An adapter item equals the file for the cell that shows it. A file missing from
                // the grid is skipped without failing.
                if (file.equals(cells.getAdapter().getItem(i))) {
                    cells.performItemClick(null, i, i);
                }
            }
        }
        // The bar above the grid is the first child of the grid's parent, and its last child is
        // the confirm button.
        ViewGroup bar = (ViewGroup) ((ViewGroup) cells.getParent()).getChildAt(0);
        bar.getChildAt(bar.getChildCount() - 1).performClick();
        // Hands the picker's result to the writing screen as onActivityResult would receive it,
        // together with the original request intent.
        shadowOf(screen).receiveResult(gallery, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void writeWithPicturesPublishAndShowOnceVerified() throws Exception {
        RegisterEntity me = logIn("13800000001", "123456");
        // Granted so that the picker can list the pictures written next.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File first = pictureInGallery("dressing_1.png");
        File second = pictureInGallery("dressing_2.png");
        WriteActivity write = writeFromCommunity();
        ((EditText) write.findViewById(R.id.write_title)).setText(" 换药日记 ");
        ((EditText) write.findViewById(R.id.content)).setText("今天换药很顺利");
        // The counter counts the content's characters: the content has seven characters, so it
        // shows 7.
        assertEquals("7字", ((TextView) write.findViewById(R.id.text_length)).getText().toString());

        RecyclerView grid = write.findViewById(R.id.write_list);
        row(grid, 0).performClick(); // the add cell
        Intent gallery = shadowOf(write).getNextStartedActivityForResult().intent;
        assertEquals(ImageGridActivity.class.getName(), gallery.getComponent().getClassName());
        // A fresh writing screen allows eight pictures.
        assertEquals(8, ImagePicker.getInstance().getSelectLimit());
        pickPictures(write, gallery, first, second);
        // Two pictures plus the add cell at the end.
        assertEquals(3, grid.getAdapter().getItemCount());

        barRight(write).performClick(); // 发布
        // Publishing goes through AddToTopicActivity, which starts uploading the pictures at once,
        // before any topic is chosen.
        AddToTopicActivity topics = Robolectric.buildActivity(AddToTopicActivity.class, shadowOf(write).getNextStartedActivity()).setup().get();
        waitFor(() -> "图片上传成功".equals(toast()));
        RecyclerView topicList = topics.findViewById(R.id.add_to_topic_list);
        // The backend supplies three topics, and row 1 is the one ticked.
        waitFor(() -> topicList.getAdapter().getItemCount() == 3);
        row(topicList, 1).findViewById(R.id.add_to_topic_chk).performClick(); // 健康生活
        barRight(topics).performClick(); // 确定
        // Confirming publishes the article. Success finishes the topic screen, finishes the
        // writing screen too and opens the new article.
        waitFor(topics::isFinishing);
        assertEquals("文章正在审核中...", toast());
        assertTrue(write.isFinishing());

        Intent opened = shadowOf(topics).getNextStartedActivity();
        assertEquals(ArticleDetailRichActivity.class.getName(), opened.getComponent().getClassName());
        ArticlePublishedInfo article = (ArticlePublishedInfo) opened.getSerializableExtra("data");
        // The title was saved trimmed, without the spaces typed around it.
        assertEquals("换药日记", article.getTitle());
        // Uploaded pictures are stored under /upload/. The cover points there, and the content is
        // the text followed by img tags.
        assertTrue(article.getCover().startsWith("/upload/"));
        String content = call("/user/viewArticle.do", "articleid", String.valueOf(article.getId())).getAsJsonObject().get("content").getAsString();
        assertTrue(content, content.startsWith("今天换药很顺利<img src=\"https://www.server.example/upload/"));
        // The new article is the only one waiting for review.
        assertEquals(Arrays.asList(article.getId()), backend.pendingArticles());
        assertTrue(titles(ownList(profile(me.getId()))).contains("换药日记"));

        // Once passed, the article is the newest and leads the community feed.
        backend.verifyArticle(article.getId(), true, null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("换药日记", titles(feed(main)).get(0));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPictureThatCannotBeReadHoldsThePublishBack() throws Exception {
        logIn("13800000001", "123456");
        File broken = pictureInGallery("broken.png");
        // Overwrites the PNG with text, so the file exists but cannot be decoded and its upload
        // fails.
        java.nio.file.Files.write(broken.toPath(), "not a picture".getBytes());
        ArticlePublishedInfo article = new ArticlePublishedInfo();
        article.setTitle("换药日记");
        article.setContent("今天换药很顺利");
        article.setPicurls(new ArrayList<>(Arrays.asList(broken.getAbsolutePath())));
        // Skips the writing screen: AddToTopicActivity receives the article with the picture path
        // directly and starts the upload itself.
        AddToTopicActivity topics = Robolectric.buildActivity(AddToTopicActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddToTopicActivity.class).putExtra("data", article)).setup().get();
        waitFor(() -> "图片上传出错啦!,请重试".equals(toast()));
        RecyclerView topicList = topics.findViewById(R.id.add_to_topic_list);
        waitFor(() -> topicList.getAdapter().getItemCount() == 3);
        row(topicList, 1).findViewById(R.id.add_to_topic_chk).performClick();
        barRight(topics).performClick(); // 确定
        // With a picture not uploaded, confirm stops with this toast. No article reaches the
        // backend and the screen stays open.
        assertEquals("图片尚未上传完成", toast());
        assertFalse(topics.isFinishing());
        assertTrue(backend.pendingArticles().isEmpty());
    }

    @Test
    public void writingChecksLoginTitleContentAndTopic() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // While logged out, the write item prompts for login instead of opening the writing
        // screen.
        barRight(main.getSupportFragmentManager().getFragments().get(0).getView()).performClick();
        assertEquals("请先登录", toast());
        assertEquals(WelcomeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        logIn("13800000001", "123456");
        WriteActivity write = writeFromCommunity();
        // An empty title is checked first.
        barRight(write).performClick();
        assertEquals("请添加标题", toast());
        ((EditText) write.findViewById(R.id.write_title)).setText("标题");
        ((EditText) write.findViewById(R.id.content)).setText("   ");
        // Content made only of spaces counts as empty.
        barRight(write).performClick();
        assertEquals("请添加内容", toast());
        // Neither failed check starts the topic screen.
        assertEquals(null, shadowOf(write).getNextStartedActivity());

        ((EditText) write.findViewById(R.id.content)).setText("内容");
        barRight(write).performClick();
        AddToTopicActivity topics = Robolectric.buildActivity(AddToTopicActivity.class, shadowOf(write).getNextStartedActivity()).setup().get();
        waitFor(() -> ((RecyclerView) topics.findViewById(R.id.add_to_topic_list)).getAdapter().getItemCount() == 3);
        // Confirming with no topic ticked is refused before anything is sent.
        barRight(topics).performClick();
        assertEquals("请至少选择一个话题", toast());
        assertTrue(backend.pendingArticles().isEmpty());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void upToEightPicturesAndAPreviewDeletes() throws Exception {
        logIn("13800000001", "123456");
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File[] files = new File[8];
        for (int i = 0; i < 8; i++) {
            // Eight distinct files, p0.png to p7.png, exactly enough to fill the grid.
            files[i] = pictureInGallery("p" + i + ".png");
        }
        WriteActivity write = writeFromCommunity();
        RecyclerView grid = write.findViewById(R.id.write_list);
        // write_add_image opens the same picker as the add cell.
        write.findViewById(R.id.write_add_image).performClick();
        pickPictures(write, shadowOf(write).getNextStartedActivityForResult().intent, Arrays.copyOf(files, 3));
        // Lets the screen settle and clicks switch on again before the second tap.
        ShadowLooper.idleMainLooper();
        write.findViewById(R.id.write_add_image).performClick();
        // The limit falls by the number of pictures already picked: 8 - 3 = 5.
        assertEquals(5, ImagePicker.getInstance().getSelectLimit());
        pickPictures(write, shadowOf(write).getNextStartedActivityForResult().intent, Arrays.copyOfRange(files, 3, 8));
        assertEquals(8, grid.getAdapter().getItemCount()); // no add cell once full

        row(grid, 7).performClick();
        Intent preview = shadowOf(write).getNextStartedActivityForResult().intent;
        // Tapping row 7 opens the preview at that picture.
        assertEquals(7, preview.getIntExtra("selected_image_position", 0));
        Activity previewScreen = Robolectric.buildActivity(ImagePreviewDelActivity.class, preview).setup().get();
        ViewGroup bar = (ViewGroup) ((ViewGroup) previewScreen.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) bar.getChildAt(1)).getChildAt(2).performClick(); // 删除
        // Backing out of the preview returns the remaining pictures as its result, which the
        // writing screen then receives.
        previewScreen.onBackPressed();
        shadowOf(write).receiveResult(preview, shadowOf(previewScreen).getResultCode(), shadowOf(previewScreen).getResultIntent());
        assertEquals(8, grid.getAdapter().getItemCount()); // seven pictures and the add cell again
        // With seven pictures, position 7 is the add cell again.
        row(grid, 7).performClick();
        assertEquals(ImageGridActivity.class.getName(), shadowOf(write).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // One slot is left: 8 - 7 = 1.
        assertEquals(1, ImagePicker.getInstance().getSelectLimit());
    }
}
