/*
 * Routes each per-model operation the Realm runtime asks of a mediator to the proxy class of one
 * of fifteen model types. The operations cover schema creation, table validation, object
 * construction, copying, bulk insertion, JSON import and detached copies. Each method first
 * settles on a Class, either the one passed in or one derived from an object, where a
 * RealmObjectProxy instance is mapped to its superclass. It then walks a fixed if-else chain of
 * equals tests and calls the matching static method on that model's proxy class, and a class that
 * matches no branch ends in the exception built by getMissingProxyClassException. The only shared
 * state is the unmodifiable MODEL_CLASSES set, filled once in the static initializer, and the
 * BaseRealm object context that newInstance fills before building a proxy and clears afterwards.
 */
package io.realm;

import android.util.JsonReader;

import io.realm.annotations.RealmModule;
import io.realm.internal.ColumnInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.RealmProxyMediator;
import io.realm.internal.Row;
import io.realm.internal.SharedRealm;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The RealmModule annotation marks this class as a module for the Realm runtime. The class holds
 * no instance fields, so its whole state is the static MODEL_CLASSES set plus whatever newInstance
 * places in the BaseRealm object context for the length of one call.
 */
@RealmModule
class CommunityRealmLibraryModuleMediator extends RealmProxyMediator {

    /**
     * These are the fifteen model classes this mediator can route, and getModelClasses returns the
     * set as it is. Because it is wrapped with Collections.unmodifiableSet, any add or remove
     * through it throws UnsupportedOperationException, so callers share one instance without being
     * able to change which models are known.
     */
    private static final java.util.Set<Class<? extends RealmModel>> MODEL_CLASSES;
    static {
        // A plain HashSet is filled first because the unmodifiable wrapper cannot be added to.
        // HashSet keeps no order, so code iterating getModelClasses must not rely on the order of
        // the add calls below.
        java.util.Set<Class<? extends RealmModel>> modelClasses = new java.util.HashSet<Class<? extends RealmModel>>();
        // Every class added here has a matching branch in each dispatch chain of this class, and
        // the chains test the same fifteen classes in the same order as these add calls. A class
        // added here without its own branches would still end in getMissingProxyClassException
        // whenever it is dispatched.
        modelClasses.add(com.melsatra.insta360.community.model.dbstruct.DBBanner.class);
        modelClasses.add(com.melsatra.insta360.community.model.dbstruct.DBTag.class);
        modelClasses.add(com.melsatra.insta360.community.model.dbstruct.DBComment.class);
        modelClasses.add(com.melsatra.insta360.community.model.dbstruct.DBStack.class);
        modelClasses.add(com.melsatra.insta360.community.model.dbstruct.DBWebView.class);
        modelClasses.add(com.melsatra.insta360.community.model.dbstruct.DBAccessory.class);
        modelClasses.add(com.melsatra.insta360.community.model.dbstruct.DBAccount.class);
        modelClasses.add(com.melsatra.insta360.community.model.dbstruct.DBBrowserOpen.class);
        modelClasses.add(com.melsatra.insta360.community.model.dbstruct.DBNotification.class);
        modelClasses.add(com.melsatra.insta360.community.model.dbstruct.DBCampaignTag.class);
        modelClasses.add(com.melsatra.insta360.community.model.dbstruct.DBUser.class);
        modelClasses.add(com.melsatra.insta360.community.model.dbstruct.DBUserInfo.class);
        modelClasses.add(com.melsatra.insta360.community.model.dbstruct.DBPost.class);
        modelClasses.add(com.melsatra.insta360.community.model.dbstruct.DBString.class);
        modelClasses.add(com.melsatra.insta360.community.model.dbstruct.DBFeed.class);
        // The local HashSet reference goes out of scope when the initializer ends, so the wrapper
        // is the only path to the set and its contents stay fixed for the life of the class.
        MODEL_CLASSES = java.util.Collections.unmodifiableSet(modelClasses);
    }

