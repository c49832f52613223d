/*
 * Drives the shop screens end to end under Robolectric against the backend that BackendTestBase
 * provides. Each test builds its activities, taps views, and then reads adapter data, toasts,
 * started intents and the goods table. Network replies arrive asynchronously, so any check that
 * depends on one goes through waitFor, while pure UI reactions such as cart totals are asserted
 * straight after the click. Tests that need points or a cart log in first; the logged-out test
 * relies on no login having happened. Results of activities started for a result are handed back
 * by hand through receiveResult.
 */
package com.mibelix.treatment.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.flyco.tablayout.CommonTabLayout;
import com.google.gson.reflect.TypeToken;
import com.mibelix.treatment.R;
import com.mibelix.treatment.TreatmentApplication;
import com.mibelix.treatment.activity.MainActivity;
import com.mibelix.treatment.activity.login.IntegrationActivity;
import com.mibelix.treatment.activity.login.WelcomeActivity;
import com.mibelix.treatment.activity.shop.ClassifyGoodsActivity;
import com.mibelix.treatment.activity.shop.FilterPriceActivity;
import com.mibelix.treatment.activity.shop.GoodsDetailActivity;
import com.mibelix.treatment.activity.shop.OrderConfirmActivity;
import com.mibelix.treatment.activity.shop.ShoppingCartActivity;
import com.mibelix.treatment.model.db.DaoHelper;
import com.mibelix.treatment.model.entity.GoodsEntity;
import com.mibelix.treatment.model.entity.ShoppingCartEntity;
import com.mibelix.treatment.model.gen.DaoMaster;

import org.greenrobot.greendao.database.StandardDatabase;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;


/** The shop's goods: browsing, sorting, filtering, categories, detail, cart and "exchange now". */
public class ShopJobsTest extends ShopTestSupport {

