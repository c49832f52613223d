/*
 * Lists delivery addresses, marks one as default, and lets the user edit, delete, or make an
 * address default. Two fields track the default: defaultAddressId, the stored default's id, and
 * selectedPosition, the row drawn as checked. Delete and set-default post to the same update
 * endpoint with a token header and differ only in the def and del flags. Their responses reach
 * handleDelete or handleSetDefault on the main thread. Those handlers rewrite the stored register
 * and address objects and the two markers, with a modal progress dialog shown while each request
 * runs.
 */
package com.mibelix.treatment.view.adapter;

import android.app.ProgressDialog;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okrx2.adapter.ObservableBody;
import com.mibelix.treatment.R;
import com.mibelix.treatment.activity.shop.AddAddressActivity;
import com.mibelix.treatment.base.BaseActivity;
import com.mibelix.treatment.model.callback.BaseModel;
import com.mibelix.treatment.model.callback.JsonConvert;
import com.mibelix.treatment.model.entity.AddressEditorEntity;
import com.mibelix.treatment.model.entity.AddressEntity;
import com.mibelix.treatment.model.entity.RegisterEntity;
import com.mibelix.treatment.util.LogUtils;
import com.mibelix.treatment.util.SpUtils;
import com.mibelix.treatment.util.ToastUtils;

