/*
 * Drives the community feed, topic pages and search screens under Robolectric against the base
 * class's backend. Each test seeds data through direct HTTP calls, then checks what the list
 * adapters hold and which intents clicks start. call posts name/value pairs with the stored token
 * and unwraps data.comeback, failing the test on any nonzero code; publish and publishVerified
 * build on it to add articles to a topic. rowAt scrolls a RecyclerView to a position and drains
 * the main looper so that row gets bound, and scrolling to the last row is also how the tests
 * trigger load-more. Tests log in before seeding, because call sends only the token already stored
 * in SpUtils.
 */
package com.mibelix.treatment.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lzy.okgo.OkGo;
import com.mibelix.treatment.BackendTestBase;
import com.mibelix.treatment.R;
import com.mibelix.treatment.activity.MainActivity;
import com.mibelix.treatment.activity.article.ArticleDetailRichActivity;
import com.mibelix.treatment.activity.article.ArticlesActivity;
import com.mibelix.treatment.activity.article.SearchActivity;
import com.mibelix.treatment.activity.article.SearchTopicsActivity;
import com.mibelix.treatment.activity.article.TopicsActivity;
import com.mibelix.treatment.activity.login.CollectsActivity;
import com.mibelix.treatment.activity.login.PersonalDetailActivity;
import com.mibelix.treatment.model.entity.ArticlePublishedInfo;
import com.mibelix.treatment.model.entity.PersonalTab;
import com.mibelix.treatment.model.entity.TopicInfo;
import com.mibelix.treatment.util.SpUtils;
import com.mibelix.treatment.view.fragment.CommunityFragment;

import com.chad.library.adapter.base.BaseQuickAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/** Jobs 1-3: the community feed and its banner, topics and a topic's articles, search. */
public class FeedJobsTest extends BackendTestBase {

