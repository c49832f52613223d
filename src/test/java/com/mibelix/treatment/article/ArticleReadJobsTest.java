/*
 * Drives the article screens through Robolectric against the test backend: a test opens an article
 * by tapping it in the community feed, by resolving a share link, or from a message notice. It
 * then reads or clicks views and checks toasts, started intents and answers from calls made
 * straight to the server. Login state is shared through the base class, so each test calls logIn
 * before any step that needs a user and again to switch users. The helpers idle the main looper
 * before reading views so that queued clicks, dialog shows and adapter updates have run. Server
 * effects are waited for with waitFor, and local checks are asserted at once.
 */
package com.mibelix.treatment.article;

import static com.mibelix.treatment.article.ArticleAuthorJobsTest.openDetail;
import static com.mibelix.treatment.article.FeedJobsTest.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mibelix.treatment.BackendTestBase;
import com.mibelix.treatment.R;
import com.mibelix.treatment.activity.MainActivity;
import com.mibelix.treatment.activity.article.ArticleDetailRichActivity;
import com.mibelix.treatment.activity.article.TipActivity;
import com.mibelix.treatment.activity.login.MsgActivity;
import com.mibelix.treatment.activity.login.WelcomeActivity;
import com.mibelix.treatment.model.entity.ArticlePublishedInfo;
import com.mibelix.treatment.util.DensityUtils;
import com.mibelix.treatment.util.JsInterface;
import com.mibelix.treatment.view.adapter.ArticleAdapter;
import com.mibelix.treatment.view.fragment.CommentDialogFragment;
import com.mibelix.treatment.view.fragment.CommentFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Jobs 4-7: read an article, comment and reply, collect and follow, tip. */
public class ArticleReadJobsTest extends BackendTestBase {

