/*
 * Builds the ACK request for received items. Each AckInfo added becomes a JSON entry holding its
 * client time and ack trans value. The entries are wrapped with the current user's uid, nickname
 * and avatar, and the JSON text becomes the only string field of the request body. build() turns
 * the collected list into a PostData. An empty list yields a PostData with no header and no body.
 */
package com.sina.sinalivesdk.refactor.messages;

import com.sina.sinalivesdk.WBIMLiveClient;
import com.sina.sinalivesdk.manager.UserManager;
import com.sina.sinalivesdk.protobuf.RequestField;
import com.sina.sinalivesdk.protobuf.RequestSet;
import com.sina.sinalivesdk.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息确认（ACK）请求包
 */
public class AckMessage extends PostMessage {

    /**
     * Filled by addInfo or replaced whole by setInfo. build reads it but never clears it, so
     * calling build twice sends the same entries again.
     */
    private List<AckMessage$AckInfo> infos = new ArrayList<>();

    public AckMessage(WBIMLiveClient client) {
        super(client);

        // The header is created once per message, and build later marks flag 16 on it.
        this.header = new PollRequestHeader(1, 2, this.client);

        LogUtil.debug("AckMessage", "constructor, " + this.requestInfo());
    }

    public void addInfo(AckMessage$AckInfo info){
        infos.add(info);
    }

    @Override
    public PostData build(boolean needEncrypt) {
        // A null or empty list takes the else branch and gives PostData a null header. Its tid is
        // then 0 and it never builds a buffer.
        if (infos != null && infos.size() > 0) {
            final UserManager userManager = UserManager.instance();
            JSONObject ackObject = new JSONObject();
            JSONObject requestInfo = new JSONObject();
            // A JSONException is only printed, and the request is still sent with whatever
            // requester fields were stored.
            try {
                requestInfo.put("uid", userManager.getUid());
                requestInfo.put("nickname", userManager.getNickName());
                requestInfo.put("avatar", userManager.getAvatar());

            } catch (JSONException e) {
                e.printStackTrace();
            }

            JSONArray ackArray = new JSONArray();
            StringBuffer buffer = new StringBuffer();

            final RequestSet body = new RequestSet();

            AckMessage$AckInfo info = null;
            try {
                for(int i = 0; i < infos.size(); i++){
                    info = infos.get(i);
                    JSONObject object = new JSONObject();
                    // Two infos produce
                    // {"ack":[{"client_time":..,"ack_trans":..},{"client_time":..,"ack_trans":..}],"requester_info":{"uid":..,"nickname":..,"avatar":..}}.
                    object.put("client_time", info.getClientTime());
                    object.put("ack_trans", info.getAckTrans());
                    ackArray.put(object);
                    // This buffer only feeds the debug log below.
                    buffer.append("trans:").append(info.getAckTrans());
                    buffer.append(", time:").append(info.getClientTime());
                    buffer.append(", ");
                }

                ackObject.put("ack", ackArray);
                ackObject.put("requester_info", requestInfo);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            String ackString = ackObject.toString();

            LogUtil.debug("AckMessage", "build, requestId=" + requestId() + ", ACK data infos="+buffer.toString());

            // The whole JSON text is sent as field 0 of the body, named "ack".
            body.put(new RequestField<String>("ack", 0, ackString));

            header.markFlag(16);

            // Both branches pass finished as true.
            return new PostData(this, header, body, needEncrypt, true);
        } else {
            return new PostData(this, null, null, needEncrypt, true);
        }

    }

    @Override
    public String requestName() {
        return "AckMessage";
    }

    public void setInfo(List<AckMessage$AckInfo> info) {
        this.infos = info;
    }
}
