/*
 * Lists the user's delivery addresses and returns the one the user taps to the calling activity.
 * The list reloads on every onResume, so addresses added in AddAddressActivity show up when the
 * user comes back. The stored default address id is passed to the adapter at setup. The add button
 * tells the editor whether this is the user's first address.
 */
package com.mibelix.treatment.activity.shop;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okrx2.adapter.ObservableBody;
import com.mibelix.treatment.R;
import com.mibelix.treatment.base.BaseActivity;
import com.mibelix.treatment.util.SpUtils;
import com.mibelix.treatment.util.ToastUtils;
import com.mibelix.treatment.model.callback.BaseModel;
import com.mibelix.treatment.model.callback.JsonConvert;
import com.mibelix.treatment.model.entity.AddressEditorEntity;
import com.mibelix.treatment.model.entity.AddressEntity;
import com.mibelix.treatment.model.entity.RegisterEntity;
import com.mibelix.treatment.view.adapter.DeliveryAddressAdapter;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class DeliveryAddressActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

	@BindView(R.id.deliver_address_rv) RecyclerView mDeliverAddressRv;
	@BindView(R.id.delivery_address_swipe) SwipeRefreshLayout mDeliveryAddressSwipe;
	private DeliveryAddressAdapter addressAdapter;
	/**
	 * Stays 0 unless the stored register record has a nonzero default id.
	 */
	private int defaultAddressId;

	public DeliveryAddressActivity() {
		super(R.layout.activity_delivery_address);
	}

	@Override protected void initStatusBar() {
		super.initStatusBar();
		showStatusView(R.string.delivery_address, R.color.light_purple, R.color.white);
		statusView.setLeftIcon(R.drawable.back_ic, new View.OnClickListener() {
			@Override public void onClick(View v) {
				finishWithSlideOut();
			}
		});

		mDeliveryAddressSwipe.setOnRefreshListener(this);
		mDeliverAddressRv.setLayoutManager(new LinearLayoutManager(context));
		List<AddressEntity> addressEntities = new ArrayList<>();
		// Expects a RegisterEntity stored under "register"; without one the next line throws.
		RegisterEntity registerEntity = (RegisterEntity) SpUtils.getObject("register");
		if (registerEntity.getDefDeliveryAddressID() != 0) {
			defaultAddressId = registerEntity.getDefDeliveryAddressID();
		}
		// Starts with an empty list; the adapter is filled by onRefresh.
		addressAdapter = new DeliveryAddressAdapter(addressEntities, defaultAddressId);
		mDeliverAddressRv.setAdapter(addressAdapter);

		// Picking an address hands it back to the caller
		addressAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
			@Override public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
				Intent intent = new Intent();
				// Returns the chosen AddressEntity under "data" with result code 4, which the
				// caller must check for.
				intent.putExtra("data", (Serializable) addressAdapter.getItem(position));
				setResult(4, intent);
				finishWithSlideOut();
			}
		});
	}

	@Override protected void initViews() {
		super.initViews();
	}

	@OnClick(R.id.deliver_address_add_btn) public void onViewClicked() {
		// The address counts as the first one both when the adapter has not been built yet and
		// when its list is empty.
		if (addressAdapter == null || addressAdapter.getData().size() == 0) {
			AddressEditorEntity entity = new AddressEditorEntity();
			entity.setFirstAdd(true);
			entity.setEditType("add");
			startActivityWithData(AddAddressActivity.class, entity);
		} else {
			AddressEditorEntity entity = new AddressEditorEntity();
			entity.setFirstAdd(false);
			entity.setEditType("add");
			startActivityWithData(AddAddressActivity.class, entity);
		}
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Reloading here also covers the first display, because nothing else starts a request.
	 */
	@Override protected void onResume() {
		super.onResume();
		onRefresh();
	}

	@Override public void onRefresh() {
		mDeliveryAddressSwipe.setRefreshing(true);
		Type type = new TypeToken<BaseModel<List<AddressEntity>>>() {}.getType();
		// Sends only the token header, with no body parameters, and parses the response into a
		// list of AddressEntity.
		OkGo.<BaseModel<List<AddressEntity>>>post("https://www.app.example/user/getUserDeliveryAddress.do").headers("token", SpUtils.getString("token")).converter(
				new JsonConvert<BaseModel<List<AddressEntity>>>(type)).adapt(new ObservableBody<BaseModel<List<AddressEntity>>>()).subscribeOn(
				Schedulers.io()).doOnSubscribe(new Consumer<Disposable>() {
			@Override public void accept(@NonNull Disposable disposable) throws Exception {

			}
		}).map(new Function<BaseModel<List<AddressEntity>>, List<AddressEntity>>() {
			@Override public List<AddressEntity> apply(@NonNull BaseModel<List<AddressEntity>> listBaseModel) throws Exception {
				// Unwraps the address list from the response's data.comeback.
				return listBaseModel.data.comeback;
			}
		}).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<AddressEntity>>() {
			@Override public void onSubscribe(@NonNull Disposable disposable) {

			}

			@Override public void onNext(@NonNull List<AddressEntity> list) {
				setAddresses(list);
			}

			public void setAddresses(@NonNull List<AddressEntity> list) {
				mDeliveryAddressSwipe.setRefreshing(false);
				// Replaces the whole list each time, so an address removed on the server
				// disappears here too.
				if (addressAdapter != null) {
					addressAdapter.setNewData(list);
				}
			}

			// Shows the error message as a toast and stops the spinner if the view is still bound.
			@Override public void onError(@NonNull Throwable throwable) {
				ToastUtils.show(throwable.getMessage());
				if (mDeliveryAddressSwipe != null) {
					mDeliveryAddressSwipe.setRefreshing(false);
				}
			}

			@Override public void onComplete() {

			}
		});
	}
}
