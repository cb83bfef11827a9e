package com.melsatra.insta360.message;

/**
 * Holds the app's dependency for the message module.
 */
public class MessageManager {

    private static MessageManager sInstance;

    private IMessageDependency mDependency;

    public static synchronized MessageManager getInstance() {
        if (sInstance == null) {
            sInstance = new MessageManager();
        }
        return sInstance;
    }

    public void setDependency(IMessageDependency dependency) {
        mDependency = dependency;
    }

    public IMessageDependency getDependency() {
        return mDependency;
    }
}