    /** The user taps the article with this title in the community feed; the intent the feed starts. */
    private Intent tapInFeed(String title) {
        ShadowLooper.idleMainLooper(); // takes clicks again
        // A fresh MainActivity is built for every tap, so the feed is loaded anew and reflects any
        // login change made just before.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.community_article_list);
        ArticleAdapter adapter = (ArticleAdapter) list.getAdapter();
        // The feed loads asynchronously; the search below would fail at once on an empty list.
        waitFor(() -> adapter.getData().size() > 0);
        int position = 0;
        // The loop has no bound, so a title missing from the loaded data ends the test with an
        // exception from get rather than a failed assertion.
        while (!title.equals(adapter.getData().get(position).getTitle())) {
            position++;
        }
        // RecyclerView positions run one ahead of getData() indexes, so the item at data index 2
        // sits at adapter position 3; scrolling makes sure that holder is bound before it is
        // looked up.
        list.scrollToPosition(position + 1);
        ShadowLooper.idleMainLooper();
        // The click goes to the real row, so the adapter's own listener builds the intent that is
        // returned.
        list.findViewHolderForAdapterPosition(position + 1).itemView.performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /** Starts the article screen and lets the WebView report its page loaded. */
    /** The activity the phone finds for a link, as its browser would: the link with that activity set. */
    private static Intent resolve(Intent link) {
        // Asks the package manager which activity handles the VIEW intent, the same lookup that
        // opens a link from a browser.
        ResolveInfo found = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        // Fails unless the link's scheme, host and path match the article screen's intent filter;
        // a null result would fail here with an exception instead.
        assertEquals(ArticleDetailRichActivity.class.getName(), found.activityInfo.name);
        // An explicit component is set because Robolectric builds an activity from the intent's
        // class and does not resolve implicit intents itself.
        return link.setClassName(found.activityInfo.packageName, found.activityInfo.name);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static JsonObject feedItem(int id) {
        // Only the first 50 feed items are searched; an article further down is reported as
        // missing.
        for (JsonElement e : call("/user/getIndexArticle.do", "page_size", "50").getAsJsonArray()) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        // Callers chain get on the result, so a missing article ends the test with an exception.
        return null;
    }

    private Dialog commentDialog() {
        // Showing a DialogFragment is committed on the main looper, so the dialog exists only
        // after idling.
        ShadowLooper.idleMainLooper();
        return CommentDialogFragment.getInstance().getDialog();
    }

    private void send(Dialog dialog, String content) {
        ((EditText) dialog.findViewById(R.id.comment_et)).setText(content);
        // Each call fills and sends the box that is showing; it does not wait for the server.
        dialog.findViewById(R.id.comment_btn).performClick();
    }

    /** The comment row at this position, laid out. */
    static View commentRow(ArticleDetailRichActivity detail, int position) {
        RecyclerView comments = detail.findViewById(R.id.comment_list);
        ShadowLooper.idleMainLooper();
        // Rows are laid out by hand on a 720 px wide, at most 4000 px tall area, because there is
        // no real window pass; without it findViewHolderForAdapterPosition returns null.
        comments.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        comments.layout(0, 0, 720, comments.getMeasuredHeight());
        return comments.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Works only on a row already laid out by commentRow, whose nested reply list has then bound
     * its holders.
     */
    private static String replyText(View commentRow, int position) {
        RecyclerView replies = commentRow.findViewById(R.id.reply_list);
        return ((TextView) replies.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.reply_content)).getText().toString();
    }

    @Test
    public void readArticleFromTheFeedALinkAndANotice() {
        ArticleDetailRichActivity detail = openDetail(tapInFeed("术后伤口如何护理"));
        assertEquals("李医生", text(detail, R.id.article_detail_name));
        assertEquals("术后伤口如何护理", text(detail, R.id.article_detail_title));
        // The expected time is formatted with the same pattern in the JVM's default zone, so the
        // check does not depend on where it runs; the two spaces must match the screen's format.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd  HH:mm").format(new Date(1715126400000L)), text(detail, R.id.article_detail_time));
        WebView web = detail.findViewById(R.id.article_detail_content);
        // The article body is a hosted page loaded by id, here article 2, not text placed in the
        // view.
        assertEquals("https://www.app-server.example/share/#/articleDetail?articleId=2", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.forward_tip).getVisibility());
        // The page reports its height through window.treatment; the WebView takes it.
        ((JsInterface) shadowOf(web).getJavascriptInterface("treatment")).getContentHeight(640);
        ShadowLooper.idleMainLooper();
        assertEquals(DensityUtils.dp2px(640), web.getLayoutParams().height);
        // Comments with their replies.
        assertEquals("精彩评论(1)", text(detail, R.id.comment_total));
        // The seeded article has one comment with one reply, so row 0 and reply 0 are the only
        // ones.
        View row = commentRow(detail, 0);
        assertEquals("王护士", text(row, R.id.comment_user));
        assertEquals("很实用,谢谢分享", text(row, R.id.comment_content));
        assertEquals("李医生:不客气,有问题随时交流", replyText(row, 0));

        // A link with ?id= opens the article it names.
        detail = openDetail(resolve(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.app-server.example/share/?id=3"))));
        assertEquals("夜班护士的睡眠小妙招", text(detail, R.id.article_detail_title));
        assertEquals("王护士", text(detail, R.id.article_detail_name));

        // A comment notice opens the article it is about, under its author.
        logIn("13800000002", "123456");
        // The second account comments on article 2 through the server, which should create a
        // notice for the article's author, the first account.
        call("/user/addComment.do", "articleId", "2", "content", "请问多久换一次药");
        logIn("13800000001", "123456");
        MsgActivity msgs = Robolectric.buildActivity(MsgActivity.class).setup().get();
        ((ViewPager) msgs.findViewById(R.id.msgs_vp)).setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        RecyclerView notices = null;
        // The fragment is found by type because its tag is not known here; if none matches,
        // notices stays null and the wait fails.
        for (Fragment f : msgs.getSupportFragmentManager().getFragments()) {
            if (f instanceof CommentFragment) {
                notices = f.getView().findViewById(R.id.announcement_list);
            }
        }
        RecyclerView list = notices;
        // Waiting for both the item count and a laid-out child avoids clicking before the row view
        // exists.
        waitFor(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        detail = openDetail(shadowOf(msgs).getNextStartedActivity());
        assertEquals("术后伤口如何护理", text(detail, R.id.article_detail_title));
        assertEquals("李医生", text(detail, R.id.article_detail_name));
        // The count is now two: the seeded comment plus the one posted above.
        assertEquals("精彩评论(2)", text(detail, R.id.comment_total));
    }

    @Test
    public void articleThatCannotBeFoundIsReported() {
        // A link with no id resolves to the screen, which reports the missing id at once without
        // asking the server, so no wait is needed.
        Intent link = resolve(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.app-server.example/share/")));
        Robolectric.buildActivity(ArticleDetailRichActivity.class, link).setup();
        assertEquals("articleId不存在", ShadowToast.getTextOfLatestToast());

        ArticlePublishedInfo gone = new ArticlePublishedInfo();
        gone.setId(999);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleDetailRichActivity.class).putExtra("data", gone);
        Robolectric.buildActivity(ArticleDetailRichActivity.class, intent).setup();
        // An unknown id, 999, has to go to the server first, so its toast is awaited rather than
        // asserted.
        waitFor(() -> "文章不存在或已删除".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void commentAndRepliesShowOnTheArticle() {
        logIn("13800000002", "123456");
        ArticleDetailRichActivity detail = openDetail(tapInFeed("术后伤口如何护理"));
        // The comment bar opens the shared comment dialog for a new top-level comment.
        detail.findViewById(R.id.comment_rl).performClick();
        send(commentDialog(), "换药前要洗手");
        // The header count goes from one to two once the server accepts it; the new comment is
        // appended after the seeded one at row 1.
        waitFor(() -> "精彩评论(2)".equals(text(detail, R.id.comment_total)));
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        assertEquals("换药前要洗手", text(commentRow(detail, 1), R.id.comment_content));

        // Reply to the first comment.
        commentRow(detail, 0).findViewById(R.id.reply_btn).performClick();
        send(commentDialog(), "谢谢指导");
        waitFor(() -> "回复成功".equals(ShadowToast.getTextOfLatestToast()));
        // The reply lands at index 1 of the first comment's replies, after the seeded reply, and
        // is shown as author colon text.
        assertEquals("王护士:谢谢指导", replyText(commentRow(detail, 0), 1));

        // Reply to a reply: the box hints whom it answers.
        ((TextView) commentRow(detail, 0).findViewById(R.id.reply_list).findViewById(R.id.reply_content)).performClick();
        Dialog dialog = commentDialog();
        assertEquals("回复李医生:", ((EditText) dialog.findViewById(R.id.comment_et)).getHint().toString());
        // The toast is cleared because the previous reply left the same success text, which would
        // end the next wait at once.
        ShadowToast.reset();
        send(dialog, "好的");
        waitFor(() -> "回复成功".equals(ShadowToast.getTextOfLatestToast()));
        // A reply to a reply shows the target's hint inside its text, at reply index 2.
        assertEquals("王护士:回复李医生:好的", replyText(commentRow(detail, 0), 2));
        // The server must hold three replies on the first comment: the seeded one and the two
        // added here.
        assertEquals(3, call("/user/getArticleComment.do", "articleId", "2").getAsJsonArray().get(0).getAsJsonObject()
                .getAsJsonArray("replies").size());
    }

    @Test
    public void commentCollectAndFollowNeedALoginContentAndAVerifiedArticle() {
        ArticleDetailRichActivity detail = openDetail(tapInFeed("术后伤口如何护理"));
        // Each button is tried while logged out; every one must toast and open the login screen.
        for (int button : new int[]{R.id.comment_rl, R.id.article_detail_collect_ll, R.id.article_detail_follow_btn}) {
            ShadowToast.reset();
            detail.findViewById(button).performClick();
            assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
            // getNextStartedActivity removes the intent it returns, so each loop pass sees only
            // the activity its own click started.
            assertEquals(WelcomeActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
            ShadowLooper.idleMainLooper();
        }
        // The count is unchanged at one, so the logged-out collect click never reached the server.
        assertEquals(1, feedItem(2).get("collectCount").getAsInt());

        logIn("13800000002", "123456");
        detail = openDetail(tapInFeed("术后伤口如何护理"));
        detail.findViewById(R.id.comment_rl).performClick();
        Dialog dialog = commentDialog();
        // Whitespace-only content is refused locally with a toast and the box stays open.
        send(dialog, "   ");
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // The box is dismissed by hand so the next screen does not inherit it.
        CommentDialogFragment.getInstance().dismiss();
        ShadowLooper.idleMainLooper();

        ArticlePublishedInfo pending = new ArticlePublishedInfo();
        // The article is published with the second argument 1 and is refused on all three actions
        // below, each with its own toast.
        pending.setId(FeedJobsTest.publish("待审核的文章", 1));
        detail = openDetail(new Intent(RuntimeEnvironment.getApplication(), ArticleDetailRichActivity.class).putExtra("data", pending));
        String[][] refusals = {{"comment_rl", "审核不通过文章无法评论"}, {"article_detail_collect_ll", "审核不通过文章无法收藏"},
                {"forward_tip", "审核不通过文章无法打赏"}};
        for (String[] refusal : refusals) {
            // The view ids are kept as names in the table and looked up at run time through
            // getIdentifier.
            detail.findViewById(detail.getResources().getIdentifier(refusal[0], "id", detail.getPackageName())).performClick();
            assertEquals(refusal[1], ShadowToast.getTextOfLatestToast());
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void collectAndFollowToggleAndTheCountsChange() {
        logIn("13800000002", "123456"); // 王护士 collects article 2 and follows its author
        ArticleDetailRichActivity detail = openDetail(tapInFeed("术后伤口如何护理"));
        CheckBox collect = detail.findViewById(R.id.article_detail_collect);
        TextView follow = detail.findViewById(R.id.article_detail_follow_btn);
        // The seed data has this account already collecting article 2 and following its author, so
        // both start in their on state.
        assertTrue(collect.isChecked());
        assertEquals("已关注", follow.getText().toString());

        detail.findViewById(R.id.article_detail_collect_ll).performClick();
        waitFor(() -> !collect.isChecked());
        assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
        // Each toggle is checked against the server count: 1 to 0 on uncollect, back to 1 on
        // collect.
        assertEquals(0, feedItem(2).get("collectCount").getAsInt());
        detail.findViewById(R.id.article_detail_collect_ll).performClick();
        waitFor(collect::isChecked);
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, feedItem(2).get("collectCount").getAsInt());

        follow.performClick();
        waitFor(() -> "关注".equals(follow.getText().toString()));
        // Unfollowing drops the author's fan count to 0 and following raises it back to 1.
        assertEquals(0, call("/user/getSimpleUserInfo.do", "userid", "2").getAsJsonObject().get("fanscount").getAsInt());
        follow.performClick();
        waitFor(() -> "已关注".equals(follow.getText().toString()));
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, call("/user/getSimpleUserInfo.do", "userid", "2").getAsJsonObject().get("fanscount").getAsInt());

        logIn("13800000001", "123456"); // no follow button on one's own article
        detail = openDetail(tapInFeed("术后伤口如何护理"));
        // INVISIBLE, not GONE, so the button keeps its place in the layout while hidden from the
        // author.
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.article_detail_follow_btn).getVisibility());
    }

    @Test
    public void tipGivesTheAuthorThePoints() {
        ArticleDetailRichActivity detail = openDetail(tapInFeed("术后伤口如何护理"));
        detail.findViewById(R.id.forward_tip).performClick(); // logged out: the login screen opens
        assertEquals(WelcomeActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        logIn("13800000002", "123456"); // 300 points; back on the article
        // click is a base-class helper; the login screen returned to this same activity, which
        // must now offer the tip screen.
        click(detail, R.id.forward_tip);
        Intent next = shadowOf(detail).getNextStartedActivity();
        // The tip screen receives the article id, 2, as an int extra.
        assertEquals(2, next.getIntExtra("data", 0));
        TipActivity tip = Robolectric.buildActivity(TipActivity.class, next).setup().get();
        waitFor(() -> "300".equals(text(tip, R.id.tip_total)));
        ((EditText) tip.findViewById(R.id.tip_value)).setText("50");
        tip.findViewById(R.id.tip_confirm_btn).performClick();
        waitFor(tip::isFinishing);
        assertEquals("打赏成功", ShadowToast.getTextOfLatestToast());
        // The tipper's balance falls from 300 by the 50 given to 250.
        assertEquals(250, call("/user/getUserIntegral.do").getAsInt());
        assertEquals(1, feedItem(2).get("tipCount").getAsInt());
        logIn("13800000001", "123456");
        // The balance is read after switching to the author; 850 is what the author must hold once
        // the 50 has been received.
        assertEquals(850, call("/user/getUserIntegral.do").getAsInt());
    }

    @Test
    public void tipIsCheckedAgainstTheBalance() {
        logIn("13800000002", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TipActivity.class).putExtra("data", 2);
        TipActivity tip = Robolectric.buildActivity(TipActivity.class, intent).setup().get();
        waitFor(() -> "300".equals(text(tip, R.id.tip_total)));
        EditText value = tip.findViewById(R.id.tip_value);
        // Empty, zero and 301, one above the 300 balance, are all refused on the screen without a
        // server call, so each toast is asserted at once.
        String[][] cases = {{"", "打赏积分不能为空"}, {"0", "打赏积分不能为0,请重新输入"}, {"301", "打赏积分不足,请重新输入"}};
        for (String[] c : cases) {
            value.setText(c[0]);
            tip.findViewById(R.id.tip_confirm_btn).performClick();
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
            ShadowLooper.idleMainLooper();
        }
        value.setText("abc"); // not a number: the server refuses it
        tip.findViewById(R.id.tip_confirm_btn).performClick();
        waitFor(() -> "请输入正确的积分数".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(tip.isFinishing());
        // The refused tip leaves the balance at 300 and the screen open.
        assertEquals(300, call("/user/getUserIntegral.do").getAsInt());

        // No tip for one's own article, and none offered on the official account's articles.
        logIn("13800000001", "123456");
        ArticleDetailRichActivity detail = openDetail(tapInFeed("术后伤口如何护理"));
        // A tip on one's own article is refused with a toast and starts no activity.
        detail.findViewById(R.id.forward_tip).performClick();
        assertEquals("自己不能给自己打赏", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(detail).getNextStartedActivity());
        detail = openDetail(tapInFeed("积分商城上线啦"));
        // The official account's article hides the tip button entirely with GONE.
        assertEquals(View.GONE, detail.findViewById(R.id.forward_tip).getVisibility());
    }
}
