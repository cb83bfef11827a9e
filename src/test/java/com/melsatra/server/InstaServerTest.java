package com.melsatra.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.melsatra.insta360.account.model.LoginUser;
import com.melsatra.insta360.account.request.AccountRequest;
import com.melsatra.insta360.account.request.data.BindSignInResultData;
import com.melsatra.insta360.account.request.data.CheckSerialResultData;
import com.melsatra.insta360.account.request.data.CheckTypeResultData;
import com.melsatra.insta360.account.request.data.DoBindResultData;
import com.melsatra.insta360.account.request.data.ResetPasswordResultData;
import com.melsatra.insta360.account.request.data.SendCaptchaResultData;
import com.melsatra.insta360.account.request.data.SigninResultData;
import com.melsatra.insta360.account.request.data.SignupResultData;
import com.melsatra.insta360.community.model.network.api.CommunityApi;
import com.melsatra.insta360.community.model.network.result.DoLikeResultData;
import com.melsatra.insta360.community.model.network.result.FeedResultData;
import com.melsatra.insta360.community.model.network.result.GetPostInfoResultData;
import com.melsatra.insta360.community.model.network.result.UndoLikeResultData;
import com.melsatra.insta360.community.model.network.result.struct.ApiPost;
import com.melsatra.insta360.frameworks.model.BaseApiResultData;
import com.melsatra.insta360.frameworks.model.network.FrameworksRetrofitFactory;
import com.melsatra.insta360.frameworks.model.network.InstaApiError;
import com.melsatra.insta360.frameworks.model.network.InstaApiResult;
import com.melsatra.insta360.frameworks.model.network.InstaApiSubscriber;
import com.melsatra.insta360.frameworks.model.network.InstaApiSubscriber2;
import com.melsatra.insta360.frameworks.model.network.RxNetworkHelper;
import com.melsatra.insta360.share.model.network.api.ShareApi;
import com.melsatra.insta360.share.model.network.result.CreatePostResultData;
import com.melsatra.insta360.share.model.network.result.GenerateUploadKeyResultData;
import com.melsatra.insta360.share.model.network.result.struct.ApiSharePost;
import com.melsatra.insta360.share.model.network.result.struct.ApiShareWork;
import com.melsatra.insta360.share.model.network.upload.UploadItem;
import com.melsatra.insta360.share.model.network.upload.UploadStorage;
import com.melsatra.insta360.tutorial.request.TutorialRequest;
import com.melsatra.insta360.tutorial.request.model.GetCategoryItemListResult;
import com.melsatra.insta360.tutorial.request.model.ItemDto;
import com.melsatra.insta360one2.camera.request.One2CameraRequest;
import com.melsatra.insta360one2.camera.request.data.ActivateErrorResultData;
import com.melsatra.insta360one2.camera.request.data.ActivateResultData;
import com.melsatra.insta360one2.camera.request.data.IsActivatedResultData;
import com.melsatra.insta360one2.request.One2Request;
import com.melsatra.insta360one2.request.data.AppUpgradeResultData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import rx.Observable;

/**
 * The server replacement's jobs, each through the app's own request classes and the result
 * classes that read the replies. Seed users: Lena (lena-pass) follows the Community Team and
 * Marco (marco-pass).
 */
@RunWith(RobolectricTestRunner.class)
public class InstaServerTest {

    @Before
    public void setUp() {
        System.setProperty(FrameworksRetrofitFactory.BASE_URL_PROPERTY, InstaServer.start(0));
    }

    @After
    public void tearDown() {
        LoginUser.clean();
        InstaServer.stop();
    }

    @Test
    public void signUpSignInAndWrongPassword() {
        SignupResultData signup = call(AccountRequest.signup("ann@mail.example", "pw-ann-1", "one2"), SignupResultData.class);
        assertEquals("ann@mail.example", signup.account.username);

        SigninResultData signin = call(AccountRequest.signin("ann@mail.example", "pw-ann-1"), SigninResultData.class);
        assertEquals(signup.account.id, signin.account.id);
        assertNotEquals(signup.userToken, signin.userToken);

        assertEquals(1002, error(AccountRequest.signin("ann@mail.example", "pw-ann-2")).errorCode);
    }

