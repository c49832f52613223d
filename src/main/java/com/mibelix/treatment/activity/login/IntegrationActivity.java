/*
 * Shows the user's points: today's and total balances from two separate requests, three tabbed
 * IntegerFragment lists, and a month filter. Picking a month in the year-month picker, or pressing
 * reset, produces an IntegerDateEntity with a millisecond start and end. That entity is posted on
 * the default EventBus; the fragments are never called directly for filtering. Returning from any
 * started activity refreshes whichever tab is visible. Network subscriptions are collected with
 * addDisposable and released in onDestroy.
 */
package com.mibelix.treatment.activity.login;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import android.content.Intent;
import android.graphics.Color;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bigkoo.pickerview.TimePickerView;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okrx2.adapter.ObservableBody;
import com.mibelix.treatment.R;
import com.mibelix.treatment.base.BaseActivity;
import com.mibelix.treatment.base.ErrorHandlingObserver;
import com.mibelix.treatment.base.TabPagerAdapter;
import com.mibelix.treatment.activity.MainActivity;
import com.mibelix.treatment.util.SpUtils;
import com.mibelix.treatment.util.DateUtils;
import com.mibelix.treatment.util.LogUtils;
import com.mibelix.treatment.model.callback.BaseModel;
import com.mibelix.treatment.model.callback.JsonConvert;
import com.mibelix.treatment.model.event.IntegerDateEntity;
import com.mibelix.treatment.view.fragment.IntegerFragment;
import com.mibelix.treatment.view.fragment.PaymentDialogFragment;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class IntegrationActivity extends BaseActivity {

    @BindView(R.id.integer_today)
    TextView mIntegerToday;
    @BindView(R.id.integer_total)
    TextView mIntegerTotal;
    @BindView(R.id.integer_vp)
    ViewPager mIntegerVp;
    @BindView(R.id.integer_tab)
    TabLayout mIntegerTab;
    @BindView(R.id.integer_date)
    TextView mDateTv;

    private  PaymentDialogFragment filterPanel;
    private TimePickerView timePicker;
    /**
     * titles and fragments are filled in parallel by initTabs, so index i of one labels index i of
     * the other; the pager adapter and onActivityResult both depend on that order.
     */
    private List<String> titles = new ArrayList<>();
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Default filter range posted by reset. saveDateRange declares its own locals with the same
     * names, so these fields always keep their initial values.
     */
    private long startTime = 0L;
    // 2050-01-01 00:00 (UTC+8)
    private long endTime = 2524579200000L;


    public IntegrationActivity() {
        super(R.layout.activity_integration);
    }

    @Override
    protected void initStatusBar() {
        showStatusView(R.string.integrations, R.color.light_purple, R.color.white);
        statusView.setLeftIcon(R.drawable.back_ic, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithSlideOut();
            }
        });

        // Builds the picker and sets the all-dates label, so mDateTv must already be bound when
        // this runs.
        initDatePicker();
        mDateTv.setText("全部");
    }

    @BindView(R.id.integer_reset)
    TextView mResetTv;

    @Override
    protected void initViews() {
        super.initViews();
        initTabs(fragments, titles);

        TabPagerAdapter pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), titles, fragments);
        mIntegerVp.setAdapter(pagerAdapter);
        mIntegerVp.setCurrentItem(0);
        // A limit of 3 with only three tabs keeps every fragment alive while the user pages
        // between them.
        mIntegerVp.setOffscreenPageLimit(3);
        //将TabLayout和ViewPager关联起来
        mIntegerTab.setupWithViewPager(mIntegerVp);
    }

    /**
     * Fires both balance requests independently; neither waits for the other, and each updates
     * only its own TextView.
     */
    public void loadIntegral() {
        loadTodayIntegral();
        loadTotalIntegral();
    }

    private void loadTodayIntegral() {
        Type type = new TypeToken<BaseModel<Integer>>() {
        }.getType();
        OkGo.<BaseModel<Integer>>post("https://www.health-app.example/user/getTodayIntegral.do")
                .headers("token", SpUtils.getString("token"))
                .converter(new JsonConvert<BaseModel<Integer>>(type))
                .adapt(new ObservableBody<BaseModel<Integer>>())
                .subscribeOn(Schedulers.io())
                .map(new Function<BaseModel<Integer>, Integer>() {
                    @Override
                    public Integer apply(@NonNull BaseModel<Integer> integerBaseModel) throws Exception {
                        return integerBaseModel.data.comeback;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ErrorHandlingObserver<Integer>() {
                    @Override
                    public void onNext(Integer o) {
                        showTodayIntegral(o);
                    }

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        addDisposable(d);
                    }

                    public void showTodayIntegral(Integer integral) {
                        // Positive values get a leading plus sign, so 5 shows "+5"; zero and
                        // negatives are shown as they are, so -3 shows "-3".
                        if (integral > 0)
                            mIntegerToday.setText("+" + integral);
                        else
                            mIntegerToday.setText("" + integral);
                    }
                });
    }

    private void loadTotalIntegral() {
        Type type = new TypeToken<BaseModel<Integer>>() {
        }.getType();
        OkGo.<BaseModel<Integer>>post("https://www.health-app.example/user/getUserIntegral.do")
                .headers("token", SpUtils.getString("token"))
                .converter(new JsonConvert<BaseModel<Integer>>(type))
                .adapt(new ObservableBody<BaseModel<Integer>>())
                .subscribeOn(Schedulers.io())
                .map(new Function<BaseModel<Integer>, Integer>() {
                    @Override
                    public Integer apply(@NonNull BaseModel<Integer> integerBaseModel) throws Exception {
                        return integerBaseModel.data.comeback;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ErrorHandlingObserver<Integer>() {
                    @Override
                    public void onNext(Integer o) {
                        showTotalIntegral(o);
                    }

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        addDisposable(d);
                    }

                    public void showTotalIntegral(Integer integral) {
                        mIntegerTotal.setText(integral + "");
                    }
                });
    }


    @OnClick(R.id.withdraw)
    public void onViewClicked() {
        // Request code 0 sends the result back through onActivityResult, which refreshes the
        // current tab.
        startActivityWithRequestCode(WithdrawActivity.class, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposeAll();
    }


    /*--------------------------------------------------TAB--------------------------------------------------*/

    public void initTabs(List<Fragment> fragments, List<String> titles) {
        // Each fragment gets its tab position as a string, matching the title added at the same
        // position below.
        fragments.add(IntegerFragment.newInstance("0"));
        fragments.add(IntegerFragment.newInstance("1"));
        fragments.add(IntegerFragment.newInstance("2"));
        titles.add("积分明细");
        titles.add("收入");
        titles.add("支出");
    }

    private void initDatePicker() {
        // The picker shows only year and month columns, the first two flags of setType, and opens
        // on the current date; the chosen Date is formatted and passed to saveDateRange.
        Calendar selectedDate = Calendar.getInstance();

        Calendar startDate = Calendar.getInstance();
        startDate.set(1970, 1, 1);
        Calendar endDate = Calendar.getInstance();
        endDate.set(2100, 1, 1);
        timePicker = new TimePickerView.Builder( this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                ((TextView)v).setText(formatDate(date));
                saveDateRange(formatDate(date));
            }
        }).setType(new boolean[]{true,true, false, false, false, false})
                .setLabel("年", "月",  "", "", "", "")
                .isCenterLabel(false)
                .setSubmitColor(getResources().getColor(R.color.light_purple))
                .setCancelColor(getResources().getColor(R.color.light_purple))
                .setSubmitText("确定")
                .setCancelText("取消")
                .setDividerColor(Color.DKGRAY)
                .setContentSize(21)
                .setDate(selectedDate)
                .setRangDate(startDate, endDate)
                .setBackgroundId(0xFFFFFF)
                .setDecorView((ViewGroup) null)
                .build();

    }

    private String formatDate(Date date) {
        //将日期转化为字符串输出
        DateFormat formatter;
        // saveDateRange uses this same year-month format and appends the day to reparse it;
        // changing one pattern without the other breaks that parse.
        formatter = new SimpleDateFormat("yyyy年MM月");
        return formatter.format(date);
    }

    @OnClick({R.id.integer_reset, R.id.integer_date, R.id.go_shopping_ll})
    public void onViewClick(View view) {

        switch (view.getId()) {

            case R.id.go_shopping_ll:{
                // Starts MainActivity with 1 as its data, then closes this screen.
                startActivityWithData(MainActivity.class,1);
                finish();
                break;
            }

            case R.id.integer_date:{
                // The picker is built in initStatusBar; this check only guards against a click
                // arriving before then.
                if(timePicker != null){
                    timePicker.show(view);// 弹出时间选择器，回调时把选中的月份写入此view
                }
                break;
            }
            case R.id.integer_reset:{
                // Resets the filter to the default range held in the fields and restores the
                // all-dates label.
                IntegerDateEntity entity = new IntegerDateEntity();
                entity.setStartTime(startTime);
                entity.setEndTime(endTime);
                EventBus.getDefault().post(entity);

                mDateTv.setText("全部");
                break;
            }
        }
    }



    /**
     * Turns a picked month into a range running from the first of that month up to the first of
     * the next month. The formatted month gets "01日" appended, so it parses as day one at
     * midnight. A Calendar copy then has its month advanced by one. Setting MONTH past December
     * rolls into January of the next year through Calendar's lenient handling, so a December pick
     * ends at the start of the following year. Both ends are round-tripped through the full
     * pattern and posted as milliseconds.
     */
    public void saveDateRange(String dateTime){
        LogUtils.e(dateTime);
        dateTime = dateTime + "01日";
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
        SimpleDateFormat formatterFull = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date startDate = DateUtils.toDate(DateUtils.string2Millis(dateTime, formatter));
        Calendar cal = Calendar.getInstance();
        cal.setTime(startDate);
        cal.set(Calendar.MONTH,cal.get(Calendar.MONTH) + 1);
        String timeBegin = DateUtils.formatDate(DateUtils.string2Millis(dateTime, formatter), formatterFull);
        String timeEnd = DateUtils.formatDate(cal.getTimeInMillis(), formatterFull);

        LogUtils.e(timeBegin);
        LogUtils.e(timeEnd);

        // These locals shadow the fields of the same names, so the range used by reset is left
        // untouched.
        long startTime = DateUtils.string2Millis(timeBegin, formatterFull);
        long endTime = DateUtils.string2Millis(timeEnd, formatterFull);
        IntegerDateEntity entity = new IntegerDateEntity();
        entity.setStartTime(startTime);
        entity.setEndTime(endTime);
        EventBus.getDefault().post(entity);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ((IntegerFragment) fragments.get(mIntegerVp.getCurrentItem())).onRefresh();
    }
}
