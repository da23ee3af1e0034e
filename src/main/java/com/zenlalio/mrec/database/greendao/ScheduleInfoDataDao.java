/*
 * Persists Schedule objects in the SQLite table SCHEDULE_INFO_DATA through greenDAO's AbstractDao,
 * keyed by a Long row id. The static createTable and dropTable manage the schema, and greenDAO
 * drives the rest. bindValues copies an entity into a prepared statement before an insert or
 * update, updateKeyAfterInsert stores the generated id on the entity, and the readEntity overloads
 * build or refill a Schedule from a cursor row. Statement index k, cursor column offset + k - 1
 * and Property ordinal k - 1 all name one column, so those three orders must stay aligned. The
 * converter fields turn an Owner and two string lists into JSON text on write and back on read.
 */
package com.zenlalio.mrec.database.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenlalio.mrec.database.greendao.a.Owner;
import com.zenlalio.mrec.database.greendao.a.Schedule;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "SCHEDULE_INFO_DATA".
*/
public class ScheduleInfoDataDao extends AbstractDao<Schedule, Long> {

    /**
     * Table name as used by greenDAO; createTable and dropTable spell the same name literally
     * inside quotes, so a rename has to change all three places.
     */
    public static final String TABLENAME = "SCHEDULE_INFO_DATA";