    @Test
    public void feedPage() {
        signIn("lena@mail.example", "lena-pass");
        FeedResultData first = call(CommunityApi.feed(2, -1), FeedResultData.class);
        assertEquals(2, first.list.size());
        assertEquals("100003", ((ApiPost) first.list.get(0).target).id);
        assertEquals("Marco", first.list.get(0).subject.get(0).nickname);
        assertEquals("100001", ((ApiPost) first.list.get(1).target).id);

        // The next page goes on from the time of the last feed.
        FeedResultData second = call(CommunityApi.feed(2, first.feeds_time), FeedResultData.class);
        assertEquals(1, second.list.size());
        assertEquals("follow_user", second.list.get(0).action);

        // What Marco does now comes first in Lena's feed.
        signIn("marco@mail.example", "marco-pass");
        call(CommunityApi.doLike("100002"), DoLikeResultData.class);
        signIn("lena@mail.example", "lena-pass");
        FeedResultData now = call(CommunityApi.feed(2, -1), FeedResultData.class);
        assertEquals("like_post", now.list.get(0).action);
        assertEquals("100002", ((ApiPost) now.list.get(0).target).id);
    }

    @Test
    public void like() {
        signIn("marco@mail.example", "marco-pass");
        assertEquals(Long.valueOf(1), call(CommunityApi.doLike("100004"), DoLikeResultData.class).count);
        assertEquals(Long.valueOf(1), call(CommunityApi.doLike("100004"), DoLikeResultData.class).count);
        ApiPost post = call(CommunityApi.getPostInfo("100004"), GetPostInfoResultData.class).apiPost;
        assertTrue(post.like);
        assertEquals(1, post.like_count);

        assertEquals(0L, call(CommunityApi.undoLike("100004"), UndoLikeResultData.class).count);
        LoginUser.clean();
        assertEquals(1003, error(CommunityApi.doLike("100004")).errorCode);
    }

    @Test
    public void tutorialPage() throws Exception {
        GetCategoryItemListResult page1 = call2(TutorialRequest.getCategoryTutorialItems(1, 1, 10));
        assertEquals(2, page1.getTotal_page());
        assertEquals(10, page1.getList().size());

        GetCategoryItemListResult page2 = call2(TutorialRequest.getCategoryTutorialItems(1, 2, 10));
        ItemDto last = page2.getList().get(0);
        assertEquals(1, page2.getList().size());
        assertEquals("Cleaning", last.getTitle());
        assertTrue(last.getNew());
        assertTrue(text(last.getWebview()).contains("Wipe the lenses gently"));
    }

    @Test
    public void uploadKeyAndCreatedPost() throws Exception {
        signIn("lena@mail.example", "lena-pass");
        byte[] photo = "a spherical photo".getBytes(StandardCharsets.UTF_8);
        String md5 = md5(photo);
        GenerateUploadKeyResultData keys = call(ShareApi.generateUploadKey(new String[]{md5}), GenerateUploadKeyResultData.class);
        UploadItem item = keys.uploadItems.get(0);
        assertFalse(item.exist);

        // What the store upload sends: each file under its key, signed with the key handed out.
        put(keys.storage, item.uploadKeys.origin_image, photo);
        put(keys.storage, item.uploadKeys.ball_image, photo);

        ApiSharePost post = new ApiSharePost();
        post.title = "Lakeside #nature";
        post.isPublic = true;
        post.cover = keys.cover.url;
        post.cover_shape = "SHAPE_16_9";
        post.platform = "link";
        ApiShareWork work = new ApiShareWork();
        work.type = ApiShareWork.TYPE_PANORAMA_PHOTO;
        work.identifier = item.identifier;
        work.md5 = md5;
        work.storage = keys.storage.storageName;
        work.size = photo.length;
        post.items = Collections.singletonList(work);
        CreatePostResultData created = call(ShareApi.createPost(post), CreatePostResultData.class);

        assertEquals("Lakeside #nature", created.share.title);
        assertTrue(text(created.share.url).contains("Lakeside #nature"));
        assertEquals("a spherical photo", text(created.share.thumb.ball_image));
        // The same file is not uploaded again.
        assertTrue(call(ShareApi.generateUploadKey(new String[]{md5}), GenerateUploadKeyResultData.class).uploadItems.get(0).exist);
    }

