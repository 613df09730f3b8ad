/*
 * Reads and writes rows of the beacon_regions table through a RoomDatabase, turning the uuid,
 * major, minor, order_id and id columns into BeaconRegion objects and back. insertAll, delete and
 * deleteAll each run in their own transaction on the calling thread, and findBeaconRegionsForOrder
 * queries synchronously. The three LiveData methods wrap a prepared query in a Callable that the
 * database's invalidation tracker reruns when the tables it watches change.
 * getOrderAndBeaconRegions reads every orders row, collects the order ids, and has
 * __fetchRelationshipBeaconRegions fill each order's region list through batched IN queries, all
 * inside one transaction. One shared RoomConverters instance converts UUID, Instant, InputType and
 * PickupConfig values on every path.
 */
package com.radiusnetworks.flybuy.sdk.data.room.dao;

import android.database.Cursor;

import androidx.collection.LongSparseArray;
import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.radiusnetworks.flybuy.sdk.data.common.InputType;
import com.radiusnetworks.flybuy.sdk.data.customer.CustomerInfo;
import com.radiusnetworks.flybuy.sdk.data.location.CircularRegion;
import com.radiusnetworks.flybuy.sdk.data.pickup_config.PickupConfig;
import com.radiusnetworks.flybuy.sdk.data.room.RoomConverters;
import com.radiusnetworks.flybuy.sdk.data.room.domain.BeaconRegion;
import com.radiusnetworks.flybuy.sdk.data.room.domain.Order;
import com.radiusnetworks.flybuy.sdk.data.room.domain.OrderAndBeaconRegions;
import com.radiusnetworks.flybuy.sdk.data.room.domain.PickupWindow;
import com.radiusnetworks.flybuy.sdk.data.room.domain.Site;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.threeten.bp.Instant;

