/*
 * Checks the shared model layer under Robolectric, so the application, its database, preferences,
 * main looper and toasts work without a device. A goods row with a list of picture paths is
 * written through the generated DAO and read back whole. JsonConvert turns a JSON body into a
 * BaseModel: a nonzero code becomes an IllegalStateException carrying the message, which
 * ErrorHandlingObserver also shows as a toast, and a token in the answer is stored under "token".
 * SpUtils is shown keeping strings and objects by name, with later writes replacing earlier ones.
 * Every response is built locally by answer, so no network is touched.
 */
package com.mibelix.treatment.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mibelix.treatment.TreatmentApplication;
import com.mibelix.treatment.base.ErrorHandlingObserver;
import com.mibelix.treatment.model.callback.BaseModel;
import com.mibelix.treatment.model.callback.JsonConvert;
import com.mibelix.treatment.model.entity.GoodsEntity;
import com.mibelix.treatment.model.entity.RegisterEntity;
import com.mibelix.treatment.model.gen.GoodsEntityDao;
import com.mibelix.treatment.util.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** Rules of the foundation classes that every job rests on. */
@RunWith(RobolectricTestRunner.class)
public class FoundationTest {

    @Test
    public void cartGoodsWithCarouselReadBackWhole() {
        GoodsEntityDao dao = TreatmentApplication.getInstance().getDaoSession().getGoodsEntityDao();
        List<String> carousel = Arrays.asList("/pic/a.png", "/pic/b.png");
        // The query below selects on Id 7, so the 7 here is the value stored in the Id property;
        // the null and 42L arguments are not checked.
        dao.insert(new GoodsEntity(null, 42L, "detail", 7, true, "/pic/a.png", 3, "Cup", "home", 120, carousel));

        // Exactly one row must match, which also shows the single insert was not stored twice.
        List<GoodsEntity> all = dao.queryBuilder().where(GoodsEntityDao.Properties.Id.eq(7)).list();
        assertEquals(1, all.size());
        GoodsEntity read = all.get(0);
        // The whole list of paths must come back in the same order, not only the first path that
        // is also stored on its own.
        assertEquals(carousel, read.getCarousel());
        assertEquals("Cup", read.getTitle());
        assertEquals(120, read.getValue());
        assertTrue(read.getONorOFF());
    }

    @Test
    public void answerWithoutComebackGoesToOnError() throws Throwable {
        // The anonymous TypeToken subclass keeps the full generic type, so JsonConvert knows that
        // data is to be read as a RegisterEntity inside a BaseModel.
        JsonConvert<BaseModel<RegisterEntity>> convert =
                new JsonConvert<>(new TypeToken<BaseModel<RegisterEntity>>() {}.getType());
        String[] seen = new String[2];
        // Code 0 with an empty data object is still expected to fail: onNext must never run, and
        // the server's message must reach onError. fromCallable routes whatever convert throws to
        // onError.
        Observable.fromCallable(() -> convert(convert, "{\"code\":0,\"message\":\"没有数据\",\"data\":{}}"))
                .subscribe(new ErrorHandlingObserver<BaseModel<RegisterEntity>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(BaseModel<RegisterEntity> model) {
                        seen[0] = "next";
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The superclass call is what shows the toast asserted below; dropping it
                        // would leave ShadowToast with nothing to report.
                        super.onError(e);
                        seen[1] = e.getMessage();
                    }
                });
        // Draining the main looper runs anything posted there, such as the toast, before the
        // assertions read it.
        ShadowLooper.idleMainLooper();
        assertNull(seen[0]);
        assertEquals("没有数据", seen[1]);
        assertEquals("没有数据", ShadowToast.getTextOfLatestToast());

        // Code 1 makes convertResponse throw an IllegalStateException whose message is the
        // server's, so failed stays null. If nothing were thrown, failed would hold a model and
        // assertNull would fail.
        BaseModel<Void> failed = null;
        try {
            failed = new JsonConvert<BaseModel<Void>>(new TypeToken<BaseModel<Void>>() {}.getType())
                    .convertResponse(answer("{\"code\":1,\"message\":\"验证码错误\"}"));
        } catch (IllegalStateException e) {
            assertEquals("验证码错误", e.getMessage());
        }
        assertNull(failed);
    }

    @Test
    public void tokenInAnAnswerIsKeptForLaterRequests() throws Throwable {
        new JsonConvert<BaseModel<Void>>(new TypeToken<BaseModel<Void>>() {}.getType())
                .convertResponse(answer("{\"code\":0,\"message\":\"ok\",\"token\":\"t-1\"}"));
        // Converting any answer that carries a token is enough to store it in SpUtils, with no
        // separate save step.
        assertEquals("t-1", SpUtils.getString("token"));
    }

    @Test
    public void spUtilsNamesShareOneStore() {
        // Two writes under the same name: the read after the second must see only the second
        // value. Strings and a Boolean kept under other names show that objects of any type share
        // the store.
        SpUtils.putObject("register", new Gson().fromJson("{\"name\":\"李医生\"}", RegisterEntity.class));
        assertEquals("李医生", ((RegisterEntity) SpUtils.getObject("register")).getName());
        SpUtils.putObject("register", new Gson().fromJson("{\"name\":\"王护士\"}", RegisterEntity.class));
        assertEquals("王护士", ((RegisterEntity) SpUtils.getObject("register")).getName());
        SpUtils.putString("mobile", "13800000001");
        assertEquals("13800000001", SpUtils.getString("mobile"));
        SpUtils.putObject("login", true);
        assertEquals(Boolean.TRUE, SpUtils.getObject("login"));
    }

    /**
     * convertResponse may throw any Throwable, but the Callable used with fromCallable may only
     * throw Exception. Exceptions therefore pass through unchanged, keeping their message for
     * onError, and anything else is wrapped.
     */
    private static <T> T convert(JsonConvert<T> convert, String json) throws Exception {
        try {
            return convert.convertResponse(answer(json));
        } catch (Exception e) {
            throw e;
        } catch (Throwable t) {
            throw new Exception(t);
        }
    }

    /**
     * Builds a 200 response whose only meaningful part is the JSON body; the builder needs a
     * request, protocol, code and message, so fixed ones are given.
     */
    private static Response answer(String json) {
        return new Response.Builder()
                .request(new Request.Builder().url("http://www.app-server.example/user/x.do").build())
                .protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(MediaType.parse("application/json"), json))
                .build();
    }
}