    /**
     * Properties of entity Schedule.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Primary key property: the true flag marks it as the key, and it maps to the column _id,
         * which createTable declares INTEGER PRIMARY KEY AUTOINCREMENT.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * The first argument of each Property is its ordinal, which is both the column's position
         * in createTable and its cursor offset in readEntity; boolean properties such as this one
         * are stored as INTEGER 1 or 0.
         */
        public final static Property AlwaysRepeat = new Property(1, boolean.class, "alwaysRepeat", false, "ALWAYS_REPEAT");
        public final static Property CheckAuthority = new Property(2, String.class, "checkAuthority", false, "CHECK_AUTHORITY");
        public final static Property ClockAlert = new Property(3, String.class, "clockAlert", false, "CLOCK_ALERT");
        public final static Property CurrentDay = new Property(4, String.class, "currentDay", false, "CURRENT_DAY");
        public final static Property DateCreated = new Property(5, String.class, "dateCreated", false, "DATE_CREATED");
        public final static Property Dates = new Property(6, String.class, "dates", false, "DATES");
        public final static Property DelayDays = new Property(7, String.class, "delayDays", false, "DELAY_DAYS");
        public final static Property DonePercentage = new Property(8, String.class, "donePercentage", false, "DONE_PERCENTAGE");
        public final static Property EditAuthority = new Property(9, String.class, "editAuthority", false, "EDIT_AUTHORITY");
        public final static Property EndDate = new Property(10, String.class, "endDate", false, "END_DATE");
        /**
         * The column holds JSON text: bindValues fills it from an Owner through
         * extraInfoJsonConverter, and readEntity decodes it with the same converter.
         */
        public final static Property From = new Property(11, String.class, "from", false, "FROM");
        public final static Property InboxPContainer = new Property(12, String.class, "inboxPContainer", false, "INBOX_PCONTAINER");
        public final static Property IsCloseRepeat = new Property(13, boolean.class, "isCloseRepeat", false, "IS_CLOSE_REPEAT");
        public final static Property IsCurrentUserFocus = new Property(14, boolean.class, "isCurrentUserFocus", false, "IS_CURRENT_USER_FOCUS");
        public final static Property IsFrom = new Property(15, String.class, "isFrom", false, "IS_FROM");
        public final static Property IsLastDate = new Property(16, boolean.class, "isLastDate", false, "IS_LAST_DATE");
        public final static Property IsSchedueleDelay = new Property(17, boolean.class, "isSchedueleDelay", false, "IS_SCHEDUELE_DELAY");
        public final static Property IsToday = new Property(18, boolean.class, "isToday", false, "IS_TODAY");
        public final static Property ItemLabelIds = new Property(19, String.class, "itemLabelIds", false, "ITEM_LABEL_IDS");
        public final static Property PContainer = new Property(20, String.class, "pContainer", false, "P_CONTAINER");
        public final static Property PDisplayOrder = new Property(21, String.class, "pDisplayOrder", false, "P_DISPLAY_ORDER");
        public final static Property PFinishedTime = new Property(22, String.class, "pFinishedTime", false, "P_FINISHED_TIME");
        public final static Property PIsDone = new Property(23, boolean.class, "pIsDone", false, "P_IS_DONE");
        public final static Property PNote = new Property(24, String.class, "pNote", false, "P_NOTE");
        public final static Property PPlanedTime = new Property(25, String.class, "pPlanedTime", false, "P_PLANED_TIME");
        public final static Property PTitle = new Property(26, String.class, "pTitle", false, "P_TITLE");
        public final static Property PUserId = new Property(27, String.class, "pUserId", false, "P_USER_ID");
        public final static Property ReceiverIds = new Property(28, String.class, "receiverIds", false, "RECEIVER_IDS");
        /**
         * Holds JSON text made by tagsConverter from a list of strings, and is decoded by the same
         * converter when read.
         */
        public final static Property ReceiverUser = new Property(29, String.class, "receiverUser", false, "RECEIVER_USER");
        public final static Property RepeatBaseTime = new Property(30, String.class, "repeatBaseTime", false, "REPEAT_BASE_TIME");
        public final static Property RepeatOverDate = new Property(31, String.class, "repeatOverDate", false, "REPEAT_OVER_DATE");
        public final static Property RepeatType = new Property(32, String.class, "repeatType", false, "REPEAT_TYPE");
        public final static Property StartDate = new Property(33, String.class, "startDate", false, "START_DATE");
        public final static Property TodoLabelIds = new Property(34, String.class, "todoLabelIds", false, "TODO_LABEL_IDS");
        public final static Property Username = new Property(35, String.class, "username", false, "USERNAME");
        public final static Property WhichDate = new Property(36, String.class, "whichDate", false, "WHICH_DATE");
        public final static Property Location = new Property(37, String.class, "location", false, "LOCATION");
        /**
         * Stored as INTEGER NOT NULL; bindValues binds it on every call, from the entity's sort
         * order, so it is never left NULL.
         */
        public final static Property Type = new Property(38, int.class, "type", false, "TYPE");
        /**
         * Last column, ordinal 39, holding JSON text written and read through
         * participantsConverter.
         */
        public final static Property FileNames = new Property(39, String.class, "fileNames", false, "FILE_NAMES");
    }

    /**
     * Serializes an Owner to JSON for the column at ordinal 11 and parses it back; one instance
     * per DAO serves both bindValues overloads and both readEntity overloads.
     */
    private final ExtraInfoJsonConverter extraInfoJsonConverter = new ExtraInfoJsonConverter();
    /**
     * Converts the tags list to and from JSON for ordinal 29; the same converter has to be used in
     * both directions, or stored text would not parse back into the list it came from.
     */
    private final StringListConverter tagsConverter = new StringListConverter();
    /**
     * A separate StringListConverter instance for the participants list at ordinal 39.
     */
    private final StringListConverter participantsConverter = new StringListConverter();

    /**
     * Created by the DaoSession, which passes the DaoConfig for this table; apart from the three
     * converters the DAO keeps no state of its own.
     */
    public ScheduleInfoDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the prefix makes the statement do nothing when the table already
        // exists; with false, creating an existing table makes SQLite raise an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column names are double-quoted because some of them, such as FROM, are SQL keywords. The
        // seven boolean columns and TYPE are INTEGER NOT NULL, which matches bindValues binding
        // them on every call, and every TEXT column may hold NULL. AUTOINCREMENT on _id keeps
        // SQLite from reusing the ids of deleted rows.
        db.execSQL("CREATE TABLE " + constraint + "\"SCHEDULE_INFO_DATA\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE ," + // 0: id
                "\"ALWAYS_REPEAT\" INTEGER NOT NULL ," + // 1: alwaysRepeat
                "\"CHECK_AUTHORITY\" TEXT," + // 2: checkAuthority
                "\"CLOCK_ALERT\" TEXT," + // 3: clockAlert
                "\"CURRENT_DAY\" TEXT," + // 4: currentDay
                "\"DATE_CREATED\" TEXT," + // 5: dateCreated
                "\"DATES\" TEXT," + // 6: dates
                "\"DELAY_DAYS\" TEXT," + // 7: delayDays
                "\"DONE_PERCENTAGE\" TEXT," + // 8: donePercentage
                "\"EDIT_AUTHORITY\" TEXT," + // 9: editAuthority
                "\"END_DATE\" TEXT," + // 10: endDate
                "\"FROM\" TEXT," + // 11: from
                "\"INBOX_PCONTAINER\" TEXT," + // 12: inboxPContainer
                "\"IS_CLOSE_REPEAT\" INTEGER NOT NULL ," + // 13: isCloseRepeat
                "\"IS_CURRENT_USER_FOCUS\" INTEGER NOT NULL ," + // 14: isCurrentUserFocus
                "\"IS_FROM\" TEXT," + // 15: isFrom
                "\"IS_LAST_DATE\" INTEGER NOT NULL ," + // 16: isLastDate
                "\"IS_SCHEDUELE_DELAY\" INTEGER NOT NULL ," + // 17: isSchedueleDelay
                "\"IS_TODAY\" INTEGER NOT NULL ," + // 18: isToday
                "\"ITEM_LABEL_IDS\" TEXT," + // 19: itemLabelIds
                "\"P_CONTAINER\" TEXT," + // 20: pContainer
                "\"P_DISPLAY_ORDER\" TEXT," + // 21: pDisplayOrder
                "\"P_FINISHED_TIME\" TEXT," + // 22: pFinishedTime
                "\"P_IS_DONE\" INTEGER NOT NULL ," + // 23: pIsDone
                "\"P_NOTE\" TEXT," + // 24: pNote
                "\"P_PLANED_TIME\" TEXT," + // 25: pPlanedTime
                "\"P_TITLE\" TEXT," + // 26: pTitle
                "\"P_USER_ID\" TEXT," + // 27: pUserId
                "\"RECEIVER_IDS\" TEXT," + // 28: receiverIds
                "\"RECEIVER_USER\" TEXT," + // 29: receiverUser
                "\"REPEAT_BASE_TIME\" TEXT," + // 30: repeatBaseTime
                "\"REPEAT_OVER_DATE\" TEXT," + // 31: repeatOverDate
                "\"REPEAT_TYPE\" TEXT," + // 32: repeatType
                "\"START_DATE\" TEXT," + // 33: startDate
                "\"TODO_LABEL_IDS\" TEXT," + // 34: todoLabelIds
                "\"USERNAME\" TEXT," + // 35: username
                "\"WHICH_DATE\" TEXT," + // 36: whichDate
                "\"LOCATION\" TEXT," + // 37: location
                "\"TYPE\" INTEGER NOT NULL ," + // 38: type
                "\"FILE_NAMES\" TEXT);"); // 39: fileNames
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // IF EXISTS lets the drop run when the table was never created; without it SQLite reports
        // an error. Dropping removes every stored row along with the table.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SCHEDULE_INFO_DATA\"";
        db.execSQL(sql);
    }

    /**
     * Writes one Schedule into a greenDAO statement for an insert or update. Index k here is the
     * column at Property ordinal k - 1, so bind index 12 fills FROM (ordinal 11) with the Owner
     * JSON. A null object field is skipped instead of bound, which leaves that parameter NULL. The
     * entity must not be null, because its getters are called directly.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Schedule entity) {
        // greenDAO reuses its insert and update statements, so the previous row's values stay
        // bound until cleared. Without this call, a field that is null now would be written with
        // the last entity's value instead of NULL.
        stmt.clearBindings();
 
        // A null row id leaves index 1 unbound, so _id is NULL and SQLite assigns the next id on
        // insert; an id that is already set is written as is.
        Long id = entity.getRowId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Booleans are always bound, as 1 or 0, because their columns are NOT NULL and an unbound
        // parameter would be NULL and make the insert fail.
        stmt.bindLong(2, entity.isEnabled() ? 1L: 0L);
 
        // Each nullable String follows the same pattern: it is bound when present, and otherwise
        // its parameter stays NULL after clearBindings.
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String startTime = entity.getStartTime();
        if (startTime != null) {
            stmt.bindString(4, startTime);
        }
 
        String endTime = entity.getEndTime();
        if (endTime != null) {
            stmt.bindString(5, endTime);
        }
 
        String weekday = entity.getWeekday();
        if (weekday != null) {
            stmt.bindString(6, weekday);
        }
 
        String repeatType = entity.getRepeatType();
        if (repeatType != null) {
            stmt.bindString(7, repeatType);
        }
 
        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(8, note);
        }
 
        String location = entity.getLocation();
        if (location != null) {
            stmt.bindString(9, location);
        }
 
        String classroom = entity.getClassroom();
        if (classroom != null) {
            stmt.bindString(10, classroom);
        }
 
        String teacher = entity.getTeacher();
        if (teacher != null) {
            stmt.bindString(11, teacher);
        }
 
        Owner owner = entity.getOwner();
        if (owner != null) {
            // The Owner object is stored as JSON text; readEntity decodes column offset + 11 with
            // the same converter, which pairs with this index 12.
            stmt.bindString(12, extraInfoJsonConverter.toJson(owner));
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(13, title);
        }
        stmt.bindLong(14, entity.isAllDay() ? 1L: 0L);
        stmt.bindLong(15, entity.isReminder() ? 1L: 0L);
 
        String reminderTime = entity.getReminderTime();
        if (reminderTime != null) {
            stmt.bindString(16, reminderTime);
        }
        // Indexes 17 to 19 are the three NOT NULL boolean columns at ordinals 16 to 18. A true
        // value is bound as 1L and reads back as true, because readEntity treats any non-zero
        // short as true.
        stmt.bindLong(17, entity.isRepeat() ? 1L: 0L);
        stmt.bindLong(18, entity.isNotify() ? 1L: 0L);
        stmt.bindLong(19, entity.isFinished() ? 1L: 0L);
 
        String color = entity.getColor();
        if (color != null) {
            stmt.bindString(20, color);
        }
 
        String tag = entity.getTag();
        if (tag != null) {
            stmt.bindString(21, tag);
        }
 
        String createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            stmt.bindString(22, createdAt);
        }
 
        String updatedAt = entity.getUpdatedAt();
        if (updatedAt != null) {
            stmt.bindString(23, updatedAt);
        }
        // Index 24 is the NOT NULL column P_IS_DONE (ordinal 23), so it is bound on every call.
        stmt.bindLong(24, entity.isSynced() ? 1L: 0L);
 
        String serverId = entity.getServerId();
        if (serverId != null) {
            stmt.bindString(25, serverId);
        }
 
        String ownerName = entity.getOwnerName();
        if (ownerName != null) {
            stmt.bindString(26, ownerName);
        }
 
        String category = entity.getCategory();
        if (category != null) {
            stmt.bindString(27, category);
        }
 
        String priority = entity.getPriority();
        if (priority != null) {
            stmt.bindString(28, priority);
        }
 
        String attachment = entity.getAttachment();
        if (attachment != null) {
            stmt.bindString(29, attachment);
        }
 
        java.util.List<String> tags = entity.getTags();
        if (tags != null) {
            // Only a null tags list is left as SQL NULL; any non-null list, even an empty one, is
            // passed to the converter and bound as its JSON text at index 30.
            stmt.bindString(30, tagsConverter.toJson(tags));
        }
 
        // The eight extra strings fill indexes 31 to 38, which are the TEXT columns at ordinals 30
        // to 37; each one is optional, like the other strings.
        String extraOne = entity.getExtraOne();
        if (extraOne != null) {
            stmt.bindString(31, extraOne);
        }
 
        String extraTwo = entity.getExtraTwo();
        if (extraTwo != null) {
            stmt.bindString(32, extraTwo);
        }
 
        String extraThree = entity.getExtraThree();
        if (extraThree != null) {
            stmt.bindString(33, extraThree);
        }
 
        String extraFour = entity.getExtraFour();
        if (extraFour != null) {
            stmt.bindString(34, extraFour);
        }
 
        String extraFive = entity.getExtraFive();
        if (extraFive != null) {
            stmt.bindString(35, extraFive);
        }
 
        String extraSix = entity.getExtraSix();
        if (extraSix != null) {
            stmt.bindString(36, extraSix);
        }
 
        String extraSeven = entity.getExtraSeven();
        if (extraSeven != null) {
            stmt.bindString(37, extraSeven);
        }
 
        String extraEight = entity.getExtraEight();
        if (extraEight != null) {
            stmt.bindString(38, extraEight);
        }
        // The sort order is bound without a null check because index 39 is the NOT NULL TYPE
        // column; readEntity reads it back with getInt.
        stmt.bindLong(39, entity.getSortOrder());
 
        java.util.List<String> participants = entity.getParticipants();
        if (participants != null) {
            // Index 40 is the last parameter, FILE_NAMES; the list goes through
            // participantsConverter, the same instance that decodes offset + 39 on read.
            stmt.bindString(40, participantsConverter.toJson(participants));
        }
    }

    /**
     * Same binding as the DatabaseStatement overload, but for Android's own SQLiteStatement. The
     * two overloads must bind identical indexes, or rows written through one path would read back
     * differently from rows written through the other.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Schedule entity) {
        // Cleared for the same reason as in the other overload: a reused statement would otherwise
        // keep the last entity's values in the parameters skipped for null fields.
        stmt.clearBindings();
 
        // Leaving index 1 unbound for a null id lets SQLite choose the rowid.
        Long id = entity.getRowId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.isEnabled() ? 1L: 0L);
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String startTime = entity.getStartTime();
        if (startTime != null) {
            stmt.bindString(4, startTime);
        }
 
        String endTime = entity.getEndTime();
        if (endTime != null) {
            stmt.bindString(5, endTime);
        }
 
        String weekday = entity.getWeekday();
        if (weekday != null) {
            stmt.bindString(6, weekday);
        }
 
        String repeatType = entity.getRepeatType();
        if (repeatType != null) {
            stmt.bindString(7, repeatType);
        }
 
        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(8, note);
        }
 
        String location = entity.getLocation();
        if (location != null) {
            stmt.bindString(9, location);
        }
 
        String classroom = entity.getClassroom();
        if (classroom != null) {
            stmt.bindString(10, classroom);
        }
 
        String teacher = entity.getTeacher();
        if (teacher != null) {
            stmt.bindString(11, teacher);
        }
 
        Owner owner = entity.getOwner();
        if (owner != null) {
            // Owner JSON at index 12, which readEntity decodes from offset + 11.
            stmt.bindString(12, extraInfoJsonConverter.toJson(owner));
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(13, title);
        }
        stmt.bindLong(14, entity.isAllDay() ? 1L: 0L);
        stmt.bindLong(15, entity.isReminder() ? 1L: 0L);
 
        String reminderTime = entity.getReminderTime();
        if (reminderTime != null) {
            stmt.bindString(16, reminderTime);
        }
        stmt.bindLong(17, entity.isRepeat() ? 1L: 0L);
        stmt.bindLong(18, entity.isNotify() ? 1L: 0L);
        stmt.bindLong(19, entity.isFinished() ? 1L: 0L);
 
        String color = entity.getColor();
        if (color != null) {
            stmt.bindString(20, color);
        }
 
        String tag = entity.getTag();
        if (tag != null) {
            stmt.bindString(21, tag);
        }
 
        String createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            stmt.bindString(22, createdAt);
        }
 
        String updatedAt = entity.getUpdatedAt();
        if (updatedAt != null) {
            stmt.bindString(23, updatedAt);
        }
        stmt.bindLong(24, entity.isSynced() ? 1L: 0L);
 
        String serverId = entity.getServerId();
        if (serverId != null) {
            stmt.bindString(25, serverId);
        }
 
        String ownerName = entity.getOwnerName();
        if (ownerName != null) {
            stmt.bindString(26, ownerName);
        }
 
        String category = entity.getCategory();
        if (category != null) {
            stmt.bindString(27, category);
        }
 
        String priority = entity.getPriority();
        if (priority != null) {
            stmt.bindString(28, priority);
        }
 
        String attachment = entity.getAttachment();
        if (attachment != null) {
            stmt.bindString(29, attachment);
        }
 
        java.util.List<String> tags = entity.getTags();
        if (tags != null) {
            // Only a null tags list is left NULL; any other list is turned into JSON first.
            stmt.bindString(30, tagsConverter.toJson(tags));
        }
 
        String extraOne = entity.getExtraOne();
        if (extraOne != null) {
            stmt.bindString(31, extraOne);
        }
 
        String extraTwo = entity.getExtraTwo();
        if (extraTwo != null) {
            stmt.bindString(32, extraTwo);
        }
 
        String extraThree = entity.getExtraThree();
        if (extraThree != null) {
            stmt.bindString(33, extraThree);
        }
 
        String extraFour = entity.getExtraFour();
        if (extraFour != null) {
            stmt.bindString(34, extraFour);
        }
 
        String extraFive = entity.getExtraFive();
        if (extraFive != null) {
            stmt.bindString(35, extraFive);
        }
 
        String extraSix = entity.getExtraSix();
        if (extraSix != null) {
            stmt.bindString(36, extraSix);
        }
 
        String extraSeven = entity.getExtraSeven();
        if (extraSeven != null) {
            stmt.bindString(37, extraSeven);
        }
 
        String extraEight = entity.getExtraEight();
        if (extraEight != null) {
            stmt.bindString(38, extraEight);
        }
        // Always bound because TYPE is NOT NULL.
        stmt.bindLong(39, entity.getSortOrder());
 
        java.util.List<String> participants = entity.getParticipants();
        if (participants != null) {
            stmt.bindString(40, participantsConverter.toJson(participants));
        }
    }

    /**
     * Reads the primary key from the first column of this table's block, offset + 0. A NULL _id is
     * returned as null and is not passed to getLong.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * Builds a new Schedule from one row. offset is where this table's columns start in the
     * cursor: 0 when the row holds only these columns, and larger when other columns come before
     * them.
     */
    @Override
    public Schedule readEntity(Cursor cursor, int offset) {
        // Arguments go to the Schedule constructor in column order 0 to 39, so the constructor's
        // parameter order must match createTable. Booleans are decoded as getShort != 0, so a
        // stored 1 becomes true and 0 becomes false. With offset 0, columns 11, 29 and 39 are
        // decoded by the Owner, tags and participants converters, which mirrors bind indexes 12,
        // 30 and 40.
        Schedule entity = new Schedule(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getShort(offset + 1) != 0, // alwaysRepeat
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // checkAuthority
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // clockAlert
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // currentDay
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // dateCreated
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // dates
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // delayDays
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // donePercentage
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // editAuthority
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // endDate
            cursor.isNull(offset + 11) ? null : extraInfoJsonConverter.fromJson(cursor.getString(offset + 11)), // from
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // inboxPContainer
            cursor.getShort(offset + 13) != 0, // isCloseRepeat
            cursor.getShort(offset + 14) != 0, // isCurrentUserFocus
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // isFrom
            cursor.getShort(offset + 16) != 0, // isLastDate
            cursor.getShort(offset + 17) != 0, // isSchedueleDelay
            cursor.getShort(offset + 18) != 0, // isToday
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // itemLabelIds
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // pContainer
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // pDisplayOrder
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // pFinishedTime
            cursor.getShort(offset + 23) != 0, // pIsDone
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // pNote
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // pPlanedTime
            cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // pTitle
            cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27), // pUserId
            cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28), // receiverIds
            cursor.isNull(offset + 29) ? null : tagsConverter.fromJson(cursor.getString(offset + 29)), // receiverUser
            cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30), // repeatBaseTime
            cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31), // repeatOverDate
            cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32), // repeatType
            cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33), // startDate
            cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34), // todoLabelIds
            cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35), // username
            cursor.isNull(offset + 36) ? null : cursor.getString(offset + 36), // whichDate
            cursor.isNull(offset + 37) ? null : cursor.getString(offset + 37), // location
            cursor.getInt(offset + 38), // type
            cursor.isNull(offset + 39) ? null : participantsConverter.fromJson(cursor.getString(offset + 39)) // fileNames
        );
        return entity;
    }
     
    /**
     * Refills an existing Schedule in place through its setters, as when greenDAO refreshes an
     * entity it already holds. Column decoding is the same as in the constructor path, and every
     * field is overwritten, including the row id.
     */
    @Override
    public void readEntity(Cursor cursor, Schedule entity, int offset) {
        // Setting the row id from column 0 keeps the entity's key in step with the row it was read
        // from.
        entity.setRowId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setEnabled(cursor.getShort(offset + 1) != 0);
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setStartTime(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setEndTime(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setWeekday(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setRepeatType(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setNote(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setLocation(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setClassroom(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setTeacher(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        // Column offset + 11 holds the Owner JSON written at bind index 12; a NULL column gives a
        // null owner without calling the converter.
        entity.setOwner(cursor.isNull(offset + 11) ? null : extraInfoJsonConverter.fromJson(cursor.getString(offset + 11)));
        entity.setTitle(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        // For rows written through bindValues these NOT NULL columns hold 1 or 0, so a stored 1
        // reads as true and a 0 as false.
        entity.setAllDay(cursor.getShort(offset + 13) != 0);
        entity.setReminder(cursor.getShort(offset + 14) != 0);
        entity.setReminderTime(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setRepeat(cursor.getShort(offset + 16) != 0);
        entity.setNotify(cursor.getShort(offset + 17) != 0);
        entity.setFinished(cursor.getShort(offset + 18) != 0);
        entity.setColor(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setTag(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setCreatedAt(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setUpdatedAt(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setSynced(cursor.getShort(offset + 23) != 0);
        entity.setServerId(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setOwnerName(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setCategory(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setPriority(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        entity.setAttachment(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
        // offset + 29 pairs with bind index 30, and both go through tagsConverter.
        entity.setTags(cursor.isNull(offset + 29) ? null : tagsConverter.fromJson(cursor.getString(offset + 29)));
        entity.setExtraOne(cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30));
        entity.setExtraTwo(cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31));
        entity.setExtraThree(cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32));
        entity.setExtraFour(cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33));
        entity.setExtraFive(cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34));
        entity.setExtraSix(cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35));
        entity.setExtraSeven(cursor.isNull(offset + 36) ? null : cursor.getString(offset + 36));
        entity.setExtraEight(cursor.isNull(offset + 37) ? null : cursor.getString(offset + 37));
        // Read with getInt and no null check, because column 38 is NOT NULL.
        entity.setSortOrder(cursor.getInt(offset + 38));
        // Last column, offset + 39, decoded by participantsConverter like the text bound at index
        // 40.
        entity.setParticipants(cursor.isNull(offset + 39) ? null : participantsConverter.fromJson(cursor.getString(offset + 39)));
     }
    
    /**
     * Called by greenDAO after an insert with the id SQLite assigned. Storing it on the entity
     * lets later update, delete or hasKey calls find the new row. For example, inserting an entity
     * with a null id into a table whose largest id ever used is 41 gives it 42.
     */
    @Override
    protected final Long updateKeyAfterInsert(Schedule entity, long rowId) {
        entity.setRowId(rowId);
        return rowId;
    }
    
    /**
     * Returns the row id, or null for a null entity; a new entity whose id has not been set also
     * yields null.
     */
    @Override
    public Long getKey(Schedule entity) {
        if(entity != null) {
            return entity.getRowId();
        } else {
            return null;
        }
    }

    /**
     * Unlike getKey, this calls the getter directly, so the entity must be non-null. A false
     * result means the entity has no row id yet, as before its first insert.
     */
    @Override
    public boolean hasKey(Schedule entity) {
        return entity.getRowId() != null;
    }

    /**
     * Returning true lets greenDAO's update methods write changed entities back by key; bindValues
     * serves those update statements as well as inserts.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
