/*
 * Drives the screen for adding a new delivery address or editing an existing one, choosing the
 * mode from the "add"/"edit" edit type of the AddressEditorEntity passed in the intent.
 * initStatusBar reads that entity and wires the save button, and initViews fills the form from it
 * and keeps a snapshot in address for change detection. On save, validateForm copies the trimmed
 * inputs into fields that addAddress or editAddress then post. On success the stored user record
 * and cached default address are updated when needed, and the screen finishes with result 18.
 * onBackPressed compares the current inputs with the snapshot and asks before discarding changes.
 */
package com.mibelix.treatment.activity.shop;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.reflect.TypeToken;
import com.lljjcoder.citypickerview.widget.CityPicker;
import com.lzy.okgo.OkGo;
import com.lzy.okrx2.adapter.ObservableBody;
import com.mibelix.treatment.R;
import com.mibelix.treatment.base.BaseActivity;
import com.mibelix.treatment.base.ErrorHandlingObserver;
import com.mibelix.treatment.util.PhoneUtils;
import com.mibelix.treatment.util.SpUtils;
import com.mibelix.treatment.util.ToastUtils;
import com.mibelix.treatment.model.callback.BaseModel;
import com.mibelix.treatment.model.callback.JsonConvert;
import com.mibelix.treatment.model.entity.AddressEditorEntity;
import com.mibelix.treatment.model.entity.AddressEntity;
import com.mibelix.treatment.model.entity.RegisterEntity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;

public class AddAddressActivity extends BaseActivity {
    @BindView(R.id.add_address_receiver)
    EditText mAddAddressReceiver;
    @BindView(R.id.add_address_phone)
    EditText mAddAddressPhone;
    @BindView(R.id.add_address_area)
    TextView mAddAddressArea;
    @BindView(R.id.add_address_detail_msg)
    EditText mAddAddressDetailMsg;
    @BindView(R.id.add_address_default_switch)
    Switch mAddAddressDefaultSwitch;
    @BindView(R.id.add_address_default_ll)
    LinearLayout mAddAddressDefaultLl;
    /**
     * Holds the mode ("add" or "edit"), whether this is the first address, and in edit mode the
     * address being changed; initViews and both save paths read it after initStatusBar sets it.
     */
    private AddressEditorEntity addressEditorEntity;
    /**
     * These five fields are filled as a side effect of validateForm (and the first four by
     * onBackPressed) and are then read as the request parameters and in the success handlers.
     */
    private String recipient;
    private String mobile;
    private String area;
    private String detailAddress;
    private boolean defaultAddress;
    /**
     * 地址
     */
    private AddressEntity address = new AddressEntity();

    public AddAddressActivity() {
        super(R.layout.activity_add_address);
    }