    /**
     * Asks the proxy of the given model to describe its object schema within realmSchema and
     * returns what the proxy produced; this method adds nothing to the schema itself.
     */
    @Override
    public RealmObjectSchema createRealmObjectSchema(Class<? extends RealmModel> clazz, RealmSchema realmSchema) {
        // checkClass, inherited from RealmProxyMediator, runs before any comparison. The methods
        // that receive the Class as an argument call it first, while the ones that derive the
        // Class from an object skip it.
        checkClass(clazz);

        // Classes are matched with equals, that is by identity of the Class object, so only the
        // model class itself matches and a subclass passed here reaches no branch. The chain is
        // linear: DBBanner is found after one test, DBFeed after fifteen.
        if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBBanner.class)) {
            // Returning directly from the branch means exactly one proxy is consulted per call and
            // no result is combined across models.
            return io.realm.DBBannerRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBTag.class)) {
            return io.realm.DBTagRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBComment.class)) {
            return io.realm.DBCommentRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBStack.class)) {
            return io.realm.DBStackRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBWebView.class)) {
            return io.realm.DBWebViewRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBAccessory.class)) {
            return io.realm.DBAccessoryRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBAccount.class)) {
            return io.realm.DBAccountRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBBrowserOpen.class)) {
            return io.realm.DBBrowserOpenRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBNotification.class)) {
            return io.realm.DBNotificationRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBCampaignTag.class)) {
            return io.realm.DBCampaignTagRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUser.class)) {
            return io.realm.DBUserRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUserInfo.class)) {
            return io.realm.DBUserInfoRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBPost.class)) {
            return io.realm.DBPostRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBString.class)) {
            return io.realm.DBStringRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBFeed.class)) {
            // DBFeed is the last of the fifteen tests, so an unknown class is compared against all
            // fifteen entries before reaching the else.
            return io.realm.DBFeedRealmProxy.createRealmObjectSchema(realmSchema);
        } else {
            // Reached only for a class outside the fifteen. The exception comes from
            // getMissingProxyClassException and is thrown here, not returned, so callers never
            // receive a null schema.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Checks the table stored for the given model in sharedRealm against that model's proxy and
     * returns the ColumnInfo the proxy builds. allowExtraColumns is passed on unchanged, so
     * whether columns beyond the model's fields are tolerated is decided by the proxy, not here.
     */
    @Override
    public io.realm.internal.ColumnInfo validateTable(Class<? extends RealmModel> clazz, SharedRealm sharedRealm, boolean allowExtraColumns) {
        checkClass(clazz);

        // Same class order as createRealmObjectSchema; keeping every chain aligned with the
        // MODEL_CLASSES entries is what lets each model reach its one proxy in all operations.
        if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBBanner.class)) {
            return io.realm.DBBannerRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBTag.class)) {
            return io.realm.DBTagRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBComment.class)) {
            return io.realm.DBCommentRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBStack.class)) {
            return io.realm.DBStackRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBWebView.class)) {
            return io.realm.DBWebViewRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBAccessory.class)) {
            return io.realm.DBAccessoryRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBAccount.class)) {
            return io.realm.DBAccountRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBBrowserOpen.class)) {
            return io.realm.DBBrowserOpenRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBNotification.class)) {
            return io.realm.DBNotificationRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBCampaignTag.class)) {
            return io.realm.DBCampaignTagRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUser.class)) {
            return io.realm.DBUserRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUserInfo.class)) {
            return io.realm.DBUserInfoRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBPost.class)) {
            return io.realm.DBPostRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBString.class)) {
            return io.realm.DBStringRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBFeed.class)) {
            return io.realm.DBFeedRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else {
            // The exception propagates to the caller, so no ColumnInfo is produced for an unknown
            // class and validation does not silently pass.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Returns the list of field names for the model straight from its proxy's static
     * getFieldNames, without copying or filtering it here.
     */
    @Override
    public java.util.List<String> getFieldNames(Class<? extends RealmModel> clazz) {
        checkClass(clazz);

        // Each proxy exposes a no-argument static getFieldNames, so the only input that matters is
        // which branch clazz selects.
        if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBBanner.class)) {
            return io.realm.DBBannerRealmProxy.getFieldNames();
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBTag.class)) {
            return io.realm.DBTagRealmProxy.getFieldNames();
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBComment.class)) {
            return io.realm.DBCommentRealmProxy.getFieldNames();
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBStack.class)) {
            return io.realm.DBStackRealmProxy.getFieldNames();
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBWebView.class)) {
            return io.realm.DBWebViewRealmProxy.getFieldNames();
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBAccessory.class)) {
            return io.realm.DBAccessoryRealmProxy.getFieldNames();
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBAccount.class)) {
            return io.realm.DBAccountRealmProxy.getFieldNames();
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBBrowserOpen.class)) {
            return io.realm.DBBrowserOpenRealmProxy.getFieldNames();
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBNotification.class)) {
            return io.realm.DBNotificationRealmProxy.getFieldNames();
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBCampaignTag.class)) {
            return io.realm.DBCampaignTagRealmProxy.getFieldNames();
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUser.class)) {
            return io.realm.DBUserRealmProxy.getFieldNames();
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUserInfo.class)) {
            return io.realm.DBUserInfoRealmProxy.getFieldNames();
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBPost.class)) {
            return io.realm.DBPostRealmProxy.getFieldNames();
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBString.class)) {
            return io.realm.DBStringRealmProxy.getFieldNames();
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBFeed.class)) {
            return io.realm.DBFeedRealmProxy.getFieldNames();
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Maps a model class to the name of its table by asking that model's proxy; this method does
     * not compute the name from the class name.
     */
    @Override
    public String getTableName(Class<? extends RealmModel> clazz) {
        checkClass(clazz);

        if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBBanner.class)) {
            return io.realm.DBBannerRealmProxy.getTableName();
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBTag.class)) {
            return io.realm.DBTagRealmProxy.getTableName();
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBComment.class)) {
            return io.realm.DBCommentRealmProxy.getTableName();
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBStack.class)) {
            return io.realm.DBStackRealmProxy.getTableName();
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBWebView.class)) {
            return io.realm.DBWebViewRealmProxy.getTableName();
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBAccessory.class)) {
            return io.realm.DBAccessoryRealmProxy.getTableName();
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBAccount.class)) {
            return io.realm.DBAccountRealmProxy.getTableName();
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBBrowserOpen.class)) {
            return io.realm.DBBrowserOpenRealmProxy.getTableName();
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBNotification.class)) {
            return io.realm.DBNotificationRealmProxy.getTableName();
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBCampaignTag.class)) {
            return io.realm.DBCampaignTagRealmProxy.getTableName();
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUser.class)) {
            return io.realm.DBUserRealmProxy.getTableName();
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUserInfo.class)) {
            return io.realm.DBUserInfoRealmProxy.getTableName();
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBPost.class)) {
            return io.realm.DBPostRealmProxy.getTableName();
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBString.class)) {
            return io.realm.DBStringRealmProxy.getTableName();
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBFeed.class)) {
            return io.realm.DBFeedRealmProxy.getTableName();
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Creates the proxy object for one row of a model's table. The realm, row, column info,
     * default-value flag and excluded field names are not passed to the proxy constructor. Instead
     * they are placed in the BaseRealm object context first, so they are available while the
     * no-argument proxy constructor runs, and they are removed again once the call ends.
     */
    @SuppressWarnings("cast")
    @Override
    public <E extends RealmModel> E newInstance(Class<E> clazz,
                                                Object baseRealm,
                                                Row row,
                                                ColumnInfo columnInfo,
                                                boolean acceptDefaultValue,
                                                List<String> excludeFields) {
        // The context is fetched once and kept in a local, so the clear in the finally block acts
        // on the same context object that set filled.
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        // The try covers checkClass and the whole dispatch, so the finally block runs whether a
        // proxy is returned or an exception is thrown.
        try {
            // baseRealm arrives typed as Object and is cast to BaseRealm here. A value of another
            // type fails with ClassCastException before set is invoked, and the finally block
            // still runs clear.
            objectContext.set((BaseRealm) baseRealm, row, columnInfo, acceptDefaultValue, excludeFields);
            // checkClass runs after the context is filled, so a rejected class still leaves values
            // in the context until the finally block removes them.
            checkClass(clazz);

            if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBBanner.class)) {
                // clazz.cast checks at run time that the new proxy is an instance of E. That holds
                // because each proxy extends its model, the same relationship the getSuperclass
                // calls elsewhere in this class depend on, and the cast returns the object
                // unchanged.
                return clazz.cast(new io.realm.DBBannerRealmProxy());
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBTag.class)) {
                return clazz.cast(new io.realm.DBTagRealmProxy());
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBComment.class)) {
                return clazz.cast(new io.realm.DBCommentRealmProxy());
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBStack.class)) {
                return clazz.cast(new io.realm.DBStackRealmProxy());
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBWebView.class)) {
                return clazz.cast(new io.realm.DBWebViewRealmProxy());
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBAccessory.class)) {
                return clazz.cast(new io.realm.DBAccessoryRealmProxy());
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBAccount.class)) {
                return clazz.cast(new io.realm.DBAccountRealmProxy());
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBBrowserOpen.class)) {
                return clazz.cast(new io.realm.DBBrowserOpenRealmProxy());
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBNotification.class)) {
                return clazz.cast(new io.realm.DBNotificationRealmProxy());
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBCampaignTag.class)) {
                return clazz.cast(new io.realm.DBCampaignTagRealmProxy());
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUser.class)) {
                return clazz.cast(new io.realm.DBUserRealmProxy());
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUserInfo.class)) {
                return clazz.cast(new io.realm.DBUserInfoRealmProxy());
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBPost.class)) {
                return clazz.cast(new io.realm.DBPostRealmProxy());
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBString.class)) {
                return clazz.cast(new io.realm.DBStringRealmProxy());
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBFeed.class)) {
                return clazz.cast(new io.realm.DBFeedRealmProxy());
            } else {
                // An unknown class throws while still inside the try, so the context is cleared
                // before the exception leaves this method.
                throw getMissingProxyClassException(clazz);
            }
        } finally {
            // Clearing here keeps the values of one call from being seen by the next proxy built
            // through the same context; without it a later construction could pick up a stale row,
            // realm or exclusion list.
            objectContext.clear();
        }
    }

    /**
     * Returns the shared unmodifiable set itself, not a copy, so repeated calls return the same
     * object at no cost.
     */
    @Override
    public java.util.Set<Class<? extends RealmModel>> getModelClasses() {
        return MODEL_CLASSES;
    }

    /**
     * Routes an object to its model's proxy copyOrUpdate, passing the update flag and cache, and
     * returns what the proxy returns. The class comes from the object rather than an argument, so
     * no checkClass call is made. A RealmObjectProxy instance yields its superclass, so a
     * DBTagRealmProxy yields DBTag, while a plain DBTag yields DBTag itself. A null obj fails with
     * NullPointerException at getClass, because instanceof is false for null.
     */
    @SuppressWarnings("cast")
    @Override
    public <E extends RealmModel> E copyOrUpdate(Realm realm, E obj, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        // This cast is correct because obj is either
        // generated by RealmProxy or the original type extending directly from RealmObject
        final Class<E> clazz = (obj instanceof RealmObjectProxy)
            ? (Class<E>) obj.getClass().getSuperclass()
            : (Class<E>) obj.getClass();

        // obj is cast to the model type chosen by the branch, and update and cache go to the proxy
        // untouched; this method neither reads nor writes cache.
        if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBBanner.class)) {
            // The cast to DBBanner cannot fail here, because clazz equal to DBBanner.class means
            // obj is a DBBanner or a proxy extending it.
            return clazz.cast(io.realm.DBBannerRealmProxy.copyOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBBanner) obj, update, cache));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBTag.class)) {
            return clazz.cast(io.realm.DBTagRealmProxy.copyOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBTag) obj, update, cache));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBComment.class)) {
            return clazz.cast(io.realm.DBCommentRealmProxy.copyOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBComment) obj, update, cache));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBStack.class)) {
            return clazz.cast(io.realm.DBStackRealmProxy.copyOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBStack) obj, update, cache));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBWebView.class)) {
            return clazz.cast(io.realm.DBWebViewRealmProxy.copyOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBWebView) obj, update, cache));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBAccessory.class)) {
            return clazz.cast(io.realm.DBAccessoryRealmProxy.copyOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBAccessory) obj, update, cache));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBAccount.class)) {
            return clazz.cast(io.realm.DBAccountRealmProxy.copyOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBAccount) obj, update, cache));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBBrowserOpen.class)) {
            return clazz.cast(io.realm.DBBrowserOpenRealmProxy.copyOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBBrowserOpen) obj, update, cache));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBNotification.class)) {
            return clazz.cast(io.realm.DBNotificationRealmProxy.copyOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBNotification) obj, update, cache));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBCampaignTag.class)) {
            return clazz.cast(io.realm.DBCampaignTagRealmProxy.copyOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBCampaignTag) obj, update, cache));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUser.class)) {
            return clazz.cast(io.realm.DBUserRealmProxy.copyOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBUser) obj, update, cache));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUserInfo.class)) {
            return clazz.cast(io.realm.DBUserInfoRealmProxy.copyOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBUserInfo) obj, update, cache));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBPost.class)) {
            return clazz.cast(io.realm.DBPostRealmProxy.copyOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBPost) obj, update, cache));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBString.class)) {
            return clazz.cast(io.realm.DBStringRealmProxy.copyOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBString) obj, update, cache));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBFeed.class)) {
            return clazz.cast(io.realm.DBFeedRealmProxy.copyOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBFeed) obj, update, cache));
        } else {
            // Any class that is neither one of the fifteen models nor a proxy of one lands here.
            // That includes a subclass of a model that does not implement RealmObjectProxy,
            // because its own class, not the model, is what gets compared.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Routes one object to its model proxy's insert together with the caller's cache, whose keys
     * are model objects and whose values are Long. The class is derived from the object as in
     * copyOrUpdate, so no checkClass is done and a null object fails at getClass; nothing is
     * returned.
     */
    @Override
    public void insert(Realm realm, RealmModel object, Map<RealmModel, Long> cache) {
        // This cast is correct because object is either
        // generated by RealmProxy or the original type extending directly from RealmObject
        final Class<? extends RealmModel> clazz = (Class<? extends RealmModel>) ((object instanceof RealmObjectProxy)
            ? object.getClass().getSuperclass()
            : object.getClass());

        // The same fifteen tests run in the same order as the other chains; the branch taken
        // decides both the cast of object and which proxy's insert runs.
        if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBBanner.class)) {
            io.realm.DBBannerRealmProxy.insert(realm, (com.melsatra.insta360.community.model.dbstruct.DBBanner) object, cache);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBTag.class)) {
            io.realm.DBTagRealmProxy.insert(realm, (com.melsatra.insta360.community.model.dbstruct.DBTag) object, cache);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBComment.class)) {
            io.realm.DBCommentRealmProxy.insert(realm, (com.melsatra.insta360.community.model.dbstruct.DBComment) object, cache);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBStack.class)) {
            io.realm.DBStackRealmProxy.insert(realm, (com.melsatra.insta360.community.model.dbstruct.DBStack) object, cache);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBWebView.class)) {
            io.realm.DBWebViewRealmProxy.insert(realm, (com.melsatra.insta360.community.model.dbstruct.DBWebView) object, cache);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBAccessory.class)) {
            io.realm.DBAccessoryRealmProxy.insert(realm, (com.melsatra.insta360.community.model.dbstruct.DBAccessory) object, cache);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBAccount.class)) {
            io.realm.DBAccountRealmProxy.insert(realm, (com.melsatra.insta360.community.model.dbstruct.DBAccount) object, cache);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBBrowserOpen.class)) {
            io.realm.DBBrowserOpenRealmProxy.insert(realm, (com.melsatra.insta360.community.model.dbstruct.DBBrowserOpen) object, cache);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBNotification.class)) {
            io.realm.DBNotificationRealmProxy.insert(realm, (com.melsatra.insta360.community.model.dbstruct.DBNotification) object, cache);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBCampaignTag.class)) {
            io.realm.DBCampaignTagRealmProxy.insert(realm, (com.melsatra.insta360.community.model.dbstruct.DBCampaignTag) object, cache);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUser.class)) {
            io.realm.DBUserRealmProxy.insert(realm, (com.melsatra.insta360.community.model.dbstruct.DBUser) object, cache);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUserInfo.class)) {
            io.realm.DBUserInfoRealmProxy.insert(realm, (com.melsatra.insta360.community.model.dbstruct.DBUserInfo) object, cache);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBPost.class)) {
            io.realm.DBPostRealmProxy.insert(realm, (com.melsatra.insta360.community.model.dbstruct.DBPost) object, cache);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBString.class)) {
            io.realm.DBStringRealmProxy.insert(realm, (com.melsatra.insta360.community.model.dbstruct.DBString) object, cache);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBFeed.class)) {
            io.realm.DBFeedRealmProxy.insert(realm, (com.melsatra.insta360.community.model.dbstruct.DBFeed) object, cache);
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Inserts a whole collection by looking at its first element only. That element's class picks
     * the proxy, the first element goes through the single-object insert, and the remaining
     * elements are handed to the same proxy's iterator overload. The routing therefore treats
     * every element as having the first one's model class, and an empty collection does nothing at
     * all.
     */
    @Override
    public void insert(Realm realm, Collection<? extends RealmModel> objects) {
        // One iterator serves both steps below, which is what lets the iterator overload continue
        // after the element already taken here.
        Iterator<? extends RealmModel> iterator = objects.iterator();
        RealmModel object = null;
        // A single cache serves the first element and the rest, so both insert calls see the same
        // entries. objects.size() is only a capacity hint: for 100 objects HashMap rounds its
        // table up to 128 buckets and, with the default load factor of 0.75, resizes once more
        // than 96 entries are held.
        Map<RealmModel, Long> cache = new HashMap<>(objects.size());
        // For an empty collection hasNext is false, so no class is derived, no proxy is called and
        // the method returns without error; the cache is created but never used.
        if (iterator.hasNext()) {
            //  access the first element to figure out the clazz for the routing below
            object = iterator.next();
            // This cast is correct because object is either
            // generated by RealmProxy or the original type extending directly from RealmObject
            final Class<? extends RealmModel> clazz = (Class<? extends RealmModel>) ((object instanceof RealmObjectProxy)
                ? object.getClass().getSuperclass()
                : object.getClass());

            // Only the element already taken from the iterator is inserted here, cast to the model
            // type found above.
            if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBBanner.class)) {
                io.realm.DBBannerRealmProxy.insert(realm, (com.melsatra.insta360.community.model.dbstruct.DBBanner) object, cache);
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBTag.class)) {
                io.realm.DBTagRealmProxy.insert(realm, (com.melsatra.insta360.community.model.dbstruct.DBTag) object, cache);
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBComment.class)) {
                io.realm.DBCommentRealmProxy.insert(realm, (com.melsatra.insta360.community.model.dbstruct.DBComment) object, cache);
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBStack.class)) {
                io.realm.DBStackRealmProxy.insert(realm, (com.melsatra.insta360.community.model.dbstruct.DBStack) object, cache);
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBWebView.class)) {
                io.realm.DBWebViewRealmProxy.insert(realm, (com.melsatra.insta360.community.model.dbstruct.DBWebView) object, cache);
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBAccessory.class)) {
                io.realm.DBAccessoryRealmProxy.insert(realm, (com.melsatra.insta360.community.model.dbstruct.DBAccessory) object, cache);
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBAccount.class)) {
                io.realm.DBAccountRealmProxy.insert(realm, (com.melsatra.insta360.community.model.dbstruct.DBAccount) object, cache);
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBBrowserOpen.class)) {
                io.realm.DBBrowserOpenRealmProxy.insert(realm, (com.melsatra.insta360.community.model.dbstruct.DBBrowserOpen) object, cache);
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBNotification.class)) {
                io.realm.DBNotificationRealmProxy.insert(realm, (com.melsatra.insta360.community.model.dbstruct.DBNotification) object, cache);
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBCampaignTag.class)) {
                io.realm.DBCampaignTagRealmProxy.insert(realm, (com.melsatra.insta360.community.model.dbstruct.DBCampaignTag) object, cache);
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUser.class)) {
                io.realm.DBUserRealmProxy.insert(realm, (com.melsatra.insta360.community.model.dbstruct.DBUser) object, cache);
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUserInfo.class)) {
                io.realm.DBUserInfoRealmProxy.insert(realm, (com.melsatra.insta360.community.model.dbstruct.DBUserInfo) object, cache);
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBPost.class)) {
                io.realm.DBPostRealmProxy.insert(realm, (com.melsatra.insta360.community.model.dbstruct.DBPost) object, cache);
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBString.class)) {
                io.realm.DBStringRealmProxy.insert(realm, (com.melsatra.insta360.community.model.dbstruct.DBString) object, cache);
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBFeed.class)) {
                io.realm.DBFeedRealmProxy.insert(realm, (com.melsatra.insta360.community.model.dbstruct.DBFeed) object, cache);
            } else {
                // If the first element's class is unknown, this throws before any element is
                // inserted and before the iterator overload is reached.
                throw getMissingProxyClassException(clazz);
            }
            // This check is needed because the first element has already been consumed. For three
            // DBPost objects, the first goes through DBPostRealmProxy.insert with the single
            // object and the other two through its iterator overload, while a one-element
            // collection never calls the iterator overload.
            if (iterator.hasNext()) {
                // The class is tested again because the first chain only handled the single
                // element. clazz is unchanged, so the branch picked here is the same one picked
                // above.
                if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBBanner.class)) {
                    // The iterator overload takes the live iterator rather than a collection, so
                    // it resumes at the second element and never sees the first a second time.
                    io.realm.DBBannerRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBTag.class)) {
                    io.realm.DBTagRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBComment.class)) {
                    io.realm.DBCommentRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBStack.class)) {
                    io.realm.DBStackRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBWebView.class)) {
                    io.realm.DBWebViewRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBAccessory.class)) {
                    io.realm.DBAccessoryRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBAccount.class)) {
                    io.realm.DBAccountRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBBrowserOpen.class)) {
                    io.realm.DBBrowserOpenRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBNotification.class)) {
                    io.realm.DBNotificationRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBCampaignTag.class)) {
                    io.realm.DBCampaignTagRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUser.class)) {
                    io.realm.DBUserRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUserInfo.class)) {
                    io.realm.DBUserInfoRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBPost.class)) {
                    io.realm.DBPostRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBString.class)) {
                    io.realm.DBStringRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBFeed.class)) {
                    io.realm.DBFeedRealmProxy.insert(realm, iterator, cache);
                } else {
                    throw getMissingProxyClassException(clazz);
                }
            }
        }
    }

    /**
     * Same routing as the single-object insert, but each branch calls the proxy's insertOrUpdate
     * instead of insert; any difference between the two lies in the proxies. cache is passed
     * through unchanged, and a null obj fails at getClass.
     */
    @Override
    public void insertOrUpdate(Realm realm, RealmModel obj, Map<RealmModel, Long> cache) {
        // This cast is correct because obj is either
        // generated by RealmProxy or the original type extending directly from RealmObject
        final Class<? extends RealmModel> clazz = (Class<? extends RealmModel>) ((obj instanceof RealmObjectProxy)
            ? obj.getClass().getSuperclass()
            : obj.getClass());

        // The fifteen tests follow the MODEL_CLASSES order; adding a model means adding a branch
        // here as well as in insert and in both collection methods.
        if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBBanner.class)) {
            io.realm.DBBannerRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBBanner) obj, cache);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBTag.class)) {
            io.realm.DBTagRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBTag) obj, cache);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBComment.class)) {
            io.realm.DBCommentRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBComment) obj, cache);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBStack.class)) {
            io.realm.DBStackRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBStack) obj, cache);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBWebView.class)) {
            io.realm.DBWebViewRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBWebView) obj, cache);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBAccessory.class)) {
            io.realm.DBAccessoryRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBAccessory) obj, cache);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBAccount.class)) {
            io.realm.DBAccountRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBAccount) obj, cache);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBBrowserOpen.class)) {
            io.realm.DBBrowserOpenRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBBrowserOpen) obj, cache);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBNotification.class)) {
            io.realm.DBNotificationRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBNotification) obj, cache);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBCampaignTag.class)) {
            io.realm.DBCampaignTagRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBCampaignTag) obj, cache);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUser.class)) {
            io.realm.DBUserRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBUser) obj, cache);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUserInfo.class)) {
            io.realm.DBUserInfoRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBUserInfo) obj, cache);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBPost.class)) {
            io.realm.DBPostRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBPost) obj, cache);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBString.class)) {
            io.realm.DBStringRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBString) obj, cache);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBFeed.class)) {
            io.realm.DBFeedRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBFeed) obj, cache);
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Mirrors the collection insert. The first element's class chooses the proxy, that element
     * goes through the single-object insertOrUpdate, and any remaining elements go through the
     * proxy's iterator overload with the same cache.
     */
    @Override
    public void insertOrUpdate(Realm realm, Collection<? extends RealmModel> objects) {
        Iterator<? extends RealmModel> iterator = objects.iterator();
        RealmModel object = null;
        // The cache is sized from objects.size() only as a hint; for a collection of 10 objects
        // HashMap allocates 16 buckets and resizes once more than 12 entries are held.
        Map<RealmModel, Long> cache = new HashMap<>(objects.size());
        // An empty collection skips everything, so no proxy is called and no exception is thrown.
        if (iterator.hasNext()) {
            //  access the first element to figure out the clazz for the routing below
            object = iterator.next();
            // This cast is correct because object is either
            // generated by RealmProxy or the original type extending directly from RealmObject
            final Class<? extends RealmModel> clazz = (Class<? extends RealmModel>) ((object instanceof RealmObjectProxy)
                ? object.getClass().getSuperclass()
                : object.getClass());

            // Only the first element, already taken from the iterator, is handled here.
            if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBBanner.class)) {
                io.realm.DBBannerRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBBanner) object, cache);
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBTag.class)) {
                io.realm.DBTagRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBTag) object, cache);
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBComment.class)) {
                io.realm.DBCommentRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBComment) object, cache);
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBStack.class)) {
                io.realm.DBStackRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBStack) object, cache);
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBWebView.class)) {
                io.realm.DBWebViewRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBWebView) object, cache);
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBAccessory.class)) {
                io.realm.DBAccessoryRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBAccessory) object, cache);
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBAccount.class)) {
                io.realm.DBAccountRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBAccount) object, cache);
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBBrowserOpen.class)) {
                io.realm.DBBrowserOpenRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBBrowserOpen) object, cache);
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBNotification.class)) {
                io.realm.DBNotificationRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBNotification) object, cache);
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBCampaignTag.class)) {
                io.realm.DBCampaignTagRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBCampaignTag) object, cache);
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUser.class)) {
                io.realm.DBUserRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBUser) object, cache);
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUserInfo.class)) {
                io.realm.DBUserInfoRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBUserInfo) object, cache);
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBPost.class)) {
                io.realm.DBPostRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBPost) object, cache);
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBString.class)) {
                io.realm.DBStringRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBString) object, cache);
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBFeed.class)) {
                io.realm.DBFeedRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBFeed) object, cache);
            } else {
                // Throws before anything is written when the first element's class is unknown.
                throw getMissingProxyClassException(clazz);
            }
            // Skipped for a single-element collection. Otherwise the iterator already stands at
            // the second element, so the iterator overload receives only the remaining elements.
            if (iterator.hasNext()) {
                // The second chain repeats the routing with the same clazz, so it reaches the same
                // proxy as the first chain.
                if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBBanner.class)) {
                    io.realm.DBBannerRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBTag.class)) {
                    io.realm.DBTagRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBComment.class)) {
                    io.realm.DBCommentRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBStack.class)) {
                    io.realm.DBStackRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBWebView.class)) {
                    io.realm.DBWebViewRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBAccessory.class)) {
                    io.realm.DBAccessoryRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBAccount.class)) {
                    io.realm.DBAccountRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBBrowserOpen.class)) {
                    io.realm.DBBrowserOpenRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBNotification.class)) {
                    io.realm.DBNotificationRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBCampaignTag.class)) {
                    io.realm.DBCampaignTagRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUser.class)) {
                    io.realm.DBUserRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUserInfo.class)) {
                    io.realm.DBUserInfoRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBPost.class)) {
                    io.realm.DBPostRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBString.class)) {
                    io.realm.DBStringRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBFeed.class)) {
                    io.realm.DBFeedRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else {
                    throw getMissingProxyClassException(clazz);
                }
            }
        }
    }

    /**
     * Builds or updates an object of the given model from a JSONObject by calling that model's
     * proxy, then casts the proxy's result to E. The update flag goes through unchanged, and a
     * JSONException from the proxy propagates because it is declared, not caught.
     */
    @Override
    public <E extends RealmModel> E createOrUpdateUsingJsonObject(Class<E> clazz, Realm realm, JSONObject json, boolean update)
        throws JSONException {
        // checkClass runs before the chain, as in the other methods that receive the Class
        // directly.
        checkClass(clazz);

        if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBBanner.class)) {
            // clazz.cast accepts the proxy's result only if it is an instance of the model type or
            // null; for null it returns null.
            return clazz.cast(io.realm.DBBannerRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBTag.class)) {
            return clazz.cast(io.realm.DBTagRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBComment.class)) {
            return clazz.cast(io.realm.DBCommentRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBStack.class)) {
            return clazz.cast(io.realm.DBStackRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBWebView.class)) {
            return clazz.cast(io.realm.DBWebViewRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBAccessory.class)) {
            return clazz.cast(io.realm.DBAccessoryRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBAccount.class)) {
            return clazz.cast(io.realm.DBAccountRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBBrowserOpen.class)) {
            return clazz.cast(io.realm.DBBrowserOpenRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBNotification.class)) {
            return clazz.cast(io.realm.DBNotificationRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBCampaignTag.class)) {
            return clazz.cast(io.realm.DBCampaignTagRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUser.class)) {
            return clazz.cast(io.realm.DBUserRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUserInfo.class)) {
            return clazz.cast(io.realm.DBUserInfoRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBPost.class)) {
            return clazz.cast(io.realm.DBPostRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBString.class)) {
            return clazz.cast(io.realm.DBStringRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBFeed.class)) {
            return clazz.cast(io.realm.DBFeedRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Reads one object for the given model from an android.util.JsonReader through the model's
     * proxy. The reader is handed over as it is, so how far it is advanced is up to the proxy, and
     * an IOException from reading propagates because it is declared.
     */
    @Override
    public <E extends RealmModel> E createUsingJsonStream(Class<E> clazz, Realm realm, JsonReader reader)
        throws IOException {
        checkClass(clazz);

        if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBBanner.class)) {
            return clazz.cast(io.realm.DBBannerRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBTag.class)) {
            return clazz.cast(io.realm.DBTagRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBComment.class)) {
            return clazz.cast(io.realm.DBCommentRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBStack.class)) {
            return clazz.cast(io.realm.DBStackRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBWebView.class)) {
            return clazz.cast(io.realm.DBWebViewRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBAccessory.class)) {
            return clazz.cast(io.realm.DBAccessoryRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBAccount.class)) {
            return clazz.cast(io.realm.DBAccountRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBBrowserOpen.class)) {
            return clazz.cast(io.realm.DBBrowserOpenRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBNotification.class)) {
            return clazz.cast(io.realm.DBNotificationRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBCampaignTag.class)) {
            return clazz.cast(io.realm.DBCampaignTagRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUser.class)) {
            return clazz.cast(io.realm.DBUserRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUserInfo.class)) {
            return clazz.cast(io.realm.DBUserInfoRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBPost.class)) {
            return clazz.cast(io.realm.DBPostRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBString.class)) {
            return clazz.cast(io.realm.DBStringRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBFeed.class)) {
            return clazz.cast(io.realm.DBFeedRealmProxy.createUsingJsonStream(realm, reader));
        } else {
            // An unknown class throws before the reader is passed anywhere, so this method leaves
            // the stream position unchanged in that case.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Produces a copy of an object by calling its model proxy's createDetachedCopy with a starting
     * depth of 0, maxDepth and the caller's cache. Unlike copyOrUpdate there is no instanceof
     * test: the class is always the object's superclass, so realmObject must be a proxy instance.
     * For a plain model object the derived class is the model's parent type, not the model, which
     * leads away from that model's proxy.
     */
    @SuppressWarnings("cast")
    @Override
    public <E extends RealmModel> E createDetachedCopy(E realmObject, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        // This cast is correct because realmObject is
        // generated by RealmProxy, whose superclass is the original model type
        @SuppressWarnings("unchecked") Class<E> clazz = (Class<E>) realmObject.getClass().getSuperclass();

        // The tests run in the same order as the other chains; realmObject is cast to the branch's
        // model type, which holds because its proxy class extends that model.
        if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBBanner.class)) {
            // Passing 0 as the current depth makes each call from this mediator start counting at
            // the top level, with maxDepth as the limit; the cache is handed over unchanged.
            return clazz.cast(io.realm.DBBannerRealmProxy.createDetachedCopy((com.melsatra.insta360.community.model.dbstruct.DBBanner) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBTag.class)) {
            return clazz.cast(io.realm.DBTagRealmProxy.createDetachedCopy((com.melsatra.insta360.community.model.dbstruct.DBTag) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBComment.class)) {
            return clazz.cast(io.realm.DBCommentRealmProxy.createDetachedCopy((com.melsatra.insta360.community.model.dbstruct.DBComment) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBStack.class)) {
            return clazz.cast(io.realm.DBStackRealmProxy.createDetachedCopy((com.melsatra.insta360.community.model.dbstruct.DBStack) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBWebView.class)) {
            return clazz.cast(io.realm.DBWebViewRealmProxy.createDetachedCopy((com.melsatra.insta360.community.model.dbstruct.DBWebView) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBAccessory.class)) {
            return clazz.cast(io.realm.DBAccessoryRealmProxy.createDetachedCopy((com.melsatra.insta360.community.model.dbstruct.DBAccessory) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBAccount.class)) {
            return clazz.cast(io.realm.DBAccountRealmProxy.createDetachedCopy((com.melsatra.insta360.community.model.dbstruct.DBAccount) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBBrowserOpen.class)) {
            return clazz.cast(io.realm.DBBrowserOpenRealmProxy.createDetachedCopy((com.melsatra.insta360.community.model.dbstruct.DBBrowserOpen) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBNotification.class)) {
            return clazz.cast(io.realm.DBNotificationRealmProxy.createDetachedCopy((com.melsatra.insta360.community.model.dbstruct.DBNotification) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBCampaignTag.class)) {
            return clazz.cast(io.realm.DBCampaignTagRealmProxy.createDetachedCopy((com.melsatra.insta360.community.model.dbstruct.DBCampaignTag) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUser.class)) {
            return clazz.cast(io.realm.DBUserRealmProxy.createDetachedCopy((com.melsatra.insta360.community.model.dbstruct.DBUser) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUserInfo.class)) {
            return clazz.cast(io.realm.DBUserInfoRealmProxy.createDetachedCopy((com.melsatra.insta360.community.model.dbstruct.DBUserInfo) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBPost.class)) {
            return clazz.cast(io.realm.DBPostRealmProxy.createDetachedCopy((com.melsatra.insta360.community.model.dbstruct.DBPost) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBString.class)) {
            return clazz.cast(io.realm.DBStringRealmProxy.createDetachedCopy((com.melsatra.insta360.community.model.dbstruct.DBString) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBFeed.class)) {
            return clazz.cast(io.realm.DBFeedRealmProxy.createDetachedCopy((com.melsatra.insta360.community.model.dbstruct.DBFeed) realmObject, 0, maxDepth, cache));
        } else {
            // Reached whenever the object's superclass is not one of the fifteen models, so no
            // copy is made and the exception goes to the caller.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Always returns true; no field or argument is consulted.
     */
    @Override
    public boolean transformerApplied() {
        return true;
    }
}
