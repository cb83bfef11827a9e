/*
 * Stand-in for FastBle's com.clj.fastble.conn.BleConnectInfo (not served): how a GATT connection
 * is made. Only the members the app calls.
 */
package com.clj.fastble.conn;

public class BleConnectInfo {

    private boolean mAutoConnect;
    private int mTransport;
    private int mPhy;

    public void setAutoConnect(boolean autoConnect) {
        mAutoConnect = autoConnect;
    }

    public void setTransport(int transport) {
        mTransport = transport;
    }

    public void setPhy(int phy) {
        mPhy = phy;
    }
}
