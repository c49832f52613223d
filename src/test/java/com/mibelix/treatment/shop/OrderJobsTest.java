/*
 * Drives the shop's ordering through real activities under Robolectric, with the server reached
 * through ShopTestSupport: paying with points from the cart or from a goods detail screen, adding,
 * editing, defaulting and deleting delivery addresses, and browsing exchange records and
 * confirming receipt. The private helpers at the top call the server directly with post, either to
 * seed state or to read what the screens actually sent. Screens are chained by taking the activity
 * the previous one started. Results are handed back by hand with receiveResult, and asynchronous
 * answers are awaited with waitFor before any assertion.
 */
package com.mibelix.treatment.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.mibelix.treatment.R;
import com.mibelix.treatment.activity.MainActivity;
import com.mibelix.treatment.activity.login.WelcomeActivity;
import com.mibelix.treatment.activity.shop.AddAddressActivity;
import com.mibelix.treatment.activity.shop.DeliveryAddressActivity;
import com.mibelix.treatment.activity.shop.ExchangeRecordActivity;
import com.mibelix.treatment.activity.shop.GoodsDetailActivity;
import com.mibelix.treatment.activity.shop.OrderConfirmActivity;
import com.mibelix.treatment.activity.shop.OrderMsgActivity;
import com.mibelix.treatment.activity.shop.PaySuccessActivity;
import com.mibelix.treatment.activity.shop.ShoppingCartActivity;
import com.mibelix.treatment.model.entity.AddressEditorEntity;
import com.mibelix.treatment.model.entity.AddressEntity;
import com.mibelix.treatment.model.entity.OrderEntity;
import com.mibelix.treatment.model.entity.RegisterEntity;
import com.mibelix.treatment.util.SpUtils;
import com.mibelix.treatment.view.fragment.ExchangeRecordFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Paying with points, delivery addresses and the exchange records. */
public class OrderJobsTest extends ShopTestSupport {

    /**
     * Seeds an address through the server call, bypassing the form; def asks for it to become the
     * default. The returned entity supplies the id that orders need.
     */
    private AddressEntity addressOnServer(String recipient, boolean def) {
        return post(AddressEntity.class, "addDeliveryAddress", "recipient", recipient, "mobile", "13912345678",
                "area", "浙江省-杭州市-西湖区", "detailAddress", "文三路100号", "def", def);
    }

    private List<AddressEntity> addressesOnServer() {
        // getParameterized builds List<AddressEntity> at run time so post can read the JSON array
        // into typed entities.
        return post(TypeToken.getParameterized(List.class, AddressEntity.class).getType(), "getUserDeliveryAddress");
    }

    /**
     * The arguments are forwarded as the request's key/value pairs, for example "status", 2
     * further down.
     */
    private List<OrderEntity> ordersOnServer(Object... status) {
        return post(TypeToken.getParameterized(List.class, OrderEntity.class).getType(), "getUserExchangeRecord", status);
    }

    private int pointsOnServer() {
        return post(Integer.class, "getUserIntegral");
    }

    /**
     * One unit of goods 102 for 300 points. Tests that place many orders raise the balance first
     * with setPoints.
     */
    private void placeOrderOnServer(int addressId, String message) {
        post(Void.class, "placeOrder", "totalValue", 300, "goodsID", 102, "count", 1, "deliveryAddressID", addressId,
                "buyerMessage", message);
    }

    /** "Exchange now" on this goods' detail: the order screen for one unit. */
    private OrderConfirmActivity exchangeNow(int goodsId) {
        // The detail button opens the order screen directly, without passing through the cart.
        GoodsDetailActivity detail = detail(goodsId);
        click(detail, R.id.instance_exchange_btn);
        return next(detail, OrderConfirmActivity.class);
    }

    /** Types the form; with area, picks what the picker offers first (浙江省-杭州市-滨江区). */
    private static void fill(AddAddressActivity form, String recipient, String mobile, String detail, boolean area) {
        ((EditText) form.findViewById(R.id.add_address_receiver)).setText(recipient);
        ((EditText) form.findViewById(R.id.add_address_phone)).setText(mobile);
        ((EditText) form.findViewById(R.id.add_address_detail_msg)).setText(detail);
        // Opening the picker and pressing its positive button accepts whatever it shows first.
        // Idling the looper lets that choice reach the area field before save runs.
        if (area) {
            click(form, R.id.add_address_area_ll);
            ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
        }
    }