import java.lang.reflect.Type;
import java.util.List;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class DeliveryAddressAdapter extends BaseQuickAdapter {
    /**
     * Id of the default address, or -1 when there is none. Binding the row whose entity has this
     * id sets selectedPosition to that row.
     */
    private int defaultAddressId;
    /**
     * Layout position of the row drawn as default; -1 means no row. Rows compare their own layout
     * position against it while binding and on the default click.
     */
    private int selectedPosition = -1;
    /**
     * Reused across requests: showProgress creates a new dialog only when none is showing.
     */
    protected ProgressDialog progressDialog;

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindAddress(helper, (AddressEntity) item);
    }

    /**
     * defaultAddressId starts from the caller, and selectedPosition stays -1 until a matching row
     * is bound.
     */
    public DeliveryAddressAdapter(@Nullable List<AddressEntity> data, int defaultAddressId) {
        super(R.layout.item_delivery_address, data);
        this.defaultAddressId = defaultAddressId;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void setDefaultAddressId(int defaultAddressId) {
        this.defaultAddressId = defaultAddressId;
    }

    /**
     * When this row's id equals defaultAddressId, selectedPosition moves here before the check
     * state below is decided, so the default row is drawn checked. The entity's defaultAddress
     * flag is rewritten on every bind to match the check box.
     */
    protected void bindAddress(final BaseViewHolder holder, final AddressEntity entity) {
        if (defaultAddressId == entity.getId()) {
            this.selectedPosition = holder.getLayoutPosition();
        }
        TextView chkText = holder.getView(R.id.delivery_address_chk_text);
        CheckBox chk = holder.getView(R.id.delivery_address_chk);
        LinearLayout defaultLL = holder.getView(R.id.delivery_address_default_ll);
        holder.setText(R.id.delivery_address_receiver, entity.getRecipient())
                .setText(R.id.delivery_address_phone, entity.getMobile())
                .setText(R.id.delivery_address_address, entity.getArea() + entity.getDetailAddress())
                .setOnClickListener(R.id.delivery_address_edit_ll, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AddressEditorEntity addressEditorEntity = new AddressEditorEntity();
                        addressEditorEntity.setFirstAdd(false);
                        addressEditorEntity.setEditType("edit");
                        addressEditorEntity.setAddressEntity(entity);
                        ((BaseActivity) mContext).startActivityWithData(AddAddressActivity.class, addressEditorEntity);
                    }
                })
                .setOnClickListener(R.id.delivery_address_delete_ll, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Position is read at click time and passed through the delete request to
                        // handleDelete.
                        requestDelete(entity, holder.getLayoutPosition());
                    }
                })
                .setOnClickListener(R.id.delivery_address_default_ll, new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // Clicking the row that is already default does nothing. Otherwise, the
                        // marker moves to this row at once, before the server replies, and the
                        // request then records the new default.
                        if (holder.getLayoutPosition() != selectedPosition) {
                            setSelectedPosition(holder.getLayoutPosition());
                            requestSetDefault(entity, true);
                        }
                    }
                });

        // The check box, label and colour follow selectedPosition. For example, with
        // selectedPosition 2, only the row at position 2 shows the purple default label.
        if (selectedPosition == holder.getLayoutPosition()) {
            chk.setChecked(true);
            chkText.setText("默认地址");
            chkText.setTextColor(mContext.getResources().getColor(R.color.purple));
            entity.setDefaultAddress(true);
        } else {
            chk.setChecked(false);
            chkText.setText("设为默认");
            chkText.setTextColor(mContext.getResources().getColor(R.color.text_666666));
            entity.setDefaultAddress(false);
        }
    }

    /**
     * Sends the entity's current fields with del false and def set to isDefault. The response's
     * data.comeback becomes the value handed to handleSetDefault. The progress dialog shown here
     * is dismissed in handleSetDefault or in onError.
     */
    private void requestSetDefault(AddressEntity entity, final boolean isDefault) {
        showProgress();
        // The anonymous TypeToken subclass keeps the full generic type at runtime, so JsonConvert
        // can parse the body into BaseModel<AddressEntity>.
        Type type = new TypeToken<BaseModel<AddressEntity>>() {
        }.getType();
        OkGo.<BaseModel<AddressEntity>>post("https://api.service.example/user/updataDeliveryAddress.do")
                .headers("token", SpUtils.getString("token"))
                .params("addressID", entity.getId())
                .params("recipient", entity.getRecipient())
                .params("mobile", entity.getMobile())
                .params("area", entity.getArea())
                .params("detailAddress", entity.getDetailAddress())
                .params("def", isDefault)
                .params("del", false)
                .converter(new JsonConvert<BaseModel<AddressEntity>>(type))
                .adapt(new ObservableBody<BaseModel<AddressEntity>>())
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(@NonNull Disposable disposable) throws Exception {

                    }
                })
                .map(new Function<BaseModel<AddressEntity>, AddressEntity>() {
                    @Override
                    public AddressEntity apply(@NonNull BaseModel<AddressEntity> addressEntityBaseModel) throws Exception {
                        return addressEntityBaseModel.data.comeback;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<AddressEntity>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull AddressEntity addressEntity) {
                        handleSetDefault(addressEntity, isDefault);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // On failure, the dialog is dismissed and the error message is shown as a
                        // toast.
                        dismissProgress();
                        ToastUtils.show(e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Deletion is the same update call with del true and def false. The position captured at click
     * time is forwarded to handleDelete, which removes that row.
     */
    private void requestDelete(final AddressEntity entity, final int position) {
        showProgress();
        Type type = new TypeToken<BaseModel<AddressEntity>>() {
        }.getType();
        OkGo.<BaseModel<AddressEntity>>post("https://api.service.example/user/updataDeliveryAddress.do")
                .headers("token", SpUtils.getString("token"))
                .params("addressID", entity.getId())
                .params("recipient", entity.getRecipient())
                .params("mobile", entity.getMobile())
                .params("area", entity.getArea())
                .params("detailAddress", entity.getDetailAddress())
                .params("def", false)
                .params("del", true)
                .converter(new JsonConvert<BaseModel<AddressEntity>>(type))
                .adapt(new ObservableBody<BaseModel<AddressEntity>>())
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(@NonNull Disposable disposable) throws Exception {

                    }
                })
                .map(new Function<BaseModel<AddressEntity>, AddressEntity>() {
                    @Override
                    public AddressEntity apply(@NonNull BaseModel<AddressEntity> addressEntityBaseModel) throws Exception {
                        return addressEntityBaseModel.data.comeback;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<AddressEntity>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull AddressEntity addressEntity) {
                        handleDelete(addressEntity, position);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        dismissProgress();
                        ToastUtils.show(e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * After replacing the data, clears selectedPosition and reloads defaultAddressId from the
     * stored address object, or -1 if none is stored. The next bind pass then finds the default
     * row again by id.
     */
    @Override
    public void setNewData(@Nullable List data) {
        super.setNewData(data);
        setSelectedPosition(-1);
        final AddressEntity entity = (AddressEntity) SpUtils.getObject("address");
        if (entity != null) {
            setDefaultAddressId(entity.getId());
        } else {
            setDefaultAddressId(-1);
        }
    }

    /**
     * Only a true isDefault changes anything. The returned entity's id goes into the stored
     * register object, and the entity itself is stored as the address. defaultAddressId is then
     * updated, and every row is redrawn so the check marks follow it.
     */
    private void handleSetDefault(final AddressEntity entity, boolean isDefault) {
        if (isDefault) {
            dismissProgress();
            ToastUtils.show("设置默认地址成功");
            RegisterEntity registerEntity = (RegisterEntity) SpUtils.getObject("register");
            registerEntity.setDefDeliveryAddressID(entity.getId());
            SpUtils.putObject("register", registerEntity);
            SpUtils.putObject("address", entity);
            setDefaultAddressId(entity.getId());
            notifyDataSetChanged();
        }
    }

    private void handleDelete(final AddressEntity entity, final int position) {
        dismissProgress();
        LogUtils.e("position-----select---" + selectedPosition);
        LogUtils.e("position-------" + position);
        // Deleting the default address moves the default to a neighbouring one
        if (position == selectedPosition && mData.size() > 1 && position < mData.size() - 1) {
            requestSetDefault((AddressEntity) mData.get(position + 1), true);
        } else if (position == selectedPosition && mData.size() > 1 && position == mData.size() - 1) {
            requestSetDefault((AddressEntity) mData.get(position - 1), true);
        }
        // remove takes the row out of mData and notifies the list. It runs before the promotion's
        // response arrives, because that request completes asynchronously.
        remove(position);
        // Deleting the default row also clears the stored address, sets the register's default id
        // to 0, and resets both markers to -1.
        if (position == selectedPosition) {
            // If a neighbour was promoted above, its response is delivered on the main thread
            // after this method returns. handleSetDefault then stores that neighbour over the
            // values cleared here.
            SpUtils.putObject("address", null);
            RegisterEntity registerEntity = (RegisterEntity) SpUtils.getObject("register");
            registerEntity.setDefDeliveryAddressID(0);
            SpUtils.putObject("register", registerEntity);
            setSelectedPosition(-1);
            setDefaultAddressId(-1);
        }
    }

    /**
     * Builds a non-cancellable spinner dialog with no title and a fixed message, only when no
     * dialog is currently showing. Repeated calls during a request therefore keep a single dialog.
     */
    public void showProgress() {
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new ProgressDialog(mContext, R.style.ProgressDialogStyle);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("正在提交...");
            progressDialog.show();
        }
    }

    /**
     * Same as showProgress() but shows the caller's message.
     */
    public void showProgress(String msg) {
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new ProgressDialog(mContext, R.style.ProgressDialogStyle);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(msg);
            progressDialog.show();
        }
    }

    /**
     * Dismisses only a dialog that exists and is showing, so calling it twice or before any
     * request is harmless.
     */
    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