    @Test
    public void browseSortBannerAndPoints() throws Exception {
        logIn("13800000001", "123456");
        // Changing the back office's banner in place alters the server's later answers, so this
        // has to happen before openShop loads the banners.
        Object second = backOffice("banners").get(3);
        field(second, "jumpurl").set(second, "https://www.mall.example/share/"); // a link, not goods
        MainActivity main = openShop();
        RecyclerView list = main.findViewById(R.id.shop_rv);
        // Newest first, 10 a page; the end of the list brings the next pages (24 goods are on sale).
        assertEquals("咖啡券", titles(list).get(0));
        // 20 is pages 1 and 2 of 10 each; the retry after the failed attempt must add page 2
        // exactly once.
        pageFailsThenLoads(list, 20);
        scrollToEnd(list);
        // 24 is two full pages of 10 plus 4 on the third.
        waitFor(() -> adapter(list).getData().size() == 24);

        CommonTabLayout tabs = main.findViewById(R.id.common_tab);
        tabs.getChildAt(1).performClick(); // by sales, from page 1 again
        waitFor(() -> titles(list).get(0).equals("婴儿湿巾"));
        // Exactly one page shows that the sort change dropped the 24 goods loaded before instead
        // of appending to them.
        assertEquals(10, adapter(list).getData().size());
        tabs.getChildAt(2).performClick(); // by value, highest first
        // Each tab click sends a new request, so the new first title is polled rather than
        // asserted at once.
        waitFor(() -> titles(list).get(0).equals("智能手环"));
        tabs.getChildAt(2).performClick(); // again: lowest first
        waitFor(() -> titles(list).get(0).equals("医用酒精棉片"));

        // The banner view wraps its ViewPager as child 0, and its pages exist only once the banner
        // data has arrived.
        ViewGroup pager = (ViewGroup) ((ViewGroup) main.findViewById(R.id.shop_banner)).getChildAt(0);
        waitFor(() -> pager.getChildCount() > 0);
        pager.getChildAt(0).performClick(); // the first banner names goods 101
        // The goods id travels as the int extra "data", the same key detail() uses to open a
        // goods.
        assertEquals(101, shadowOf(main).getNextStartedActivity().getIntExtra("data", 0));
        ((ViewPager) pager).setCurrentItem(1);
        pager.getChildAt(1).performClick(); // the second names no goods: nothing opens
        // getNextStartedActivity removes each intent it returns, so null here means the second tap
        // started nothing.
        assertNull(shadowOf(main).getNextStartedActivity());

        TextView points = main.findViewById(R.id.personal_integer);
        // The points line is filled by a request made after login, so it is polled.
        waitFor(() -> points.getText().toString().equals("我的积分:800"));
        ((Spanned) points.getText()).getSpans(0, points.length(), ClickableSpan.class)[0].onClick(points);
        // Only the clickable span inside the points text opens IntegrationActivity, which is why
        // the span's onClick is called directly instead of clicking the TextView.
        assertEquals(IntegrationActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void filterByPriceAndBrowseACategory() throws Exception {
        MainActivity main = openShop();
        RecyclerView shopList = main.findViewById(R.id.shop_rv);
        click(main, R.id.ll_right);
        // The request intent is peeked rather than consumed, and kept because receiveResult needs
        // that exact intent to match the request.
        Intent asked = shadowOf(main).peekNextStartedActivityForResult().intent;
        FilterPriceActivity filter = next(main, FilterPriceActivity.class);
        RecyclerView preview = filter.findViewById(R.id.filter_good_rv);
        waitFor(() -> adapter(preview).getData().size() == 10); // no limit: all goods, cheapest first
        assertEquals("医用酒精棉片", titles(preview).get(0));
        // The filter's preview pages too: 10 shown, then 20 after the retried second page.
        pageFailsThenLoads(preview, 20);
        tapItem(filter.findViewById(R.id.filter_rv), 2); // 2000-5999
        waitFor(() -> titles(preview).get(0).equals("电子体温计"));
        // 7 goods fall within 2000-5999, fewer than a page.
        assertEquals(7, adapter(preview).getData().size());
        click(filter, R.id.filter_price_confirm);
        // Confirm ends the filter at once; its result code and intent are read from its shadow and
        // passed back to the shop.
        assertTrue(filter.isFinishing());
        shadowOf(main).receiveResult(asked, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        waitFor(() -> titles(shopList).get(0).equals("话费充值卡50元")); // the range, dearest first
        // The shop shows the same 7 goods as the preview, so both lists apply the same bounds.
        assertEquals(7, adapter(shopList).getData().size());

        // Opened again, the range in force is the one marked; "reset" and "no limit" bring back all goods.
        click(main, R.id.ll_right);
        // A fresh request intent, because the first one has already been answered.
        asked = shadowOf(main).peekNextStartedActivityForResult().intent;
        filter = next(main, FilterPriceActivity.class);
        RecyclerView again = filter.findViewById(R.id.filter_good_rv);
        // The filter reopens with 7 goods, so the range chosen in the first round is handed back
        // to it.
        waitFor(() -> adapter(again).getData().size() == 7);
        click(filter, R.id.filter_price_reset);
        // Reset brings back the unbounded preview of one page of 10.
        waitFor(() -> adapter(again).getData().size() == 10);
        // Confirming item 0 has to clear the bound in the shop list as well.
        tapItem(filter.findViewById(R.id.filter_rv), 0);
        click(filter, R.id.filter_price_confirm);
        shadowOf(main).receiveResult(asked, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        waitFor(() -> titles(shopList).get(0).equals("咖啡券"));
        ((CommonTabLayout) main.findViewById(R.id.common_tab)).getChildAt(1).performClick();
        waitFor(() -> titles(shopList).get(0).equals("婴儿湿巾")); // by sales, with no bound left over
        assertEquals(10, adapter(shopList).getData().size());

        // A category from the shop's header: its goods only.
        scrollTo(shopList, 0);
        // The shop list's header holds its own filter_rv of categories, which is why the list was
        // scrolled back to row 0 before it is searched from the activity.
        tapItem(main.findViewById(R.id.filter_rv), 0);
        ClassifyGoodsActivity classify = next(main, ClassifyGoodsActivity.class);
        RecyclerView goods = classify.findViewById(R.id.collects_list);
        // The first category holds 3 goods in the back office data.
        waitFor(() -> adapter(goods).getData().size() == 3);
        tapItem(goods, 2);
        // Item 2 of that category is goods 101, opened by id just as from the shop list.
        assertEquals(101, shadowOf(classify).getNextStartedActivity().getIntExtra("data", 0));

        // A category of more than a page.
        for (Object item : backOffice("goods")) {
            // Moves every goods into personal_care; the test relies on that being the category at
            // index 0, which then holds all 24 goods and needs paging.
            field(item, "type").set(item, "personal_care");
        }
        // Tapped again so that a new request picks up the changed goods.
        tapItem(main.findViewById(R.id.filter_rv), 0);
        RecyclerView all = next(main, ClassifyGoodsActivity.class).findViewById(R.id.collects_list);
        waitFor(() -> adapter(all).getData().size() == 10);
        // The category screen pages like the shop list: 10 first, then 20 after the failed and
        // retried page.
        pageFailsThenLoads(all, 20);
    }

    /** The detail of the shop's first goods (咖啡券, id 124, 1000 points), opened by tapping it. */
    private GoodsDetailActivity openFirstGoods(MainActivity main) {
        tapItem(main.findViewById(R.id.shop_rv), 0);
        GoodsDetailActivity detail = next(main, GoodsDetailActivity.class);
        // The title is filled by the detail request, so it is polled before the screen is
        // returned.
        waitFor(() -> text(detail, R.id.goods_detail_title).equals("咖啡券"));
        return detail;
    }

    @Test
    public void goodsDetailAndAddToCart() {
        logIn("13800000001", "123456");
        GoodsDetailActivity detail = openFirstGoods(openShop());
        // 1000 and 210 are the points and sales that goods 124 carries in the back office data.
        assertEquals("1000", text(detail, R.id.goods_detail_value));
        assertEquals("销量:210", text(detail, R.id.goods_detail_sales));
        // The page counter is 1-based over the goods' two images and follows the pager's current
        // item.
        assertEquals("1/2", text(detail, R.id.goods_image_page));
        ((ViewPager) detail.findViewById(R.id.image_detail_vp)).setCurrentItem(1);
        assertEquals("2/2", text(detail, R.id.goods_image_page));
        // The description is not shown as text; the WebView loads the share site's product page
        // with id 124 in its query.
        assertEquals("https://www.mall.example/share/#/productDetail?id=124",
                shadowOf((WebView) detail.findViewById(R.id.goods_detail_content)).getLastLoadedUrl());

        click(detail, R.id.add_to_shopping_cart);
        assertEquals("加入购物车成功", ShadowToast.getTextOfLatestToast());
        click(detail, R.id.add_to_shopping_cart);
        // Adding twice stores two rows for goods 124 rather than one row with a count of 2, and
        // cartRows counts rows.
        assertEquals(2, cartRows(124));
    }

    @Test
    public void detailRefusesWithoutGoodsOrLogin() {
        MainActivity main = openShop();
        assertEquals("我的积分:-", text(main, R.id.personal_integer));
        GoodsDetailActivity detail = openFirstGoods(main);
        click(detail, R.id.add_to_shopping_cart);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        // Without a login, both adding to the cart and exchanging send the user to WelcomeActivity
        // and store nothing.
        assertEquals(WelcomeActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, cartRows(124));
        click(detail, R.id.instance_exchange_btn);
        assertEquals(WelcomeActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        // Goods the server does not know: its answer shows, and nothing can be added or bought.
        logIn("13800000001", "123456");
        // Built directly with id 999, which the back office has no goods for.
        GoodsDetailActivity unknown = Robolectric.buildActivity(GoodsDetailActivity.class,
                new Intent(main, GoodsDetailActivity.class).putExtra("data", 999)).setup().get();
        // The server's own message is shown as a toast; it is polled because the detail request is
        // asynchronous.
        waitFor(() -> "商品不存在".equals(ShadowToast.getTextOfLatestToast()));
        click(unknown, R.id.add_to_shopping_cart);
        // With no goods loaded, cart and exchange each refuse with their own toast, and neither
        // starts an activity.
        assertEquals("无法获取商品信息,请重试", ShadowToast.getTextOfLatestToast());
        click(unknown, R.id.instance_exchange_btn);
        assertEquals("无法获取商品详情,请重试", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(unknown).getNextStartedActivity());
    }

    /**
     * Finds a cart row by the title it shows; only rows currently laid out in the list are
     * searched.
     */
    private static View cartRow(RecyclerView list, String title) {
        return row(list, R.id.shopping_cart_goods_title, title);
    }

    @Test
    public void cartSelectsTotalsChangesRemovesAndChecksOut() {
        logIn("13800000001", "123456");
        MainActivity main = openShop();
        click(openFirstGoods(main), R.id.add_to_shopping_cart);
        click(detail(102), R.id.add_to_shopping_cart); // 医用酒精棉片, 300 points
        click(main, R.id.shop_fab);
        ShoppingCartActivity cart = next(main, ShoppingCartActivity.class);
        RecyclerView list = cart.findViewById(R.id.shopping_cart_rv);
        // Two distinct goods give two rows in the cart list.
        assertEquals(2, list.getAdapter().getItemCount());
        // The total counts selected goods only, so with nothing checked it is 0 and the bottom
        // button refuses with a toast.
        assertEquals("0", text(cart, R.id.total_price));
        click(cart, R.id.deleter_or_exchange);
        assertEquals("还没选商品呢!", ShadowToast.getTextOfLatestToast());

        cartRow(list, "咖啡券").findViewById(R.id.shopping_cart_item_chk).performClick();
        // Checking 咖啡券 alone gives its 1000 points; all_chk then adds 300 for 医用酒精棉片, 1300.
        assertEquals("1000", text(cart, R.id.total_price));
        ((CheckBox) cart.findViewById(R.id.all_chk)).setChecked(true);
        assertEquals("1300", text(cart, R.id.total_price));
        cartRow(list, "医用酒精棉片").findViewById(R.id.shopping_cart_goods_plus).performClick();
        // Plus raises 医用酒精棉片 to 2 units: 1000 + 2 × 300 = 1600, and the extra unit is a second
        // table row.
        assertEquals("1600", text(cart, R.id.total_price));
        assertEquals(2, cartRows(102));
        View coffee = cartRow(list, "咖啡券");
        coffee.findViewById(R.id.shopping_cart_goods_minus).performClick();
        // 咖啡券 is at 1 unit, the floor, so minus only shows a toast and the total stays at 1600.
        assertEquals("商品无法减少了哦", ShadowToast.getTextOfLatestToast());
        cartRow(list, "医用酒精棉片").findViewById(R.id.shopping_cart_goods_minus).performClick();
        // Minus takes 医用酒精棉片 back to 1 unit: 1000 + 300 = 1300, with one table row removed.
        assertEquals("1300", text(cart, R.id.total_price));
        assertEquals(1, cartRows(102));

        // Edit mode: the selected goods (here 咖啡券 only) leave the list and the table.
        ((CheckBox) cart.findViewById(R.id.all_chk)).setChecked(false);
        // Unchecking all and then checking 咖啡券 leaves exactly one goods selected.
        cartRow(list, "咖啡券").findViewById(R.id.shopping_cart_item_chk).performClick();
        // The title bar's edit action is found by its text and switches the bottom button to
        // deleting.
        textView(cart, "编辑").performClick();
        assertEquals("删除所选", text(cart, R.id.deleter_or_exchange));
        click(cart, R.id.deleter_or_exchange);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(0, cartRows(124));
        // The only selected goods is gone, so the total falls to 0.
        assertEquals("0", text(cart, R.id.total_price));
        // Leaving edit mode turns the same button back into checkout.
        textView(cart, "完成").performClick();

        cartRow(list, "医用酒精棉片").findViewById(R.id.shopping_cart_item_chk).performClick();
        click(cart, R.id.deleter_or_exchange);
        // Checkout passes only the selected goods, so the order screen totals 300.
        assertEquals("300", text(next(cart, OrderConfirmActivity.class), R.id.order_confirm_total));
    }

    @Test
    public void cartKeepsASelectionScrolledAway() {
        logIn("13800000001", "123456");
        // Fetches 20 goods straight from the server, enough to fill the cart beyond one screen.
        List<GoodsEntity> goods = post(TypeToken.getParameterized(List.class, GoodsEntity.class).getType(),
                "getIntegralGoods", "page_no", 1, "page_size", 20);
        for (GoodsEntity item : goods) { // each added once from its detail
            // Inserted directly as cart rows, one each, so the cart screen can be tested without
            // going through the detail screen.
            TreatmentApplication.getInstance().getDaoSession().getGoodsEntityDao().insert(item);
        }
        // Built only after the inserts, so it reads all 20 rows.
        ShoppingCartActivity cart = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
        RecyclerView list = cart.findViewById(R.id.shopping_cart_rv);
        scrollTo(list, 0);
        // Selecting row 0 makes the total that goods' points.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.shopping_cart_item_chk).performClick();
        String total = text(cart, R.id.total_price);
        // Twenty 100-pixel scrolls carry row 0's view off screen so it is recycled and bound to
        // other goods; the total must not change while that happens.
        for (int i = 0; i < 20; i++) {
            list.scrollBy(0, 100); // a finger's swipe: the rows leaving at the top show the goods coming in below
        }
        assertEquals(total, text(cart, R.id.total_price));
        scrollTo(list, 0);
        // Back at the top, row 0 is bound again and has to show its selection.
        assertTrue(((CheckBox) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.shopping_cart_item_chk)).isChecked());
    }

    @Test
    public void cartGoodsOutliveASchemaUpgrade() {
        // Builds the database by hand under the app's own name before DaoHelper ever opens it.
        SQLiteDatabase old = RuntimeEnvironment.getApplication().openOrCreateDatabase(DaoHelper.DBNAME, 0, null);
        // Creates the current schema's tables; false makes greenDAO issue plain CREATE TABLE
        // statements, without IF NOT EXISTS.
        DaoMaster.createAllTables(new StandardDatabase(old), false);
        // One cart row for goods 124.
        new DaoMaster(old).newSession().getGoodsEntityDao().insert(new GoodsEntity(null, 0, "", 124, true, "", 210, "咖啡券", "other", 1000, null));
        // A version one below SCHEMA_VERSION makes the next open run the upgrade path.
        old.setVersion(DaoMaster.SCHEMA_VERSION - 1); // what the app before the update left
        old.close();
        // After DaoHelper opens and upgrades the database, the single row must still be there.
        assertEquals(1, DaoHelper.getDaoSession(RuntimeEnvironment.getApplication()).getGoodsEntityDao().count());
    }

    @Test
    public void exchangeNowOrdersOneUnit() {
        logIn("13800000001", "123456");
        GoodsDetailActivity detail = openFirstGoods(openShop());
        click(detail, R.id.instance_exchange_btn);
        // Exchange passes a list of cart entities under "data", holding this goods with a count of
        // 1.
        ShoppingCartEntity item = shadowOf(detail).peekNextStartedActivity().<ShoppingCartEntity>getParcelableArrayListExtra("data").get(0);
        assertEquals(1, item.getCount());
        assertEquals("1000", text(next(detail, OrderConfirmActivity.class), R.id.order_confirm_total));
        // Exchange bypasses the cart, so no row is stored for goods 124.
        assertEquals(0, cartRows(124));
    }
}
