/*
 * Stand-in for Fabric's AsyncTask (Fabric is not served): Fabric's copy of Android's AsyncTask,
 * so it is Android's own.
 */
package io.fabric.sdk.android.services.concurrency;

public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