    @Test
    public void cameraActivation() {
        ActivateResultData activation = call(One2CameraRequest.activate("IXSE4242", "onex"), ActivateResultData.class);
        assertEquals("IXSE4242", activation.serial);
        assertTrue(activation.create_timestamp > 0);
        assertTrue(call(One2CameraRequest.isActivate("IXSE4242"), IsActivatedResultData.class).activated);
        // An activated camera lets its owner sign up.
        assertTrue(call(AccountRequest.checkSerial("IXSE4242"), CheckSerialResultData.class).ok);
    }

    @Test
    public void appUpgradeInfo() throws Exception {
        AppUpgradeResultData upgrade = call(One2Request.upgradeApp("one2", ""), AppUpgradeResultData.class);
        assertEquals("1.7.11", upgrade.versionName);
        assertEquals(1711, upgrade.version_code);
        assertEquals("Fixes and smaller downloads", upgrade.cNNote);
        byte[] apk = bytes(upgrade.downloadUrl);
        assertEquals(upgrade.file_size, apk.length);
        assertEquals(upgrade.file_md5, md5(apk));
    }

    // ---------------------------------------------------------------- rules the jobs rest on

    @Test
    public void activationKeepsTheFirstTimeAndRefusesIllegalCameras() {
        ActivateResultData first = call(One2CameraRequest.activate("IXSE5151", "onex"), ActivateResultData.class);
        InstaApiError again = error(One2CameraRequest.activate("IXSE5151", "onex"));
        assertEquals(3002, again.errorCode);
        assertEquals(first.create_time, new ActivateErrorResultData(again.errorData).create_time);

        InstaServer.addIllegalSerial("IXSE6161");
        assertEquals(3003, error(One2CameraRequest.activate("IXSE6161", "onex")).errorCode);
        assertFalse(call(One2CameraRequest.isActivate("IXSE6161"), IsActivatedResultData.class).activated);
        assertFalse(call(AccountRequest.checkSerial("IXSE6161"), CheckSerialResultData.class).ok);
    }

    @Test
    public void resetPasswordTakesOnlyTheCaptchaSent() {
        call(AccountRequest.signup("bo@mail.example", "old-pw", "one2"), SignupResultData.class);
        assertEquals(2001, error(AccountRequest.resetPassword("bo@mail.example", "new-pw", "123456")).errorCode);
        assertEquals(1001, error(AccountRequest.sendCaptcha("nobody@mail.example", "forgetAccountPassword")).errorCode);

        call(AccountRequest.sendCaptcha("bo@mail.example", "forgetAccountPassword"), SendCaptchaResultData.class);
        String captcha = InstaServer.sentCaptcha("bo@mail.example");
        String wrong = captcha.equals("000000") ? "000001" : "000000";
        assertEquals(1004, error(AccountRequest.resetPassword("bo@mail.example", "new-pw", wrong)).errorCode);
        assertNotNull(call(AccountRequest.resetPassword("bo@mail.example", "new-pw", captcha), ResetPasswordResultData.class).userToken);

        assertEquals(1002, error(AccountRequest.signin("bo@mail.example", "old-pw")).errorCode);
        call(AccountRequest.signin("bo@mail.example", "new-pw"), SigninResultData.class);
        // A captcha is good for one reset.
        assertEquals(2001, error(AccountRequest.resetPassword("bo@mail.example", "newer-pw", captcha)).errorCode);
    }

    @Test
    public void thirdPartyLoginsBindToOneAccountEach() {
        assertEquals(1001, error(AccountRequest.bindSignIn("facebook", "fb-1", "{}")).errorCode);
        DoBindResultData bound = call(AccountRequest.doBind("facebook", "fb-1", "Cy", "cy@mail.example", "one2", null, null), DoBindResultData.class);
        assertEquals(bound.account.id, call(AccountRequest.bindSignIn("facebook", "fb-1", "{}"), BindSignInResultData.class).account.id);
        assertEquals("bind", call(AccountRequest.checkType("cy@mail.example"), CheckTypeResultData.class).type);

        // A second Facebook login cannot take the same account.
        InstaApiError taken = error(AccountRequest.doBind("facebook", "fb-2", "Cy2", "cy@mail.example", "one2", null, null));
        assertEquals(1009, taken.errorCode);
        assertEquals("Cy", taken.errorData.getJSONObject("bind").getString("bind_name"));

        // Binding to an account with a password needs that password.
        assertEquals(1002, error(AccountRequest.doBind("wechat", "wx-1", "Lena", "lena@mail.example", "one2", null, null)).errorCode);
        assertEquals(2, call(AccountRequest.doBind("wechat", "wx-1", "Lena", "lena@mail.example", "one2", "lena-pass", null), DoBindResultData.class).account.id);
    }

