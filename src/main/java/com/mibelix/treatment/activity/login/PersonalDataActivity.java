/*
 * Shows the signed-in user's profile (name, sex, job, introduction, phone, id, join date,
 * certification status, avatar) and lets the user change it. The profile cached under "register"
 * fills the views while the status bar is set up, and every onResume fetches it again from the
 * server, caches it again and refills the views. Sex and job are changed through single-choice
 * dialogs that post the chosen text with userId and the cached token. The avatar goes through the
 * image picker, compression, an upload, and a second request that stores the returned URL. Every
 * response is unwrapped to data.comeback, and every subscription is handed to addDisposable.
 */
package com.mibelix.treatment.activity.login;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import cn.jpush.android.api.JPushInterface;

import top.zibin.luban.Luban;

import com.google.gson.reflect.TypeToken;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.view.CropImageView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okrx2.adapter.ObservableBody;
import com.mibelix.treatment.R;
import com.mibelix.treatment.base.BaseActivity;
import com.mibelix.treatment.base.ErrorHandlingObserver;
import com.mibelix.treatment.util.ImageLoaderUtils;
import com.mibelix.treatment.util.SpUtils;
import com.mibelix.treatment.util.DensityUtils;
import com.mibelix.treatment.util.DateUtils;
import com.mibelix.treatment.util.ToastUtils;
import com.mibelix.treatment.model.callback.BaseModel;
import com.mibelix.treatment.model.callback.JsonConvert;
import com.mibelix.treatment.model.entity.RegisterEntity;

import java.io.File;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

// 个人信息
public class PersonalDataActivity extends BaseActivity {
    @BindView(R.id.personal_data_name)
    TextView mPersonalDataName;
    @BindView(R.id.personal_data_sex)
    TextView mPersonalDataSex;
    @BindView(R.id.personal_data_clerk)
    TextView mPersonalDataClerk;
    @BindView(R.id.personal_data_short)
    TextView mPersonalDataShort;
    @BindView(R.id.personal_data_phone)
    TextView mPersonalDataPhone;
    @BindView(R.id.personal_data_id)
    TextView mPersonalId;
    @BindView(R.id.personal_time)
    TextView mPersonalTime;
    @BindView(R.id.personal_data_avatar)
    ImageView mCircleImageView;
    @BindView(R.id.personal_data_work_msg)
    TextView mWorkTv;

    /**
     * Stays 0 until fillInfo runs and is sent as "userid" in every update request, so an update
     * made before the cache or the server has filled the screen sends 0.
     */
    private int userId = 0;

    public PersonalDataActivity() {
        super(R.layout.activity_personal_data);
    }