    /** Posts to the backend as the app does (form body, token header); the answer's data.comeback. */
    static JsonElement call(String path, String... keyValues) {
        // keyValues is read as name, value pairs, so ("articleId", "4") gives one form field; an
        // odd count makes keyValues[i + 1] throw ArrayIndexOutOfBoundsException on the last name.
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < keyValues.length; i += 2) {
            form.add(keyValues[i], keyValues[i + 1]);
        }
        Request.Builder request = new Request.Builder().url("https://www.app-server.example" + path).post(form.build());
        // The token header is added only when one is stored, so calls made before any logIn go out
        // without it.
        if (SpUtils.getString("token") != null) {
            request.header("token", SpUtils.getString("token"));
        }
        // The request runs synchronously on the OkHttpClient held by the OkGo singleton, and
        // try-with-resources closes the response once its body has been read.
        try (Response response = OkGo.getInstance().getOkHttpClient().newCall(request.build()).execute()) {
            JsonObject answer = JsonParser.parseString(response.body().string()).getAsJsonObject();
            // Any nonzero code fails the test with the server's message, so callers only ever
            // receive successful payloads.
            if (answer.get("code").getAsInt() != 0) {
                throw new AssertionError(answer.get("message").getAsString());
            }
            // Returns data.comeback as is and leaves callers to pick its shape; publish, for
            // example, reads it as an object with an id.
            return answer.getAsJsonObject("data").get("comeback");
        } catch (IOException e) {
            // Wrapping the IOException as an AssertionError lets callers skip a throws clause, and
            // a network failure shows up as a test failure.
            throw new AssertionError(e);
        }
    }

    /** The logged-in user publishes an article into the topic; its id (it waits for verification). */
    static int publish(String title, int topic) {
        // The topic id is sent as a decimal string, and every article gets the same fixed content.
        return call("/user/publishArticle.do", "title", title, "content", "正文", "topic", String.valueOf(topic))
                .getAsJsonObject().get("id").getAsInt();
    }

    /**
     * Titles are numbered from 1, so after count 8 the newest article is "新文章8"; the feed tests
     * expect exactly that title first.
     */
    private void publishVerified(int count, int topic) {
        for (int i = 1; i <= count; i++) {
            backend.verifyArticle(publish("新文章" + i, topic), true, null);
        }
    }

    /** Lays the list out from this adapter position on, as a scroll there does. */
    private static View rowAt(RecyclerView list, int position) {
        // scrollToPosition only requests a layout; idling the main looper runs it, together with
        // any load-more callback it posts, so the holder can then be found.
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // Null when the position is still not bound after the layout.
        return holder == null ? null : holder.itemView;
    }

    /** The title-bar icon showing this drawable. */
    static View icon(View root, int drawable) {
        // Matches on the resource the drawable was created from, via Robolectric's shadow, not on
        // a view id. The search is depth-first and the first match wins.
        if (root instanceof ImageView && ((ImageView) root).getDrawable() != null
                && shadowOf(((ImageView) root).getDrawable()).getCreatedFromResId() == drawable) {
            return root;
        }
        // The ViewGroup check sits in the loop condition, so a leaf view that did not match falls
        // straight through to null.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = icon(((ViewGroup) root).getChildAt(i), drawable);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void feedRefreshesLoadsMorePagesAndTheBannerOpensItsArticle() {
        logIn("13800000002", "123456");
        publishVerified(8, 2); // 12 published articles: two pages
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.community_article_list);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        // The first page holds ten articles, newest first, so index 0 is the last one
        // publishVerified added.
        waitFor(() -> adapter.getData().size() == 10);
        assertEquals("新文章8", ((ArticlePublishedInfo) adapter.getData().get(0)).getTitle());

        rowAt(list, adapter.getItemCount() - 1); // the end of the list asks for the next page
        waitFor(() -> adapter.getData().size() == 12);
        assertEquals("积分商城上线啦", ((ArticlePublishedInfo) adapter.getData().get(11)).getTitle());
        // Adapter position 12 shows data index 11 because the feed adapter carries one header row
        // ahead of its data.
        assertEquals("积分商城上线啦", ((TextView) rowAt(list, 12).findViewById(R.id.article_item_title)).getText().toString());
        rowAt(list, adapter.getItemCount() - 1); // no third page
        // The extra idle lets any stray load-more request settle, so the size check proves that no
        // third page was appended.
        ShadowLooper.idleMainLooper();
        assertEquals(12, adapter.getData().size());

        // Pull to refresh: page one again, with the article verified since.
        backend.verifyArticle(publish("刚通过审核", 3), true, null);
        // Refresh is invoked directly on the CommunityFragment found among the activity's
        // fragments, not through a swipe gesture.
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof CommunityFragment) {
                ((CommunityFragment) f).onRefresh();
            }
        }
        // After a refresh the list must be back at ten items with the newly verified article
        // first, so the refresh replaces the data rather than appending to it.
        waitFor(() -> adapter.getData().size() == 10 && "刚通过审核".equals(((ArticlePublishedInfo) adapter.getData().get(0)).getTitle()));

        // The banner: the first picture opens article 2, the second names no article.
        ViewPager banner = (ViewPager) ((ViewGroup) main.findViewById(R.id.banner)).getChildAt(0);
        // Scrolling back to the top lays out the header again, so the banner can get its adapter.
        rowAt(list, 0);
        waitFor(() -> banner.getAdapter() != null && banner.getAdapter().getCount() == 2);
        // Clicking the first banner page should start the detail screen with article 2 as the
        // serializable "data" extra.
        banner.getChildAt(0).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ArticleDetailRichActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, ((ArticlePublishedInfo) next.getSerializableExtra("data")).getId());
        banner.setCurrentItem(1);
        // Idling after setCurrentItem lets the pager settle, so child 1 is the second page when it
        // is clicked.
        ShadowLooper.idleMainLooper();
        banner.getChildAt(1).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void feedPageThatFailsIsAskedForAgain() throws IOException {
        logIn("13800000002", "123456");
        publishVerified(8, 2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.community_article_list);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        waitFor(() -> adapter.getData().size() == 10);
        online(false);
        // online(false) is in effect here, so the load-more asked for at the end of the list is
        // expected to fail and leave a toast.
        rowAt(list, adapter.getItemCount() - 1);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        online(true);
        // After the failure the last row is the load-more footer, a TextView whose click asks for
        // the same page again.
        TextView loadMore = (TextView) rowAt(list, adapter.getItemCount() - 1);
        loadMore.performClick(); // "tap to retry"
        // Scrolling again binds the retried page, which should then bring the list to twelve
        // items.
        rowAt(list, adapter.getItemCount() - 1);
        waitFor(() -> adapter.getData().size() == 12);
        assertEquals("积分商城上线啦", ((ArticlePublishedInfo) adapter.getData().get(11)).getTitle());
    }

    @Test
    public void topicsOpenTheirArticlesPageByPage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.community_article_list);
        RecyclerView strip = main.findViewById(R.id.topic_list);
        waitFor(() -> strip.getAdapter().getItemCount() == 6); // spacer, 4 topics by sid, spacer
        rowAt(list, 0);
        // Strip position 1 holds the first topic because position 0 is a spacer.
        assertEquals("伤口护理", ((TextView) rowAt(strip, 1).findViewById(R.id.topic_title)).getText().toString());
        rowAt(strip, 2).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals("健康生活", ((TopicInfo) next.getSerializableExtra("data")).getTitle());

        main.findViewById(R.id.more_topics).performClick();
        assertEquals(TopicsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Robolectric does not launch the started intent itself, so TopicsActivity is built here
        // directly.
        TopicsActivity topics = Robolectric.buildActivity(TopicsActivity.class).setup().get();
        RecyclerView grid = topics.findViewById(R.id.topics_list);
        waitFor(() -> grid.getAdapter().getItemCount() == 4);
        assertEquals("官方活动", ((TextView) rowAt(grid, 3).findViewById(R.id.topic_title)).getText().toString());
        rowAt(grid, 1).performClick();
        Intent topic2 = shadowOf(topics).getNextStartedActivity();
        assertEquals(2, ((TopicInfo) topic2.getSerializableExtra("data")).getId());

        logIn("13800000002", "123456");
        publishVerified(10, 2); // topic 2 now holds 12 articles
        // The intent captured from the topics grid is reused, so ArticlesActivity receives topic 2
        // as its "data" extra.
        ArticlesActivity articles = Robolectric.buildActivity(ArticlesActivity.class, topic2).setup().get();
        RecyclerView page = articles.findViewById(R.id.collects_list);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) page.getAdapter();
        waitFor(() -> adapter.getData().size() == 10);
        rowAt(page, adapter.getItemCount() - 1);
        waitFor(() -> adapter.getData().size() == 12);
        assertEquals("夜班护士的睡眠小妙招", ((ArticlePublishedInfo) adapter.getData().get(11)).getTitle());
        // Position 0 here is the newest article, "新文章10"; unlike the feed, this list has no header
        // ahead of its data.
        rowAt(page, 0).performClick();
        next = shadowOf(articles).getNextStartedActivity();
        assertEquals(ArticleDetailRichActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("新文章10", ((ArticlePublishedInfo) next.getSerializableExtra("data")).getTitle());
    }

    @Test
    public void topicPageThatFailsIsAskedForAgainAndAnUnknownTopicShowsTheError() throws IOException {
        logIn("13800000002", "123456");
        publishVerified(10, 2);
        // TopicInfo is built by Gson from JSON, so only its id and title are set.
        TopicInfo topic = new Gson().fromJson("{\"id\":2,\"title\":\"健康生活\"}", TopicInfo.class);
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ArticlesActivity.class).putExtra("data", topic);
        ArticlesActivity articles = Robolectric.buildActivity(ArticlesActivity.class, intent).setup().get();
        RecyclerView page = articles.findViewById(R.id.collects_list);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) page.getAdapter();
        waitFor(() -> adapter.getData().size() == 10);
        online(false);
        rowAt(page, adapter.getItemCount() - 1);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        online(true);
        rowAt(page, adapter.getItemCount() - 1).performClick(); // "tap to retry"
        rowAt(page, adapter.getItemCount() - 1);
        waitFor(() -> adapter.getData().size() == 12);
        assertEquals("夜班护士的睡眠小妙招", ((ArticlePublishedInfo) adapter.getData().get(11)).getTitle());

        topic = new Gson().fromJson("{\"id\":99,\"title\":\"没有的话题\"}", TopicInfo.class);
        // putExtra returns the same intent, so the earlier intent is reused with its "data" extra
        // replaced by the unknown topic 99.
        articles = Robolectric.buildActivity(ArticlesActivity.class, intent.putExtra("data", topic)).setup().get();
        waitFor(() -> "话题不存在".equals(ShadowToast.getTextOfLatestToast()));
        RecyclerView empty = articles.findViewById(R.id.collects_list);
        // For the unknown topic, adapter position 0 holds only the empty view.
        assertEquals(BaseQuickAdapter.EMPTY_VIEW, empty.getAdapter().getItemViewType(0));
    }

    @Test
    public void searchFindsUsersTopicsAndArticles() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The search icon has no id the test uses, so it is found by its drawable in the window's
        // view tree.
        icon(main.getWindow().getDecorView(), R.drawable.sousuo).performClick(); // the community tab's search icon
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), open.getComponent().getClassName());
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, open).setup().get();
        EditText box = search.findViewById(R.id.search_et);
        // Focus is set on the box before the editor action, so any focus-dependent handling in the
        // activity sees it.
        shadowOf(search).setCurrentFocus(box);
        // The keyword is padded with spaces, yet the results below match what the bare keyword
        // finds.
        box.setText(" 护 ");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView articles = search.findViewById(R.id.search_article_list);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) articles.getAdapter();
        waitFor(() -> adapter.getData().size() == 2);
        RecyclerView users = search.findViewById(R.id.search_user_list);
        RecyclerView topics = search.findViewById(R.id.search_topic_list);
        // Users and topics arrive separately from the articles, so the test waits for both counts.
        waitFor(() -> users.getAdapter().getItemCount() == 1 && topics.getAdapter().getItemCount() == 3);
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_user_ll).getVisibility());
        rowAt(articles, 0);
        assertEquals("王护士", ((TextView) rowAt(users, 0).findViewById(R.id.search_user_name)).getText().toString());
        rowAt(users, 0).performClick();
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(PersonalDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, ((PersonalTab) next.getSerializableExtra("data")).getUid());
        // The main looper is drained after the user click, so the activity start has been handled
        // before the article row is laid out and clicked.
        ShadowLooper.idleMainLooper();
        rowAt(articles, 1).performClick();
        next = shadowOf(search).getNextStartedActivity();
        assertEquals("夜班护士的睡眠小妙招", ((ArticlePublishedInfo) next.getSerializableExtra("data")).getTitle());

        // "More topics" carries the search into SearchTopicsActivity, whose grid shows one topic.
        search.findViewById(R.id.search_topic_more).performClick();
        next = shadowOf(search).getNextStartedActivity();
        assertEquals(SearchTopicsActivity.class.getName(), next.getComponent().getClassName());
        SearchTopicsActivity all = Robolectric.buildActivity(SearchTopicsActivity.class, next).setup().get();
        RecyclerView grid = all.findViewById(R.id.topics_list);
        waitFor(() -> grid.getAdapter().getItemCount() == 1);
        rowAt(grid, 0).performClick();
        assertEquals("伤口护理", ((TopicInfo) shadowOf(all).getNextStartedActivity().getSerializableExtra("data")).getTitle());
    }

    @Test
    public void searchNeedsAKeywordAndHidesEmptySections() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText box = search.findViewById(R.id.search_et);
        shadowOf(search).setCurrentFocus(box);
        // A whitespace-only keyword is refused with a toast and starts no request.
        box.setText("  ");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast());
        search.findViewById(R.id.search_topic_more).performClick();
        // With no search done yet, "more topics" starts nothing.
        assertNull(shadowOf(search).getNextStartedActivity());

        box.setText("睡眠");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView articles = search.findViewById(R.id.search_article_list);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) articles.getAdapter();
        waitFor(() -> adapter.getData().size() == 1);
        // The idle lets the section visibility update after results arrive: this keyword finds no
        // user, so the user section is GONE while topics stay VISIBLE.
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, search.findViewById(R.id.search_user_ll).getVisibility());
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_topic_ll).getVisibility());
    }

    /** Each laid-out row shows its own article's tip count. */
    private static void assertTipCounts(RecyclerView list) {
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Subtracting the header count maps a child's adapter position to its data index; rows
            // without a tip_count view, such as header or footer, are skipped.
            int position = list.getChildAdapterPosition(row) - adapter.getHeaderLayoutCount();
            if (row.findViewById(R.id.tip_count) != null) {
                ArticlePublishedInfo article = (ArticlePublishedInfo) adapter.getData().get(position);
                // The article's title is the assertion message, so a failure names the row that
                // showed another article's count.
                assertEquals(article.getTitle(), "打赏 " + article.getTipCount(), ((TextView) row.findViewById(R.id.tip_count)).getText().toString());
            }
        }
    }

    @Test
    public void rowsReusedForUntippedArticlesShowNoTip() {
        logIn("13800000002", "123456");
        // User 2 collects article 4 before anything else, so it sits last in the collects list.
        call("/user/addCollect.do", "articleId", "4");
        // User 1 publishes the eight articles, so user 2 can tip them.
        logIn("13800000001", "123456");
        int[] ids = new int[8];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = publish("新文章" + i, 2);
            backend.verifyArticle(ids[i], true, null);
        }
        logIn("13800000002", "123456"); // tips and collects the eight: they come first, article 4 last
        for (int id : ids) {
            call("/user/tipArticle.do", "articleId", String.valueOf(id), "value", "1");
            call("/user/addCollect.do", "articleId", String.valueOf(id));
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView feed = main.findViewById(R.id.community_article_list);
        waitFor(() -> ((BaseQuickAdapter<?, ?>) feed.getAdapter()).getData().size() == 10);
        // Stepping through positions 1 to 10 scrolls the rows, so rows recycled from tipped
        // articles get rebound to untipped ones and must replace their tip text.
        for (int position = 1; position <= 10; position++) { // scrolls down the first page
            rowAt(feed, position);
        }
        assertTipCounts(feed);

        CollectsActivity collects = Robolectric.buildActivity(CollectsActivity.class).setup().get();
        RecyclerView list = collects.findViewById(R.id.collects_list);
        // The collects list holds at least the eight tipped articles plus article 4.
        waitFor(() -> list.getAdapter().getItemCount() >= 10);
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            rowAt(list, position);
        }
        assertTipCounts(list);
    }
}
