/*
 * Helpers shared by the shop tests: they build activities with Robolectric, force a fixed 480×800
 * layout so that RecyclerView rows exist, tap rows through their view holders, and read adapter
 * data or the back office's lists by reflection. Most helpers end by idling the main looper so
 * that posted work runs before the caller checks; anything that waits on a server reply is left to
 * waitFor.
 */
package com.mibelix.treatment.shop;


import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.mibelix.treatment.BackendTestBase;
import com.mibelix.treatment.R;
import com.mibelix.treatment.TreatmentApplication;
import com.mibelix.treatment.activity.MainActivity;
import com.mibelix.treatment.activity.shop.GoodsDetailActivity;
import com.mibelix.treatment.model.entity.GoodsEntity;
import com.mibelix.treatment.model.gen.GoodsEntityDao;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Opening the shop's screens as the app does, and reading what they show. */
abstract class ShopTestSupport extends BackendTestBase {

    /** MainActivity with the shop tab shown and its first goods page in. */
    protected MainActivity openShop() {
        // Tapping selection brings up the shop tab; its goods come from a request, so the first
        // data is waited for.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.selection).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView list = main.findViewById(R.id.shop_rv);
        waitFor(() -> adapter(list).getData().size() > 0);
        return main;
    }

    /** A goods' detail as a tap on it opens it, once loaded. */
    protected GoodsDetailActivity detail(int goodsId) {
        GoodsDetailActivity detail = Robolectric.buildActivity(GoodsDetailActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), GoodsDetailActivity.class).putExtra("data", goodsId)).setup().get();
        // A non-empty title is the sign that the detail reply has arrived.
        waitFor(() -> text(detail, R.id.goods_detail_title).length() > 0);
        return detail;
    }

    /**
     * Counts rows, not units: each added unit is its own row for the goods id, so two adds of
     * goods 124 give 2.
     */
    protected static long cartRows(int goodsId) {
        return TreatmentApplication.getInstance().getDaoSession().getGoodsEntityDao().queryBuilder()
                .where(GoodsEntityDao.Properties.Id.eq(goodsId)).count();
    }

    protected static BaseQuickAdapter<?, ?> adapter(RecyclerView list) {
        // Every list these tests touch uses a BaseQuickAdapter; the cast fails on any other
        // adapter.
        return (BaseQuickAdapter<?, ?>) list.getAdapter();
    }

    protected static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (Object goods : adapter(list).getData()) {
            // Assumes every data item is a GoodsEntity, so this fails on lists of anything else.
            titles.add(((GoodsEntity) goods).getTitle());
        }
        return titles;
    }

    private static void lay(RecyclerView list) {
        // Robolectric gives views no size on its own; without this measure and layout the list
        // creates no rows to find or click.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    /** Scrolls as a fling would, until this row (the header counts) shows. */
    protected static void scrollTo(RecyclerView list, int row) {
        list.scrollToPosition(row);
        lay(list);
        ShadowLooper.idleMainLooper();
    }

    /** Scrolls to the list's end; a further page is then asked for. */
    protected static void scrollToEnd(RecyclerView list) {
        // The last adapter position is the load-more row, and binding it is what asks for the next
        // page.
        scrollTo(list, list.getAdapter().getItemCount() - 1);
    }

    /** Taps the row showing this item (the adapter's header rows come first). */
    protected static void tapItem(RecyclerView list, int position) {
        // Header rows come before the data, so with one header, item 0 sits at row 1.
        int row = position + adapter(list).getHeaderLayoutCount();
        list.scrollToPosition(row);
        lay(list);
        // Scrolling and layout must come first, or the view holder for that row does not exist.
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The shown row of the list whose view textId reads text. */
    protected static View row(RecyclerView list, int textId, String text) {
        lay(list);
        // Only children currently laid out are searched, so the wanted row must be on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(textId);
            if (view != null && text.equals(view.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** The shown text view with this text (e.g. a title bar's right-hand action). */
    protected static TextView textView(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches case-insensitively and on substrings, hence the exact
        // comparison below; isShown skips hidden views that carry the same text.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view.isShown() && text.equals(((TextView) view).getText().toString())) {
                return (TextView) view;
            }
        }
        throw new AssertionError("no view shows " + text);
    }

    protected static Field field(Object owner, String name) throws Exception {
        // Only fields declared on the object's own class are found, not inherited ones.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** The back office's list of this name (users, goods, banners ...). */
    protected List<?> backOffice(String name) throws Exception {
        Object api = field(backend, "api").get(backend);
        // The list returned is the backend's own field value, not a copy, so edits to its items
        // change later answers.
        return (List<?>) field(api, name).get(api);
    }

    /** The load-more row at the list's end, laid out anew. */
    private static TextView loadMoreRow(RecyclerView list) {
        scrollToEnd(list);
        // Laid out again after scrolling so that the last holder exists; its view is taken to be a
        // TextView.
        lay(list);
        return (TextView) list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1).itemView;
    }

    /** The next page fails offline; online again, a tap on the load-more row brings that page: size items in all. */
    protected void pageFailsThenLoads(RecyclerView list, int size) throws IOException {
        // The size before the retry, used to tell when the retried page has arrived.
        int shown = adapter(list).getData().size();
        online(false);
        // Polled, since the failure text shows only after the offline request has failed.
        waitFor(() -> loadMoreRow(list).getText().toString().equals("加载失败，请点我重试"));
        online(true);
        // The tap retries the failed page; scrolling to the end again makes the list bind rows for
        // the new data.
        loadMoreRow(list).performClick();
        scrollToEnd(list);
        waitFor(() -> adapter(list).getData().size() > shown);
        assertEquals(size, adapter(list).getData().size());
    }
}