    /**
     * Sets the title and back action, then fills the views from the cache so the screen shows
     * values at once; the loadUserInfo call in onResume later replaces them with server data.
     */
    @Override
    protected void initStatusBar() {
        super.initStatusBar();
        showStatusView(R.string.personal_data, R.color.light_purple, R.color.white);
        statusView.setLeftIcon(R.drawable.back_ic, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWithSlideOut();
            }
        });
        // 先取缓存
        RegisterEntity registerEntity = (RegisterEntity) SpUtils.getObject("register");
        // Null when nothing has been cached yet; the views then keep their layout text and userId
        // stays 0 until the server answers.
        if (registerEntity != null) {
            fillInfo(registerEntity);
        }
    }

    /**
     * Copies one profile into the views and into userId; both the cache path and the server path
     * end here, so the screen always shows whichever came last.
     */
    public void fillInfo(RegisterEntity entity) {
        userId = entity.getId();
        mPersonalDataName.setText(entity.getName());
        mPersonalDataSex.setText(entity.getSex());
        mPersonalDataShort.setText(entity.getIntroduction());
        mPersonalDataPhone.setText(entity.getMobile());
        // Appending "" turns the numeric id into text; passing an int to setText would select the
        // resource-id overload instead.
        mPersonalId.setText(entity.getId() + "");
        // An empty job does not overwrite the view, so the previous value or the layout text
        // stays.
        if (!TextUtils.isEmpty(entity.getJob())) {
            mWorkTv.setText(entity.getJob());
        }
        // Produces a zero-padded year, month and day, each followed by its Chinese unit character.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
        String formatTime = DateUtils.formatDate(entity.getCreateTime(), sdf);
        mPersonalTime.setText(formatTime);
        // 加载头像
        ImageLoaderUtils.loadAvatar(context, entity.getHeadUrl(), mCircleImageView);
        // clerk takes precedence over dealer: clerk 1 or 2 decides the label alone, so clerk 2
        // with dealer 2 shows the salesperson label. Only other clerk values fall through to
        // dealer, so clerk 0 with dealer 2 gives "已认证经销商". onViewClicked() compares against these
        // exact strings, so they must change together.
        if (entity.getClerk() == 1) {
            mPersonalDataClerk.setText("认证中");
        } else if (entity.getClerk() == 2) {
            mPersonalDataClerk.setText("已认证业务员");
        } else {
            // Always replaced by one of the dealer branches below.
            mPersonalDataClerk.setText("未认证");
            if (entity.getDealer() == 1) {
                mPersonalDataClerk.setText("认证中");
            } else {
                if (entity.getDealer() == 2) {
                    mPersonalDataClerk.setText("已认证经销商");
                } else {
                    mPersonalDataClerk.setText("未认证");
                }
            }

        }
    }

    /**
     * Builds a POST that carries the token header, parses the wrapped response, and delivers only
     * the inner entity on the main thread. handleEntity then caches the entity, refills the screen
     * and replaces the push tags.
     */
    public void loadUserInfo() {
        // The anonymous TypeToken subclass keeps the nested generic type that erasure would drop,
        // so JsonConvert can parse BaseModel<RegisterEntity>.
        final Type type = new TypeToken<BaseModel<RegisterEntity>>() {
        }.getType();

        PostRequest<BaseModel<RegisterEntity>> request = OkGo.<BaseModel<RegisterEntity>>post("https://api.example/user/getUserInfo.do");
        request.headers("token", SpUtils.getString("token"));
        request.converter(new JsonConvert<BaseModel<RegisterEntity>>(type));

        // The unwrapping map runs before observeOn, so it runs off the main thread. A null
        // comeback makes RxJava 2's map fail, and the error goes to onError instead of onNext.
        Observable<RegisterEntity> observable = request.adapt(new ObservableBody<BaseModel<RegisterEntity>>()).subscribeOn(Schedulers.io()).map(new Function<BaseModel<RegisterEntity>, RegisterEntity>() {
            @Override
            public RegisterEntity apply(@NonNull BaseModel<RegisterEntity> registerEntity) throws Exception {
                return registerEntity.data.comeback;
            }
        }).observeOn(AndroidSchedulers.mainThread());
        observable.subscribe(new ErrorHandlingObserver<RegisterEntity>() {
            @Override
            public void onNext(@NonNull RegisterEntity registerEntity) {
                handleEntity(registerEntity);
            }

            @Override
            public void onSubscribe(@NonNull Disposable d) {
                addDisposable(d);
            }

            // Caching before filling keeps the stored profile equal to what is displayed. The push
            // tag set is replaced by a single tag chosen only by clerk == 2; dealer status does
            // not affect it.
            public void handleEntity(@NonNull RegisterEntity entity) {
                SpUtils.putObject("register", entity);
                fillInfo(entity);
                if (entity.getClerk() == 2) {
                    // 业务员
                    Set<String> set = new HashSet<>();
                    set.add("业务员");
                    JPushInterface.setTags(context, entity.getId(), set);
                } else {
                    Set<String> set = new HashSet<>();
                    set.add("普通用户");
                    JPushInterface.setTags(context, entity.getId(), set);
                }
            }
        });
    }

    /**
     * Decides from the label text written by fillInfo, not from the entity. "未认证" opens the
     * certification screen, "认证中" shows a wait message, and any other text, including both
     * certified labels, shows the success message.
     */
    @OnClick(R.id.authentic)
    public void onViewClicked() {
        if (mPersonalDataClerk.getText().toString().trim().equals("未认证")) {
            startActivityWithData(AuthenticActivity.class, 5);
        } else if (mPersonalDataClerk.getText().toString().trim().equals("认证中")) {
            ToastUtils.show("您已经申请审核了,请耐心等待");
        } else {
            ToastUtils.show("您已经认证成功了");
        }

    }

    /**
     * Every row except certification arrives here and is told apart by view id.
     */
    @OnClick({R.id.name, R.id.pay_account_binding, R.id.short_detail, R.id.change_password, R.id.personal_phone, R.id.personal_sex, R.id.personal_data_avatar_rl, R.id.personal_data_work_rl})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.name:
                // onActivityResult here acts only on request code 1, so changes made in this
                // screen appear through the refresh that onResume runs on return.
                startActivityWithRequestCode(NameActivity.class, 3);
                break;
            case R.id.short_detail:
                startActivityWithData(PersonalShortActivity.class, 7);
                break;
            case R.id.change_password:
                startActivityWithData(PasswordResetActivity.class, false);
                break;
            case R.id.pay_account_binding:
                ToastUtils.show("暂不支持");
                break;
            case R.id.personal_phone:
                openActivity(ChangePhoneActivity.class);
                break;
            case R.id.personal_sex:
                showSexDialog();
                break;
            // Configures the picker for a single image with camera and a square 300 dp crop. The
            // chosen image comes back in onActivityResult under request code 1.
            case R.id.personal_data_avatar_rl:
                ImagePicker imagePicker = ImagePicker.getInstance();
                imagePicker.setShowCamera(true);
                imagePicker.setCrop(true);
                imagePicker.setStyle(CropImageView.Style.RECTANGLE);  //裁剪框的形状
                imagePicker.setFocusHeight(DensityUtils.dp2px(300));
                imagePicker.setFocusWidth(DensityUtils.dp2px(300));
                imagePicker.setMultiMode(false);
                Intent intent = new Intent(context, ImageGridActivity.class);
                startActivityForResult(intent, 1);
                break;
            case R.id.personal_data_work_rl:
                showWorkDialog();
                break;
        }
    }

    private void showSexDialog() {
        // Preselects index 0 only when the label reads "男"; any other text, including an empty
        // label, preselects index 1.
        int checkedItem = mPersonalDataSex.getText().toString().trim().equals("男") ? 0 : 1;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final String[] items = {"男", "女"};
        builder.setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Closes the choice dialog first, then shows the progress dialog that both onNext
                // and onError close.
                dialog.dismiss();
                showSubmitDialog();
                final Type type = new TypeToken<BaseModel<RegisterEntity>>() {
                }.getType();

                PostRequest<BaseModel<RegisterEntity>> request = OkGo.<BaseModel<RegisterEntity>>post("https://api.example/user/updataInfo.do");
                request.headers("token", SpUtils.getString("token"));
                request.params("userid", userId);
                // Sends the displayed item text itself as the new value, so the list and the
                // server values must match.
                request.params("sex", items[which]);
                request.converter(new JsonConvert<BaseModel<RegisterEntity>>(type));

                Observable<RegisterEntity> observable = request.adapt(new ObservableBody<BaseModel<RegisterEntity>>()).subscribeOn(Schedulers.io()).map(new Function<BaseModel<RegisterEntity>, RegisterEntity>() {
                    @Override
                    public RegisterEntity apply(@NonNull BaseModel<RegisterEntity> registerEntity) throws Exception {
                        return registerEntity.data.comeback;
                    }
                }).observeOn(AndroidSchedulers.mainThread());
                observable.subscribe(new ErrorHandlingObserver<RegisterEntity>() {
                    @Override
                    public void onNext(@NonNull RegisterEntity registerEntity) {
                        handleEntity(registerEntity);
                    }

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        addDisposable(d);
                    }

                    public void handleEntity(@NonNull RegisterEntity entity) {
                        SpUtils.putObject("register", entity);
                        // Shows the sex returned by the server rather than the picked item, so the
                        // label reflects what was stored.
                        mPersonalDataSex.setText(entity.getSex());
                        dismissProgressDialog();

                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // Lets the base observer handle the error before the progress dialog is
                        // closed; failed requests and a null comeback both end here.
                        super.onError(e);
                        dismissProgressDialog();
                    }
                });
            }
        });
        builder.show();
    }

    // 修改工作
    private void showWorkDialog() {
        // The loop keeps the last matching index. A label that matches no item, such as layout
        // text, leaves position 0, so the first job is preselected; a label of "护士" gives 1.
        final String[] items = {"医生", "护士", "药店从业者", "其他"};
        String work = mWorkTv.getText().toString();
        int position = 0;
        for (int i = 0; i < items.length; i++) {
            if (items[i].equals(work)) {
                position = i;
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setSingleChoiceItems(items, position, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showSubmitDialog();
                final Type type = new TypeToken<BaseModel<RegisterEntity>>() {
                }.getType();

                PostRequest<BaseModel<RegisterEntity>> request = OkGo.<BaseModel<RegisterEntity>>post("https://api.example/user/updataInfo.do");
                request.headers("token", SpUtils.getString("token"));
                request.params("userid", userId);
                // Same request as the sex dialog, except that the chosen job goes in the "job"
                // parameter.
                request.params("job", items[which]);
                request.converter(new JsonConvert<BaseModel<RegisterEntity>>(type));

                Observable<RegisterEntity> observable = request.adapt(new ObservableBody<BaseModel<RegisterEntity>>()).subscribeOn(Schedulers.io()).map(new Function<BaseModel<RegisterEntity>, RegisterEntity>() {
                    @Override
                    public RegisterEntity apply(@NonNull BaseModel<RegisterEntity> registerEntity) throws Exception {
                        return registerEntity.data.comeback;
                    }
                }).observeOn(AndroidSchedulers.mainThread());
                observable.subscribe(new ErrorHandlingObserver<RegisterEntity>() {
                    @Override
                    public void onNext(@NonNull RegisterEntity registerEntity) {
                        handleEntity(registerEntity);
                    }

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        addDisposable(d);
                    }

                    public void handleEntity(@NonNull RegisterEntity entity) {
                        SpUtils.putObject("register", entity);
                        // As in fillInfo, an empty returned job leaves the label unchanged.
                        if (!TextUtils.isEmpty(entity.getJob())) {
                            mWorkTv.setText(entity.getJob());
                        }
                        dismissProgressDialog();

                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        super.onError(e);
                        dismissProgressDialog();
                    }
                });
            }
        });
        builder.show();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs every time the screen comes back, including after the edit screens and the picker,
        // so their changes reach the cache and the views.
        loadUserInfo();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Continues only for the picker's result code. Within that, request code 1 with data
        // starts the upload and anything else shows "没有数据".
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null && requestCode == 1) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                showSubmitDialog();
                // Compression runs on the io scheduler because observeOn comes before it; Luban's
                // get() blocks until the compressed file is ready.
                Observable.just(new File(images.get(0).path)).observeOn(Schedulers.io()).map(new Function<File, File>() { //压缩图片
                    @Override
                    public File apply(@NonNull File file) throws Exception {
                        return Luban.with(context).load(file).get();
                    }
                }).flatMap(new Function<File, ObservableSource<BaseModel<String>>>() {
                    @Override
                    public ObservableSource<BaseModel<String>> apply(@NonNull File file) throws Exception {
                        Type type = new TypeToken<BaseModel<String>>() {
                        }.getType();
                        PostRequest<BaseModel<String>> headPicture = OkGo.<BaseModel<String>>post("https://api.example/user/uploadHeadPic.do");
                        headPicture.headers("token", SpUtils.getString("token"));
                        headPicture.params("pic", file);
                        headPicture.converter(new JsonConvert<BaseModel<String>>(type));

                        return headPicture.adapt(new ObservableBody<BaseModel<String>>());
                    }
                }).subscribeOn(Schedulers.io()).map(new Function<BaseModel<String>, String>() {
                    @Override
                    public String apply(@NonNull BaseModel<String> baseModel) throws Exception {
                        return baseModel.data.comeback;
                    }
                }).flatMap(new Function<String, ObservableSource<BaseModel<RegisterEntity>>>() {
                    @Override
                    public ObservableSource<BaseModel<RegisterEntity>> apply(@NonNull String headUrl) throws Exception {
                        final Type type = new TypeToken<BaseModel<RegisterEntity>>() {
                        }.getType();

                        PostRequest<BaseModel<RegisterEntity>> request = OkGo.<BaseModel<RegisterEntity>>post("https://api.example/user/updataHeadUrl.do");
                        request.headers("token", SpUtils.getString("token"));
                        request.params("userid", userId);
                        request.params("new_head_url", headUrl);
                        request.converter(new JsonConvert<BaseModel<RegisterEntity>>(type));

                        return request.adapt(new ObservableBody<BaseModel<RegisterEntity>>());
                    }
                }).observeOn(AndroidSchedulers.mainThread()).map(new Function<BaseModel<RegisterEntity>, RegisterEntity>() {
                    @Override
                    public RegisterEntity apply(@NonNull BaseModel<RegisterEntity> baseModel) throws Exception {
                        return baseModel.data.comeback;
                    }
                }).subscribe(new ErrorHandlingObserver<RegisterEntity>() {
                    @Override
                    public void onNext(@NonNull RegisterEntity registerEntity) {
                        handleEntity(registerEntity);
                    }

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        addDisposable(d);
                    }

                    // Loads the avatar from the returned entity's headUrl, not from the local
                    // file, then closes the progress dialog opened before the chain.
                    public void handleEntity(RegisterEntity entity) {
                        SpUtils.putObject("register", entity);
                        ImageLoaderUtils.loadAvatar(context, entity.getHeadUrl(), mCircleImageView);
                        ToastUtils.show("修改头像成功");

                        dismissProgressDialog();
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        super.onError(e);
                        dismissProgressDialog();
                    }
                });

            } else {
                Toast.makeText(this, "没有数据", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