/**
 * Unchecked and deprecation warnings are suppressed for the whole class, which covers members such
 * as the anonymous Callables and their finalize overrides.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class BeaconRegionDao_Impl implements BeaconRegionDao {
  // Database that every statement and query in this class runs against. Its beginTransaction and
  // endTransaction calls bracket each write and the relation read in getOrderAndBeaconRegions.
  private final RoomDatabase __db;

  // Holds and binds the INSERT OR REPLACE statement used by insertAll. One adapter instance serves
  // every insert for the life of this object.
  private final EntityInsertionAdapter<BeaconRegion> __insertionAdapterOfBeaconRegion;

  // A single converter shared by the insert binding and by every read path. Any change to its
  // UUID, Instant, InputType or PickupConfig conversions therefore affects both the stored form
  // and the objects read back.
  private final RoomConverters __roomConverters = new RoomConverters();

  // Deletes one row matched by its id. Only delete uses it.
  private final EntityDeletionOrUpdateAdapter<BeaconRegion> __deletionAdapterOfBeaconRegion;

  // Reusable statement that empties the table. deleteAll acquires it and releases it afterwards so
  // that the holder can hand it out again.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Builds the three statement holders around the given database. The anonymous insert adapter
  // captures __roomConverters, which field initialisation sets before this body runs.
  public BeaconRegionDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBeaconRegion = new EntityInsertionAdapter<BeaconRegion>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE replaces the existing row on a uniqueness conflict instead of failing.
        // nullif(?, 0) stores NULL when the entity's id is 0, so a region that has no id yet is
        // inserted without an explicit one. A non-zero id is written as given, so inserting a
        // region with the id of an existing row replaces that row.
        return "INSERT OR REPLACE INTO `beacon_regions` (`uuid`,`major`,`minor`,`order_id`,`id`) VALUES (?,?,?,?,nullif(?, 0))";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BeaconRegion value) {
        final String _tmp;
        // The UUID is stored in the converter's string form. A null result is bound as SQL NULL,
        // because bindString needs a non-null value.
        _tmp = __roomConverters.uuidToString(value.getUuid());
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, _tmp);
        }
        // major and minor are nullable Integers. A null value is bound as NULL instead of being
        // unboxed, since unboxing a null would throw a NullPointerException.
        if (value.getMajor() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getMajor());
        }
        if (value.getMinor() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getMinor());
        }
        // order_id is bound from a primitive with no null branch, so every region always carries
        // an order id when it is stored.
        stmt.bindLong(4, value.getOrderId());
        // The fifth parameter feeds nullif in the SQL above. For example, an id of 0 is stored as
        // NULL, while an id of 7 is stored as 7 and replaces any row that already has id 7.
        stmt.bindLong(5, value.getId());
      }
    };
    this.__deletionAdapterOfBeaconRegion = new EntityDeletionOrUpdateAdapter<BeaconRegion>(__db) {
      @Override
      public String createQuery() {
        // Only the id column is matched, so the region passed to delete must carry its stored id.
        // An id that matches no row deletes nothing and does not raise an error.
        return "DELETE FROM `beacon_regions` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BeaconRegion value) {
        // The id is the only value bound. The other fields of the region play no part in the
        // delete.
        stmt.bindLong(1, value.getId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There is no WHERE clause, so every beacon region of every order is removed.
        final String _query = "DELETE FROM beacon_regions";
        return _query;
      }
    };
  }

  // Inserts all the given regions in one transaction. If any insert throws, none of the rows from
  // this call are kept. An empty array opens and commits a transaction that writes nothing.
  // Because of OR REPLACE, a region whose non-zero id already exists overwrites the stored row.
  @Override
  public void insertAll(final BeaconRegion... regions) {
    // The check runs before the transaction begins, so a call made from inside a suspending
    // transaction fails at once instead of mixing the two transaction styles.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfBeaconRegion.insert(regions);
      // Success is marked before the finally block runs. Without this line, endTransaction would
      // roll back the inserts.
      __db.setTransactionSuccessful();
    } finally {
      // Runs even when insert throws, so the transaction is always ended. On that path the success
      // flag was never set, and the inserts are rolled back.
      __db.endTransaction();
    }
  }

  // Removes the row whose id equals region's id, in its own transaction, and ignores every other
  // field of region.
  @Override
  public void delete(final BeaconRegion region) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the id and executes the DELETE. A missing row is not treated as an error.
      __deletionAdapterOfBeaconRegion.handle(region);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Empties beacon_regions in one transaction on the calling thread, whatever order the rows
  // belong to.
  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction begins. It is released in finally,
    // after endTransaction, so it goes back to its holder even when the delete fails.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the number of rows removed, but the count is discarded here.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Every acquire must be matched by this release. The holder can then hand the same compiled
      // statement to the next deleteAll call.
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  // Runs the query synchronously on the calling thread. It returns a new list of every region
  // whose order_id equals orderId, in the order SQLite returns the rows. An order with no regions
  // gives an empty list, never null.
  @Override
  public List<BeaconRegion> findBeaconRegionsForOrder(final int orderId) {
    final String _sql = "SELECT * FROM beacon_regions WHERE order_id = ?";
    // acquire takes one bind slot, for orderId, from Room's pool of query objects. The query
    // object is released in finally so it can be reused.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, orderId);
    __db.assertNotSuspendingTransaction();
    // The false argument tells DBUtil not to copy the cursor into memory, and the null argument
    // means no cancellation signal is passed.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name once, before the loop. getColumnIndexOrThrow throws
      // if a column is missing, so a table without the expected columns fails here instead of
      // producing partly filled objects.
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfMajor = CursorUtil.getColumnIndexOrThrow(_cursor, "major");
      final int _cursorIndexOfMinor = CursorUtil.getColumnIndexOrThrow(_cursor, "minor");
      final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "order_id");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      // getCount sizes the list to the number of matching rows, so adding the rows never makes it
      // grow.
      final List<BeaconRegion> _result = new ArrayList<BeaconRegion>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final BeaconRegion _item;
        final java.util.UUID _tmpUuid;
        final String _tmp;
        // A NULL uuid column is passed to the converter as null. What fromString returns for null
        // is up to RoomConverters.
        if (_cursor.isNull(_cursorIndexOfUuid)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfUuid);
        }
        _tmpUuid = __roomConverters.fromString(_tmp);
        final Integer _tmpMajor;
        if (_cursor.isNull(_cursorIndexOfMajor)) {
          _tmpMajor = null;
        } else {
          _tmpMajor = _cursor.getInt(_cursorIndexOfMajor);
        }
        final Integer _tmpMinor;
        if (_cursor.isNull(_cursorIndexOfMinor)) {
          _tmpMinor = null;
        } else {
          _tmpMinor = _cursor.getInt(_cursorIndexOfMinor);
        }
        final int _tmpOrderId;
        _tmpOrderId = _cursor.getInt(_cursorIndexOfOrderId);
        // The constructor takes only the four data fields, and the id is applied afterwards
        // through setId. Adding a field to BeaconRegion therefore means changing both this
        // constructor call and the column lookups above.
        _item = new BeaconRegion(_tmpUuid,_tmpMajor,_tmpMinor,_tmpOrderId);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        _result.add(_item);
      }
      // The list is returned only after every row is mapped. The finally block still closes the
      // cursor and releases the statement.
      return _result;
    } finally {
      // The cursor is closed before the statement is released, both on a normal return and when an
      // exception is thrown.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns LiveData over the whole table. The query does not run here. The Callable runs when the
  // LiveData becomes active and again each time the invalidation tracker reports a change to
  // beacon_regions.
  @Override
  public LiveData<List<BeaconRegion>> getAll() {
    final String _sql = "SELECT * FROM beacon_regions";
    // The query object is acquired once per getAll call and reused by every rerun of the Callable.
    // It is not released after each run, only from the Callable's finalize.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The false argument means the reruns are not put into a transaction context. This differs
    // from getOrderAndBeaconRegions, which reads two tables.
    return __db.getInvalidationTracker().createLiveData(new String[]{"beacon_regions"}, false, new Callable<List<BeaconRegion>>() {
      @Override
      public List<BeaconRegion> call() throws Exception {
        // Each rerun opens a fresh cursor on the same statement and closes it in finally. The
        // statement itself stays alive between runs.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
          final int _cursorIndexOfMajor = CursorUtil.getColumnIndexOrThrow(_cursor, "major");
          final int _cursorIndexOfMinor = CursorUtil.getColumnIndexOrThrow(_cursor, "minor");
          final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "order_id");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          // A new list is built on every run, so a list already delivered to observers is never
          // changed by a later run.
          final List<BeaconRegion> _result = new ArrayList<BeaconRegion>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final BeaconRegion _item;
            final java.util.UUID _tmpUuid;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfUuid)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfUuid);
            }
            // The uuid conversion here matches the one in findBeaconRegionsForOrder. All four
            // row-mapping loops in this class must stay in step with BeaconRegion's columns.
            _tmpUuid = __roomConverters.fromString(_tmp);
            final Integer _tmpMajor;
            if (_cursor.isNull(_cursorIndexOfMajor)) {
              _tmpMajor = null;
            } else {
              _tmpMajor = _cursor.getInt(_cursorIndexOfMajor);
            }
            final Integer _tmpMinor;
            if (_cursor.isNull(_cursorIndexOfMinor)) {
              _tmpMinor = null;
            } else {
              _tmpMinor = _cursor.getInt(_cursorIndexOfMinor);
            }
            final int _tmpOrderId;
            _tmpOrderId = _cursor.getInt(_cursorIndexOfOrderId);
            // Same construction as in findBeaconRegionsForOrder: the four data fields go to the
            // constructor, then the id is set separately.
            _item = new BeaconRegion(_tmpUuid,_tmpMajor,_tmpMinor,_tmpOrderId);
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _item.setId(_tmpId);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed here. The statement must survive for the next rerun.
          _cursor.close();
        }
      }

      // Releases the pooled statement only when the Callable is garbage collected, because every
      // run for the lifetime of the LiveData shares that statement.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Observable form of findBeaconRegionsForOrder. orderId is bound once, when the LiveData is
  // created, so a given LiveData always follows the same order. It reruns on any change to
  // beacon_regions, including changes to rows of other orders, which simply produce the same
  // result again.
  @Override
  public LiveData<List<BeaconRegion>> getBeaconRegionsForOrder(final int orderId) {
    final String _sql = "SELECT * FROM beacon_regions WHERE order_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The binding is made here, outside the Callable, so every rerun queries the same order id
    // without binding it again.
    _statement.bindLong(_argIndex, orderId);
    // Only beacon_regions is watched. Changes to the orders table do not trigger this query.
    return __db.getInvalidationTracker().createLiveData(new String[]{"beacon_regions"}, false, new Callable<List<BeaconRegion>>() {
      @Override
      public List<BeaconRegion> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
          final int _cursorIndexOfMajor = CursorUtil.getColumnIndexOrThrow(_cursor, "major");
          final int _cursorIndexOfMinor = CursorUtil.getColumnIndexOrThrow(_cursor, "minor");
          final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "order_id");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          // The result size comes from the cursor's row count for this order. It is 0 when the
          // order has no regions, which gives an empty list.
          final List<BeaconRegion> _result = new ArrayList<BeaconRegion>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final BeaconRegion _item;
            final java.util.UUID _tmpUuid;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfUuid)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfUuid);
            }
            _tmpUuid = __roomConverters.fromString(_tmp);
            final Integer _tmpMajor;
            if (_cursor.isNull(_cursorIndexOfMajor)) {
              _tmpMajor = null;
            } else {
              _tmpMajor = _cursor.getInt(_cursorIndexOfMajor);
            }
            final Integer _tmpMinor;
            if (_cursor.isNull(_cursorIndexOfMinor)) {
              _tmpMinor = null;
            } else {
              _tmpMinor = _cursor.getInt(_cursorIndexOfMinor);
            }
            final int _tmpOrderId;
            _tmpOrderId = _cursor.getInt(_cursorIndexOfOrderId);
            // Each row becomes a new BeaconRegion with its stored id set afterwards, exactly as in
            // the other single-table reads.
            _item = new BeaconRegion(_tmpUuid,_tmpMajor,_tmpMinor,_tmpOrderId);
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _item.setId(_tmpId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Same release rule as in getAll: the statement is freed only when the Callable itself is
        // collected.
        _statement.release();
      }
    });
  }

  // Returns LiveData of every orders row, each paired with its beacon regions. The tracker watches
  // both tables, so a change to either one reruns the whole read, including the relation queries.
  @Override
  public LiveData<List<OrderAndBeaconRegions>> getOrderAndBeaconRegions() {
    final String _sql = "SELECT * FROM orders";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The true argument makes the tracker run the Callable on the database's transaction executor.
    // This matches the transaction that call opens itself.
    return __db.getInvalidationTracker().createLiveData(new String[]{"beacon_regions","orders"}, true, new Callable<List<OrderAndBeaconRegions>>() {
      @Override
      public List<OrderAndBeaconRegions> call() throws Exception {
        // The transaction spans both the orders query and __fetchRelationshipBeaconRegions. The
        // orders and their regions are therefore read within one transaction rather than as two
        // separate reads.
        __db.beginTransaction();
        try {
          // The true argument lets DBUtil copy the result into memory. The cursor is walked twice
          // below, first for keys and then for objects, with a rewind in between.
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            // Order columns are found by plain name. Embedded objects use prefixed columns:
            // pickup_window_, site_, site_geofence_ and customer_. An index variable ending in _1
            // is the prefixed column whose base name clashes with an order column, such as site_id
            // against id.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
            final int _cursorIndexOfArrivedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "arrivedAt");
            final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
            final int _cursorIndexOfRedeemedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "redeemedAt");
            final int _cursorIndexOfCustomerState = CursorUtil.getColumnIndexOrThrow(_cursor, "customerState");
            final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
            final int _cursorIndexOfEtaAt = CursorUtil.getColumnIndexOrThrow(_cursor, "etaAt");
            final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "displayName");
            final int _cursorIndexOfDisplayDetail = CursorUtil.getColumnIndexOrThrow(_cursor, "displayDetail");
            final int _cursorIndexOfPartnerIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "partnerIdentifier");
            final int _cursorIndexOfPartnerIdentifierForCustomer = CursorUtil.getColumnIndexOrThrow(_cursor, "partnerIdentifierForCustomer");
            final int _cursorIndexOfPartnerIdentifierForCrew = CursorUtil.getColumnIndexOrThrow(_cursor, "partnerIdentifierForCrew");
            final int _cursorIndexOfRedemptionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "redemptionCode");
            final int _cursorIndexOfCustomerId = CursorUtil.getColumnIndexOrThrow(_cursor, "customerId");
            final int _cursorIndexOfPickupType = CursorUtil.getColumnIndexOrThrow(_cursor, "pickupType");
            final int _cursorIndexOfCustomerRatingValue = CursorUtil.getColumnIndexOrThrow(_cursor, "customerRatingValue");
            final int _cursorIndexOfCustomerRatingComments = CursorUtil.getColumnIndexOrThrow(_cursor, "customerRatingComments");
            final int _cursorIndexOfPushToken = CursorUtil.getColumnIndexOrThrow(_cursor, "pushToken");
            final int _cursorIndexOfAlwaysShowVehicleInfoFields = CursorUtil.getColumnIndexOrThrow(_cursor, "alwaysShowVehicleInfoFields");
            final int _cursorIndexOfCustomerNameEditingEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "customerNameEditingEnabled");
            final int _cursorIndexOfPickupTypeSelectionEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "pickupTypeSelectionEnabled");
            final int _cursorIndexOfRequireVehicleInfoIfVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "requireVehicleInfoIfVisible");
            final int _cursorIndexOfCurbsideLocalizedString = CursorUtil.getColumnIndexOrThrow(_cursor, "curbsideLocalizedString");
            final int _cursorIndexOfPickupLocalizedString = CursorUtil.getColumnIndexOrThrow(_cursor, "pickupLocalizedString");
            final int _cursorIndexOfLocationTrackingEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "locationTrackingEnabled");
            final int _cursorIndexOfProjectAccentColor = CursorUtil.getColumnIndexOrThrow(_cursor, "projectAccentColor");
            final int _cursorIndexOfProjectAccentTextColor = CursorUtil.getColumnIndexOrThrow(_cursor, "projectAccentTextColor");
            final int _cursorIndexOfSpotIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "spotIdentifier");
            final int _cursorIndexOfSpotIdentifierEntryEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "spotIdentifierEntryEnabled");
            final int _cursorIndexOfSpotIdentifierInputType = CursorUtil.getColumnIndexOrThrow(_cursor, "spotIdentifierInputType");
            final int _cursorIndexOfWrongSiteDetectionEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "wrongSiteDetectionEnabled");
            final int _cursorIndexOfDistanceFilteringDisabled = CursorUtil.getColumnIndexOrThrow(_cursor, "distanceFilteringDisabled");
            final int _cursorIndexOfWrongSiteSearchRadius = CursorUtil.getColumnIndexOrThrow(_cursor, "wrongSiteSearchRadius");
            final int _cursorIndexOfWrongSiteId = CursorUtil.getColumnIndexOrThrow(_cursor, "wrongSiteId");
            final int _cursorIndexOfHandoffVehicleLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "handoffVehicleLocation");
            final int _cursorIndexOfStart = CursorUtil.getColumnIndexOrThrow(_cursor, "pickup_window_start");
            final int _cursorIndexOfEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "pickup_window_end");
            // Column of the embedded Site's id, kept apart from the order's own id index above.
            final int _cursorIndexOfId_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "site_id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "site_name");
            final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "site_phone");
            final int _cursorIndexOfStreetAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "site_streetAddress");
            final int _cursorIndexOfFullAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "site_fullAddress");
            final int _cursorIndexOfLocality = CursorUtil.getColumnIndexOrThrow(_cursor, "site_locality");
            final int _cursorIndexOfRegion = CursorUtil.getColumnIndexOrThrow(_cursor, "site_region");
            final int _cursorIndexOfCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "site_country");
            final int _cursorIndexOfPostalCode = CursorUtil.getColumnIndexOrThrow(_cursor, "site_postalCode");
            final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "site_latitude");
            final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "site_longitude");
            final int _cursorIndexOfCoverPhotoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "site_coverPhotoUrl");
            final int _cursorIndexOfIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "site_iconUrl");
            final int _cursorIndexOfInstructions = CursorUtil.getColumnIndexOrThrow(_cursor, "site_instructions");
            final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "site_description");
            final int _cursorIndexOfPartnerIdentifier_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "site_partnerIdentifier");
            final int _cursorIndexOfWrongSiteArrivalRadius = CursorUtil.getColumnIndexOrThrow(_cursor, "site_wrongSiteArrivalRadius");
            final int _cursorIndexOfOperationalStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "site_operationalStatus");
            final int _cursorIndexOfPrearrivalSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "site_prearrivalSeconds");
            final int _cursorIndexOfPickupConfig = CursorUtil.getColumnIndexOrThrow(_cursor, "site_pickupConfig");
            // These three prefixed columns feed the site's CircularRegion, not the site's string
            // latitude and longitude read earlier.
            final int _cursorIndexOfLatitude_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "site_geofence_latitude");
            final int _cursorIndexOfLongitude_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "site_geofence_longitude");
            final int _cursorIndexOfRadius = CursorUtil.getColumnIndexOrThrow(_cursor, "site_geofence_radius");
            // The customer_ columns make up the embedded CustomerInfo.
            final int _cursorIndexOfName_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "customer_name");
            final int _cursorIndexOfPhone_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "customer_phone");
            final int _cursorIndexOfCarType = CursorUtil.getColumnIndexOrThrow(_cursor, "customer_carType");
            final int _cursorIndexOfCarColor = CursorUtil.getColumnIndexOrThrow(_cursor, "customer_carColor");
            final int _cursorIndexOfLicensePlate = CursorUtil.getColumnIndexOrThrow(_cursor, "customer_licensePlate");
            // Maps each order id to the list that will hold its regions. Keys are collected in a
            // first pass so that the relation can be fetched in a few batched queries instead of
            // one query per order.
            final LongSparseArray<ArrayList<BeaconRegion>> _collectionBeaconRegions = new LongSparseArray<ArrayList<BeaconRegion>>();
            while(_cursor.moveToNext()) {
              final long _tmpKey;
              // The order id, read as a long, is the key. A repeated id reuses the existing list
              // instead of creating a second one.
              _tmpKey = _cursor.getLong(_cursorIndexOfId);
              ArrayList<BeaconRegion> _tmpBeaconRegionsCollection = _collectionBeaconRegions.get(_tmpKey);
              if (_tmpBeaconRegionsCollection == null) {
                _tmpBeaconRegionsCollection = new ArrayList<BeaconRegion>();
                _collectionBeaconRegions.put(_tmpKey, _tmpBeaconRegionsCollection);
              }
            }
            // Rewinds to just before the first row, so the second moveToNext loop starts again at
            // row 0.
            _cursor.moveToPosition(-1);
            // Fills every list in the map in place. These are the same list objects that are later
            // attached to the results, so this call must come before the second pass.
            __fetchRelationshipBeaconRegions(_collectionBeaconRegions);
            // One result item is made per orders row, so the result size equals the cursor's row
            // count.
            final List<OrderAndBeaconRegions> _result = new ArrayList<OrderAndBeaconRegions>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final OrderAndBeaconRegions _item;
              final Order _tmpOrder;
              // An Order is built unless every one of its columns, embedded ones included, is
              // NULL. Even when the order is null, the item is still added with a region list.
              if (_cursor.isNull(_cursorIndexOfId)
                  && _cursor.isNull(_cursorIndexOfType)
                  && _cursor.isNull(_cursorIndexOfCreatedAt)
                  && _cursor.isNull(_cursorIndexOfArrivedAt)
                  && _cursor.isNull(_cursorIndexOfUpdatedAt)
                  && _cursor.isNull(_cursorIndexOfRedeemedAt)
                  && _cursor.isNull(_cursorIndexOfCustomerState)
                  && _cursor.isNull(_cursorIndexOfState)
                  && _cursor.isNull(_cursorIndexOfEtaAt)
                  && _cursor.isNull(_cursorIndexOfDisplayName)
                  && _cursor.isNull(_cursorIndexOfDisplayDetail)
                  && _cursor.isNull(_cursorIndexOfPartnerIdentifier)
                  && _cursor.isNull(_cursorIndexOfPartnerIdentifierForCustomer)
                  && _cursor.isNull(_cursorIndexOfPartnerIdentifierForCrew)
                  && _cursor.isNull(_cursorIndexOfRedemptionCode)
                  && _cursor.isNull(_cursorIndexOfCustomerId)
                  && _cursor.isNull(_cursorIndexOfPickupType)
                  && _cursor.isNull(_cursorIndexOfCustomerRatingValue)
                  && _cursor.isNull(_cursorIndexOfCustomerRatingComments)
                  && _cursor.isNull(_cursorIndexOfPushToken)
                  && _cursor.isNull(_cursorIndexOfAlwaysShowVehicleInfoFields)
                  && _cursor.isNull(_cursorIndexOfCustomerNameEditingEnabled)
                  && _cursor.isNull(_cursorIndexOfPickupTypeSelectionEnabled)
                  && _cursor.isNull(_cursorIndexOfRequireVehicleInfoIfVisible)
                  && _cursor.isNull(_cursorIndexOfCurbsideLocalizedString)
                  && _cursor.isNull(_cursorIndexOfPickupLocalizedString)
                  && _cursor.isNull(_cursorIndexOfLocationTrackingEnabled)
                  && _cursor.isNull(_cursorIndexOfProjectAccentColor)
                  && _cursor.isNull(_cursorIndexOfProjectAccentTextColor)
                  && _cursor.isNull(_cursorIndexOfSpotIdentifier)
                  && _cursor.isNull(_cursorIndexOfSpotIdentifierEntryEnabled)
                  && _cursor.isNull(_cursorIndexOfSpotIdentifierInputType)
                  && _cursor.isNull(_cursorIndexOfWrongSiteDetectionEnabled)
                  && _cursor.isNull(_cursorIndexOfDistanceFilteringDisabled)
                  && _cursor.isNull(_cursorIndexOfWrongSiteSearchRadius)
                  && _cursor.isNull(_cursorIndexOfWrongSiteId)
                  && _cursor.isNull(_cursorIndexOfHandoffVehicleLocation)
                  && _cursor.isNull(_cursorIndexOfStart)
                  && _cursor.isNull(_cursorIndexOfEnd)
                  && _cursor.isNull(_cursorIndexOfId_1)
                  && _cursor.isNull(_cursorIndexOfName)
                  && _cursor.isNull(_cursorIndexOfPhone)
                  && _cursor.isNull(_cursorIndexOfStreetAddress)
                  && _cursor.isNull(_cursorIndexOfFullAddress)
                  && _cursor.isNull(_cursorIndexOfLocality)
                  && _cursor.isNull(_cursorIndexOfRegion)
                  && _cursor.isNull(_cursorIndexOfCountry)
                  && _cursor.isNull(_cursorIndexOfPostalCode)
                  && _cursor.isNull(_cursorIndexOfLatitude)
                  && _cursor.isNull(_cursorIndexOfLongitude)
                  && _cursor.isNull(_cursorIndexOfCoverPhotoUrl)
                  && _cursor.isNull(_cursorIndexOfIconUrl)
                  && _cursor.isNull(_cursorIndexOfInstructions)
                  && _cursor.isNull(_cursorIndexOfDescription)
                  && _cursor.isNull(_cursorIndexOfPartnerIdentifier_1)
                  && _cursor.isNull(_cursorIndexOfWrongSiteArrivalRadius)
                  && _cursor.isNull(_cursorIndexOfOperationalStatus)
                  && _cursor.isNull(_cursorIndexOfPrearrivalSeconds)
                  && _cursor.isNull(_cursorIndexOfPickupConfig)
                  && _cursor.isNull(_cursorIndexOfLatitude_1)
                  && _cursor.isNull(_cursorIndexOfLongitude_1)
                  && _cursor.isNull(_cursorIndexOfRadius)
                  && _cursor.isNull(_cursorIndexOfName_1)
                  && _cursor.isNull(_cursorIndexOfPhone_1)
                  && _cursor.isNull(_cursorIndexOfCarType)
                  && _cursor.isNull(_cursorIndexOfCarColor)
                  && _cursor.isNull(_cursorIndexOfLicensePlate)) {
                _tmpOrder = null;
              } else {
                final int _tmpId;
                // The order id is read as an int here, and again as a long for the relation lookup
                // below. For any id within int range, both reads give the same value.
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                final String _tmpType;
                if (_cursor.isNull(_cursorIndexOfType)) {
                  _tmpType = null;
                } else {
                  _tmpType = _cursor.getString(_cursorIndexOfType);
                }
                final Instant _tmpCreatedAt;
                final String _tmp;
                if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
                  _tmp = null;
                } else {
                  _tmp = _cursor.getString(_cursorIndexOfCreatedAt);
                }
                // Timestamps are stored as text and turned into Instant by the shared converter. A
                // NULL column passes null to toInstant.
                _tmpCreatedAt = __roomConverters.toInstant(_tmp);
                final Instant _tmpArrivedAt;
                final String _tmp_1;
                if (_cursor.isNull(_cursorIndexOfArrivedAt)) {
                  _tmp_1 = null;
                } else {
                  _tmp_1 = _cursor.getString(_cursorIndexOfArrivedAt);
                }
                _tmpArrivedAt = __roomConverters.toInstant(_tmp_1);
                final Instant _tmpUpdatedAt;
                final String _tmp_2;
                if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
                  _tmp_2 = null;
                } else {
                  _tmp_2 = _cursor.getString(_cursorIndexOfUpdatedAt);
                }
                _tmpUpdatedAt = __roomConverters.toInstant(_tmp_2);
                final Instant _tmpRedeemedAt;
                final String _tmp_3;
                if (_cursor.isNull(_cursorIndexOfRedeemedAt)) {
                  _tmp_3 = null;
                } else {
                  _tmp_3 = _cursor.getString(_cursorIndexOfRedeemedAt);
                }
                _tmpRedeemedAt = __roomConverters.toInstant(_tmp_3);
                final String _tmpCustomerState;
                if (_cursor.isNull(_cursorIndexOfCustomerState)) {
                  _tmpCustomerState = null;
                } else {
                  _tmpCustomerState = _cursor.getString(_cursorIndexOfCustomerState);
                }
                final String _tmpState;
                if (_cursor.isNull(_cursorIndexOfState)) {
                  _tmpState = null;
                } else {
                  _tmpState = _cursor.getString(_cursorIndexOfState);
                }
                final Instant _tmpEtaAt;
                final String _tmp_4;
                if (_cursor.isNull(_cursorIndexOfEtaAt)) {
                  _tmp_4 = null;
                } else {
                  _tmp_4 = _cursor.getString(_cursorIndexOfEtaAt);
                }
                _tmpEtaAt = __roomConverters.toInstant(_tmp_4);
                final String _tmpDisplayName;
                if (_cursor.isNull(_cursorIndexOfDisplayName)) {
                  _tmpDisplayName = null;
                } else {
                  _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
                }
                final String _tmpDisplayDetail;
                if (_cursor.isNull(_cursorIndexOfDisplayDetail)) {
                  _tmpDisplayDetail = null;
                } else {
                  _tmpDisplayDetail = _cursor.getString(_cursorIndexOfDisplayDetail);
                }
                final String _tmpPartnerIdentifier;
                if (_cursor.isNull(_cursorIndexOfPartnerIdentifier)) {
                  _tmpPartnerIdentifier = null;
                } else {
                  _tmpPartnerIdentifier = _cursor.getString(_cursorIndexOfPartnerIdentifier);
                }
                final String _tmpPartnerIdentifierForCustomer;
                if (_cursor.isNull(_cursorIndexOfPartnerIdentifierForCustomer)) {
                  _tmpPartnerIdentifierForCustomer = null;
                } else {
                  _tmpPartnerIdentifierForCustomer = _cursor.getString(_cursorIndexOfPartnerIdentifierForCustomer);
                }
                final String _tmpPartnerIdentifierForCrew;
                if (_cursor.isNull(_cursorIndexOfPartnerIdentifierForCrew)) {
                  _tmpPartnerIdentifierForCrew = null;
                } else {
                  _tmpPartnerIdentifierForCrew = _cursor.getString(_cursorIndexOfPartnerIdentifierForCrew);
                }
                final String _tmpRedemptionCode;
                if (_cursor.isNull(_cursorIndexOfRedemptionCode)) {
                  _tmpRedemptionCode = null;
                } else {
                  _tmpRedemptionCode = _cursor.getString(_cursorIndexOfRedemptionCode);
                }
                final String _tmpCustomerId;
                if (_cursor.isNull(_cursorIndexOfCustomerId)) {
                  _tmpCustomerId = null;
                } else {
                  _tmpCustomerId = _cursor.getString(_cursorIndexOfCustomerId);
                }
                final String _tmpPickupType;
                if (_cursor.isNull(_cursorIndexOfPickupType)) {
                  _tmpPickupType = null;
                } else {
                  _tmpPickupType = _cursor.getString(_cursorIndexOfPickupType);
                }
                final Integer _tmpCustomerRatingValue;
                if (_cursor.isNull(_cursorIndexOfCustomerRatingValue)) {
                  _tmpCustomerRatingValue = null;
                } else {
                  _tmpCustomerRatingValue = _cursor.getInt(_cursorIndexOfCustomerRatingValue);
                }
                final String _tmpCustomerRatingComments;
                if (_cursor.isNull(_cursorIndexOfCustomerRatingComments)) {
                  _tmpCustomerRatingComments = null;
                } else {
                  _tmpCustomerRatingComments = _cursor.getString(_cursorIndexOfCustomerRatingComments);
                }
                final String _tmpPushToken;
                if (_cursor.isNull(_cursorIndexOfPushToken)) {
                  _tmpPushToken = null;
                } else {
                  _tmpPushToken = _cursor.getString(_cursorIndexOfPushToken);
                }
                final boolean _tmpAlwaysShowVehicleInfoFields;
                final int _tmp_5;
                // Booleans are stored as integers, and any non-zero value reads as true. For
                // example, a stored 1 gives true and a stored 0 gives false.
                _tmp_5 = _cursor.getInt(_cursorIndexOfAlwaysShowVehicleInfoFields);
                _tmpAlwaysShowVehicleInfoFields = _tmp_5 != 0;
                final boolean _tmpCustomerNameEditingEnabled;
                final int _tmp_6;
                _tmp_6 = _cursor.getInt(_cursorIndexOfCustomerNameEditingEnabled);
                _tmpCustomerNameEditingEnabled = _tmp_6 != 0;
                final boolean _tmpPickupTypeSelectionEnabled;
                final int _tmp_7;
                _tmp_7 = _cursor.getInt(_cursorIndexOfPickupTypeSelectionEnabled);
                _tmpPickupTypeSelectionEnabled = _tmp_7 != 0;
                final boolean _tmpRequireVehicleInfoIfVisible;
                final int _tmp_8;
                _tmp_8 = _cursor.getInt(_cursorIndexOfRequireVehicleInfoIfVisible);
                _tmpRequireVehicleInfoIfVisible = _tmp_8 != 0;
                final String _tmpCurbsideLocalizedString;
                if (_cursor.isNull(_cursorIndexOfCurbsideLocalizedString)) {
                  _tmpCurbsideLocalizedString = null;
                } else {
                  _tmpCurbsideLocalizedString = _cursor.getString(_cursorIndexOfCurbsideLocalizedString);
                }
                final String _tmpPickupLocalizedString;
                if (_cursor.isNull(_cursorIndexOfPickupLocalizedString)) {
                  _tmpPickupLocalizedString = null;
                } else {
                  _tmpPickupLocalizedString = _cursor.getString(_cursorIndexOfPickupLocalizedString);
                }
                final boolean _tmpLocationTrackingEnabled;
                final int _tmp_9;
                _tmp_9 = _cursor.getInt(_cursorIndexOfLocationTrackingEnabled);
                _tmpLocationTrackingEnabled = _tmp_9 != 0;
                final String _tmpProjectAccentColor;
                if (_cursor.isNull(_cursorIndexOfProjectAccentColor)) {
                  _tmpProjectAccentColor = null;
                } else {
                  _tmpProjectAccentColor = _cursor.getString(_cursorIndexOfProjectAccentColor);
                }
                final String _tmpProjectAccentTextColor;
                if (_cursor.isNull(_cursorIndexOfProjectAccentTextColor)) {
                  _tmpProjectAccentTextColor = null;
                } else {
                  _tmpProjectAccentTextColor = _cursor.getString(_cursorIndexOfProjectAccentTextColor);
                }
                final String _tmpSpotIdentifier;
                if (_cursor.isNull(_cursorIndexOfSpotIdentifier)) {
                  _tmpSpotIdentifier = null;
                } else {
                  _tmpSpotIdentifier = _cursor.getString(_cursorIndexOfSpotIdentifier);
                }
                final boolean _tmpSpotIdentifierEntryEnabled;
                final int _tmp_10;
                _tmp_10 = _cursor.getInt(_cursorIndexOfSpotIdentifierEntryEnabled);
                _tmpSpotIdentifierEntryEnabled = _tmp_10 != 0;
                final InputType _tmpSpotIdentifierInputType;
                final String _tmp_11;
                if (_cursor.isNull(_cursorIndexOfSpotIdentifierInputType)) {
                  _tmp_11 = null;
                } else {
                  _tmp_11 = _cursor.getString(_cursorIndexOfSpotIdentifierInputType);
                }
                // The spot input type is stored as text and mapped to an InputType by the
                // converter.
                _tmpSpotIdentifierInputType = __roomConverters.toInputType(_tmp_11);
                final boolean _tmpWrongSiteDetectionEnabled;
                final int _tmp_12;
                _tmp_12 = _cursor.getInt(_cursorIndexOfWrongSiteDetectionEnabled);
                _tmpWrongSiteDetectionEnabled = _tmp_12 != 0;
                final boolean _tmpDistanceFilteringDisabled;
                final int _tmp_13;
                _tmp_13 = _cursor.getInt(_cursorIndexOfDistanceFilteringDisabled);
                _tmpDistanceFilteringDisabled = _tmp_13 != 0;
                final double _tmpWrongSiteSearchRadius;
                // Read as a primitive double, with no null branch, unlike the nullable fields
                // around it.
                _tmpWrongSiteSearchRadius = _cursor.getDouble(_cursorIndexOfWrongSiteSearchRadius);
                final Integer _tmpWrongSiteId;
                if (_cursor.isNull(_cursorIndexOfWrongSiteId)) {
                  _tmpWrongSiteId = null;
                } else {
                  _tmpWrongSiteId = _cursor.getInt(_cursorIndexOfWrongSiteId);
                }
                final String _tmpHandoffVehicleLocation;
                if (_cursor.isNull(_cursorIndexOfHandoffVehicleLocation)) {
                  _tmpHandoffVehicleLocation = null;
                } else {
                  _tmpHandoffVehicleLocation = _cursor.getString(_cursorIndexOfHandoffVehicleLocation);
                }
                final PickupWindow _tmpPickupWindow;
                // The PickupWindow is null only when both start and end are NULL. If just one is
                // present, the window is still built, and the missing side gets whatever toInstant
                // returns for null.
                if (_cursor.isNull(_cursorIndexOfStart) && _cursor.isNull(_cursorIndexOfEnd)) {
                  _tmpPickupWindow = null;
                } else {
                  final Instant _tmpStart;
                  final String _tmp_14;
                  if (_cursor.isNull(_cursorIndexOfStart)) {
                    _tmp_14 = null;
                  } else {
                    _tmp_14 = _cursor.getString(_cursorIndexOfStart);
                  }
                  _tmpStart = __roomConverters.toInstant(_tmp_14);
                  final Instant _tmpEnd;
                  final String _tmp_15;
                  if (_cursor.isNull(_cursorIndexOfEnd)) {
                    _tmp_15 = null;
                  } else {
                    _tmp_15 = _cursor.getString(_cursorIndexOfEnd);
                  }
                  _tmpEnd = __roomConverters.toInstant(_tmp_15);
                  _tmpPickupWindow = new PickupWindow(_tmpStart,_tmpEnd);
                }
                final Site _tmpSite;
                final boolean _tmp_16;
                // The site id's null test is computed once and reused as the first term of the
                // all-NULL check that follows.
                _tmp_16 = _cursor.isNull(_cursorIndexOfId_1);
                // The Site is null only when every site_ column, the geofence columns included, is
                // NULL. A single non-NULL value is enough to build a Site.
                if (_tmp_16 && _cursor.isNull(_cursorIndexOfName)
                    && _cursor.isNull(_cursorIndexOfPhone)
                    && _cursor.isNull(_cursorIndexOfStreetAddress)
                    && _cursor.isNull(_cursorIndexOfFullAddress)
                    && _cursor.isNull(_cursorIndexOfLocality)
                    && _cursor.isNull(_cursorIndexOfRegion)
                    && _cursor.isNull(_cursorIndexOfCountry)
                    && _cursor.isNull(_cursorIndexOfPostalCode)
                    && _cursor.isNull(_cursorIndexOfLatitude)
                    && _cursor.isNull(_cursorIndexOfLongitude)
                    && _cursor.isNull(_cursorIndexOfCoverPhotoUrl)
                    && _cursor.isNull(_cursorIndexOfIconUrl)
                    && _cursor.isNull(_cursorIndexOfInstructions)
                    && _cursor.isNull(_cursorIndexOfDescription)
                    && _cursor.isNull(_cursorIndexOfPartnerIdentifier_1)
                    && _cursor.isNull(_cursorIndexOfWrongSiteArrivalRadius)
                    && _cursor.isNull(_cursorIndexOfOperationalStatus)
                    && _cursor.isNull(_cursorIndexOfPrearrivalSeconds)
                    && _cursor.isNull(_cursorIndexOfPickupConfig)
                    && _cursor.isNull(_cursorIndexOfLatitude_1)
                    && _cursor.isNull(_cursorIndexOfLongitude_1)
                    && _cursor.isNull(_cursorIndexOfRadius)) {
                  _tmpSite = null;
                } else {
                  final int _tmpId_1;
                  _tmpId_1 = _cursor.getInt(_cursorIndexOfId_1);
                  final String _tmpName;
                  if (_cursor.isNull(_cursorIndexOfName)) {
                    _tmpName = null;
                  } else {
                    _tmpName = _cursor.getString(_cursorIndexOfName);
                  }
                  final String _tmpPhone;
                  if (_cursor.isNull(_cursorIndexOfPhone)) {
                    _tmpPhone = null;
                  } else {
                    _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
                  }
                  final String _tmpStreetAddress;
                  if (_cursor.isNull(_cursorIndexOfStreetAddress)) {
                    _tmpStreetAddress = null;
                  } else {
                    _tmpStreetAddress = _cursor.getString(_cursorIndexOfStreetAddress);
                  }
                  final String _tmpFullAddress;
                  if (_cursor.isNull(_cursorIndexOfFullAddress)) {
                    _tmpFullAddress = null;
                  } else {
                    _tmpFullAddress = _cursor.getString(_cursorIndexOfFullAddress);
                  }
                  final String _tmpLocality;
                  if (_cursor.isNull(_cursorIndexOfLocality)) {
                    _tmpLocality = null;
                  } else {
                    _tmpLocality = _cursor.getString(_cursorIndexOfLocality);
                  }
                  final String _tmpRegion;
                  if (_cursor.isNull(_cursorIndexOfRegion)) {
                    _tmpRegion = null;
                  } else {
                    _tmpRegion = _cursor.getString(_cursorIndexOfRegion);
                  }
                  final String _tmpCountry;
                  if (_cursor.isNull(_cursorIndexOfCountry)) {
                    _tmpCountry = null;
                  } else {
                    _tmpCountry = _cursor.getString(_cursorIndexOfCountry);
                  }
                  final String _tmpPostalCode;
                  if (_cursor.isNull(_cursorIndexOfPostalCode)) {
                    _tmpPostalCode = null;
                  } else {
                    _tmpPostalCode = _cursor.getString(_cursorIndexOfPostalCode);
                  }
                  // The site's latitude and longitude are read as strings. They are separate from
                  // the numeric geofence coordinates read further down.
                  final String _tmpLatitude;
                  if (_cursor.isNull(_cursorIndexOfLatitude)) {
                    _tmpLatitude = null;
                  } else {
                    _tmpLatitude = _cursor.getString(_cursorIndexOfLatitude);
                  }
                  final String _tmpLongitude;
                  if (_cursor.isNull(_cursorIndexOfLongitude)) {
                    _tmpLongitude = null;
                  } else {
                    _tmpLongitude = _cursor.getString(_cursorIndexOfLongitude);
                  }
                  final String _tmpCoverPhotoUrl;
                  if (_cursor.isNull(_cursorIndexOfCoverPhotoUrl)) {
                    _tmpCoverPhotoUrl = null;
                  } else {
                    _tmpCoverPhotoUrl = _cursor.getString(_cursorIndexOfCoverPhotoUrl);
                  }
                  final String _tmpIconUrl;
                  if (_cursor.isNull(_cursorIndexOfIconUrl)) {
                    _tmpIconUrl = null;
                  } else {
                    _tmpIconUrl = _cursor.getString(_cursorIndexOfIconUrl);
                  }
                  final String _tmpInstructions;
                  if (_cursor.isNull(_cursorIndexOfInstructions)) {
                    _tmpInstructions = null;
                  } else {
                    _tmpInstructions = _cursor.getString(_cursorIndexOfInstructions);
                  }
                  final String _tmpDescription;
                  if (_cursor.isNull(_cursorIndexOfDescription)) {
                    _tmpDescription = null;
                  } else {
                    _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                  }
                  final String _tmpPartnerIdentifier_1;
                  if (_cursor.isNull(_cursorIndexOfPartnerIdentifier_1)) {
                    _tmpPartnerIdentifier_1 = null;
                  } else {
                    _tmpPartnerIdentifier_1 = _cursor.getString(_cursorIndexOfPartnerIdentifier_1);
                  }
                  final CircularRegion _tmpGeofenceBoundary;
                  // The geofence is null only when all three of its columns are NULL. Otherwise a
                  // CircularRegion is built from the three values read as numbers.
                  if (_cursor.isNull(_cursorIndexOfLatitude_1) && _cursor.isNull(_cursorIndexOfLongitude_1) && _cursor.isNull(_cursorIndexOfRadius)) {
                    _tmpGeofenceBoundary = null;
                  } else {
                    final double _tmpLatitude_1;
                    _tmpLatitude_1 = _cursor.getDouble(_cursorIndexOfLatitude_1);
                    final double _tmpLongitude_1;
                    _tmpLongitude_1 = _cursor.getDouble(_cursorIndexOfLongitude_1);
                    final float _tmpRadius;
                    _tmpRadius = _cursor.getFloat(_cursorIndexOfRadius);
                    _tmpGeofenceBoundary = new CircularRegion(_tmpLatitude_1,_tmpLongitude_1,_tmpRadius);
                  }
                  final double _tmpWrongSiteArrivalRadius;
                  // The wrong-site arrival radius is read as a primitive double with no null
                  // branch.
                  _tmpWrongSiteArrivalRadius = _cursor.getDouble(_cursorIndexOfWrongSiteArrivalRadius);
                  final String _tmpOperationalStatus;
                  if (_cursor.isNull(_cursorIndexOfOperationalStatus)) {
                    _tmpOperationalStatus = null;
                  } else {
                    _tmpOperationalStatus = _cursor.getString(_cursorIndexOfOperationalStatus);
                  }
                  final int _tmpPrearrivalSeconds;
                  _tmpPrearrivalSeconds = _cursor.getInt(_cursorIndexOfPrearrivalSeconds);
                  final PickupConfig _tmpPickupConfig;
                  final String _tmp_17;
                  if (_cursor.isNull(_cursorIndexOfPickupConfig)) {
                    _tmp_17 = null;
                  } else {
                    _tmp_17 = _cursor.getString(_cursorIndexOfPickupConfig);
                  }
                  // pickupConfig is stored as text and decoded by the converter into a
                  // PickupConfig.
                  _tmpPickupConfig = __roomConverters.toPickupConfig(_tmp_17);
                  // The arguments must follow Site's constructor order. The geofence comes after
                  // the partner identifier and before the wrong-site arrival radius, which is not
                  // the order the columns were read in.
                  _tmpSite = new Site(_tmpId_1,_tmpName,_tmpPhone,_tmpStreetAddress,_tmpFullAddress,_tmpLocality,_tmpRegion,_tmpCountry,_tmpPostalCode,_tmpLatitude,_tmpLongitude,_tmpCoverPhotoUrl,_tmpIconUrl,_tmpInstructions,_tmpDescription,_tmpPartnerIdentifier_1,_tmpGeofenceBoundary,_tmpWrongSiteArrivalRadius,_tmpOperationalStatus,_tmpPrearrivalSeconds,_tmpPickupConfig);
                }
                final CustomerInfo _tmpCustomer;
                // CustomerInfo is null only when all five customer_ columns are NULL.
                if (_cursor.isNull(_cursorIndexOfName_1) && _cursor.isNull(_cursorIndexOfPhone_1) && _cursor.isNull(_cursorIndexOfCarType) && _cursor.isNull(_cursorIndexOfCarColor) && _cursor.isNull(_cursorIndexOfLicensePlate)) {
                  _tmpCustomer = null;
                } else {
                  final String _tmpName_1;
                  if (_cursor.isNull(_cursorIndexOfName_1)) {
                    _tmpName_1 = null;
                  } else {
                    _tmpName_1 = _cursor.getString(_cursorIndexOfName_1);
                  }
                  final String _tmpPhone_1;
                  if (_cursor.isNull(_cursorIndexOfPhone_1)) {
                    _tmpPhone_1 = null;
                  } else {
                    _tmpPhone_1 = _cursor.getString(_cursorIndexOfPhone_1);
                  }
                  final String _tmpCarType;
                  if (_cursor.isNull(_cursorIndexOfCarType)) {
                    _tmpCarType = null;
                  } else {
                    _tmpCarType = _cursor.getString(_cursorIndexOfCarType);
                  }
                  final String _tmpCarColor;
                  if (_cursor.isNull(_cursorIndexOfCarColor)) {
                    _tmpCarColor = null;
                  } else {
                    _tmpCarColor = _cursor.getString(_cursorIndexOfCarColor);
                  }
                  final String _tmpLicensePlate;
                  if (_cursor.isNull(_cursorIndexOfLicensePlate)) {
                    _tmpLicensePlate = null;
                  } else {
                    _tmpLicensePlate = _cursor.getString(_cursorIndexOfLicensePlate);
                  }
                  _tmpCustomer = new CustomerInfo(_tmpName_1,_tmpPhone_1,_tmpCarType,_tmpCarColor,_tmpLicensePlate);
                }
                // The Order constructor takes the embedded PickupWindow, Site and CustomerInfo in
                // the middle of its scalar fields. Many neighbouring arguments share the type
                // String, so a swapped position would still compile; the positions must match the
                // constructor exactly.
                _tmpOrder = new Order(_tmpId,_tmpType,_tmpCreatedAt,_tmpArrivedAt,_tmpUpdatedAt,_tmpRedeemedAt,_tmpCustomerState,_tmpState,_tmpEtaAt,_tmpDisplayName,_tmpDisplayDetail,_tmpPartnerIdentifier,_tmpPartnerIdentifierForCustomer,_tmpPartnerIdentifierForCrew,_tmpRedemptionCode,_tmpCustomerId,_tmpPickupWindow,_tmpPickupType,_tmpSite,_tmpCustomer,_tmpCustomerRatingValue,_tmpCustomerRatingComments,_tmpPushToken,_tmpAlwaysShowVehicleInfoFields,_tmpCustomerNameEditingEnabled,_tmpPickupTypeSelectionEnabled,_tmpRequireVehicleInfoIfVisible,_tmpCurbsideLocalizedString,_tmpPickupLocalizedString,_tmpLocationTrackingEnabled,_tmpProjectAccentColor,_tmpProjectAccentTextColor,_tmpSpotIdentifier,_tmpSpotIdentifierEntryEnabled,_tmpSpotIdentifierInputType,_tmpWrongSiteDetectionEnabled,_tmpDistanceFilteringDisabled,_tmpWrongSiteSearchRadius,_tmpWrongSiteId,_tmpHandoffVehicleLocation);
              }
              // Looks up the list that __fetchRelationshipBeaconRegions filled, using the order id
              // read again as a long. If no list is found, the item gets a new empty list, so
              // setBeaconRegions never receives null from here.
              final ArrayList<BeaconRegion> _tmpBeaconRegionsCollection_1 = _collectionBeaconRegions.get(_cursor.getLong(_cursorIndexOfId));
              if (_tmpBeaconRegionsCollection_1 == null) {
                _item = new OrderAndBeaconRegions();
                _item.order = _tmpOrder;
                _item.setBeaconRegions(new ArrayList<BeaconRegion>());
              } else {
                _item = new OrderAndBeaconRegions();
                _item.order = _tmpOrder;
                _item.setBeaconRegions(_tmpBeaconRegionsCollection_1);
              }
              _result.add(_item);
            }
            // The read transaction is marked successful only after every row is mapped. An
            // exception skips this line, and endTransaction then ends the transaction without
            // committing, which changes nothing for a read.
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            // The inner finally runs first, so the cursor is closed before the transaction ends.
            _cursor.close();
          }
        } finally {
          // Always ends the transaction opened at the top of call, whether mapping succeeded or
          // threw.
          __db.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        // Releases the shared orders query only when the Callable is collected, as with the other
        // LiveData methods.
        _statement.release();
      }
    });
  }

  // Fills each list in _map, keyed by order id, with the beacon regions whose order_id matches,
  // using a single WHERE order_id IN query. Each key becomes one bind parameter, so maps larger
  // than RoomDatabase.MAX_BIND_PARAMETER_CNT are split into chunks and handled recursively. The
  // lists are filled in place and nothing is returned. Its only caller here runs it inside
  // getOrderAndBeaconRegions's transaction.
  private void __fetchRelationshipBeaconRegions(final LongSparseArray<ArrayList<BeaconRegion>> _map) {
    // With no orders there is nothing to fetch. Returning here avoids running a query with zero
    // placeholders.
    if (_map.isEmpty()) {
      return;
    }
    // check if the size is too big, if so divide;
    if(_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT)  {
      // Copies keys and their lists, in order, into an inner map that never holds more than
      // MAX_BIND_PARAMETER_CNT entries, and recurses each time it fills. For example, if the limit
      // were 999 and there were 2500 keys, the chunks would be 999, 999 and then 502 after the
      // loop. The lists are shared, not copied, so filling a chunk fills the original map's lists.
      LongSparseArray<ArrayList<BeaconRegion>> _tmpInnerMap = new LongSparseArray<ArrayList<BeaconRegion>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while(_mapIndex < _limit) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        // A full chunk is queried straight away, and its recursive call takes the unsplit path
        // because its size equals the limit.
        if(_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshipBeaconRegions(_tmpInnerMap);
          // A new inner map is used for the next chunk rather than clearing the old one.
          _tmpInnerMap = new LongSparseArray<ArrayList<BeaconRegion>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      // Handles the last partial chunk. When the size is an exact multiple of the limit, _tmpIndex
      // is 0 here and no empty call is made.
      if(_tmpIndex > 0) {
        __fetchRelationshipBeaconRegions(_tmpInnerMap);
      }
      // Returns so that the whole unsplit map is not queried again below.
      return;
    }
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // The columns are listed explicitly in a fixed order. The hard-coded cursor indexes 0 to 4
    // further down depend on this order.
    _stringBuilder.append("SELECT `uuid`,`major`,`minor`,`order_id`,`id` FROM `beacon_regions` WHERE `order_id` IN (");
    final int _inputSize = _map.size();
    // Appends one placeholder per key, separated by commas. For three keys, the SQL ends with IN
    // (?,?,?).
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The argument count equals the number of keys, because the query has no other parameters.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Binds the keys in the map's ascending key order, starting at index 1, since SQLite bind
    // indexes are 1-based.
    for (int i = 0; i < _map.size(); i++) {
      long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // order_id is found by name so that each row can be matched back to its map entry. If the
      // column is absent, the method returns and every list stays empty.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "order_id");
      if (_itemKeyIndex == -1) {
        return;
      }
      // These fixed indexes follow the explicit SELECT column list, so no lookup by name is
      // needed.
      final int _cursorIndexOfUuid = 0;
      final int _cursorIndexOfMajor = 1;
      final int _cursorIndexOfMinor = 2;
      final int _cursorIndexOfOrderId = 3;
      final int _cursorIndexOfId = 4;
      while (_cursor.moveToNext()) {
        final long _tmpKey;
        _tmpKey = _cursor.getLong(_itemKeyIndex);
        // A row is added only if its order_id maps to a list in this map. Any other row is
        // skipped.
        final ArrayList<BeaconRegion> _tmpRelation = _map.get(_tmpKey);
        if (_tmpRelation != null) {
          final BeaconRegion _item_1;
          final java.util.UUID _tmpUuid;
          final String _tmp;
          if (_cursor.isNull(_cursorIndexOfUuid)) {
            _tmp = null;
          } else {
            _tmp = _cursor.getString(_cursorIndexOfUuid);
          }
          _tmpUuid = __roomConverters.fromString(_tmp);
          final Integer _tmpMajor;
          if (_cursor.isNull(_cursorIndexOfMajor)) {
            _tmpMajor = null;
          } else {
            _tmpMajor = _cursor.getInt(_cursorIndexOfMajor);
          }
          final Integer _tmpMinor;
          if (_cursor.isNull(_cursorIndexOfMinor)) {
            _tmpMinor = null;
          } else {
            _tmpMinor = _cursor.getInt(_cursorIndexOfMinor);
          }
          final int _tmpOrderId;
          _tmpOrderId = _cursor.getInt(_cursorIndexOfOrderId);
          // Built the same way as in the single-table reads: the data fields go to the constructor
          // and the id is set afterwards.
          _item_1 = new BeaconRegion(_tmpUuid,_tmpMajor,_tmpMinor,_tmpOrderId);
          final int _tmpId;
          _tmpId = _cursor.getInt(_cursorIndexOfId);
          _item_1.setId(_tmpId);
          // Appends to the list owned by the caller's map, which is the same list later attached
          // to an OrderAndBeaconRegions.
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      // The cursor is closed on every exit, including the early return when order_id is missing.
      _cursor.close();
    }
  }

  // Returns an empty list: this DAO needs no converter instance provided to the database from
  // outside, because it creates its own RoomConverters.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
