/*
 * Binds the DBAccount model to a Realm table row, and creates the schema, checks the stored table,
 * imports JSON, copies and bulk-inserts that row type. Each proxy instance reads and writes its
 * six columns through a ProxyState. That state holds the realm, the row, a default-value flag and
 * a set of excluded fields, and realm$injectObjectContext pulls all four from the thread-local
 * object context. The static factories fill that context just before constructing a proxy and
 * clear it in a finally block. Column positions come from DBAccountColumnInfo, built by
 * validateTable after it checks the stored table against the expected layout. The copy, insert and
 * insertOrUpdate paths walk the four link lists recursively through the DBFeed and DBString
 * proxies, sharing one identity cache so a source object reached twice maps to one row.
 */
package io.realm;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.JsonReader;
import android.util.JsonToken;

import com.melsatra.insta360.community.model.dbstruct.DBAccount;
import com.melsatra.insta360.community.model.dbstruct.DBFeed;
import com.melsatra.insta360.community.model.dbstruct.DBString;

import io.realm.exceptions.RealmException;
import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.LinkView;
import io.realm.internal.OsObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.SharedRealm;
import io.realm.internal.Table;
import io.realm.log.RealmLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Managed form of DBAccount: every getter and setter goes to the bound row instead of the
 * superclass fields, and each list getter wraps the row's link list once and then returns the
 * cached wrapper.
 */
