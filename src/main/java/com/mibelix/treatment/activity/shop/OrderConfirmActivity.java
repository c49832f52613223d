/*
 * Shows a checkout for the cart entries passed in the intent, lets the user choose a delivery
 * address, and submits the order. initViews totals the selected entries and fills the list. It
 * takes the default address from the stored preference when the ids match, and otherwise fetches
 * it over the network. onActivityResult refreshes the screen or the address after the add-address
 * or pick-address screen returns. placeOrder needs a non-zero deliveryAddressId; it posts the
 * goods ids, counts and total, then deletes the ordered goods from the local database and opens
 * the success screen.
 */
package com.mibelix.treatment.activity.shop;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okrx2.adapter.ObservableBody;
import com.mibelix.treatment.R;
import com.mibelix.treatment.TreatmentApplication;
import com.mibelix.treatment.base.BaseActivity;
import com.mibelix.treatment.base.ErrorHandlingObserver;
import com.mibelix.treatment.util.SpUtils;
import com.mibelix.treatment.util.ToastUtils;
import com.mibelix.treatment.model.callback.BaseModel;
import com.mibelix.treatment.model.callback.JsonConvert;
import com.mibelix.treatment.model.entity.AddressEditorEntity;
import com.mibelix.treatment.model.entity.AddressEntity;
import com.mibelix.treatment.model.entity.GoodsItem;
import com.mibelix.treatment.model.entity.RegisterEntity;
import com.mibelix.treatment.model.entity.ShoppingCartEntity;
import com.mibelix.treatment.model.gen.GoodsEntityDao;
import com.mibelix.treatment.view.adapter.OrderConfirmAdapter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Description: 提交订单页面
 */
public class OrderConfirmActivity extends BaseActivity {
  @BindView(R.id.add_address_rl)
  RelativeLayout mAddAddressRl;
  @BindView(R.id.order_confirm_default_address)
  LinearLayout mOrderConfirmDefaultAddress;
  @BindView(R.id.order_confirm_receiver)
  TextView mOrderConfirmReceiver;
  @BindView(R.id.order_confirm_phone)
  TextView mOrderConfirmPhone;
  @BindView(R.id.order_confirm_address)
  TextView mOrderConfirmAddress;
  @BindView(R.id.order_confirm_rv)
  RecyclerView mRecyclerView;
  @BindView(R.id.order_confirm_total)
  TextView mTotalTv;
  @BindView(R.id.order_confirm_buyer_msg)
  EditText mBuyerMsgTv;

  /**
   * Sum of count times unit value over the selected cart entries, sent to the server as the order
   * total.
   */
  private long totalValue;
  /**
   * Zero means no address has been resolved yet, and placeOrder refuses to submit while it stays
   * zero.
   */
  private int deliveryAddressId;
  private List<ShoppingCartEntity> cartItems;
  private int state;
  /**
   * Set only by the network lookup when one of the returned addresses has the registered default
   * id.
   */
  private AddressEntity defaultAddress;

  public OrderConfirmActivity() {
    super(R.layout.activity_order_confirm);
  }

