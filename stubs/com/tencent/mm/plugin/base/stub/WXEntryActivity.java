/*
 * Stands in for the WeChat app (not installed here): its entry activity, which the WeChat SDK (served)
 * starts with an app's request. A sign-in request (SendAuth) is answered as WeChat answers for its
 * signed-in user who agrees: the app's own ".wxapi.WXEntryActivity" gets the authorization code that
 * WeChat (the server replacement) gives for that user, through the SDK's own channel.
 */
package com.tencent.mm.plugin.base.stub;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.melsatra.server.InstaServer;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

public class WXEntryActivity extends Activity {

    /** The user signed in to WeChat on this phone. */
    public static final String WECHAT_ID = "wxid_one2rider";
    public static final String NICKNAME = "Weixin Rider";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        if (request.getIntExtra("_wxapi_command_type", 0) == ConstantsAPI.COMMAND_SENDAUTH) {
            SendAuth.Req req = new SendAuth.Req(request.getExtras());
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = BaseResp.ErrCode.ERR_OK;
            resp.code = InstaServer.wechatCode(WECHAT_ID, NICKNAME);
            resp.state = req.state;
            resp.transaction = req.transaction;
            Bundle answer = new Bundle();
            resp.toBundle(answer);
            answer.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
            MMessageActV2.Args args = new MMessageActV2.Args();
            args.targetPkgName = request.getStringExtra(ConstantsAPI.APP_PACKAGE);
            args.content = request.getStringExtra(ConstantsAPI.CONTENT);
            args.bundle = answer;
            MMessageActV2.send(this, args);
        }
        finish();
    }
}