public class DBAccountRealmProxy extends DBAccount
    implements RealmObjectProxy, DBAccountRealmProxyInterface {

    /**
     * Holds the table column index of each of the six DBAccount fields, so accessors can address
     * cells by number instead of looking names up on every read or write.
     */
    static final class DBAccountColumnInfo extends ColumnInfo {

        long userIdIndex;
        long postCountIndex;
        long feedsIndex;
        long postIdsIndex;
        long postIdsForVisitIndex;
        long notificationsIdsIndex;

        DBAccountColumnInfo(SharedRealm sharedRealm, Table table) {

            // The base is sized for six column details, one for each addColumnDetails call below;
            // adding or removing a field means changing this count and those calls together.
            super(6);

            // Each index is resolved by field name against the given table, so the physical column
            // order in the file does not matter; the four list fields are registered with the LIST
            // type and the two numbers as INTEGER.
            this.userIdIndex = addColumnDetails(table, "userId", RealmFieldType.INTEGER);
            this.postCountIndex = addColumnDetails(table, "postCount", RealmFieldType.INTEGER);
            this.feedsIndex = addColumnDetails(table, "feeds", RealmFieldType.LIST);
            this.postIdsIndex = addColumnDetails(table, "postIds", RealmFieldType.LIST);
            this.postIdsForVisitIndex = addColumnDetails(table, "postIdsForVisit", RealmFieldType.LIST);
            this.notificationsIdsIndex = addColumnDetails(table, "notificationsIds", RealmFieldType.LIST);

        }

        DBAccountColumnInfo(ColumnInfo src, boolean mutable) {

            // The base constructor takes the shared details and the mutability flag, then
            // copy(src, this) fills in the six indexes; without that call the new snapshot would
            // hold zero for every index and all accessors would hit column 0.
            super(src, mutable);
            copy(src, this);

        }

        /**
         * Produces an independent snapshot holding the same six indexes, so later changes to one
         * copy do not move the other.
         */
        @Override
        protected final ColumnInfo copy(boolean mutable) {

            return new DBAccountColumnInfo(this, mutable);

        }

        /**
         * Both arguments are cast to DBAccountColumnInfo, so passing column info of any other
         * class fails with a ClassCastException rather than copying partial data.
         */
        @Override
        protected final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {

            final DBAccountColumnInfo src = (DBAccountColumnInfo) rawSrc;
            final DBAccountColumnInfo dst = (DBAccountColumnInfo) rawDst;

            dst.userIdIndex = src.userIdIndex;
            dst.postCountIndex = src.postCountIndex;
            dst.feedsIndex = src.feedsIndex;
            dst.postIdsIndex = src.postIdsIndex;
            dst.postIdsForVisitIndex = src.postIdsForVisitIndex;
            dst.notificationsIdsIndex = src.notificationsIdsIndex;

        }

    }

    /**
     * Field names in the same order as the column info and the schema; wrapped as unmodifiable so
     * callers of getFieldNames cannot alter the shared list.
     */
    private static final List<String> FIELD_NAMES;

    static {

        final List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("userId");
        fieldNames.add("postCount");
        fieldNames.add("feeds");
        fieldNames.add("postIds");
        fieldNames.add("postIdsForVisit");
        fieldNames.add("notificationsIds");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);

    }

    /**
     * Set only by realm$injectObjectContext; stays null on an instance that never had a context,
     * and every accessor below reads from it.
     */
    private DBAccountColumnInfo columnInfo;
    /**
     * Null until realm$injectObjectContext runs; the constructor, all getters and setters,
     * hashCode and equals dereference it, so a proxy built without a prepared context fails on
     * first use.
     */
    private ProxyState<DBAccount> proxyState;
    /**
     * Lazily built wrappers over the row's link lists; once built they are reused, and because
     * they wrap the live link list, later changes to the row are visible through the same wrapper.
     */
    private RealmList<DBFeed> feedsRealmList;
    private RealmList<DBString> postIdsRealmList;
    private RealmList<DBString> postIdsForVisitRealmList;
    private RealmList<DBString> notificationsIdsRealmList;

    /**
     * Ends the construction phase; until this runs, setters that test isUnderConstruction treat
     * writes as defaults. proxyState must already be set here, which the factories in this class
     * arrange by filling the object context before calling new.
     */
    DBAccountRealmProxy() {

        proxyState.setConstructionFinished();

    }

    /**
     * Pulls realm, row, column info, default-value flag and excluded fields from the thread-local
     * context that a factory set just before construction. The early return makes a second call
     * harmless and keeps an already-bound proxy from being rebound to a different row.
     */
    @Override
    public void realm$injectObjectContext() {

        if (this.proxyState != null) {

            return;

        }

        // The context is only meaningful between a caller's set and clear; callers here wrap
        // construction in try/finally so a stale context never leaks into the next object built on
        // this thread.
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();

        this.columnInfo = (DBAccountColumnInfo) context.getColumnInfo();

        this.proxyState = new ProxyState<DBAccount>(this);

        proxyState.setRealm$realm(context.getRealm());
        proxyState.setRow$realm(context.getRow());
        proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        proxyState.setExcludeFields$realm(context.getExcludeFields());

    }

    /**
     * The column stores a long, so the value is narrowed to int; the realm is checked before the
     * row is touched so a closed or foreign-thread realm fails first.
     */
    @Override
    public int realmGet$userId() {

        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.userIdIndex);

    }

    @Override
    public void realmSet$userId(int value) {

        // While the object is under construction the write is silently ignored, because the row
        // was created with its key already set; after construction any attempt to change the key
        // throws.
        if (proxyState.isUnderConstruction()) {

            return;

        }

        // The realm is checked even on the always-failing path, so a closed realm reports that
        // condition instead of the key message.
        proxyState.getRealm$realm().checkIfValid();
        throw new RealmException("Primary key field 'userId' cannot be changed after object was created.");

    }

    @Override
    public long realmGet$postCount() {

        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getLong(columnInfo.postCountIndex);

    }

    @Override
    public void realmSet$postCount(long value) {

        // During construction the value is written only when the context accepted default values;
        // with the flag off, as in copy and the JSON update path, the field keeps what the row
        // already holds and is set explicitly later.
        if (proxyState.isUnderConstruction()) {

            if (!proxyState.getAcceptDefaultValue$realm()) {

                return;

            }

            final Row row = this.proxyState.getRow$realm();
            // Writes through the table with the row index and the trailing flag set, unlike the
            // plain row write used once construction is over.
            row.getTable().setLong(columnInfo.postCountIndex, row.getIndex(), value, true);

            return;

        }

        proxyState.getRealm$realm().checkIfValid();
        this.proxyState.getRow$realm().setLong(columnInfo.postCountIndex, value);

    }

    @Override
    public RealmList<DBFeed> realmGet$feeds() {

        // The list wrapper is created on first access from the row's link list and then cached, so
        // repeated calls return the same RealmList instance.
        proxyState.getRealm$realm().checkIfValid();
        if (feedsRealmList != null) {

            return feedsRealmList;

        }

        feedsRealmList = new RealmList<DBFeed>(
            DBFeed.class,
            proxyState.getRow$realm().getLinkList(columnInfo.feedsIndex),
            proxyState.getRealm$realm()
        );

        return feedsRealmList;

    }

    @Override
    public void realmSet$feeds(RealmList<DBFeed> value) {

        // During construction the list is set only if defaults are accepted and the field is not
        // excluded; the JSON import excludes lists it will fill itself, so those are not written
        // twice.
        if (proxyState.isUnderConstruction()) {

            if (!proxyState.getAcceptDefaultValue$realm()) {

                return;

            }

            if (proxyState.getExcludeFields$realm().contains("feeds")) {

                return;

            }

            // A managed list is used as given; an unmanaged one is rebuilt so that every non-null
            // unmanaged element is first copied into this realm. For example, [managedA, plainB]
            // becomes [managedA, copy of B].
            if (value != null && !value.isManaged()) {

                final Realm realm = (Realm) proxyState.getRealm$realm();
                final RealmList<DBFeed> original = value;
                value = new RealmList<DBFeed>();

                for (DBFeed item : original) {

                    if (item == null || RealmObject.isManaged(item)) {

                        value.add(item);

                    } else {

                        value.add(realm.copyToRealm(item));

                    }

                }

            }

        }

        // After construction execution starts here directly; the Realm cast above only happens
        // during construction, where the context realm is a Realm instance.
        proxyState.getRealm$realm().checkIfValid();
        final LinkView links = proxyState.getRow$realm().getLinkList(columnInfo.feedsIndex);
        // Clearing first makes this a replacement of the whole link list, not an append; a null
        // value therefore leaves the list empty.
        links.clear();

        if (value == null) {

            return;

        }

        // Elements are checked one by one after the clear, so an invalid element throws with the
        // earlier elements already linked and the rest not added.
        for (final RealmModel linkedObject : (RealmList<? extends RealmModel>) value) {

            if (!(RealmObject.isManaged(linkedObject) && RealmObject.isValid(linkedObject))) {

                throw new IllegalArgumentException("Each element of 'value' must be a valid managed object.");

            }

            // The realm is compared by instance, not by path, so a managed object from another
            // Realm instance of the same file is rejected here.
            if (((RealmObjectProxy) linkedObject).realmGet$proxyState().getRealm$realm() != proxyState.getRealm$realm()) {

                throw new IllegalArgumentException("Each element of 'value' must belong to the same Realm.");

            }

            // The link list stores only the target row index, which is why each element must
            // already be a managed row in this same realm.
            links.add(((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getIndex());

        }

    }

    @Override
    public RealmList<DBString> realmGet$postIds() {

        // Same lazy wrap and cache as realmGet$feeds, over the postIds link list of DBString rows.
        proxyState.getRealm$realm().checkIfValid();
        if (postIdsRealmList != null) {

            return postIdsRealmList;

        }

        postIdsRealmList = new RealmList<DBString>(
            DBString.class,
            proxyState.getRow$realm().getLinkList(columnInfo.postIdsIndex),
            proxyState.getRealm$realm()
        );

        return postIdsRealmList;

    }

    @Override
    public void realmSet$postIds(RealmList<DBString> value) {

        // Follows the same construction rules as realmSet$feeds: skipped without defaults or when
        // postIds is excluded, and unmanaged elements of an unmanaged list are copied into the
        // realm first.
        if (proxyState.isUnderConstruction()) {

            if (!proxyState.getAcceptDefaultValue$realm()) {

                return;

            }

            if (proxyState.getExcludeFields$realm().contains("postIds")) {

                return;

            }

            if (value != null && !value.isManaged()) {

                final Realm realm = (Realm) proxyState.getRealm$realm();
                final RealmList<DBString> original = value;
                value = new RealmList<DBString>();

                for (DBString item : original) {

                    if (item == null || RealmObject.isManaged(item)) {

                        value.add(item);

                    } else {

                        value.add(realm.copyToRealm(item));

                    }

                }

            }

        }

        // Replaces the postIds links: cleared first, then each element must be a valid managed
        // DBString of this realm instance or an IllegalArgumentException is thrown.
        proxyState.getRealm$realm().checkIfValid();
        final LinkView links = proxyState.getRow$realm().getLinkList(columnInfo.postIdsIndex);
        links.clear();

        if (value == null) {

            return;

        }

        for (final RealmModel linkedObject : (RealmList<? extends RealmModel>) value) {

            if (!(RealmObject.isManaged(linkedObject) && RealmObject.isValid(linkedObject))) {

                throw new IllegalArgumentException("Each element of 'value' must be a valid managed object.");

            }

            if (((RealmObjectProxy) linkedObject).realmGet$proxyState().getRealm$realm() != proxyState.getRealm$realm()) {

                throw new IllegalArgumentException("Each element of 'value' must belong to the same Realm.");

            }

            links.add(((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getIndex());

        }

    }

    @Override
    public RealmList<DBString> realmGet$postIdsForVisit() {

        // Same lazy wrap and cache as the other list getters, over the postIdsForVisit link list.
        proxyState.getRealm$realm().checkIfValid();
        if (postIdsForVisitRealmList != null) {

            return postIdsForVisitRealmList;

        }

        postIdsForVisitRealmList = new RealmList<DBString>(
            DBString.class,
            proxyState.getRow$realm().getLinkList(columnInfo.postIdsForVisitIndex),
            proxyState.getRealm$realm()
        );

        return postIdsForVisitRealmList;

    }

    @Override
    public void realmSet$postIdsForVisit(RealmList<DBString> value) {

        // Construction-time handling matches the other list setters, keyed on the excluded field
        // name postIdsForVisit.
        if (proxyState.isUnderConstruction()) {

            if (!proxyState.getAcceptDefaultValue$realm()) {

                return;

            }

            if (proxyState.getExcludeFields$realm().contains("postIdsForVisit")) {

                return;

            }

            if (value != null && !value.isManaged()) {

                final Realm realm = (Realm) proxyState.getRealm$realm();
                final RealmList<DBString> original = value;
                value = new RealmList<DBString>();

                for (DBString item : original) {

                    if (item == null || RealmObject.isManaged(item)) {

                        value.add(item);

                    } else {

                        value.add(realm.copyToRealm(item));

                    }

                }

            }

        }

        // Clear-then-add replacement of the postIdsForVisit links with the same managed, valid and
        // same-realm checks per element.
        proxyState.getRealm$realm().checkIfValid();
        final LinkView links = proxyState.getRow$realm().getLinkList(columnInfo.postIdsForVisitIndex);
        links.clear();

        if (value == null) {

            return;

        }

        for (final RealmModel linkedObject : (RealmList<? extends RealmModel>) value) {

            if (!(RealmObject.isManaged(linkedObject) && RealmObject.isValid(linkedObject))) {

                throw new IllegalArgumentException("Each element of 'value' must be a valid managed object.");

            }

            if (((RealmObjectProxy) linkedObject).realmGet$proxyState().getRealm$realm() != proxyState.getRealm$realm()) {

                throw new IllegalArgumentException("Each element of 'value' must belong to the same Realm.");

            }

            links.add(((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getIndex());

        }

    }

    @Override
    public RealmList<DBString> realmGet$notificationsIds() {

        // Same lazy wrap and cache as the other list getters, over the notificationsIds link list.
        proxyState.getRealm$realm().checkIfValid();
        if (notificationsIdsRealmList != null) {

            return notificationsIdsRealmList;

        }

        notificationsIdsRealmList = new RealmList<DBString>(
            DBString.class,
            proxyState.getRow$realm().getLinkList(columnInfo.notificationsIdsIndex),
            proxyState.getRealm$realm()
        );

        return notificationsIdsRealmList;

    }

    @Override
    public void realmSet$notificationsIds(RealmList<DBString> value) {

        // Construction-time handling matches the other list setters, keyed on the excluded field
        // name notificationsIds.
        if (proxyState.isUnderConstruction()) {

            if (!proxyState.getAcceptDefaultValue$realm()) {

                return;

            }

            if (proxyState.getExcludeFields$realm().contains("notificationsIds")) {

                return;

            }

            if (value != null && !value.isManaged()) {

                final Realm realm = (Realm) proxyState.getRealm$realm();
                final RealmList<DBString> original = value;
                value = new RealmList<DBString>();

                for (DBString item : original) {

                    if (item == null || RealmObject.isManaged(item)) {

                        value.add(item);

                    } else {

                        value.add(realm.copyToRealm(item));

                    }

                }

            }

        }

        // Clear-then-add replacement of the notificationsIds links with the same per-element
        // checks; null leaves the list empty.
        proxyState.getRealm$realm().checkIfValid();
        final LinkView links = proxyState.getRow$realm().getLinkList(columnInfo.notificationsIdsIndex);
        links.clear();

        if (value == null) {

            return;

        }

        for (final RealmModel linkedObject : (RealmList<? extends RealmModel>) value) {

            if (!(RealmObject.isManaged(linkedObject) && RealmObject.isValid(linkedObject))) {

                throw new IllegalArgumentException("Each element of 'value' must be a valid managed object.");

            }

            if (((RealmObjectProxy) linkedObject).realmGet$proxyState().getRealm$realm() != proxyState.getRealm$realm()) {

                throw new IllegalArgumentException("Each element of 'value' must belong to the same Realm.");

            }

            links.add(((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getIndex());

        }

    }

    /**
     * Returns the existing DBAccount schema unchanged when present; otherwise it builds it,
     * creating the DBFeed and DBString schemas first when missing, because a list field can only
     * be added once its target class exists.
     */
    public static RealmObjectSchema createRealmObjectSchema(RealmSchema realmSchema) {

        final RealmObjectSchema realmObjectSchema;
        if (realmSchema.contains("DBAccount")) {

            realmObjectSchema = realmSchema.get("DBAccount");

        } else {

            realmObjectSchema = realmSchema.create("DBAccount");
            // userId is added with all three flags set and postCount with only the last, matching
            // what validateTable later demands: userId as the indexed, non-nullable primary key
            // and postCount as non-nullable.
            realmObjectSchema.add("userId", RealmFieldType.INTEGER, true, true, true);
            realmObjectSchema.add("postCount", RealmFieldType.INTEGER, false, false, true);

            if (!realmSchema.contains("DBFeed")) {

                DBFeedRealmProxy.createRealmObjectSchema(realmSchema);

            }

            // The list fields take the target schema object, so realmSchema.get must find DBFeed
            // here, which the preceding creation step ensures.
            realmObjectSchema.add("feeds", RealmFieldType.LIST, realmSchema.get("DBFeed"));

            if (!realmSchema.contains("DBString")) {

                DBStringRealmProxy.createRealmObjectSchema(realmSchema);

            }

            realmObjectSchema.add("postIds", RealmFieldType.LIST, realmSchema.get("DBString"));

            if (!realmSchema.contains("DBString")) {

                DBStringRealmProxy.createRealmObjectSchema(realmSchema);

            }

            realmObjectSchema.add("postIdsForVisit", RealmFieldType.LIST, realmSchema.get("DBString"));

            if (!realmSchema.contains("DBString")) {

                DBStringRealmProxy.createRealmObjectSchema(realmSchema);

            }

            realmObjectSchema.add("notificationsIds", RealmFieldType.LIST, realmSchema.get("DBString"));

        }

        return realmObjectSchema;

    }

    /**
     * Checks the stored DBAccount table against the layout this proxy expects and returns its
     * column indexes; every mismatch throws RealmMigrationNeededException carrying the realm path,
     * and the checks run in a fixed order, so the first failing one decides the message.
     */
    @SuppressWarnings("cast")
    public static DBAccountColumnInfo validateTable(SharedRealm sharedRealm, boolean allowExtraColumns) {

        if (!sharedRealm.hasTable("class_DBAccount")) {

            throw new RealmMigrationNeededException(
                sharedRealm.getPath(),
                "The 'DBAccount' class is missing from the schema for this Realm."
            );

        }

        final Table table = sharedRealm.getTable("class_DBAccount");
        final long columnCount = table.getColumnCount();
        final long expectedColumnCount = 6;

        // Too few columns always fails. Extra columns are tolerated only when allowExtraColumns is
        // true: for example 7 columns against 6 expected logs a debug line and continues, but
        // throws when the flag is false.
        if (columnCount != expectedColumnCount) {

            if (columnCount < expectedColumnCount) {

                throw new RealmMigrationNeededException(
                    sharedRealm.getPath(),
                    "Field count is less than expected - expected "
                        + expectedColumnCount
                        + " but was "
                        + columnCount
                );

            }

            if (allowExtraColumns) {

                // The count is not concatenated into the message; it is passed as the argument for
                // the %1$d placeholder.
                RealmLog.debug(
                    "Field count is more than expected - expected "
                        + expectedColumnCount
                        + " but was "
                        + "%1$d",
                    columnCount
                );

            } else {

                throw new RealmMigrationNeededException(
                    sharedRealm.getPath(),
                    "Field count is more than expected - expected "
                        + expectedColumnCount
                        + " but was "
                        + columnCount
                );

            }

        }

        // A name-to-type map lets the field checks below work by name, independent of each
        // column's position; with extra columns present they are simply ignored.
        final Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();

        for (long i = 0; i < columnCount; ++i) {

            columnTypes.put(table.getColumnName(i), table.getColumnType(i));

        }

        // The column info is built before the key checks because its userIdIndex is what the
        // stored primary key column is compared against.
        final DBAccountColumnInfo columnInfo = new DBAccountColumnInfo(sharedRealm, table);

        if (!table.hasPrimaryKey()) {

            throw new RealmMigrationNeededException(
                sharedRealm.getPath(),
                "Primary key not defined for field 'userId' in existing Realm file. @PrimaryKey was added."
            );

        }

        // The table must have a primary key and it must sit on the userId column; a key on another
        // column reports that column's name as the old key field.
        if (table.getPrimaryKey() != columnInfo.userIdIndex) {

            throw new RealmMigrationNeededException(
                sharedRealm.getPath(),
                "Primary Key annotation definition was changed, from field "
                    + table.getColumnName(table.getPrimaryKey())
                    + " to field userId"
            );

        }

        if (!columnTypes.containsKey("userId")) {

            throw new RealmMigrationNeededException(
                sharedRealm.getPath(),
                "Missing field 'userId' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn()."
            );

        }

        // userId must be stored as INTEGER, must not be nullable and must carry a search index, in
        // that order of checks.
        if (columnTypes.get("userId") != RealmFieldType.INTEGER) {

            throw new RealmMigrationNeededException(
                sharedRealm.getPath(),
                "Invalid type 'int' for field 'userId' in existing Realm file."
            );

        }

        if (table.isColumnNullable(columnInfo.userIdIndex)) {

            throw new RealmMigrationNeededException(
                sharedRealm.getPath(),
                "Field 'userId' does support null values in the existing Realm file. Use corresponding boxed type for field 'userId' or migrate using RealmObjectSchema.setNullable()."
            );

        }

        // The search index is looked up through getColumnIndex by name rather than the cached
        // userIdIndex; both resolve the same column by name.
        if (!table.hasSearchIndex(table.getColumnIndex("userId"))) {

            throw new RealmMigrationNeededException(
                sharedRealm.getPath(),
                "Index not defined for field 'userId' in existing Realm file. Either set @Index or migrate using io.realm.internal.Table.removeSearchIndex()."
            );

        }

        if (!columnTypes.containsKey("postCount")) {

            throw new RealmMigrationNeededException(
                sharedRealm.getPath(),
                "Missing field 'postCount' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn()."
            );

        }

        // postCount must exist, be INTEGER and be non-nullable; unlike userId no search index is
        // required.
        if (columnTypes.get("postCount") != RealmFieldType.INTEGER) {

            throw new RealmMigrationNeededException(
                sharedRealm.getPath(),
                "Invalid type 'long' for field 'postCount' in existing Realm file."
            );

        }

        if (table.isColumnNullable(columnInfo.postCountIndex)) {

            throw new RealmMigrationNeededException(
                sharedRealm.getPath(),
                "Field 'postCount' does support null values in the existing Realm file. Use corresponding boxed type for field 'postCount' or migrate using RealmObjectSchema.setNullable()."
            );

        }

        if (!columnTypes.containsKey("feeds")) {

            throw new RealmMigrationNeededException(
                sharedRealm.getPath(),
                "Missing field 'feeds'"
            );

        }

        // Each list field must be a LIST column, its target class table must exist, and the
        // column's link target must have the same schema as that class table.
        if (columnTypes.get("feeds") != RealmFieldType.LIST) {

            throw new RealmMigrationNeededException(
                sharedRealm.getPath(),
                "Invalid type 'DBFeed' for field 'feeds'"
            );

        }

        if (!sharedRealm.hasTable("class_DBFeed")) {

            throw new RealmMigrationNeededException(
                sharedRealm.getPath(),
                "Missing class 'class_DBFeed' for field 'feeds'"
            );

        }

        final Table table_3 = sharedRealm.getTable("class_DBFeed");

        // Compares the table the feeds column actually links to with class_DBFeed; a list pointing
        // at any other table is reported with both table names.
        if (!table.getLinkTarget(columnInfo.feedsIndex).hasSameSchema(table_3)) {

            throw new RealmMigrationNeededException(
                sharedRealm.getPath(),
                "Invalid RealmList type for field 'feeds': '"
                    + table.getLinkTarget(columnInfo.feedsIndex).getName()
                    + "' expected - was '"
                    + table_3.getName()
                    + "'"
            );

        }

        if (!columnTypes.containsKey("postIds")) {

            throw new RealmMigrationNeededException(
                sharedRealm.getPath(),
                "Missing field 'postIds'"
            );

        }

        if (columnTypes.get("postIds") != RealmFieldType.LIST) {

            throw new RealmMigrationNeededException(
                sharedRealm.getPath(),
                "Invalid type 'DBString' for field 'postIds'"
            );

        }

        if (!sharedRealm.hasTable("class_DBString")) {

            throw new RealmMigrationNeededException(
                sharedRealm.getPath(),
                "Missing class 'class_DBString' for field 'postIds'"
            );

        }

        // The three DBString lists repeat the same existence and link-target checks, each against
        // its own fetch of the class_DBString table.
        final Table table_4 = sharedRealm.getTable("class_DBString");

        if (!table.getLinkTarget(columnInfo.postIdsIndex).hasSameSchema(table_4)) {

            throw new RealmMigrationNeededException(
                sharedRealm.getPath(),
                "Invalid RealmList type for field 'postIds': '"
                    + table.getLinkTarget(columnInfo.postIdsIndex).getName()
                    + "' expected - was '"
                    + table_4.getName()
                    + "'"
            );

        }

        if (!columnTypes.containsKey("postIdsForVisit")) {

            throw new RealmMigrationNeededException(
                sharedRealm.getPath(),
                "Missing field 'postIdsForVisit'"
            );

        }

        if (columnTypes.get("postIdsForVisit") != RealmFieldType.LIST) {

            throw new RealmMigrationNeededException(
                sharedRealm.getPath(),
                "Invalid type 'DBString' for field 'postIdsForVisit'"
            );

        }

        if (!sharedRealm.hasTable("class_DBString")) {

            throw new RealmMigrationNeededException(
                sharedRealm.getPath(),
                "Missing class 'class_DBString' for field 'postIdsForVisit'"
            );

        }

        final Table table_5 = sharedRealm.getTable("class_DBString");

        if (!table.getLinkTarget(columnInfo.postIdsForVisitIndex).hasSameSchema(table_5)) {

            throw new RealmMigrationNeededException(
                sharedRealm.getPath(),
                "Invalid RealmList type for field 'postIdsForVisit': '"
                    + table.getLinkTarget(columnInfo.postIdsForVisitIndex).getName()
                    + "' expected - was '"
                    + table_5.getName()
                    + "'"
            );

        }

        if (!columnTypes.containsKey("notificationsIds")) {

            throw new RealmMigrationNeededException(
                sharedRealm.getPath(),
                "Missing field 'notificationsIds'"
            );

        }

        if (columnTypes.get("notificationsIds") != RealmFieldType.LIST) {

            throw new RealmMigrationNeededException(
                sharedRealm.getPath(),
                "Invalid type 'DBString' for field 'notificationsIds'"
            );

        }

        if (!sharedRealm.hasTable("class_DBString")) {

            throw new RealmMigrationNeededException(
                sharedRealm.getPath(),
                "Missing class 'class_DBString' for field 'notificationsIds'"
            );

        }

        final Table table_6 = sharedRealm.getTable("class_DBString");

        if (!table.getLinkTarget(columnInfo.notificationsIdsIndex).hasSameSchema(table_6)) {

            throw new RealmMigrationNeededException(
                sharedRealm.getPath(),
                "Invalid RealmList type for field 'notificationsIds': '"
                    + table.getLinkTarget(columnInfo.notificationsIdsIndex).getName()
                    + "' expected - was '"
                    + table_6.getName()
                    + "'"
            );

        }

        // The returned indexes are what proxies for this table use for every cell access.
        return columnInfo;

    }

    public static String getTableName() {

        // Class name prefixed with class_, the same table name validateTable looks up.
        return "class_DBAccount";

    }

    public static List<String> getFieldNames() {

        return FIELD_NAMES;

    }

    /**
     * Imports one account from a JSONObject. With update set, an existing row with the same userId
     * is wrapped and overwritten; otherwise a new row is created with that key. Then postCount and
     * any list keys present in the JSON are applied, so absent keys leave the row's values
     * untouched.
     */
    @SuppressWarnings("cast")
    public static DBAccount createOrUpdateUsingJsonObject(
        Realm realm,
        JSONObject jsonObject,
        boolean update)
        throws JSONException {

        // Sized for the four list fields, the only ones that can be excluded.
        final List<String> excludeFields = new ArrayList<String>(4);
        DBAccount obj = null;

        if (update) {

            final Table table = realm.getTable(DBAccount.class);
            final long pkColumnIndex = table.getPrimaryKey();
            long rowIndex = Table.NO_MATCH;

            // A null userId leaves rowIndex at NO_MATCH, so update mode falls through to creating
            // a new object below.
            if (!jsonObject.isNull("userId")) {

                rowIndex = table.findFirstLong(pkColumnIndex, jsonObject.getLong("userId"));

            }

            if (rowIndex != Table.NO_MATCH) {

                final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();

                try {

                    // Binds the found row into the thread context with defaults off and no
                    // exclusions, builds the proxy, and the finally clears the context even if
                    // construction throws.
                    context.set(realm, table.getUncheckedRow(rowIndex), realm.schema.getColumnInfo(DBAccount.class), false, Collections.<String> emptyList());
                    obj = new io.realm.DBAccountRealmProxy();

                } finally {

                    context.clear();

                }

            }

        }

        // No row was found, or update was false; a new object is created with the JSON key.
        if (obj == null) {

            // List keys present in the JSON are excluded from construction-time defaults because
            // they are filled explicitly below; lists missing from the JSON keep whatever
            // construction sets.
            if (jsonObject.has("feeds")) {

                excludeFields.add("feeds");

            }

            if (jsonObject.has("postIds")) {

                excludeFields.add("postIds");

            }

            if (jsonObject.has("postIdsForVisit")) {

                excludeFields.add("postIdsForVisit");

            }

            if (jsonObject.has("notificationsIds")) {

                excludeFields.add("notificationsIds");

            }

            // A userId key is required; an explicit JSON null passes a null key to
            // createObjectInternal, while a missing key throws.
            if (jsonObject.has("userId")) {

                if (jsonObject.isNull("userId")) {

                    obj = (io.realm.DBAccountRealmProxy) realm.createObjectInternal(DBAccount.class, null, true, excludeFields);

                } else {

                    // The key is read with getInt because the field is an int.
                    obj = (io.realm.DBAccountRealmProxy) realm.createObjectInternal(DBAccount.class, jsonObject.getInt("userId"), true, excludeFields);

                }

            } else {

                throw new IllegalArgumentException("JSON object doesn't have the primary key field 'userId'.");

            }

        }

        // An absent postCount leaves the stored value; an explicit null is rejected because the
        // column is non-nullable.
        if (jsonObject.has("postCount")) {

            if (jsonObject.isNull("postCount")) {

                throw new IllegalArgumentException("Trying to set non-nullable field 'postCount' to null.");

            } else {

                ((DBAccountRealmProxyInterface) obj).realmSet$postCount((long) jsonObject.getLong("postCount"));

            }

        }

        if (jsonObject.has("feeds")) {

            // A JSON null empties the feeds list through the setter; an array replaces it by
            // clearing and appending.
            if (jsonObject.isNull("feeds")) {

                ((DBAccountRealmProxyInterface) obj).realmSet$feeds(null);

            } else {

                ((DBAccountRealmProxyInterface) obj).realmGet$feeds().clear();
                // Each element is created or updated by the DBFeed proxy with the same update flag
                // and appended in array order; for example an array of two objects yields two
                // links.
                final JSONArray array = jsonObject.getJSONArray("feeds");

                for (int i = 0; i < array.length(); ++i) {

                    final DBFeed item = DBFeedRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
                    ((DBAccountRealmProxyInterface) obj).realmGet$feeds().add(item);

                }

            }

        }

        if (jsonObject.has("postIds")) {

            // postIds is handled like feeds, with each element built by the DBString proxy.
            if (jsonObject.isNull("postIds")) {

                ((DBAccountRealmProxyInterface) obj).realmSet$postIds(null);

            } else {

                ((DBAccountRealmProxyInterface) obj).realmGet$postIds().clear();
                final JSONArray array = jsonObject.getJSONArray("postIds");

                for (int i = 0; i < array.length(); ++i) {

                    final DBString item = DBStringRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
                    ((DBAccountRealmProxyInterface) obj).realmGet$postIds().add(item);

                }

            }

        }

        if (jsonObject.has("postIdsForVisit")) {

            // postIdsForVisit follows the same null-clears, array-replaces rule.
            if (jsonObject.isNull("postIdsForVisit")) {

                ((DBAccountRealmProxyInterface) obj).realmSet$postIdsForVisit(null);

            } else {

                ((DBAccountRealmProxyInterface) obj).realmGet$postIdsForVisit().clear();
                final JSONArray array = jsonObject.getJSONArray("postIdsForVisit");

                for (int i = 0; i < array.length(); ++i) {

                    final DBString item = DBStringRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
                    ((DBAccountRealmProxyInterface) obj).realmGet$postIdsForVisit().add(item);

                }

            }

        }

        if (jsonObject.has("notificationsIds")) {

            // notificationsIds follows the same null-clears, array-replaces rule.
            if (jsonObject.isNull("notificationsIds")) {

                ((DBAccountRealmProxyInterface) obj).realmSet$notificationsIds(null);

            } else {

                ((DBAccountRealmProxyInterface) obj).realmGet$notificationsIds().clear();
                final JSONArray array = jsonObject.getJSONArray("notificationsIds");

                for (int i = 0; i < array.length(); ++i) {

                    final DBString item = DBStringRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
                    ((DBAccountRealmProxyInterface) obj).realmGet$notificationsIds().add(item);

                }

            }

        }

        return obj;

    }

    /**
     * Reads one account from a streaming JSON reader into a plain unmanaged DBAccount, then copies
     * it into the realm. Keys may come in any order, unknown keys are skipped, and null for either
     * number field throws.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @SuppressWarnings("cast")
    public static DBAccount createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {

        // The account itself reaches the realm only through copyToRealm at the end, so a parse
        // error before that point leaves no DBAccount row behind from this call.
        final DBAccount obj = new DBAccount();
        boolean jsonHasPrimaryKey = false;
        reader.beginObject();

        while (reader.hasNext()) {

            final String name = reader.nextName();

            if (name.equals("userId")) {

                if (reader.peek() == JsonToken.NULL) {

                    // The null token is consumed before the exception, so the reader is past the
                    // value when the caller catches it.
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'userId' to null.");

                } else {

                    ((DBAccountRealmProxyInterface) obj).realmSet$userId((int) reader.nextInt());
                    // The flag is checked only after the whole object is read, which lets userId
                    // appear at any position among the keys.
                    jsonHasPrimaryKey = true;

                }

            } else if (name.equals("postCount")) {

                if (reader.peek() == JsonToken.NULL) {

                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'postCount' to null.");

                } else {

                    ((DBAccountRealmProxyInterface) obj).realmSet$postCount((long) reader.nextLong());

                }

            } else if (name.equals("feeds")) {

                // A null list is set as null on the plain object; otherwise a new empty list is
                // set and each array element is parsed by the DBFeed proxy and appended.
                if (reader.peek() == JsonToken.NULL) {

                    reader.skipValue();
                    ((DBAccountRealmProxyInterface) obj).realmSet$feeds(null);

                } else {

                    ((DBAccountRealmProxyInterface) obj).realmSet$feeds(new RealmList<DBFeed>());
                    // beginArray and endArray must bracket the element loop, or the reader would
                    // be left inside the array when the next key is read.
                    reader.beginArray();

                    while (reader.hasNext()) {

                        final DBFeed item = DBFeedRealmProxy.createUsingJsonStream(realm, reader);
                        ((DBAccountRealmProxyInterface) obj).realmGet$feeds().add(item);

                    }

                    reader.endArray();

                }

            } else if (name.equals("postIds")) {

                if (reader.peek() == JsonToken.NULL) {

                    reader.skipValue();
                    ((DBAccountRealmProxyInterface) obj).realmSet$postIds(null);

                } else {

                    ((DBAccountRealmProxyInterface) obj).realmSet$postIds(new RealmList<DBString>());
                    reader.beginArray();

                    while (reader.hasNext()) {

                        final DBString item = DBStringRealmProxy.createUsingJsonStream(realm, reader);
                        ((DBAccountRealmProxyInterface) obj).realmGet$postIds().add(item);

                    }

                    reader.endArray();

                }

            } else if (name.equals("postIdsForVisit")) {

                if (reader.peek() == JsonToken.NULL) {

                    reader.skipValue();
                    ((DBAccountRealmProxyInterface) obj).realmSet$postIdsForVisit(null);

                } else {

                    ((DBAccountRealmProxyInterface) obj).realmSet$postIdsForVisit(new RealmList<DBString>());
                    reader.beginArray();

                    while (reader.hasNext()) {

                        final DBString item = DBStringRealmProxy.createUsingJsonStream(realm, reader);
                        ((DBAccountRealmProxyInterface) obj).realmGet$postIdsForVisit().add(item);

                    }

                    reader.endArray();

                }

            } else if (name.equals("notificationsIds")) {

                if (reader.peek() == JsonToken.NULL) {

                    reader.skipValue();
                    ((DBAccountRealmProxyInterface) obj).realmSet$notificationsIds(null);

                } else {

                    ((DBAccountRealmProxyInterface) obj).realmSet$notificationsIds(new RealmList<DBString>());
                    reader.beginArray();

                    while (reader.hasNext()) {

                        final DBString item = DBStringRealmProxy.createUsingJsonStream(realm, reader);
                        ((DBAccountRealmProxyInterface) obj).realmGet$notificationsIds().add(item);

                    }

                    reader.endArray();

                }

            } else {

                // Unknown keys are skipped with their whole value, including nested objects and
                // arrays.
                reader.skipValue();

            }

        }

        reader.endObject();

        // An object without userId fails here, after it was fully consumed from the reader.
        if (!jsonHasPrimaryKey) {

            throw new IllegalArgumentException("JSON object doesn't have the primary key field 'userId'.");

        }

        return realm.copyToRealm(obj);

    }

    /**
     * Copies an unmanaged or foreign account into this realm, or updates the row holding the same
     * userId. Objects from a realm on another thread are rejected, objects already managed by a
     * realm with this path are returned as they are, and the cache returns the earlier result for
     * a source already handled in this operation.
     */
    public static DBAccount copyOrUpdate(
        Realm realm,
        DBAccount object,
        boolean update,
        Map<RealmModel, RealmObjectProxy> cache) {

        // Thread ids are compared only when the object has a realm; a plain unmanaged object skips
        // this check.
        if (object instanceof RealmObjectProxy &&
            ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null &&
            ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().threadId != realm.threadId) {

            throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");

        }

        // Matching is by file path, so a managed object from another instance of the same file on
        // this thread is returned without copying.
        if (object instanceof RealmObjectProxy &&
            ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null &&
            ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {

            return object;

        }

        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        // The cache maps each source object to its managed counterpart; it stops cycles among
        // linked objects and makes a source reached twice resolve to one row.
        RealmObjectProxy cachedRealmObject = cache.get(object);

        if (cachedRealmObject != null) {

            return (DBAccount) cachedRealmObject;

        }

        DBAccount realmObject = null;
        // canUpdate starts from the caller's flag and drops to false when no row has this userId,
        // so a missing row is created instead of updated.
        boolean canUpdate = update;

        if (canUpdate) {

            final Table table = realm.getTable(DBAccount.class);
            final long pkColumnIndex = table.getPrimaryKey();
            final long rowIndex = table.findFirstLong(pkColumnIndex, ((DBAccountRealmProxyInterface) object).realmGet$userId());

            if (rowIndex == Table.NO_MATCH) {

                canUpdate = false;

            } else {

                try {

                    objectContext.set(realm, table.getUncheckedRow(rowIndex), realm.schema.getColumnInfo(DBAccount.class), false, Collections.<String> emptyList());
                    realmObject = new io.realm.DBAccountRealmProxy();
                    // The wrapper is cached before update runs, so links that lead back to this
                    // source object resolve to the same managed row instead of recursing again.
                    cache.put(object, (RealmObjectProxy) realmObject);

                } finally {

                    objectContext.clear();

                }

            }

        }

        if (canUpdate) {

            return update(realm, realmObject, object, cache);

        } else {

            return copy(realm, object, update, cache);

        }

    }

    /**
     * Creates a new row keyed by the source's userId and copies postCount and the four lists into
     * it; list items come from the cache or from the item proxy's copyOrUpdate with the same
     * update flag.
     */
    public static DBAccount copy(
        Realm realm,
        DBAccount newObject,
        boolean update,
        Map<RealmModel, RealmObjectProxy> cache) {

        RealmObjectProxy cachedRealmObject = cache.get(newObject);

        if (cachedRealmObject != null) {

            return (DBAccount) cachedRealmObject;

        }

        // Created with defaults off and no exclusions, so construction writes nothing beyond the
        // key and every field is set explicitly below.
        final DBAccount realmObject = realm.createObjectInternal(DBAccount.class, ((DBAccountRealmProxyInterface) newObject).realmGet$userId(), false, Collections.<String> emptyList());
        // The cache entry is added right after the row exists and before any list is walked, so a
        // cycle back to newObject links to this row.
        cache.put(newObject, (RealmObjectProxy) realmObject);
        ((DBAccountRealmProxyInterface) realmObject).realmSet$postCount(((DBAccountRealmProxyInterface) newObject).realmGet$postCount());

        final RealmList<DBFeed> feedsList = ((DBAccountRealmProxyInterface) newObject).realmGet$feeds();

        // A null source list is skipped, leaving the new row's list empty; items keep their source
        // order.
        if (feedsList != null) {

            final RealmList<DBFeed> feedsRealmList = ((DBAccountRealmProxyInterface) realmObject).realmGet$feeds();

            for (int i = 0; i < feedsList.size(); ++i) {

                final DBFeed feedsItem = feedsList.get(i);
                final DBFeed cacheFeed = (DBFeed) cache.get(feedsItem);

                if (cacheFeed != null) {

                    feedsRealmList.add(cacheFeed);

                } else {

                    feedsRealmList.add(DBFeedRealmProxy.copyOrUpdate(realm, feedsItem, update, cache));

                }

            }

        }

        final RealmList<DBString> postIdsList = ((DBAccountRealmProxyInterface) newObject).realmGet$postIds();

        if (postIdsList != null) {

            final RealmList<DBString> postIdsRealmList = ((DBAccountRealmProxyInterface) realmObject).realmGet$postIds();

            for (int i = 0; i < postIdsList.size(); ++i) {

                final DBString postIdsItem = postIdsList.get(i);
                final DBString cachepostIds = (DBString) cache.get(postIdsItem);

                if (cachepostIds != null) {

                    postIdsRealmList.add(cachepostIds);

                } else {

                    postIdsRealmList.add(DBStringRealmProxy.copyOrUpdate(realm, postIdsItem, update, cache));

                }

            }

        }

        final RealmList<DBString> postIdsForVisitList = ((DBAccountRealmProxyInterface) newObject).realmGet$postIdsForVisit();

        if (postIdsForVisitList != null) {

            final RealmList<DBString> postIdsForVisitRealmList = ((DBAccountRealmProxyInterface) realmObject).realmGet$postIdsForVisit();

            for (int i = 0; i < postIdsForVisitList.size(); ++i) {

                final DBString postIdsForVisitItem = postIdsForVisitList.get(i);
                final DBString cachepostIdsForVisit = (DBString) cache.get(postIdsForVisitItem);

                if (cachepostIdsForVisit != null) {

                    postIdsForVisitRealmList.add(cachepostIdsForVisit);

                } else {

                    postIdsForVisitRealmList.add(DBStringRealmProxy.copyOrUpdate(realm, postIdsForVisitItem, update, cache));

                }

            }

        }

        final RealmList<DBString> notificationsIdsList = ((DBAccountRealmProxyInterface) newObject).realmGet$notificationsIds();

        if (notificationsIdsList != null) {

            final RealmList<DBString> notificationsIdsRealmList = ((DBAccountRealmProxyInterface) realmObject).realmGet$notificationsIds();

            for (int i = 0; i < notificationsIdsList.size(); ++i) {

                final DBString notificationsIdsItem = notificationsIdsList.get(i);
                final DBString cachenotificationsIds = (DBString) cache.get(notificationsIdsItem);

                if (cachenotificationsIds != null) {

                    notificationsIdsRealmList.add(cachenotificationsIds);

                } else {

                    notificationsIdsRealmList.add(DBStringRealmProxy.copyOrUpdate(realm, notificationsIdsItem, update, cache));

                }

            }

        }

        return realmObject;

    }

    /**
     * Writes one account straight through native table and link-list calls without building
     * proxies, and returns its row index. An object already managed by a realm with this path is
     * not written; its own row index is returned.
     */
    public static long insert(Realm realm, DBAccount object, Map<RealmModel, Long> cache) {

        if (object instanceof RealmObjectProxy &&
            ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null &&
            ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {

            return ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getIndex();

        }

        final Table table = realm.getTable(DBAccount.class);
        final long tableNativePtr = table.getNativePtr();
        final DBAccountColumnInfo columnInfo = (DBAccountColumnInfo) realm.schema.getColumnInfo(DBAccount.class);
        final long pkColumnIndex = table.getPrimaryKey();
        long rowIndex = Table.NO_MATCH;
        // The int key is boxed here so it can be passed to the duplicate-key exception as an
        // object.
        Object primaryKeyValue = ((DBAccountRealmProxyInterface) object).realmGet$userId();

        if (primaryKeyValue != null) {

            rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, ((DBAccountRealmProxyInterface) object).realmGet$userId());

        }

        // insert never overwrites: a new row is created for an unused key, and an existing row
        // with the same userId raises the duplicate primary key exception.
        if (rowIndex == Table.NO_MATCH) {

            rowIndex = OsObject.createRowWithPrimaryKey(realm.sharedRealm, table, ((DBAccountRealmProxyInterface) object).realmGet$userId());

        } else {

            Table.throwDuplicatePrimaryKeyException(primaryKeyValue);

        }

        // The row index is cached before the lists are written, so links that lead back to this
        // object resolve to this row rather than recursing.
        cache.put(object, rowIndex);
        // The trailing false flag separates this write from the default-value write used during
        // construction.
        Table.nativeSetLong(tableNativePtr, columnInfo.postCountIndex, rowIndex, ((DBAccountRealmProxyInterface) object).realmGet$postCount(), false);
        final RealmList<DBFeed> feedsList = ((DBAccountRealmProxyInterface) object).realmGet$feeds();

        if (feedsList != null) {

            // The row was just created, so its link lists start empty and are only appended to
            // here.
            final long feedsNativeLinkViewPtr = Table.nativeGetLinkView(tableNativePtr, columnInfo.feedsIndex, rowIndex);

            for (DBFeed feedsItem : feedsList) {

                // Items already in the cache reuse their row index; others are inserted by the
                // DBFeed proxy, which adds them to the same cache.
                Long cacheItemIndexfeeds = cache.get(feedsItem);

                if (cacheItemIndexfeeds == null) {

                    cacheItemIndexfeeds = DBFeedRealmProxy.insert(realm, feedsItem, cache);

                }

                LinkView.nativeAdd(feedsNativeLinkViewPtr, cacheItemIndexfeeds);

            }

        }

        // The DBString lists are written like feeds, each resolving items through the cache or
        // DBStringRealmProxy.insert.
        final RealmList<DBString> postIdsList = ((DBAccountRealmProxyInterface) object).realmGet$postIds();

        if (postIdsList != null) {

            final long postIdsNativeLinkViewPtr = Table.nativeGetLinkView(tableNativePtr, columnInfo.postIdsIndex, rowIndex);

            for (DBString postIdsItem : postIdsList) {

                Long cacheItemIndexpostIds = cache.get(postIdsItem);

                if (cacheItemIndexpostIds == null) {

                    cacheItemIndexpostIds = DBStringRealmProxy.insert(realm, postIdsItem, cache);

                }

                LinkView.nativeAdd(postIdsNativeLinkViewPtr, cacheItemIndexpostIds);

            }

        }

        final RealmList<DBString> postIdsForVisitList = ((DBAccountRealmProxyInterface) object).realmGet$postIdsForVisit();

        if (postIdsForVisitList != null) {

            final long postIdsForVisitNativeLinkViewPtr = Table.nativeGetLinkView(tableNativePtr, columnInfo.postIdsForVisitIndex, rowIndex);

            for (DBString postIdsForVisitItem : postIdsForVisitList) {

                Long cacheItemIndexpostIdsForVisit = cache.get(postIdsForVisitItem);

                if (cacheItemIndexpostIdsForVisit == null) {

                    cacheItemIndexpostIdsForVisit = DBStringRealmProxy.insert(realm, postIdsForVisitItem, cache);

                }

                LinkView.nativeAdd(postIdsForVisitNativeLinkViewPtr, cacheItemIndexpostIdsForVisit);

            }

        }

        final RealmList<DBString> notificationsIdsList = ((DBAccountRealmProxyInterface) object).realmGet$notificationsIds();

        if (notificationsIdsList != null) {

            final long notificationsIdsNativeLinkViewPtr = Table.nativeGetLinkView(tableNativePtr, columnInfo.notificationsIdsIndex, rowIndex);

            for (DBString notificationsIdsItem : notificationsIdsList) {

                Long cacheItemIndexnotificationsIds = cache.get(notificationsIdsItem);

                if (cacheItemIndexnotificationsIds == null) {

                    cacheItemIndexnotificationsIds = DBStringRealmProxy.insert(realm, notificationsIdsItem, cache);

                }

                LinkView.nativeAdd(notificationsIdsNativeLinkViewPtr, cacheItemIndexnotificationsIds);

            }

        }

        return rowIndex;

    }

    /**
     * Batch form of insert: the table, native pointer, column info and key column are resolved
     * once and then reused for every object the iterator yields.
     */
    public static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {

        final Table table = realm.getTable(DBAccount.class);
        final long tableNativePtr = table.getNativePtr();
        final DBAccountColumnInfo columnInfo = (DBAccountColumnInfo) realm.schema.getColumnInfo(DBAccount.class);
        final long pkColumnIndex = table.getPrimaryKey();
        DBAccount object = null;

        while (objects.hasNext()) {

            object = (DBAccount) objects.next();

            // Objects already in the cache, whether inserted earlier in this batch or reached
            // through another object's links, are skipped; for example an iterator yielding A then
            // A writes A once.
            if (cache.containsKey(object)) {

                continue;

            }

            if (object instanceof RealmObjectProxy &&
                ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null &&
                ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {

                // A managed object of a realm with this path is recorded with its existing row
                // index, so later links to it resolve without writing.
                cache.put(object, ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getIndex());
                continue;

            }

            long rowIndex = Table.NO_MATCH;
            Object primaryKeyValue = ((DBAccountRealmProxyInterface) object).realmGet$userId();

            if (primaryKeyValue != null) {

                rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, ((DBAccountRealmProxyInterface) object).realmGet$userId());

            }

            // As in the single form, a userId that is already stored raises the duplicate primary
            // key exception and stops the batch.
            if (rowIndex == Table.NO_MATCH) {

                rowIndex = OsObject.createRowWithPrimaryKey(realm.sharedRealm, table, ((DBAccountRealmProxyInterface) object).realmGet$userId());

            } else {

                Table.throwDuplicatePrimaryKeyException(primaryKeyValue);

            }

            // Cached before the lists are written so cycles within the batch resolve to this row.
            cache.put(object, rowIndex);
            Table.nativeSetLong(tableNativePtr, columnInfo.postCountIndex, rowIndex, ((DBAccountRealmProxyInterface) object).realmGet$postCount(), false);
            final RealmList<DBFeed> feedsList = ((DBAccountRealmProxyInterface) object).realmGet$feeds();

            if (feedsList != null) {

                final long feedsNativeLinkViewPtr = Table.nativeGetLinkView(tableNativePtr, columnInfo.feedsIndex, rowIndex);

                for (DBFeed feedsItem : feedsList) {

                    Long cacheItemIndexfeeds = cache.get(feedsItem);

                    if (cacheItemIndexfeeds == null) {

                        cacheItemIndexfeeds = DBFeedRealmProxy.insert(realm, feedsItem, cache);

                    }

                    LinkView.nativeAdd(feedsNativeLinkViewPtr, cacheItemIndexfeeds);

                }

            }

            final RealmList<DBString> postIdsList = ((DBAccountRealmProxyInterface) object).realmGet$postIds();

            if (postIdsList != null) {

                final long postIdsNativeLinkViewPtr = Table.nativeGetLinkView(tableNativePtr, columnInfo.postIdsIndex, rowIndex);

                for (DBString postIdsItem : postIdsList) {

                    Long cacheItemIndexpostIds = cache.get(postIdsItem);

                    if (cacheItemIndexpostIds == null) {

                        cacheItemIndexpostIds = DBStringRealmProxy.insert(realm, postIdsItem, cache);

                    }

                    LinkView.nativeAdd(postIdsNativeLinkViewPtr, cacheItemIndexpostIds);

                }

            }

            final RealmList<DBString> postIdsForVisitList = ((DBAccountRealmProxyInterface) object).realmGet$postIdsForVisit();

            if (postIdsForVisitList != null) {

                final long postIdsForVisitNativeLinkViewPtr = Table.nativeGetLinkView(tableNativePtr, columnInfo.postIdsForVisitIndex, rowIndex);

                for (DBString postIdsForVisitItem : postIdsForVisitList) {

                    Long cacheItemIndexpostIdsForVisit = cache.get(postIdsForVisitItem);

                    if (cacheItemIndexpostIdsForVisit == null) {

                        cacheItemIndexpostIdsForVisit = DBStringRealmProxy.insert(realm, postIdsForVisitItem, cache);

                    }

                    LinkView.nativeAdd(postIdsForVisitNativeLinkViewPtr, cacheItemIndexpostIdsForVisit);

                }

            }

            final RealmList<DBString> notificationsIdsList = ((DBAccountRealmProxyInterface) object).realmGet$notificationsIds();

            if (notificationsIdsList != null) {

                final long notificationsIdsNativeLinkViewPtr = Table.nativeGetLinkView(tableNativePtr, columnInfo.notificationsIdsIndex, rowIndex);

                for (DBString notificationsIdsItem : notificationsIdsList) {

                    Long cacheItemIndexnotificationsIds = cache.get(notificationsIdsItem);

                    if (cacheItemIndexnotificationsIds == null) {

                        cacheItemIndexnotificationsIds = DBStringRealmProxy.insert(realm, notificationsIdsItem, cache);

                    }

                    LinkView.nativeAdd(notificationsIdsNativeLinkViewPtr, cacheItemIndexnotificationsIds);

                }

            }

        }

    }

    /**
     * Like insert, but an existing row with the same userId is reused and overwritten instead of
     * rejected. postCount is rewritten and each list is cleared and rebuilt, with items resolved
     * through insertOrUpdate on their own proxies.
     */
    public static long insertOrUpdate(Realm realm, DBAccount object, Map<RealmModel, Long> cache) {

        if (object instanceof RealmObjectProxy &&
            ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null &&
            ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {

            return ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getIndex();

        }

        final Table table = realm.getTable(DBAccount.class);
        final long tableNativePtr = table.getNativePtr();
        final DBAccountColumnInfo columnInfo = (DBAccountColumnInfo) realm.schema.getColumnInfo(DBAccount.class);
        final long pkColumnIndex = table.getPrimaryKey();
        long rowIndex = Table.NO_MATCH;
        Object primaryKeyValue = ((DBAccountRealmProxyInterface) object).realmGet$userId();

        if (primaryKeyValue != null) {

            rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, ((DBAccountRealmProxyInterface) object).realmGet$userId());

        }

        // Only a missing key creates a row; a found row index is used as is.
        if (rowIndex == Table.NO_MATCH) {

            rowIndex = OsObject.createRowWithPrimaryKey(realm.sharedRealm, table, ((DBAccountRealmProxyInterface) object).realmGet$userId());

        }

        cache.put(object, rowIndex);
        Table.nativeSetLong(tableNativePtr, columnInfo.postCountIndex, rowIndex, ((DBAccountRealmProxyInterface) object).realmGet$postCount(), false);
        // Each list is cleared even when the source list is null, so null empties it. For example,
        // a stored userId 7 holding three feeds, written with feeds null, keeps its key and ends
        // with no feeds.
        final long feedsNativeLinkViewPtr = Table.nativeGetLinkView(tableNativePtr, columnInfo.feedsIndex, rowIndex);
        LinkView.nativeClear(feedsNativeLinkViewPtr);
        RealmList<DBFeed> feedsList = ((DBAccountRealmProxyInterface) object).realmGet$feeds();

        if (feedsList != null) {

            for (DBFeed feedsItem : feedsList) {

                Long cacheItemIndexfeeds = cache.get(feedsItem);

                if (cacheItemIndexfeeds == null) {

                    // Items not yet cached go through the DBFeed proxy's insertOrUpdate, so linked
                    // rows with matching keys are also overwritten rather than duplicated.
                    cacheItemIndexfeeds = DBFeedRealmProxy.insertOrUpdate(realm, feedsItem, cache);

                }

                LinkView.nativeAdd(feedsNativeLinkViewPtr, cacheItemIndexfeeds);

            }

        }

        // The DBString lists repeat the same clear-then-rebuild step.
        final long postIdsNativeLinkViewPtr = Table.nativeGetLinkView(tableNativePtr, columnInfo.postIdsIndex, rowIndex);
        LinkView.nativeClear(postIdsNativeLinkViewPtr);
        RealmList<DBString> postIdsList = ((DBAccountRealmProxyInterface) object).realmGet$postIds();

        if (postIdsList != null) {

            for (DBString postIdsItem : postIdsList) {

                Long cacheItemIndexpostIds = cache.get(postIdsItem);

                if (cacheItemIndexpostIds == null) {

                    cacheItemIndexpostIds = DBStringRealmProxy.insertOrUpdate(realm, postIdsItem, cache);

                }

                LinkView.nativeAdd(postIdsNativeLinkViewPtr, cacheItemIndexpostIds);

            }

        }

        final long postIdsForVisitNativeLinkViewPtr = Table.nativeGetLinkView(tableNativePtr, columnInfo.postIdsForVisitIndex, rowIndex);
        LinkView.nativeClear(postIdsForVisitNativeLinkViewPtr);
        RealmList<DBString> postIdsForVisitList = ((DBAccountRealmProxyInterface) object).realmGet$postIdsForVisit();

        if (postIdsForVisitList != null) {

            for (DBString postIdsForVisitItem : postIdsForVisitList) {

                Long cacheItemIndexpostIdsForVisit = cache.get(postIdsForVisitItem);

                if (cacheItemIndexpostIdsForVisit == null) {

                    cacheItemIndexpostIdsForVisit = DBStringRealmProxy.insertOrUpdate(realm, postIdsForVisitItem, cache);

                }

                LinkView.nativeAdd(postIdsForVisitNativeLinkViewPtr, cacheItemIndexpostIdsForVisit);

            }

        }

        final long notificationsIdsNativeLinkViewPtr = Table.nativeGetLinkView(tableNativePtr, columnInfo.notificationsIdsIndex, rowIndex);
        LinkView.nativeClear(notificationsIdsNativeLinkViewPtr);
        RealmList<DBString> notificationsIdsList = ((DBAccountRealmProxyInterface) object).realmGet$notificationsIds();

        if (notificationsIdsList != null) {

            for (DBString notificationsIdsItem : notificationsIdsList) {

                Long cacheItemIndexnotificationsIds = cache.get(notificationsIdsItem);

                if (cacheItemIndexnotificationsIds == null) {

                    cacheItemIndexnotificationsIds = DBStringRealmProxy.insertOrUpdate(realm, notificationsIdsItem, cache);

                }

                LinkView.nativeAdd(notificationsIdsNativeLinkViewPtr, cacheItemIndexnotificationsIds);

            }

        }

        return rowIndex;

    }

    /**
     * Batch form of insertOrUpdate: same per-object steps with the table, pointer and column info
     * resolved once.
     */
    public static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {

        final Table table = realm.getTable(DBAccount.class);
        final long tableNativePtr = table.getNativePtr();
        final DBAccountColumnInfo columnInfo = (DBAccountColumnInfo) realm.schema.getColumnInfo(DBAccount.class);
        final long pkColumnIndex = table.getPrimaryKey();
        DBAccount object = null;

        while (objects.hasNext()) {

            object = (DBAccount) objects.next();

            // Cached objects are skipped, so an object that appears twice, or was already reached
            // through a link, is written only once.
            if (cache.containsKey(object)) {

                continue;

            }

            if (object instanceof RealmObjectProxy &&
                ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null &&
                ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {

                cache.put(object, ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getIndex());
                continue;

            }

            long rowIndex = Table.NO_MATCH;
            Object primaryKeyValue = ((DBAccountRealmProxyInterface) object).realmGet$userId();

            if (primaryKeyValue != null) {

                rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, ((DBAccountRealmProxyInterface) object).realmGet$userId());

            }

            // A missing key creates a row; a found one is overwritten without an error.
            if (rowIndex == Table.NO_MATCH) {

                rowIndex = OsObject.createRowWithPrimaryKey(realm.sharedRealm, table, ((DBAccountRealmProxyInterface) object).realmGet$userId());

            }

            cache.put(object, rowIndex);
            Table.nativeSetLong(tableNativePtr, columnInfo.postCountIndex, rowIndex, ((DBAccountRealmProxyInterface) object).realmGet$postCount(), false);
            // Lists are cleared before rebuilding, so each row ends with exactly the source's
            // items, or none when the source list is null.
            final long feedsNativeLinkViewPtr = Table.nativeGetLinkView(tableNativePtr, columnInfo.feedsIndex, rowIndex);
            LinkView.nativeClear(feedsNativeLinkViewPtr);
            RealmList<DBFeed> feedsList = ((DBAccountRealmProxyInterface) object).realmGet$feeds();

            if (feedsList != null) {

                for (DBFeed feedsItem : feedsList) {

                    Long cacheItemIndexfeeds = cache.get(feedsItem);

                    if (cacheItemIndexfeeds == null) {

                        cacheItemIndexfeeds = DBFeedRealmProxy.insertOrUpdate(realm, feedsItem, cache);

                    }

                    LinkView.nativeAdd(feedsNativeLinkViewPtr, cacheItemIndexfeeds);

                }

            }

            final long postIdsNativeLinkViewPtr = Table.nativeGetLinkView(tableNativePtr, columnInfo.postIdsIndex, rowIndex);
            LinkView.nativeClear(postIdsNativeLinkViewPtr);
            RealmList<DBString> postIdsList = ((DBAccountRealmProxyInterface) object).realmGet$postIds();

            if (postIdsList != null) {

                for (DBString postIdsItem : postIdsList) {

                    Long cacheItemIndexpostIds = cache.get(postIdsItem);

                    if (cacheItemIndexpostIds == null) {

                        cacheItemIndexpostIds = DBStringRealmProxy.insertOrUpdate(realm, postIdsItem, cache);

                    }

                    LinkView.nativeAdd(postIdsNativeLinkViewPtr, cacheItemIndexpostIds);

                }

            }

            final long postIdsForVisitNativeLinkViewPtr = Table.nativeGetLinkView(tableNativePtr, columnInfo.postIdsForVisitIndex, rowIndex);
            LinkView.nativeClear(postIdsForVisitNativeLinkViewPtr);
            RealmList<DBString> postIdsForVisitList = ((DBAccountRealmProxyInterface) object).realmGet$postIdsForVisit();

            if (postIdsForVisitList != null) {

                for (DBString postIdsForVisitItem : postIdsForVisitList) {

                    Long cacheItemIndexpostIdsForVisit = cache.get(postIdsForVisitItem);

                    if (cacheItemIndexpostIdsForVisit == null) {

                        cacheItemIndexpostIdsForVisit = DBStringRealmProxy.insertOrUpdate(realm, postIdsForVisitItem, cache);

                    }

                    LinkView.nativeAdd(postIdsForVisitNativeLinkViewPtr, cacheItemIndexpostIdsForVisit);

                }

            }

            final long notificationsIdsNativeLinkViewPtr = Table.nativeGetLinkView(tableNativePtr, columnInfo.notificationsIdsIndex, rowIndex);
            LinkView.nativeClear(notificationsIdsNativeLinkViewPtr);
            RealmList<DBString> notificationsIdsList = ((DBAccountRealmProxyInterface) object).realmGet$notificationsIds();

            if (notificationsIdsList != null) {

                for (DBString notificationsIdsItem : notificationsIdsList) {

                    Long cacheItemIndexnotificationsIds = cache.get(notificationsIdsItem);

                    if (cacheItemIndexnotificationsIds == null) {

                        cacheItemIndexnotificationsIds = DBStringRealmProxy.insertOrUpdate(realm, notificationsIdsItem, cache);

                    }

                    LinkView.nativeAdd(notificationsIdsNativeLinkViewPtr, cacheItemIndexnotificationsIds);

                }

            }

        }

    }

    /**
     * Builds an unmanaged copy of a managed account up to maxDepth levels of links. The cache maps
     * each managed object to its copy and the shallowest depth at which it was copied, so shared
     * and cyclic links resolve to one copy.
     */
    public static DBAccount createDetachedCopy(
        DBAccount realmObject,
        int currentDepth,
        int maxDepth,
        Map<RealmModel, CacheData<RealmModel>> cache) {

        // Past the depth limit, or for a null object, no copy is made; list elements at that level
        // become null entries in the parent list.
        if (currentDepth > maxDepth || realmObject == null) {

            return null;

        }

        final CacheData<RealmModel> cachedObject = (CacheData) cache.get(realmObject);

        final DBAccount standaloneObject;
        if (cachedObject == null) {

            standaloneObject = new DBAccount();
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, standaloneObject));

        } else {

            // A copy made at this depth or shallower already has at least as many levels as this
            // call could give, so it is returned as is.
            if (currentDepth >= cachedObject.minDepth) {

                return (DBAccount) cachedObject.object;

            }

            // Reached again at a shallower depth: the same copy object is refilled with more
            // levels, so references already handed out see the deeper result.
            standaloneObject = (DBAccount) cachedObject.object;
            cachedObject.minDepth = currentDepth;

        }

        ((DBAccountRealmProxyInterface) standaloneObject).realmSet$userId(((DBAccountRealmProxyInterface) realmObject).realmGet$userId());
        ((DBAccountRealmProxyInterface) standaloneObject).realmSet$postCount(((DBAccountRealmProxyInterface) realmObject).realmGet$postCount());

        // At the limit the lists are cut to null. For example, maxDepth 0 copies userId and
        // postCount and sets all four lists to null.
        if (currentDepth == maxDepth) {

            ((DBAccountRealmProxyInterface) standaloneObject).realmSet$feeds(null);

        } else {

            // Below the limit a new unmanaged list is attached and filled with copies made at
            // depth plus one; with maxDepth 1 the items are copied but their own links are cut.
            final RealmList<DBFeed> managedfeedsList = ((DBAccountRealmProxyInterface) realmObject).realmGet$feeds();
            final RealmList<DBFeed> standalonefeedsList = new RealmList<DBFeed>();
            ((DBAccountRealmProxyInterface) standaloneObject).realmSet$feeds(standalonefeedsList);
            final int nextDepth = currentDepth + 1;
            final int size = managedfeedsList.size();

            for (int i = 0; i < size; i++) {

                final DBFeed item = DBFeedRealmProxy.createDetachedCopy(managedfeedsList.get(i), nextDepth, maxDepth, cache);
                standalonefeedsList.add(item);

            }

        }

        if (currentDepth == maxDepth) {

            ((DBAccountRealmProxyInterface) standaloneObject).realmSet$postIds(null);

        } else {

            // The DBString lists follow the same cut-or-descend rule with
            // DBStringRealmProxy.createDetachedCopy.
            final RealmList<DBString> managedpostIdsList = ((DBAccountRealmProxyInterface) realmObject).realmGet$postIds();
            final RealmList<DBString> standalonepostIdsList = new RealmList<DBString>();
            ((DBAccountRealmProxyInterface) standaloneObject).realmSet$postIds(standalonepostIdsList);
            final int nextDepth = currentDepth + 1;
            final int size = managedpostIdsList.size();

            for (int i = 0; i < size; i++) {

                final DBString item = DBStringRealmProxy.createDetachedCopy(managedpostIdsList.get(i), nextDepth, maxDepth, cache);
                standalonepostIdsList.add(item);

            }

        }

        if (currentDepth == maxDepth) {

            ((DBAccountRealmProxyInterface) standaloneObject).realmSet$postIdsForVisit(null);

        } else {

            final RealmList<DBString> managedpostIdsForVisitList = ((DBAccountRealmProxyInterface) realmObject).realmGet$postIdsForVisit();
            final RealmList<DBString> standalonepostIdsForVisitList = new RealmList<DBString>();
            ((DBAccountRealmProxyInterface) standaloneObject).realmSet$postIdsForVisit(standalonepostIdsForVisitList);
            final int nextDepth = currentDepth + 1;
            final int size = managedpostIdsForVisitList.size();

            for (int i = 0; i < size; i++) {

                final DBString item = DBStringRealmProxy.createDetachedCopy(managedpostIdsForVisitList.get(i), nextDepth, maxDepth, cache);
                standalonepostIdsForVisitList.add(item);

            }

        }

        if (currentDepth == maxDepth) {

            ((DBAccountRealmProxyInterface) standaloneObject).realmSet$notificationsIds(null);

        } else {

            final RealmList<DBString> managednotificationsIdsList = ((DBAccountRealmProxyInterface) realmObject).realmGet$notificationsIds();
            final RealmList<DBString> standalonenotificationsIdsList = new RealmList<DBString>();
            ((DBAccountRealmProxyInterface) standaloneObject).realmSet$notificationsIds(standalonenotificationsIdsList);
            final int nextDepth = currentDepth + 1;
            final int size = managednotificationsIdsList.size();

            for (int i = 0; i < size; i++) {

                final DBString item = DBStringRealmProxy.createDetachedCopy(managednotificationsIdsList.get(i), nextDepth, maxDepth, cache);
                standalonenotificationsIdsList.add(item);

            }

        }

        return standaloneObject;

    }

    /**
     * Overwrites an existing managed account with a source object's postCount and lists; userId is
     * not written, since the row was found by that key. Each managed list is cleared and refilled
     * with items from the cache or from copyOrUpdate with update forced to true, so linked rows
     * are updated too.
     */
    static DBAccount update(Realm realm,
        DBAccount realmObject,
        DBAccount newObject,
        Map<RealmModel, RealmObjectProxy> cache) {

        ((DBAccountRealmProxyInterface) realmObject).realmSet$postCount(((DBAccountRealmProxyInterface) newObject).realmGet$postCount());
        final RealmList<DBFeed> feedsList = ((DBAccountRealmProxyInterface) newObject).realmGet$feeds();
        final RealmList<DBFeed> feedsRealmList = ((DBAccountRealmProxyInterface) realmObject).realmGet$feeds();
        // The target list is cleared before the null check, so a null source list leaves the
        // managed list empty.
        feedsRealmList.clear();

        if (feedsList != null) {

            for (int i = 0; i < feedsList.size(); ++i) {

                final DBFeed feedsItem = feedsList.get(i);
                final DBFeed cachefeeds = (DBFeed) cache.get(feedsItem);

                if (cachefeeds != null) {

                    feedsRealmList.add(cachefeeds);

                } else {

                    // update is passed as true here regardless of the caller's flag, so nested
                    // items with matching keys are overwritten rather than duplicated.
                    feedsRealmList.add(DBFeedRealmProxy.copyOrUpdate(realm, feedsItem, true, cache));

                }

            }

        }

        final RealmList<DBString> postIdsList = ((DBAccountRealmProxyInterface) newObject).realmGet$postIds();
        final RealmList<DBString> postIdsRealmList = ((DBAccountRealmProxyInterface) realmObject).realmGet$postIds();
        // postIds is replaced the same way as feeds.
        postIdsRealmList.clear();

        if (postIdsList != null) {

            for (int i = 0; i < postIdsList.size(); ++i) {

                final DBString postIdsItem = postIdsList.get(i);
                final DBString cachepostIds = (DBString) cache.get(postIdsItem);

                if (cachepostIds != null) {

                    postIdsRealmList.add(cachepostIds);

                } else {

                    postIdsRealmList.add(DBStringRealmProxy.copyOrUpdate(realm, postIdsItem, true, cache));

                }

            }

        }

        final RealmList<DBString> postIdsForVisitList = ((DBAccountRealmProxyInterface) newObject).realmGet$postIdsForVisit();
        final RealmList<DBString> postIdsForVisitRealmList = ((DBAccountRealmProxyInterface) realmObject).realmGet$postIdsForVisit();
        // postIdsForVisit is replaced the same way.
        postIdsForVisitRealmList.clear();

        if (postIdsForVisitList != null) {

            for (int i = 0; i < postIdsForVisitList.size(); ++i) {

                final DBString postIdsForVisitItem = postIdsForVisitList.get(i);
                final DBString cachepostIdsForVisit = (DBString) cache.get(postIdsForVisitItem);

                if (cachepostIdsForVisit != null) {

                    postIdsForVisitRealmList.add(cachepostIdsForVisit);

                } else {

                    postIdsForVisitRealmList.add(DBStringRealmProxy.copyOrUpdate(realm, postIdsForVisitItem, true, cache));

                }

            }

        }

        final RealmList<DBString> notificationsIdsList = ((DBAccountRealmProxyInterface) newObject).realmGet$notificationsIds();
        final RealmList<DBString> notificationsIdsRealmList = ((DBAccountRealmProxyInterface) realmObject).realmGet$notificationsIds();
        // notificationsIds is replaced the same way.
        notificationsIdsRealmList.clear();

        if (notificationsIdsList != null) {

            for (int i = 0; i < notificationsIdsList.size(); ++i) {

                final DBString notificationsIdsItem = notificationsIdsList.get(i);
                final DBString cachenotificationsIds = (DBString) cache.get(notificationsIdsItem);

                if (cachenotificationsIds != null) {

                    notificationsIdsRealmList.add(cachenotificationsIds);

                } else {

                    notificationsIdsRealmList.add(DBStringRealmProxy.copyOrUpdate(realm, notificationsIdsItem, true, cache));

                }

            }

        }

        return realmObject;

    }

    @Override
    public ProxyState<?> realmGet$proxyState() {

        // Returns the state set by realm$injectObjectContext, or null if it never ran.
        return proxyState;

    }

    /**
     * Hashes the row's identity, not its field values: realm path, table name and row index. Two
     * proxies on the same row of the same file hash alike, which keeps this in step with equals.
     */
    @Override
    public int hashCode() {

        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = proxyState.getRow$realm().getTable().getName();
        long rowIndex = proxyState.getRow$realm().getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit row index into an int by XORing its high and low halves; a small index
        // such as 5 contributes just 5.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;

    }

    /**
     * Two proxies are equal when they point at the same row index of the same table in a realm
     * with the same path, even if they are separate instances read at different times.
     */
    @Override
    public boolean equals(Object o) {

        if (this == o) {

            return true;

        }

        // getClass must match exactly, so a plain DBAccount never equals a proxy, even with
        // identical field values.
        if (o == null || getClass() != o.getClass()) {

            return false;

        }

        DBAccountRealmProxy aDBAccount = (DBAccountRealmProxy) o;

        String path = proxyState.getRealm$realm().getPath();
        String otherPath = aDBAccount.proxyState.getRealm$realm().getPath();
        // Null paths count as equal only to each other, mirroring the null handling in hashCode.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.getRow$realm().getTable().getName();
        String otherTableName = aDBAccount.proxyState.getRow$realm().getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        return proxyState.getRow$realm().getIndex() == aDBAccount.proxyState.getRow$realm().getIndex();

    }

}
