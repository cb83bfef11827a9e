/*
 * Keeps an in-memory list of server-provided samples, backed by rows in a Realm database, and
 * tells registered listeners when that list changes. refreshSamples fetches the list from the
 * network and writes the rows on the realm thread's looper. It then drops samples whose stored row
 * is marked invalid and merges the result with the previous list, so surviving Sample objects are
 * reused and vanished ones are deleted. deleteSampleList marks rows invalid and swaps in a new
 * list without the deleted entries. Reads return the held list or a filtered copy, or an empty
 * list before any refresh has finished, and listener callbacks arrive on the main thread.
 */
package com.melsatra.insta360one2.model.work;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.network.InstaApiError;
import com.melsatra.insta360.frameworks.model.network.InstaApiSubscriber2;
import com.melsatra.insta360.frameworks.model.network.RxNetworkHelper;
import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;
import com.melsatra.insta360one2.model.dbstruct.DBOne2Helper;
import com.melsatra.insta360one2.model.dbstruct.DBSample;
import com.melsatra.insta360one2.model.dbstruct.One2RealmLibraryModule;
import com.melsatra.insta360one2.request.One2Request;
import com.melsatra.insta360one2.request.data.RefreshSampleResult;
import com.melsatra.insta360one2.request.struct.ApiSample;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmList;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class SampleManager {

    private static final Logger sLogger = Logger.getLogger(SampleManager.class);

    private static SampleManager sInstance;

    /**
     * This class never changes the held list in place: merge and delete each build a new list and
     * swap this volatile reference, so a reader iterating the old reference never sees a
     * half-applied change.
     */
    private volatile List<Sample> mSampleList;
    /**
     * Filled by register and unregister and walked on the main thread after a successful refresh
     * or delete; add does not check for duplicates, and remove drops only the first matching
     * entry.
     */
    private List<ISampleUpdateListener> mSampleUpdateListenerList = new ArrayList<>();

    /**
     * Opened lazily by getRealmInstance. Realm instances are bound to the thread that opened them,
     * and every caller in this class runs on the realm thread's looper.
     */
    private Realm mRealm;

    private SampleManager() {

    }

    public static SampleManager getInstance() {
        if (null == sInstance) {
            sInstance = new SampleManager();
        }
        return sInstance;
    }

    /**
     * deleteRealmIfMigrationNeeded means a schema change wipes the stored rows, including their
     * invalid flags, instead of migrating them; the schema is limited to One2RealmLibraryModule.
     */
    private Realm getRealmInstance() {
        if (null == mRealm) {
            RealmConfiguration config = new RealmConfiguration.Builder()
                    .name("album.realm")
                    .modules(new One2RealmLibraryModule())
                    .deleteRealmIfMigrationNeeded()
                    .build();
            mRealm = Realm.getInstance(config);
        }
        return mRealm;
    }

    /**
     * Returns the held list itself, not a copy, and a fresh empty list when no refresh has
     * finished yet.
     */
    List<Sample> getAllSampleList() {
        if (null == mSampleList) {
            return new ArrayList<>();
        }
        return mSampleList;
    }

    /**
     * Builds a new list on each call, keeping the held order, and tests every sample only against
     * the predicate for the requested type.
     */
    public List<Sample> getSampleList(FileType type) {
        if (null == mSampleList) {
            return new ArrayList<>();
        }

        List<Sample> sampleList = new ArrayList<>();
        for (Sample sample : mSampleList) {
            switch (type) {
                case PHOTO:
                    if (sample.isPhoto()) {
                        sampleList.add(sample);
                    }
                    break;
                case VIDEO:
                    if (sample.isVideo()) {
                        sampleList.add(sample);
                    }
                    break;
                case BULLET_TIME:
                    if (sample.isBulletTime()) {
                        sampleList.add(sample);
                    }
                    break;
            }
        }
        return sampleList;
    }

    /**
     * A registered listener is called only after a successful refresh, or after a delete whose
     * result code is 0.
     */
    public void register(ISampleUpdateListener sampleUpdateListener) {
        mSampleUpdateListenerList.add(sampleUpdateListener);
    }

    public void unregister(ISampleUpdateListener sampleUpdateListener) {
        mSampleUpdateListenerList.remove(sampleUpdateListener);
    }

    /**
     * Fetches the sample list from the server. On the realm thread the listed samples are stored
     * (new rows valid, existing rows keep their flag), the ones marked deleted are left out, and
     * the rest replace the held list. The listener gets 0, the server's error code or -9998 on the
     * main thread, and update listeners are told after a success.
     */
    public void refreshSamples(final ISampleRefreshListener sampleRefreshListener) {
        // Because of this observeOn, the network result is handled inside map on the realm
        // thread's looper, where all Realm access and list merging happen.
        RxNetworkHelper.pack2(One2Request.updateSamples(FrameworksApplication.getInstance().getFrameworksConfig().getAppNameForRequest()))
                .observeOn(AndroidSchedulers.from(FrameworksApplication.getInstance().getRealmThread().getLooper()))
                .map(new Func1<RefreshSampleResult, Integer>() {
                    @Override
                    public Integer call(RefreshSampleResult result) {
                        // A null result or a null sample list gives an empty list. The merge then
                        // deletes every old sample: old [A, B] plus new [] removes both rows and
                        // leaves an empty list.
                        List<ApiSample> apiSampleList = null == result ? null : result.getSamples();
                        RealmList<DBSample> dbSampleList = new RealmList<>();
                        if (null != apiSampleList) {
                            for (ApiSample apiSample : apiSampleList) {
                                dbSampleList.add(new DBSample(apiSample, true));
                            }
                        }
                        // The rows are written before the query, so every listed sample has a row
                        // whose validity flag the filter can read.
                        DBOne2Helper.addDBSamples(getRealmInstance(), dbSampleList);
                        mergeWithOldSampleList(filterWithInvalidSamples(apiSampleList, DBOne2Helper.queryDBSamples(getRealmInstance())));
                        // Always 0 on this path; failures reach the listener through onApiError or
                        // onPlainError instead.
                        return 0;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new InstaApiSubscriber2<Integer>() {
                    @Override
                    public void onApiSuccess(Integer errorCode) {
                        if (null != sampleRefreshListener) {
                            sampleRefreshListener.onSampleRefreshResult(errorCode);
                        }
                        // Update listeners are told only on success; the two error paths notify
                        // just the refresh listener.
                        for (ISampleUpdateListener listener : mSampleUpdateListenerList) {
                            listener.onSampleUpdate();
                        }
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        sLogger.e("refresh samples error: " + error);
                        if (null != sampleRefreshListener) {
                            sampleRefreshListener.onSampleRefreshResult(error.errorCode);
                        }
                    }

                    @Override
                    public void onPlainError(Throwable throwable) {
                        sLogger.e("refresh samples fail: " + throwable);
                        if (null != sampleRefreshListener) {
                            sampleRefreshListener.onSampleRefreshResult(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                        }
                    }
                });
    }

    /**
     * For each new sample, an old sample with the same id takes its slot, so objects already held
     * by callers stay in use. Old samples left unmatched are deleted and their rows removed.
     * Example: old ids [1, 2, 3] and new ids [3, 4] give [old 3, new 4], and old 1 and old 2 are
     * deleted.
     */
    private void mergeWithOldSampleList(List<Sample> sampleList) {
        // Matches are removed from a copy, so the held list, which readers may be iterating, is
        // never touched.
        List<Sample> oldSampleList = null == mSampleList ? null : new ArrayList<>(mSampleList);
        // With no old list, or an empty one, nothing is reused or deleted and the new list is
        // taken as it is.
        if (null != oldSampleList && oldSampleList.size() != 0) {
            for (int i = 0; i < sampleList.size(); i++) {
                for (Sample sample : oldSampleList) {
                    if (sampleList.get(i).id == sample.id) {
                        oldSampleList.remove(sample);
                        // replace with old sample
                        sampleList.set(i, sample);
                        // Leaving the for-each right after remove avoids a
                        // ConcurrentModificationException on oldSampleList.
                        break;
                    }
                }
            }
            for (Sample sample : oldSampleList) {
                sample.delete();
                DBOne2Helper.removeDBSample(getRealmInstance(), sample.id);
            }
        }
        mSampleList = sampleList;
    }

    /**
     * Keeps the API order and drops a sample only when a row with the same id exists and is not
     * valid; an id with no row is kept. Example: API ids [5, 6] with row 5 valid and row 6 invalid
     * give [Sample 5].
     */
    private List<Sample> filterWithInvalidSamples(List<ApiSample> apiSampleList, RealmList<DBSample> dbSampleList) {
        List<Sample> sampleList = new ArrayList<>();
        if (null != apiSampleList) {
            for (ApiSample apiSample : apiSampleList) {
                boolean isValidSample = true;
                for (DBSample dbSample : dbSampleList) {
                    if (dbSample.id == apiSample.getId()) {
                        if (!dbSample.isValid) {
                            isValidSample = false;
                        }
                    }
                }
                if (isValidSample) {
                    sampleList.add(new Sample(apiSample));
                }
            }
        }
        return sampleList;
    }

    /**
     * Null or empty input returns at once, without calling the listener. Each requested sample is
     * matched by id, not by identity, against the held list, and ids that are not held are skipped
     * silently. Rows are marked invalid rather than removed, so the next refresh's filter keeps
     * these samples out.
     */
    public void deleteSampleList(final List<Sample> sampleList, final ISampleDeleteListener sampleDeleteListener) {
        if (null == sampleList || sampleList.size() == 0) {
            return;
        }

        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(final Subscriber<? super Integer> subscriber) {
                for (Sample info : sampleList) {
                    // find the target info
                    Sample deleteInfo = null;
                    if (null != mSampleList) {
                        for (Sample n : mSampleList) {
                            if (n.id == info.id) {
                                deleteInfo = n;
                                break;
                            }
                        }
                    }

                    // delete the sample and update database
                    if (null != deleteInfo) {
                        deleteInfo.delete();
                        DBOne2Helper.setDBSampleValid(getRealmInstance(), deleteInfo.id, false);
                        if (null != mSampleList) {
                            // Removes the entry from a copy and swaps the reference, which keeps
                            // the held list unchanged while readers use it.
                            List<Sample> remainingList = new ArrayList<>(mSampleList);
                            remainingList.remove(deleteInfo);
                            mSampleList = remainingList;
                        }
                    }
                }
                // 0 is the only value emitted, so the listener always receives 0 and the update
                // listeners always fire.
                subscriber.onNext(0);
            }
        }).subscribeOn(AndroidSchedulers.from(FrameworksApplication.getInstance().getRealmThread().getLooper()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer errorCode) {
                        if (null != sampleDeleteListener) {
                            sampleDeleteListener.onSampleDeleteResult(errorCode);
                        }
                        if (0 == errorCode) {
                            for (ISampleUpdateListener listener : mSampleUpdateListenerList) {
                                listener.onSampleUpdate();
                            }
                        }
                    }
                });
    }

    public interface ISampleUpdateListener {
        void onSampleUpdate();
    }

    public interface ISampleRefreshListener {
        void onSampleRefreshResult(int errorCode);
    }

    public interface ISampleDeleteListener {
        void onSampleDeleteResult(int errorCode);
    }

    /**
     * Only getSampleList uses this to choose which sample predicate to apply.
     */
    public enum FileType {
        PHOTO,
        VIDEO,
        BULLET_TIME,
    }
}