    @Override
    protected void initStatusBar() {
        super.initStatusBar();
        // The "data" extra must carry an AddressEditorEntity, because it is dereferenced straight
        // away here and later in initViews.
        addressEditorEntity = (AddressEditorEntity) getIntent().getSerializableExtra("data");
        //判断页面新增或者编辑
        if ("add".equals(addressEditorEntity.getEditType())) {
            showStatusView(R.string.add_new_address, R.color.light_purple, R.color.white);
        } else if ("edit".equals(addressEditorEntity.getEditType())) {
            showStatusView(R.string.edit_address_1, R.color.light_purple, R.color.white);
        }
        statusView.setLeftIcon(R.drawable.back_ic, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWithSlideOut();
            }
        });
        // The save action is chosen again on every click from the edit type, so a type other than
        // "add" or "edit" shows no title and makes save do nothing.
        statusView.setRightText("保存", R.color.white, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ("add".equals(addressEditorEntity.getEditType())) {
                    addAddress();
                } else if ("edit".equals(addressEditorEntity.getEditType())) {
                    editAddress();
                }
            }
        });
    }

    /**
     * 编辑地址
     */
    private void editAddress() {
        //验证表单
        if (validateForm())
            return;
        // The anonymous TypeToken subclass keeps the full generic type BaseModel<AddressEntity> at
        // runtime, which JsonConvert needs because type erasure would otherwise drop it.
        final Type type = new TypeToken<BaseModel<AddressEntity>>() {
        }.getType();
        // Sends the id of the address being edited along with the validated fields, and passes
        // "del" as false alongside the same "def" flag used when adding.
        OkGo.<BaseModel<AddressEntity>>post("https://shop.example/user/updataDeliveryAddress.do")
                .headers("token", SpUtils.getString("token"))
                .params("addressID", addressEditorEntity.getAddressEntity().getId())
                .params("recipient", recipient)
                .params("mobile", mobile)
                .params("area", area)
                .params("detailAddress", detailAddress)
                .params("def", defaultAddress)
                .params("del", false)
                .converter(new JsonConvert<BaseModel<AddressEntity>>(type))
                .adapt(new ObservableBody<BaseModel<AddressEntity>>())
                .subscribeOn(Schedulers.io())
                .map(new Function<BaseModel<AddressEntity>, AddressEntity>() {
                    @Override
                    public AddressEntity apply(@NonNull BaseModel<AddressEntity> model) throws Exception {
                        // The observer receives only the entity found under data.comeback of the
                        // response wrapper.
                        return model.data.comeback;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ErrorHandlingObserver<AddressEntity>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // The subscription is handed to BaseActivity through addDisposable.
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(@NonNull AddressEntity data) {
                        ToastUtils.show("编辑地址成功");
                        //编辑成功后更新用户信息中的地址ID
                        if (defaultAddress) {
                            RegisterEntity registerEntity = (RegisterEntity) SpUtils.getObject("register");
                            registerEntity.setDefDeliveryAddressID(data.getId());
                            SpUtils.putObject("register", registerEntity);
                            //更新默认地址
                            SpUtils.putObject("address", data);
                            setResult(18);
                            finishWithSlideOut();
                        } else {
                            setResult(18);
                            finishWithSlideOut();
                        }

                    }
                });


    }

    @Override
    protected void initViews() {
        super.initViews();
        //判断是否显示默认地址按钮
        if (addressEditorEntity.isFirstAdd()) {
            mAddAddressDefaultLl.setVisibility(View.GONE);
        } else {
            mAddAddressDefaultLl.setVisibility(View.VISIBLE);
        }
        //获取地址
        if ("add".equals(addressEditorEntity.getEditType())) {
            // In add mode the snapshot starts as empty strings, so an untouched form, whose
            // trimmed text is "", compares equal in onBackPressed and back exits without a prompt.
            address.setArea("");
            address.setRecipient("");
            address.setMobile("");
            address.setDetailAddress("");
        } else if ("edit".equals(addressEditorEntity.getEditType())) {
            mAddAddressReceiver.setText(addressEditorEntity.getAddressEntity().getRecipient());
            mAddAddressPhone.setText(addressEditorEntity.getAddressEntity().getMobile());
            mAddAddressArea.setText(addressEditorEntity.getAddressEntity().getArea());
            mAddAddressDetailMsg.setText(addressEditorEntity.getAddressEntity().getDetailAddress());
            // In edit mode the snapshot is the entity being edited, so back prompts only if one of
            // the four text fields differs from it. The default switch is not part of that
            // comparison.
            address = addressEditorEntity.getAddressEntity();
            //设置默认地址开关状态
            if (addressEditorEntity.getAddressEntity().isDefaultAddress()) {
                mAddAddressDefaultSwitch.setChecked(true);
            } else {
                mAddAddressDefaultSwitch.setChecked(false);
            }
        }
    }

    @Override
    public void onBackPressed() {
        recipient = mAddAddressReceiver.getText().toString().trim();
        mobile = mAddAddressPhone.getText().toString().trim();
        area = mAddAddressArea.getText().toString().trim();
        detailAddress = mAddAddressDetailMsg.getText().toString().trim();
        // TextUtils.equals also matches two nulls, so a snapshot field that is null only differs
        // when the current text is non-null.
        if (!TextUtils.equals(address.getRecipient(), recipient) || !TextUtils.equals(address.getMobile(), mobile)
                || !TextUtils.equals(address.getArea(), area) || !TextUtils.equals(address.getDetailAddress(), detailAddress)) {
            //内容有改动时确认退出
            new AlertDialog.Builder(context).setMessage("信息未保存,确认退出?").setPositiveButton("确定",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finishWithSlideOut();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                // The negative button closes the dialog and leaves the user on the form.
                public void onClick(DialogInterface dialog, int which) {
                }
            }).show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @OnClick(R.id.add_address_area_ll)
    public void onViewClicked() {
        //显示地区选择器
        CityPicker cityPicker = new CityPicker.Builder(context).textSize(20).title("选择地区").backgroundPop(-1610612736).titleBackgroundColor("#FFFFFF")
                .titleTextColor("#FFFFFF").backgroundPop(-1610612736).confirTextColor("#943574").cancelTextColor("#943574").province("浙江省").city("杭州市")
                .district("滨江区").textColor(Color.parseColor("#333333")).provinceCyclic(true).cityCyclic(false).districtCyclic(false).visibleItemsCount(7).itemPadding(10).onlyShowProvinceAndCity(false)
                .build();
        cityPicker.show();
        // The picker passes province, city and district as the first three varargs entries, which
        // is why onlyShowProvinceAndCity is false. For example, picking A, B and C shows "A-B-C".
        cityPicker.setOnCityItemClickListener(new CityPicker.OnCityItemClickListener() {
            @Override
            public void onSelected(String... citySelected) {
                String province = citySelected[0];
                String city = citySelected[1];
                String district = citySelected[2];
                mAddAddressArea.setText(province + "-" + city + "-" + district);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * 添加地址
     */
    private void addAddress() {
        //验证表单
        if (validateForm())
            return;
        final Type type = new TypeToken<BaseModel<AddressEntity>>() {
        }.getType();
        // Unlike editAddress, this request sends no address id, and its observer overrides onError
        // to toast the exception message.
        OkGo.<BaseModel<AddressEntity>>post("https://shop.example/user/addDeliveryAddress.do")
                .headers("token", SpUtils.getString("token"))
                .params("recipient", recipient)
                .params("mobile", mobile)
                .params("area", area)
                .params("detailAddress", detailAddress)
                .params("def", defaultAddress)
                .converter(new JsonConvert<BaseModel<AddressEntity>>(type))
                .adapt(new ObservableBody<BaseModel<AddressEntity>>())
                .subscribeOn(Schedulers.io())
                .map(new Function<BaseModel<AddressEntity>, AddressEntity>() {
                    @Override
                    public AddressEntity apply(@NonNull BaseModel<AddressEntity> model) throws Exception {
                        return model.data.comeback;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ErrorHandlingObserver<AddressEntity>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(@NonNull AddressEntity data) {
                        ToastUtils.show("添加新地址成功");
                        //修改默认地址
                        if (defaultAddress) {
                            RegisterEntity registerEntity = (RegisterEntity) SpUtils.getObject("register");
                            registerEntity.setDefDeliveryAddressID(data.getId());
                            SpUtils.putObject("register", registerEntity);
                            //保存默认地址
                            SpUtils.putObject("address", data);
                            setResult(18);
                            finishWithSlideOut();
                        } else {
                            setResult(18);
                            finishWithSlideOut();
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        ToastUtils.show(e.getMessage());

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 表单验证
     *
     * @return 表单无效时返回 true
     */
    private boolean validateForm() {
        // Fields are checked in form order and only the first failure is reported, so the fields
        // after it are not refreshed on that call.
        recipient = mAddAddressReceiver.getText().toString().trim();
        if (TextUtils.isEmpty(recipient)) {
            ToastUtils.show("收货人不能为空");
            return true;
        }
        mobile = mAddAddressPhone.getText().toString().trim();
        // The same toast covers both an empty number and one that PhoneUtils.isMobile
        // rejects.
        if (TextUtils.isEmpty(mobile) || !PhoneUtils.isMobile(mobile)) {
            ToastUtils.show("手机号不能为空,并且最少11位");
            return true;
        }
        area = mAddAddressArea.getText().toString().trim();
        if (area.isEmpty()) {
            ToastUtils.show("地区不能为空");
            return true;
        }
        detailAddress = mAddAddressDetailMsg.getText().toString().trim();
        if (TextUtils.isEmpty(detailAddress)) {
            ToastUtils.show("详细地址不能为空");
            return true;
        }
        // The length is counted in chars after trimming, so "abcd" is rejected and "abcde" passes.
        if (detailAddress.toString().trim().length() < 5) {
            ToastUtils.show("详细地址不少于5个字");
            return true;
        }
        //判断默认地址
        if (mAddAddressDefaultLl.getVisibility() == View.VISIBLE) {
            defaultAddress = mAddAddressDefaultSwitch.isChecked();
        } else {
            defaultAddress = true;
        }
        return false;
    }
}
