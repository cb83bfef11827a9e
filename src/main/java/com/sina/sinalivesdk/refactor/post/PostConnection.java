/*
 * Sends one PostData at a time over a reusable connection and hands the reply to the request's
 * ResponseHelper. A caller first claims the connection with occupy(tid), and sendPacket then
 * requires that same tid. sendPacket picks an HTTP sender, a PushSocketSender or a plain
 * SocketSender, sends with retries, and reads a length-prefixed reply. It parses the reply as
 * protobuf or JSON and finally releases the tid. The senders, status and timestamps are shared
 * across calls under one ReentrantLock, and closeSenders drops the senders after a long idle gap
 * or on demand.
 */
package com.sina.sinalivesdk.refactor.post;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.sina.sinalivesdk.WBIMLiveClient;
import com.sina.sinalivesdk.protobuf.CodedInputStream;
import com.sina.sinalivesdk.protobuf.ResponseParser;
import com.sina.sinalivesdk.refactor.messages.DMTextMessage;
import com.sina.sinalivesdk.refactor.messages.PostData;
import com.sina.sinalivesdk.refactor.messages.PostMessage;
import com.sina.sinalivesdk.refactor.messages.ResponseHeader;
import com.sina.sinalivesdk.refactor.messages.SendGiftMessage;
import com.sina.sinalivesdk.refactor.push.PushSocketSender;
import com.sina.sinalivesdk.refactor.push.utils.DataUtils;
import com.sina.sinalivesdk.refactor.services.DataSender;
import com.sina.sinalivesdk.refactor.services.HostConfig;
import com.sina.sinalivesdk.refactor.services.HttpEndpoint;
import com.sina.sinalivesdk.util.Constants;
import com.sina.sinalivesdk.util.LogUtil;
import com.sina.sinalivesdk.util.RequestTracker;
import com.sina.sinalivesdk.util.ResponseFormatter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class PostConnection implements PostSender {
    /**
     * Values used: 1 at construction, 2 once a sender is ready and 4 after closing. A value of 3
     * makes the next send close and recreate its sender.
     */
    private final AtomicInteger status;
    /**
     * 0 means free. occupy sets it, and sendPacket resets it to 0 in its finally block.
     */
    private final AtomicLong occupiedTid;
    private final Lock lock;
    private HttpSender httpSender;
    private SocketSender sender;
    private Context context;
    private final int connectionId;
    /**
     * Wall-clock milliseconds of the last reply, read by closeSenders. It is 0 until the first
     * reply arrives.
     */
    private long lastReceiveTime;
    /**
     * Taken from System.nanoTime, unlike lastReceiveTime, so the two values cannot be compared
     * with each other.
     */
    private long lastSendTime;
    private PushSocketSender pushSender;
    /**
     * The socket sender chosen for the current send. closeSenders closes it through this field.
     */
    private DataSender currentSender;

    @Override
    public final int sendPacket(PostData postData) {
        // A packet whose tid does not match the claimed one throws, so occupy must succeed with
        // postData.tid first. A PostData without a header has tid 0, which matches a free
        // connection.
        if (postData.tid != this.occupiedTid.get()) {
            throw new IllegalStateException(this + " entered invalid status, trying to send packet tid=" + postData.tid);

        }else {
            // Before the first reply lastReceiveTime is 0, so no idle check runs. After that,
            // closeSenders(false) only closes the senders once the idle window since the last
            // reply has passed.
            if (lastReceiveTime > 0) {
                closeSenders(false);
            }
            int state = 0;
            HashMap<Integer, Object> body = null;
            PostMessage request = postData.getRequest();
            boolean handleAlreadyDeal = false;
            // The lock is held for the whole send, network I/O included. The inner lock calls
            // below only raise the ReentrantLock hold count and lower it again, so other threads
            // wait until the outer finally.
            lock.lock();
            try {
                //http connection
                if (request.isHttpRequest()) {
                    LogUtil.verbose("hcl", "send http branch");
                    //request http request
                    lock.lock();
                    try {
                        // Status 3 forces the old sender to be closed and a new one created.
                        // compareAndSet moves the status to 4 before that happens.
                        if (status.compareAndSet(3, 4) && null != httpSender) {
                            httpSender.close();
                            httpSender = null;
                        }

                        if (this.httpSender == null) {
                            HostConfig.init();
                            SharedPreferences preference = WBIMLiveClient.getInstance().getContext().getSharedPreferences("project_mode_live", Context.MODE_PRIVATE);

                            // When the debug flag in the "project_mode_live" preferences is on,
                            // host and port are read from those preferences, and the port defaults
                            // to 8080.
                            if(preference != null && preference.getBoolean("project_live_ps_debug_enable", false)){
                                String host = preference.getString("project_live_replay_debug_host", "barrage.im.api.example");
                                int port = preference.getInt("project_live_replay_debug_port", 8080);
                                String url = "https://"+host+":"+port +"/barrage/get_messages.json";
                                httpSender = new HttpSender(new HttpEndpoint(url));
                            } else {
                                httpSender = new HttpSender(new HttpEndpoint("https://barrage.api.example/barrage/get_messages.json"));
                            }
                        }

                        status.set(2);
                        lastSendTime = System.nanoTime();
                    } finally {
                        lock.unlock();
                    }

                    try {
                        // HTTP replies skip the length-prefixed parsing. A non-null string goes to
                        // handleHttpResponse and counts as success, null gives state 13, and an
                        // exception gives state 12.
                        String json = httpSender.request(request);
                        if (json != null) {
                            if (null != request.getResponseHelper()) {
                                request.getResponseHelper().handleHttpResponse(json);
                            }
                            state = 0;
                            handleAlreadyDeal = true;
                        } else {
                            state = 13;
                        }
                    } catch (Exception e1) {
                        httpSender.close();
                        state = 12;
                        e1.printStackTrace();
                    }
                } else {
                    // Gift and DM text messages use the push socket sender when Constants.NEED_SSL
                    // is set. Every other socket request uses SocketSender.
                    if ((request instanceof SendGiftMessage
                            || request instanceof DMTextMessage) && Constants.NEED_SSL) {
                        //request new socket
                        Log.i("DST", "ssl");
                        lock.lock();
                        try {
                            if (status.compareAndSet(3, 4) && null != pushSender) {
                                LogUtil.info("PostConnection", this + " initSender. close first.");
                                pushSender.close();
                                pushSender = null;
                            }

                            if (null == pushSender) {
                                pushSender = new PushSocketSender(context);
                            }

                            status.set(2);
                            lastSendTime = System.nanoTime();
                        } finally {
                            lock.unlock();
                        }
                        currentSender = pushSender;
                    } else {
                        Log.i("DST", "not ssl");
                        lock.lock();
                        try {
                            if (status.compareAndSet(3, 4) && null != sender) {
                                LogUtil.info("PostConnection", this + " initSender. close first.");
                                sender.close();
                                sender = null;
                            }

                            if (null == sender) {
                                sender = new SocketSender(context);
                            }

                            status.set(2);
                            lastSendTime = System.nanoTime();
                        } finally {
                            lock.unlock();
                        }
                        currentSender = sender;
                    }

                    // State 1 remains the result if no attempt in the loop assigns a new one.
                    state = 1;
                    int retryTimes;

                    // With numberOfTimesToRetry 1 there are up to two attempts: retryTimes 0 sends
                    // getBuffer and retryTimes 1 sends getResendBuffer.
                    for (retryTimes = 0; retryTimes < postData.numberOfTimesToRetry + 1; retryTimes++) {
                        try {

                            byte buffer[];

                            if (retryTimes > 0) {
                                buffer = postData.getResendBuffer();
                            } else {
                                buffer = postData.getBuffer();
                            }

                            // The sender's return code becomes the result, and only 0 leads on to
                            // reading the reply.
                            state = currentSender.send(buffer, postData.tid);
                            // Tracked after every attempt and untracked once, at the end of
                            // sendPacket.
                            RequestTracker.getInstance(context).track(postData.tid);

                            if (state == 0) {
                                final long beginReadTime = System.nanoTime();
                                byte[] recvBytes = readPayload(currentSender.getInputStream());
                                lastReceiveTime = System.currentTimeMillis();

                                LogUtil.debug("PostConnection", this + " response length " + recvBytes.length + ", response: " + DataUtils.bytesToString(recvBytes));

                                CodedInputStream inputStream = CodedInputStream.newInstance(recvBytes);
                                ResponseHeader responseHeader = ResponseParser.parseHeader(inputStream);

                                // isProtoBuf chooses between a parsed field map for handleResponse
                                // and a JSON string for handleJsonResponse. Either way,
                                // handleAlreadyDeal stops the fallback callback further down.
                                if (responseHeader.isProtoBuf()) {
                                    body = ResponseParser.parseBody(inputStream, responseHeader);

                                    // post data 回调 。
                                    if (null != request.getResponseHelper()) {
                                        request.getResponseHelper().handleResponse(state, responseHeader, body, postData);
                                    }

                                    if (LogUtil.DEBUG) {
                                        LogUtil.verbose(request.getClass().getSimpleName(), ResponseFormatter.getInstance().formatBody(body, responseHeader));
                                    }
                                } else {

                                    String response = ResponseParser.getJosnString(inputStream, responseHeader);

                                    if (null != request.getResponseHelper()) {
                                        request.getResponseHelper().handleJsonResponse(state, responseHeader, response, postData);
                                    }
                                    if (LogUtil.DEBUG) {
                                        LogUtil.verbose(request.getClass().getSimpleName(), ResponseFormatter.getInstance().formatJson(response, responseHeader));
                                    }
                                }
                                handleAlreadyDeal = true;
                                // Any reply that is read ends the loop, even if the helper reports
                                // an error code.
                                break;
                            }

                            LogUtil.verbose(request.getClass().getSimpleName(), " send failed, retryTimes=" + retryTimes + ", result is " + state);
                            LogUtil.info("PostConnection", this + " send failed, retryTimes=" + retryTimes + ", result is " + state);

                            try {
                                // A failed send waits 200 ms before the next attempt. An interrupt
                                // ends the retries and keeps the last state.
                                Thread.sleep(200);
                            } catch (InterruptedException e3) {
                                LogUtil.error("PostConnection", this + " retry sleep interrupted.", e3);
                                break;
                            }
                        } catch (IOException e4) {
                            // An IOException closes the current sender and records state 2 for a
                            // socket timeout or 7 otherwise. The loop then goes straight to the
                            // next attempt without the pause.
                            LogUtil.error("PostConnection", this + " send failed, close sender.", e4);
                            LogUtil.info("PostConnection", this + " send failed, 123retryTimes=" + retryTimes + ", 123result is " + state);
                            RequestTracker.getInstance(context).track(postData.tid);

                            String msg = "recv failed: " + e4.getMessage();

                            currentSender.close();

                            if (e4 instanceof SocketTimeoutException) {
                                state = 2;
                            } else {
                                state = 7;
                            }
                        }
                    }
                }
            } finally {
                // Unlocking and clearing occupiedTid in finally frees the connection even when the
                // send throws.
                this.lock.unlock();
                this.occupiedTid.set(0L);
            }

            // When no reply reached a helper, handleResponse gets a null header, which
            // ResponseHelper reports as an error with the last state.
            if (!handleAlreadyDeal) {
                if (null != request.getResponseHelper()) {
                    request.getResponseHelper().handleResponse(state, null, body, postData);
                }
            }

            RequestTracker.getInstance(this.context).untrack(postData.tid);
            return state;
        }
    }

    /**
     * Reply framing is a 4-byte little-endian length followed by that many payload bytes.
     */
    private byte[] readPayload(InputStream stream) throws IOException {
        if (stream == null) {
            throw new IOException("readPayload stream is null.Mybe it's wap problem");
        }

        int totalLength = 0;
        byte[] headerBytes = readFully(stream, 4);

        int mid = 4;

        // little-endian length prefix
        for (int bit = 0; bit < mid; ++bit) {
            int b = headerBytes[bit];

            // Java bytes are signed, so the byte 0xFF reads as -1 and is shifted back to 255.
            if (b < 0) {
                b += 256;
            }

            // Byte i is shifted left by 8*i bits, so the header bytes 0x10 0x01 0x00 0x00 give 16
            // + 256 = 272.
            totalLength |= b << (bit << 3);
        }
        // A length of zero, or one that turns negative because the top bit of the last byte is
        // set, is rejected with an IOException.
        if (totalLength > 0) {
            LogUtil.verbose("hcl", "datalength:" + totalLength);
            try {
                byte src[] = readFully(stream, totalLength);
                return src;

            } catch (OutOfMemoryError error) {
                // An OutOfMemoryError from a huge length is turned into an IOException, so it
                // takes the caller's normal failure path.
                error.printStackTrace();
                String str = this + " response size too large, OOM " + totalLength;
                throw new IOException(str);
            }

        } else {
            String str = this + " reported invalid total length " + totalLength;
            throw new IOException(str);
        }

    }

    /**
     * Reads exactly totalLength bytes in chunks of at most 1024, looping after short reads; 2500
     * bytes take reads of up to 1024, 1024 and 452. A totalLength of 0 skips the loop and returns
     * an empty array.
     */
    private byte[] readFully(InputStream stream, int totalLength) throws IOException {

        ByteArrayOutputStream totalBytes = new ByteArrayOutputStream(Math.min(totalLength, 1024));
        byte[] chunk = new byte[Math.min(totalLength, 1024)];
        int readBytes = 0;
        int nxtRead = Math.min(totalLength, 1024);

        while (nxtRead > 0) {
            int i = stream.read(chunk, 0, nxtRead);

            // Reaching the end of the stream before all bytes arrive is an error, not a short
            // result.
            if (i <= -1) {
                throw new IOException(this + " read -1 bytes. maybe closed.");
            }

            totalBytes.write(chunk, 0, i);
            readBytes += i;
            if (readBytes >= totalLength) {
                break;
            }

            nxtRead = Math.min(totalLength - readBytes, 1024);

        }
        return totalBytes.toByteArray();
    }

    @Override
    public final boolean occupy(long tid) {

        // Succeeds only while the connection is free, so two callers cannot claim it at the same
        // time.
        return this.occupiedTid.compareAndSet(0L, tid);
    }

    @Override
    public final void closeSenders(boolean ignoreReceiveTime) {

        // A reply at time t keeps the senders open until t + 119500 ms. With lastReceiveTime still
        // 0, the check falls through and the senders close.
        long now = System.currentTimeMillis();

        // unless forced, only close after no response for about two minutes
        if (!ignoreReceiveTime && lastReceiveTime + 119500 >= now) {

            return;
        }

        lock.lock();
        try {
            // Only currentSender and httpSender are cleared here.
            if (currentSender != null) {
                LogUtil.debug("PostConnection", this + " close sender.");
                currentSender.close();
                currentSender = null;
            }

            if (httpSender != null) {
                httpSender.close();
                httpSender = null;
            }

            // Setting 4 rather than 3 means the next send does not force a reconnect through
            // compareAndSet.
            status.set(4);

        } finally {
            lock.unlock();
        }
    }

    public final String toString() {
        return "[[PostConnection, id=" + connectionId + ", occupied tid=" + occupiedTid.get() + "]]";
    }

    /**
     * Status starts at 1, and no sender exists until the first sendPacket creates one.
     */
    public PostConnection(Context context, int id) {
        status = new AtomicInteger(1);
        occupiedTid = new AtomicLong(0L);
        lock = new ReentrantLock();
        sender = null;
        this.context = null;
        lastReceiveTime = 0L;
        lastSendTime = 0L;
        pushSender = null;
        currentSender = null;
        this.context = context;
        connectionId = id;

        LogUtil.info("PostConnection", "connection " + id + " created.");
    }
}