    // ---------------------------------------------------------------- helpers

    private static void signIn(String email, String password) {
        SigninResultData d = call(AccountRequest.signin(email, password), SigninResultData.class);
        // As the sign-in screens do: the requests then carry this user's token.
        LoginUser.build(email, d.userToken, d.account.id, d.account.password_tag, d.account.avatar);
    }

    /** Waits on the main looper (where the app's subscribers run) until out is set. */
    private static Object await(AtomicReference<Object> out) {
        long end = System.currentTimeMillis() + 60_000;
        while (out.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertNotNull("no answer", out.get());
        return out.get();
    }

    /** Sends the request as the app does (RxNetworkHelper.pack) and returns what its subscriber gets. */
    private static Object send(Observable<InstaApiResult> request, Class<? extends BaseApiResultData> type) {
        AtomicReference<Object> out = new AtomicReference<>();
        RxNetworkHelper.pack(request, type).subscribe(new InstaApiSubscriber<BaseApiResultData>() {
            @Override
            public void onApiSuccess(BaseApiResultData data) {
                out.set(data);
            }

            @Override
            public void onApiError(InstaApiError error) {
                out.set(error);
            }

            @Override
            public void onPlainError(Throwable t) {
                out.set(t);
            }
        });
        return await(out);
    }

    private static <T extends BaseApiResultData> T call(Observable<InstaApiResult> request, Class<T> type) {
        Object out = send(request, type);
        if (!type.isInstance(out)) {
            throw new AssertionError("expected " + type.getSimpleName() + " but got " + out);
        }
        return type.cast(out);
    }

    private static InstaApiError error(Observable<InstaApiResult> request) {
        Object out = send(request, SendCaptchaResultData.class);
        if (!(out instanceof InstaApiError)) {
            throw new AssertionError("expected an error but got " + out);
        }
        return (InstaApiError) out;
    }

    /** A typed request as the tutorial tab sends it (RxNetworkHelper.pack2). */
    @SuppressWarnings("unchecked")
    private static <T> T call2(Observable request) {
        AtomicReference<Object> out = new AtomicReference<>();
        RxNetworkHelper.pack2(request).subscribe(new InstaApiSubscriber2<Object>() {
            @Override
            public void onApiSuccess(Object data) {
                out.set(data);
            }

            @Override
            public void onApiError(InstaApiError error) {
                out.set(error);
            }

            @Override
            public void onPlainError(Throwable t) {
                out.set(t);
            }
        });
        Object o = await(out);
        if (o instanceof Throwable) {
            throw new AssertionError("request failed", (Throwable) o);
        }
        return (T) o;
    }

    private static final OkHttpClient HTTP = new OkHttpClient();

    private static void put(UploadStorage storage, String key, byte[] bytes) throws Exception {
        // Through the OSS client, at the host it builds itself (reached through the server's proxy).
        OSSClient client = new OSSClient(RuntimeEnvironment.getApplication(), "https://" + storage.region + ".aliyuncs.com",
                new OSSStsTokenCredentialProvider(storage.appKey, storage.secretKey, storage.securityToken));
        assertEquals(200, client.putObject(new PutObjectRequest(storage.bucket, key, bytes)).getStatusCode());
    }

    private static byte[] bytes(String url) throws Exception {
        try (Response response = HTTP.newCall(new Request.Builder().url(url).build()).execute()) {
            assertEquals(200, response.code());
            return response.body().bytes();
        }
    }

    private static String text(String url) throws Exception {
        return new String(bytes(url), StandardCharsets.UTF_8);
    }

    private static String md5(byte[] bytes) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
