package scratchaccount;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.netease.nimlib.sdk.*;
import com.netease.nimlib.sdk.auth.*;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.msg.*;
import com.netease.nimlib.sdk.msg.constant.*;
import com.netease.nimlib.sdk.msg.model.*;
import com.netease.nimlib.sdk.uinfo.UserService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NimScratchTest {
    @Test
    public void works() {
        final int[] codes = new int[]{-5, -5};
        NIMClient.getService(AuthService.class).login(new LoginInfo("a", "t")).setCallback(new RequestCallback<LoginInfo>() {
            public void onSuccess(LoginInfo i) { codes[0] = 0; }
            public void onFailed(int c) { codes[0] = c; }
            public void onException(Throwable t) {}
        });
        IMMessage m = MessageBuilder.createTextMessage("b", SessionTypeEnum.P2P, "hello");
        NIMClient.getService(MsgService.class).sendMessage(m, false).setCallback(new RequestCallback<Void>() {
            public void onSuccess(Void i) { codes[1] = 0; }
            public void onFailed(int c) { codes[1] = c; }
            public void onException(Throwable t) {}
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, codes[0]);
        assertEquals(0, codes[1]);
        assertEquals("a", m.getFromAccount());
        NIMClient.getService(AuthService.class).login(new LoginInfo("b", "t"));
        final List<RecentContact> got = new ArrayList<>();
        NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(new RequestCallback<List<RecentContact>>() {
            public void onSuccess(List<RecentContact> r) { got.addAll(r); }
            public void onFailed(int c) {}
            public void onException(Throwable t) {}
        });
        final List<IMMessage> msgs = new ArrayList<>();
        NIMClient.getService(MsgService.class).queryMessageListEx(MessageBuilder.createEmptyMessage("a", SessionTypeEnum.P2P, 0), QueryDirectionEnum.QUERY_OLD, 100, true).setCallback(new RequestCallback<List<IMMessage>>() {
            public void onSuccess(List<IMMessage> r) { msgs.addAll(r); }
            public void onFailed(int c) {}
            public void onException(Throwable t) {}
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, got.size());
        assertEquals(1, got.get(0).getUnreadCount());
        assertEquals("hello", got.get(0).getContent());
        assertEquals(1, msgs.size());
        assertEquals(MsgDirectionEnum.In, msgs.get(0).getDirect());
        assertEquals("a", msgs.get(0).getSessionId());
        NIMClient.getService(FriendService.class).addToBlackList("a");
        assertTrue(NIMClient.getService(FriendService.class).isInBlackList("a"));
        assertNotNull(NIMClient.getService(UserService.class).getUserInfo("a"));
        assertTrue(NIMClient.getService(UserService.class).getUserInfo("a") instanceof com.netease.nimlib.sdk.uinfo.model.UserInfo);
        NIMClient.getService(AuthService.class).login(new LoginInfo("a", "t"));
        IMMessage m2 = MessageBuilder.createTextMessage("b", SessionTypeEnum.P2P, "again");
        NIMClient.getService(MsgService.class).sendMessage(m2, false).setCallback(new RequestCallback<Void>() {
            public void onSuccess(Void i) { codes[1] = 0; }
            public void onFailed(int c) { codes[1] = c; }
            public void onException(Throwable t) {}
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7101, codes[1]);
    }
}