    private static void save(AddAddressActivity form) {
        // The save control is found by its visible text, not by an id.
        textView(form, "保存").performClick();
    }

    /**
     * Any leave confirmation must carry exactly this message. The positive button leaves the form
     * and the negative one stays on it.
     */
    private static void answer(int button) {
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("信息未保存,确认退出?", shadowOf(ask).getMessage().toString());
        ask.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void confirmAndPayFromTheCart() throws Exception {
        logIn("13800000001", "123456");
        // Added twice at 300 points each, so the order total must read 600. Goods 124 is added
        // once and never ticked.
        GoodsDetailActivity cheap = detail(102); // 300 points, twice
        click(cheap, R.id.add_to_shopping_cart);
        click(cheap, R.id.add_to_shopping_cart);
        click(detail(124), R.id.add_to_shopping_cart); // not bought: stays in the cart
        ShoppingCartActivity cart = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
        // Only the row of goods 102, found by its title, is ticked, so only that goods goes into
        // the order.
        row(cart.findViewById(R.id.shopping_cart_rv), R.id.shopping_cart_goods_title, "医用酒精棉片")
                .findViewById(R.id.shopping_cart_item_chk).performClick();
        click(cart, R.id.deleter_or_exchange);
        OrderConfirmActivity confirm = next(cart, OrderConfirmActivity.class);
        assertEquals("600", text(confirm, R.id.order_confirm_total));
        click(confirm, R.id.order_confirm_pay_btn);
        // Paying with no address is refused with a toast, and no order is sent.
        assertEquals("请补全地址信息", ShadowToast.getTextOfLatestToast());

        // The first address, added from the order screen, is used (and becomes the default).
        click(confirm, R.id.add_address_rl);
        // The request is read before next takes the started form, so its intent is still at hand
        // for receiveResult once the form finishes.
        ShadowActivity.IntentForResult asked = shadowOf(confirm).peekNextStartedActivityForResult();
        AddAddressActivity form = next(confirm, AddAddressActivity.class);
        fill(form, "张三", "13912345678", "滨江路1号101室", true);
        save(form);
        waitFor(form::isFinishing);
        assertEquals("添加新地址成功", ShadowToast.getTextOfLatestToast());
        // The form's result code and intent are passed to the order screen by hand, which fills in
        // the recipient.
        shadowOf(confirm).receiveResult(asked.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        assertEquals("收件人:张三", text(confirm, R.id.order_confirm_receiver));

        click(confirm, R.id.order_confirm_pay_btn);
        waitFor(() -> shadowOf(confirm).peekNextStartedActivity() != null);
        assertEquals("提交订单成功", ShadowToast.getTextOfLatestToast());
        // The 600 spent leave 200 points on the server.
        assertEquals(200, pointsOnServer());
        // The bought goods leaves the cart, while the unticked goods 124 stays.
        assertEquals(0, cartRows(102));
        assertEquals(1, cartRows(124));

        // Recommended goods (best sellers, paged), the records, and back to the shop.
        PaySuccessActivity done = next(confirm, PaySuccessActivity.class);
        RecyclerView goods = done.findViewById(R.id.pay_success_rv);
        // A first page of 10 best sellers. The next page, after one failed attempt, brings the
        // list to 20.
        waitFor(() -> adapter(goods).getData().size() == 10);
        pageFailsThenLoads(goods, 20);
        assertEquals("婴儿湿巾", titles(goods).get(0));
        // Index 10 is the first entry of the second page.
        assertEquals("婴儿润肤乳", titles(goods).get(10)); // 11th best seller
        // The header with the record and home buttons is only attached while the list is at its
        // top.
        scrollTo(goods, 0); // back to the top, where the header's buttons are
        done.findViewById(R.id.pay_success_exchange_record).performClick();
        assertEquals(ExchangeRecordActivity.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());
        done.findViewById(R.id.pay_success_back_home).performClick();
        Intent home = shadowOf(done).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(1, home.getIntExtra("data", 0));
        assertTrue(done.isFinishing());
    }

    @Test
    public void orderTakesTheDefaultFromTheServerAndStopsAtTheBalance() {
        // This user's 300 points fall short of goods 124 at 1000.
        logIn("13800000002", "123456"); // 300 points
        addressOnServer("王五", true);
        // The address must exist before logging in, because the login answer is what carries the
        // default to the order screen.
        logIn("13800000002", "123456"); // the login now names the default address
        OrderConfirmActivity tooDear = exchangeNow(124); // 1000 points
        waitFor(() -> text(tooDear, R.id.order_confirm_receiver).equals("收件人:王五"));
        click(tooDear, R.id.order_confirm_pay_btn);
        waitFor(() -> "积分不足".equals(ShadowToast.getTextOfLatestToast()));
        // The refusal starts no further screen and leaves the balance at 300.
        assertNull(shadowOf(tooDear).getNextStartedActivity());
        assertEquals(300, pointsOnServer());
    }

    @Test
    public void manageDeliveryAddresses() {
        logIn("13800000001", "123456");
        addressOnServer("张三", true);
        logIn("13800000001", "123456");
        OrderConfirmActivity confirm = exchangeNow(102);
        waitFor(() -> text(confirm, R.id.order_confirm_receiver).equals("收件人:张三"));
        // Tapping the shown address opens the address list for a result.
        click(confirm, R.id.order_confirm_default_address);
        ShadowActivity.IntentForResult asked = shadowOf(confirm).peekNextStartedActivityForResult();
        // The list is built from the very intent the order screen started, so it sees the same
        // extras the app sends.
        ActivityController<DeliveryAddressActivity> screen = Robolectric.buildActivity(DeliveryAddressActivity.class,
                shadowOf(confirm).getNextStartedActivity()).setup();
        DeliveryAddressActivity addresses = screen.get();
        RecyclerView list = addresses.findViewById(R.id.deliver_address_rv);
        waitFor(() -> adapter(list).getData().size() == 1);

        // Add a second one, not the default.
        click(addresses, R.id.deliver_address_add_btn);
        AddAddressActivity form = next(addresses, AddAddressActivity.class);
        fill(form, "李四", "13712345678", "文三路200号", true);
        save(form);
        waitFor(form::isFinishing);
        // The list only refetches when it resumes, so a pause and resume brings in the newly added
        // address.
        screen.pause().resume();
        waitFor(() -> adapter(list).getData().size() == 2);

        // Edit it: leaving the changed form asks first; saving sends the change.
        row(list, R.id.delivery_address_receiver, "李四").findViewById(R.id.delivery_address_edit_ll).performClick();
        AddAddressActivity edit = next(addresses, AddAddressActivity.class);
        EditText detail = edit.findViewById(R.id.add_address_detail_msg);
        assertEquals("文三路200号", detail.getText().toString());
        detail.setText("文一路88号2幢");
        // The detail field was changed, so back asks first. The negative answer keeps the form
        // open, and the later save then sends the edit.
        edit.onBackPressed();
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(edit.isFinishing());
        save(edit);
        waitFor(edit::isFinishing);
        assertEquals("编辑地址成功", ShadowToast.getTextOfLatestToast());
        screen.pause().resume();
        // Index 1 is the second address, the one added and then edited.
        waitFor(() -> ((AddressEntity) adapter(list).getData().get(1)).getDetailAddress().equals("文一路88号2幢"));

        // Make it the default, then delete the other.
        row(list, R.id.delivery_address_receiver, "李四").findViewById(R.id.delivery_address_default_ll).performClick();
        waitFor(() -> "设置默认地址成功".equals(ShadowToast.getTextOfLatestToast()));
        // The id is taken before the other address is deleted, so it can be compared with both
        // saved entries afterwards.
        int lisi = ((AddressEntity) adapter(list).getData().get(1)).getId();
        assertEquals("默认地址", ((TextView) row(list, R.id.delivery_address_receiver, "李四")
                .findViewById(R.id.delivery_address_chk_text)).getText().toString());
        row(list, R.id.delivery_address_receiver, "张三").findViewById(R.id.delivery_address_delete_ll).performClick();
        waitFor(() -> adapter(list).getData().size() == 1);
        assertEquals(1, addressesOnServer().size());
        // After the change, the default id in the saved login and the saved "address" must both
        // point at the new default.
        assertEquals(lisi, ((RegisterEntity) SpUtils.getObject("register")).getDefDeliveryAddressID());
        assertEquals(lisi, ((AddressEntity) SpUtils.getObject("address")).getId());

        // Picked for the order, the address goes with it.
        tapItem(list, 0);
        shadowOf(confirm).receiveResult(asked.intent, shadowOf(addresses).getResultCode(), shadowOf(addresses).getResultIntent());
        assertEquals("收件人:李四", text(confirm, R.id.order_confirm_receiver));
        click(confirm, R.id.order_confirm_pay_btn);
        waitFor(() -> shadowOf(confirm).peekNextStartedActivity() != null);
        assertEquals("李四", ordersOnServer().get(0).getRecipient());
    }

    @Test
    public void addressesShowWithoutADefaultSaved() {
        // No saved default exists here, and the list must still load the one address.
        logIn("13800000002", "123456"); // no address yet: the saved login names no default
        addressOnServer("王五", false);
        RecyclerView list = Robolectric.buildActivity(DeliveryAddressActivity.class).setup().get().findViewById(R.id.deliver_address_rv);
        // The null check keeps adapter from being called before the screen has set one.
        waitFor(() -> list.getAdapter() != null && adapter(list).getData().size() == 1);
    }

    @Test
    public void addressFormChecksAndLeaving() {
        logIn("13800000001", "123456");
        AddressEditorEntity add = new AddressEditorEntity();
        add.setEditType("add");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddAddressActivity.class).putExtra("data", add);
        AddAddressActivity form = Robolectric.buildActivity(AddAddressActivity.class, intent).setup().get();
        // Each row gives recipient, mobile and detail, then the toast expected on saving. The
        // checks run in the order shown, and an 11-digit mobile beginning with 12 is still
        // refused.
        String[][] steps = {
                {"", "", "", "收货人不能为空"},
                {"张三", "12912345678", "", "手机号不能为空,并且最少11位"},
                {"张三", "13912345678", "滨江路1号", "地区不能为空"},
        };
        for (String[] step : steps) {
            fill(form, step[0], step[1], step[2], false);
            save(form);
            assertEquals(step[3], ShadowToast.getTextOfLatestToast());
        }
        // A detail made only of spaces counts as empty, so the field is trimmed before checking.
        // The area is picked here so that check can be reached.
        fill(form, "张三", "13912345678", "  ", true);
        assertEquals("浙江省-杭州市-滨江区", text(form, R.id.add_address_area));
        save(form);
        assertEquals("详细地址不能为空", ShadowToast.getTextOfLatestToast());
        // Trimmed, the detail is four characters (滨, 江, 路, 1), one under the minimum of five.
        fill(form, "张三", "13912345678", " 滨江路1 ", false);
        save(form);
        assertEquals("详细地址不少于5个字", ShadowToast.getTextOfLatestToast());
        ShadowLooper.idleMainLooper();
        // None of the refused saves may have reached the server.
        assertTrue(addressesOnServer().isEmpty());

        // Leaving the typed form asks; confirming leaves without saving. An untouched form just closes.
        form.onBackPressed();
        // Confirming leaves the typed form without saving anything.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(form.isFinishing());
        // A form built from the same intent but never typed in closes at once, with no question.
        AddAddressActivity untouched = Robolectric.buildActivity(AddAddressActivity.class, intent).setup().get();
        untouched.onBackPressed();
        assertTrue(untouched.isFinishing());
        assertTrue(addressesOnServer().isEmpty());
    }

    /** The back office's book: user 2's balance (the seed's points do not reach eleven orders). */
    private void setPoints(int points) throws Exception {
        // Entry 1 of the back office's users list; its points field is written by reflection.
        Object user = backOffice("users").get(1);
        field(user, "points").setInt(user, points);
    }

    /** The list of a records tab (全部, 待发货, 待收货, 已收货), swiped to. */
    private static RecyclerView records(ExchangeRecordActivity screen, int tab) {
        ((ViewPager) screen.findViewById(R.id.exchange_record_vp)).setCurrentItem(tab);
        ShadowLooper.idleMainLooper();
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            // Each fragment's "data" argument is its tab index minus one, so tab 0 matches -1 and
            // tab 2 matches 1.
            if (fragment instanceof ExchangeRecordFragment && fragment.getArguments().getInt("data") == tab - 1) {
                return fragment.getView().findViewById(R.id.exchange_record_rv);
            }
        }
        throw new AssertionError("no tab " + tab);
    }

