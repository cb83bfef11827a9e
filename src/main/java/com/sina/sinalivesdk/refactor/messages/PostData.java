/*
 * Holds one outgoing request's header and body and turns them into bytes through Packer.pack when
 * asked. tid is copied from the header at construction and identifies the packet to the
 * connection. numberOfTimesToRetry tells the sender how many extra attempts to make. getBuffer
 * caches the first packet unless a captcha is set or a captcha refresh is requested.
 * getResendBuffer always rebuilds with header flag 4 and records that a resend happened.
 */
package com.sina.sinalivesdk.refactor.messages;

import android.text.TextUtils;

import com.sina.sinalivesdk.protobuf.RequestSet;
import com.sina.sinalivesdk.refactor.push.utils.DataUtils;
import com.sina.sinalivesdk.util.LogUtil;

import java.io.IOException;

public class PostData {
    /**
     * Starts at 1. The connection loop makes this many attempts plus one, so the default gives two
     * sends.
     */
    public int numberOfTimesToRetry;
    private PostMessage request;
    private byte[] buffer;
    /**
     * Only set and read through setBlock and getBlock. The packing in this class uses a local
     * block instead.
     */
    private PostData$PostBlock block;
    private boolean encrypt;
    private boolean finished;
    private RequestHeader header;
    private RequestSet body;
    private boolean resend = false;

    public long tid;

    public PostData(PostMessage request, RequestHeader header, RequestSet body, boolean encrypt, boolean finished){
        this.request = request;
        this.encrypt = encrypt;
        this.finished = finished;
        this.header = header;
        this.body = body;

        this.numberOfTimesToRetry = 1;
        // an empty request carries no header
        this.tid = header != null ? header.tid() : 0L;
    }

    /**
     * Returns null when there is no header, or when packing throws an IOException, which is only
     * logged.
     */
    private byte[] buildPacket(){
        byte[] buffer = null;

        if(this.header != null){
            try {
                PostData$PostBlock block = Packer.pack(this.header, this.body, this.encrypt);
                buffer = block.toByteArray();
            } catch (IOException ex) {
                LogUtil.error("PostData", this.request.requestInfo() + ", tid=" + this.tid + ", build request data exception", ex);
            }
        }

        return buffer;
    }

    public PostData$PostBlock getBlock() {
        return this.block;
    }

    public byte[] getBuffer() {
        if (this.header != null) {
            // With a captcha, the header gets the captcha and flag 4. The packet is then rebuilt
            // on every call instead of coming from the cache.
            if (!TextUtils.isEmpty(this.request.getCaptcha())) {
                this.header.setCaptcha(this.request.getCaptcha());
                this.header.markFlag(4);
                this.buffer = this.buildPacket();
            } else if (this.request.isRefreshCaptcha()) {
                // A captcha refresh sends a new header of type 4 with no body, in place of this
                // request's own header and body. The result replaces the cached buffer.
                RequestHeader header = new RequestHeader(4, 0, this.request.client);
                try {
                    PostData$PostBlock block = Packer.pack(header, (RequestSet)null, this.encrypt);
                    this.buffer = block.toByteArray();
                } catch (IOException ex) {
                    LogUtil.error("PostData", this.request.requestInfo() + ", tid=" + this.tid + ", build request data exception", ex);
                }
            } else if (this.buffer == null) {
                this.buffer = this.buildPacket();
            }
        }
        // With a null header nothing is built, and the cached field is returned; since no branch
        // above sets it, it stays null.
        LogUtil.debug("PostData", this.request.requestInfo() + ", tid=" + this.tid + ", buffer=" + DataUtils.bytesToString(this.buffer));
        return this.buffer;
    }

    public PostMessage getRequest() {
        return this.request;
    }

    /**
     * Every call repacks the header and body rather than reusing the cached first packet, and
     * isResend reports true from then on.
     */
    public byte[] getResendBuffer() {
        if (this.header != null) {
            this.header.markFlag(4);
        }
        this.resend = true;
        byte[] buf = this.buildPacket();
        LogUtil.debug("PostData", "resend, " + this.request.requestInfo() + ", tid=" + this.tid + ", buffer=" + DataUtils.bytesToString(buf));
        return buf;
    }

    public boolean isFinished() {
        return this.finished;
    }

    public boolean isResend() {
        return this.resend;
    }

    public void setBlock(PostData$PostBlock block) {
        this.block = block;
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    public PostData setNumberOfTimesToRetry(int numberOfTimesToRetry) {
        this.numberOfTimesToRetry = numberOfTimesToRetry;
        return this;
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();
        if(this.header != null){
            builder.append(this.header.toString());
        }
        builder.append("\n");
        if(this.body != null){
            builder.append(this.body.toString());
        }
        return builder.toString();
    }
}