  @Override
  protected void initStatusBar() {
    super.initStatusBar();
    showStatusView(R.string.order_confirm, R.color.light_purple, R.color.white);
    statusView.setLeftIcon(R.drawable.back_ic, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finishWithSlideOut();
      }
    });

  }

  @Override
  protected void initViews() {
    super.initViews();
    cartItems = new ArrayList<>();
    // This assignment replaces the list created just above, so the caller must put a parcelable
    // list under "data" for the loops below to have entries.
    cartItems = getIntent().getParcelableArrayListExtra("data");
    state = getIntent().getIntExtra("state", 0);

    // The total is reset first because initViews runs again after an address is added, and without
    // the reset the sum would accumulate.
    totalValue = 0;
    for (ShoppingCartEntity item : cartItems) {
      if (item.isSelected()) {
        // Only selected entries count: counts 2 and 1 at values 150 and 40, both selected, give
        // 2×150 + 1×40 = 340, and unselecting the second leaves 300.
        totalValue += item.getCount() * item.getIntegralGoods().getValue();
      }
    }
    mTotalTv.setText(String.valueOf(totalValue));
    mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
    mRecyclerView.setNestedScrollingEnabled(false);

    // Every cart entry becomes a row, selected or not, and the adapter sees only these copied
    // goods fields.
    List<GoodsItem> items = new ArrayList<>();
    for (ShoppingCartEntity entity : cartItems) {
      GoodsItem goodsItem = new GoodsItem();
      goodsItem.setCount(entity.getCount());
      goodsItem.setGoodsPicUrl(entity.getIntegralGoods().getPicUrl());
      goodsItem.setGoodsId(entity.getIntegralGoods().getId());
      goodsItem.setGoodsValue(entity.getIntegralGoods().getValue());
      goodsItem.setGoodsTitle(entity.getIntegralGoods().getTitle());
      items.add(goodsItem);
    }
    OrderConfirmAdapter adapter = new OrderConfirmAdapter(items);
    mRecyclerView.setAdapter(adapter);

    // The stored register object holds the default address id, and 0 means none is set, in which
    // case the add-address row is shown instead.
    RegisterEntity register = (RegisterEntity) SpUtils.getObject("register");
    if (register.getDefDeliveryAddressID() != 0) {
      mOrderConfirmDefaultAddress.setVisibility(View.VISIBLE);
      mAddAddressRl.setVisibility(View.GONE);
      AddressEntity entity = (AddressEntity) SpUtils.getObject("address");
      // The cached address is reused only when its id matches the current default; if nothing is
      // cached or the ids differ, it is fetched.
      if (entity != null && register.getDefDeliveryAddressID() == entity.getId()) {
        mOrderConfirmReceiver.setText("收件人:" + entity.getRecipient());
        mOrderConfirmPhone.setText(entity.getMobile());
        mOrderConfirmAddress.setText("收货地址:" + entity.getArea() + entity.getDetailAddress());
        deliveryAddressId = entity.getId();
      } else {
        loadDefaultAddress(register);
      }
    } else {
      mAddAddressRl.setVisibility(View.VISIBLE);
      mOrderConfirmDefaultAddress.setVisibility(View.GONE);
    }
  }

  /**
   * One handler serves three views, chosen by id; request codes 17 and 3 must match the checks in
   * onActivityResult.
   */
  @OnClick({R.id.add_address_rl, R.id.order_confirm_pay_btn, R.id.order_confirm_default_address})
  public void onViewClicked(View view) {
    switch (view.getId()) {
      case R.id.add_address_rl:
        AddressEditorEntity editor = new AddressEditorEntity();
        // Marks the launch as a first address added from checkout, in add mode.
        editor.setFirstAdd(true);
        editor.setEditType("add");
        startActivityWithDataForResult(AddAddressActivity.class, editor, 17);
        break;
      case R.id.order_confirm_pay_btn:
        placeOrder();
        break;
      case R.id.order_confirm_default_address:
        startActivityWithDataForResult(DeliveryAddressActivity.class, true, 3);
        break;
      default:
        break;
    }
  }

  private void loadDefaultAddress(final RegisterEntity register) {
    // The progress dialog is dismissed on both the result path and the error path.
    showProgressDialog("获取默认地址中...");
    // The anonymous TypeToken subclass keeps the full generic type, so JsonConvert can parse the
    // nested address list.
    Type type = new TypeToken<BaseModel<List<AddressEntity>>>() {
    }.getType();
    // The request runs on the io scheduler, is reduced to its address list, and its result is
    // delivered on the main thread so the views can be updated.
    OkGo.<BaseModel<List<AddressEntity>>>post("https://www.shop-api.example/user/getUserDeliveryAddress.do")
            .headers("token", SpUtils.getString("token"))
            .converter(new JsonConvert<BaseModel<List<AddressEntity>>>(type))
            .adapt(new ObservableBody<BaseModel<List<AddressEntity>>>())
            .subscribeOn(Schedulers.io())
            .map(new Function<BaseModel<List<AddressEntity>>, List<AddressEntity>>() {
              @Override
              public List<AddressEntity> apply(@NonNull BaseModel<List<AddressEntity>> listBaseModel) throws Exception {
                // Unwraps the list inside the response body; if this returns null, RxJava turns it
                // into an error and onError runs instead of onNext.
                return listBaseModel.data.comeback;
              }
            })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new ErrorHandlingObserver<List<AddressEntity>>() {
              @Override
              public void onNext(@NonNull List<AddressEntity> addresses) {
                handleDefaultAddresses(addresses);
              }

              @Override
              public void onSubscribe(@NonNull Disposable d) {
                // The subscription is handed to addDisposable so it is tracked with the activity's
                // other subscriptions.
                addDisposable(d);
              }

              private void handleDefaultAddresses(@NonNull List<AddressEntity> addresses) {
                dismissProgressDialog();
                // The whole list is scanned and every match is cached under "address", so the next
                // visit can skip this request; if several ids match, the last one wins.
                for (int i = 0; i < addresses.size(); i++) {
                  if (register.getDefDeliveryAddressID() == addresses.get(i).getId()) {
                    defaultAddress = addresses.get(i);
                    SpUtils.putObject("address", defaultAddress);
                  }
                }
                // No match means the default id is not among the returned addresses, so the screen
                // falls back to the add-address row and deliveryAddressId keeps its previous
                // value.
                if (defaultAddress != null) {
                  mOrderConfirmReceiver.setText("收件人:" + defaultAddress.getRecipient());
                  mOrderConfirmPhone.setText(defaultAddress.getMobile());
                  mOrderConfirmAddress.setText("收货地址:" + defaultAddress.getArea() + defaultAddress.getDetailAddress());
                  deliveryAddressId = defaultAddress.getId();
                } else {
                  mAddAddressRl.setVisibility(View.VISIBLE);
                  mOrderConfirmDefaultAddress.setVisibility(View.GONE);
                }
              }

              @Override
              public void onError(@NonNull Throwable e) {
                // Only the message is shown, and if no address was set yet, ordering stays blocked
                // until the user picks or adds one.
                ToastUtils.show(e.getMessage());
                dismissProgressDialog();
              }
            });
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // A result of 18 from the add-address screen rebuilds the whole screen through initViews,
    // which re-reads the register object and recomputes the total from the intent.
    if (requestCode == 17 && resultCode == 18) {
      initViews();
    }
    if (requestCode == 3 && resultCode == 4) {
      // A result of 4 from the pick screen carries the chosen AddressEntity as a serializable
      // "data" extra. It applies to this order only, and nothing is cached.
      AddressEntity entity = (AddressEntity) data.getSerializableExtra("data");
      deliveryAddressId = entity.getId();
      mOrderConfirmReceiver.setText("收件人:" + entity.getRecipient());
      mOrderConfirmPhone.setText(entity.getMobile());
      mOrderConfirmAddress.setText("收货地址:" + entity.getArea() + entity.getDetailAddress());
      mOrderConfirmDefaultAddress.setVisibility(View.VISIBLE);
      mAddAddressRl.setVisibility(View.GONE);
    }
  }

  private void placeOrder() {
    // The only check before submitting is whether an address exists; the cart contents are not
    // checked.
    if (deliveryAddressId == 0) {
      ToastUtils.show("请补全地址信息");
    } else {
      // The two lists are parallel: index i in goodIds and in counts refers to the same cart
      // entry, which is why both are filled in a single loop over every entry.
      List<String> counts = new ArrayList<>();
      List<String> goodIds = new ArrayList<>();
      for (ShoppingCartEntity entity : cartItems) {
        counts.add(String.valueOf(entity.getCount()));
        goodIds.add(String.valueOf(entity.getIntegralGoods().getId()));
      }
      showSubmitDialog();
      Type type = new TypeToken<BaseModel<Void>>() {
      }.getType();
      // goodsID and count are added as repeated URL parameters, one value per entry, so two
      // entries give two goodsID values followed by two count values in the same order.
      OkGo.<BaseModel<Void>>post("https://www.shop-api.example/user/placeOrder.do")
              .headers("token", SpUtils.getString("token"))
              .params("totalValue", totalValue)
              .addUrlParams("goodsID", goodIds)
              .addUrlParams("count", counts)
              .params("deliveryAddressID", deliveryAddressId)
              .params("buyerMessage", mBuyerMsgTv.getText().toString())
              .converter(new JsonConvert<BaseModel<Void>>(type))
              .adapt(new ObservableBody<BaseModel<Void>>())
              .subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(new ErrorHandlingObserver<BaseModel<Void>>() {
                @Override
                public void onNext(BaseModel<Void> voidBaseModel) {
                  handleOrderResult(voidBaseModel);
                }

                @Override
                public void onSubscribe(Disposable d) {
                  addDisposable(d);
                }

                private void handleOrderResult(BaseModel<Void> voidBaseModel) {
                  ToastUtils.show("提交订单成功");

                  // 提交成功之后删除本地购物车商品
                  GoodsEntityDao dao = TreatmentApplication.getInstance().getDaoSession().getGoodsEntityDao();
                  for (ShoppingCartEntity goods : cartItems) {
                    // Issues one delete per ordered entry, removing the local rows whose Id equals
                    // that goods id without detaching entity objects already loaded.
                    dao.queryBuilder().where(GoodsEntityDao.Properties.Id.eq(goods.getIntegralGoods().getId())).buildDelete().executeDeleteWithoutDetachingEntities();
                  }
                  dismissProgressDialog();
                  openActivity(PaySuccessActivity.class);
                }

                @Override
                public void onError(Throwable e) {
                  // The base observer's error handling runs first, then the dialog is closed;
                  // after a failure the local cart is left unchanged.
                  super.onError(e);
                  dismissProgressDialog();
                }
              });
    }
  }
}