    private static OrderMsgActivity orderScreen(int orderId) {
        return Robolectric.buildActivity(OrderMsgActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                OrderMsgActivity.class).putExtra("data", orderId)).setup().get();
    }

    @Test
    public void exchangeRecordsOrderDetailAndReceipt() throws Exception {
        logIn("13800000001", "123456");
        // Eleven orders at 300 each need 3300 points, which 5000 covers.
        setPoints(5000);
        AddressEntity address = addressOnServer("张三", true);
        for (int i = 1; i <= 11; i++) {
            placeOrderOnServer(address.getId(), "第" + i + "单");
        }
        // The first pending order is shipped, leaving ten pending and one sent.
        int shipped = backend.pendingOrders().get(0);
        backend.shipOrder(shipped, "顺丰速运", "SF1234567890");

        MainActivity main = openShop();
        click(main, R.id.exchange_record_btn);
        ExchangeRecordActivity screen = next(main, ExchangeRecordActivity.class);
        RecyclerView all = records(screen, 0);
        // Ten records on the first page. Paging after one failure brings all eleven.
        waitFor(() -> adapter(all).getData().size() == 10);
        pageFailsThenLoads(all, 11);
        RecyclerView pending = records(screen, 1);
        waitFor(() -> adapter(pending).getData().size() == 10);
        RecyclerView sent = records(screen, 2);
        waitFor(() -> adapter(sent).getData().size() == 1);
        // Finding the row also checks that the single shipped record shows the "待收货" state.
        row(sent, R.id.order_state, "待收货");

        // The order opens from its record; once shipped, its receipt can be confirmed.
        tapItem(sent, 0);
        OrderMsgActivity order = next(screen, OrderMsgActivity.class);
        waitFor(() -> text(order, R.id.order_msg_state).equals("已发货"));
        assertEquals("SF1234567890", text(order, R.id.order_msg_trans_num));
        assertEquals("配送公司:顺丰速运", text(order, R.id.order_msg_trans_date));
        assertEquals("买家留言:第1单", text(order, R.id.order_msg_buyer_msg));
        assertEquals("300", text(order, R.id.order_confirm_total));
        // On this screen the button with the pay id confirms receipt.
        click(order, R.id.order_confirm_pay_btn);
        waitFor(() -> text(order, R.id.order_msg_state).equals("已签收"));
        assertEquals(View.GONE, order.findViewById(R.id.order_msg_confirm_ll).getVisibility());
        // Filtering on status 2 must return the order just confirmed.
        assertEquals(shipped, ordersOnServer("status", 2).get(0).getId());
    }

    @Test
    public void orderDetailRefusals() {
        MainActivity main = openShop();
        click(main, R.id.exchange_record_btn);
        // Without a login, the records button only shows a toast and opens the welcome screen.
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(WelcomeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        logIn("13800000002", "123456");
        // An empty buyer message is accepted.
        placeOrderOnServer(addressOnServer("王五", true).getId(), "");
        int id = backend.pendingOrders().get(0);
        OrderMsgActivity waiting = orderScreen(id);
        waitFor(() -> text(waiting, R.id.order_msg_state).equals("待发货"));
        // An unshipped order hides the receipt controls.
        assertEquals(View.GONE, waiting.findViewById(R.id.order_msg_confirm_ll).getVisibility());

        // Confirmed on one screen, the receipt is refused on another opened before.
        backend.shipOrder(id, "圆通速递", "YT0001");
        // Both screens open after shipping. Once the first confirms, the server refuses the
        // second's confirmation with a toast, and that screen keeps showing "已发货".
        OrderMsgActivity first = orderScreen(id);
        OrderMsgActivity second = orderScreen(id);
        waitFor(() -> text(second, R.id.order_msg_state).equals("已发货"));
        click(first, R.id.order_confirm_pay_btn);
        waitFor(() -> text(first, R.id.order_msg_state).equals("已签收"));
        click(second, R.id.order_confirm_pay_btn);
        waitFor(() -> "订单已签收".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("已发货", text(second, R.id.order_msg_state));

        // An order screen opened with no "data" extra reports that the order does not exist.
        Robolectric.buildActivity(OrderMsgActivity.class).setup();
        assertEquals("订单不存在, 请重试", ShadowToast.getTextOfLatestToast());
    }
}
