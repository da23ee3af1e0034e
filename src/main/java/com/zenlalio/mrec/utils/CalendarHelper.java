/*
 * Writes events into the Android calendar provider, either directly through the content resolver
 * or by passing the same fields to the system event editor. It also deletes events whose title
 * matches. Both add paths first call resolveCalendarId. That method looks for a visible calendar
 * and, when there is none, inserts a local calendar as a sync adapter and then looks again.
 * createCalendar reads the static account fields at insert time, so setAccountName has to run
 * before the first add for a created calendar to carry that name. Each cursor opened here is
 * closed in a finally block.
 */
package com.zenlalio.mrec.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;

import com.zenlalio.mrec.utils.log.LogHelper;

import java.util.Calendar;
import java.util.TimeZone;

public class CalendarHelper {

    /**
     * Content URIs for the provider's calendars, events and reminders tables; each one is parsed
     * again with Uri.parse every time it is used.
     */
    private static String calendarsUri = "content://com.android.calendar/calendars";// 查询账户url
    private static String eventsUri = "content://com.android.calendar/events"; // 查询事件url
    private static String remindersUri = "content://com.android.calendar/reminders"; // 查询提醒表url

    /**
     * Only createCalendar reads these account fields. setAccountName overwrites three of them with
     * a single value, while accountType stays fixed.
     */
    private static String calendarName = "";// 账户名（可以随意命名）
    private static String accountName = ""; // 账户
    private static String accountType = "com.android.sampleco"; // 账户类型
    private static String displayName = "samplecodt"; // 显示名字

    /**
     * Assigns the same value to the calendar name, the account name and the display name. It only
     * affects calendars created later, because queryCalendarId accepts any visible calendar
     * whatever its account.
     */
    public static void setAccountName(String name) {
        calendarName = name;
        accountName = name;
        displayName = name;
    }

    /**
     * 向系统日历添加事件，需要时同时添加提醒
     *
     * @param context
     * @param title        标题
     * @param description  描述
     * @param allDay       是否全天
     * @param startLong    开始时间
     * @param endLong      结束时间
     * @param reminderTime 提前提醒时间
     * @param reminderRule 重复类型 1:每天 2:每周 3:工作日 4:每月 5:每年
     * @param locationStr  地点
     */
    @SuppressLint("WrongConstant")
    public static void addEvent(Context context, String title, String description, boolean allDay, long startLong,
                                long endLong, int reminderTime, int reminderRule, String locationStr) {
        // A null context ends the call silently: no event is written and no error is reported.
        if (context == null) {
            return;
        }
        // A negative id means no visible calendar could be found or created, so nothing is
        // inserted.
        int calId = resolveCalendarId(context);
        if (calId < 0) return;

        // Setting and reading back the millis returns the same values. The real output is
        // repeatWhichDay, the day of month of the start in the default time zone, which the
        // monthly rule uses; a start on the 15th gives BYMONTHDAY=15.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startLong);
        int repeatWhichDay = calendar.get(Calendar.DATE); // 获取日期
        long start = calendar.getTime().getTime();
        calendar.setTimeInMillis(endLong);
        long end = calendar.getTime().getTime();

        ContentValues event = new ContentValues();

        event.put("title", title);
        event.put("description", description);
        event.put("calendar_id", calId);

        event.put(CalendarContract.Events.DTSTART, start);
        event.put(CalendarContract.Events.DTEND, end);

        // allDay is written only when it is true; otherwise the column is left unset.
        if (allDay) event.put("allDay", true); // 是否全天

        // Any reminderTime of zero or more marks the event as having an alarm. A negative value
        // means no reminder, and the same test decides whether the reminder row is inserted below.
        if (reminderTime >= 0) event.put("hasAlarm", 1); // 设置有提醒

        event.put("eventLocation", locationStr);
        // 自定义添加
        // 应用包名
        event.put("customAppPackage", context.getPackageName());
        // 应用打开连接
        event.put("customAppUri", "");

        // Maps reminderRule to an RFC 5545 recurrence rule. A value of 0, a negative value or
        // anything above 5 leaves the event non-repeating. Case 3 repeats weekly on Monday through
        // Friday, which produces the workday series.
        if (reminderRule > 0) {
            switch (reminderRule) {
                case 1:
                    event.put("rrule", "FREQ=DAILY;INTERVAL=" + 1); // 每天
                    break;
                case 2:
                    event.put("rrule", "FREQ=WEEKLY;INTERVAL=" + 1 + ";WKST=SU"); // 每周
                    break;
                case 3:
                    event.put("rrule", "FREQ=WEEKLY;INTERVAL=" + 1 + ";BYDAY=MO,TU,WE,TH,FR");// 每个工作日重复;
                    break;
                case 4:
                    event.put("rrule", "FREQ=MONTHLY;INTERVAL=" + 1 + ";WKST=SU;BYMONTHDAY=" + repeatWhichDay); // 每月的哪一天重复
                    break;
                case 5:
                    event.put("rrule", "FREQ=YEARLY;INTERVAL=" + 1 + ";WKST=SU"); // 每年
                    break;
                default:
                    break;
            }
        }

        // The provider needs a time zone to insert an event; the device default zone's ID is used.
        event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        // insert returns the new event's URI, and its last path segment is the event id the
        // reminder row needs. A null result means the row was not added.
        Uri newEvent = context.getContentResolver().insert(Uri.parse(eventsUri), event);
        LogHelper.logError("newEvent: " + newEvent);

        if (newEvent == null) { // 添加日历事件失败直接返回
            return;
        }
        // 添加事件提醒
        if (reminderTime >= 0) {
            // The reminder row points to the event through its id and fires reminderTime minutes
            // before the start. Method 1 is the alert method in CalendarContract.Reminders.
            ContentValues values = new ContentValues();
            values.put("event_id", ContentUris.parseId(newEvent));// 事件id
            values.put("minutes", reminderTime);// 提前多久提醒
            values.put("method", 1);// 提醒方式
            Uri uri = context.getContentResolver().insert(Uri.parse(remindersUri), values);
            LogHelper.logError("uri: " + uri);
            if (uri == null) { // 添加事件提醒失败,直接返回
                return;
            }
        }
    }

    /**
     * 打开系统日历的事件编辑界面，结果通过 onActivityResult() 返回
     *
     * @param context
     * @param title        标题
     * @param description  描述
     * @param allDay       是否全天
     * @param startLong    开始时间
     * @param endLong      结束时间
     * @param reminderTime 提前提醒时间
     * @param reminderRule 重复类型:[0, 1:每天 2:每周 3:工作日 4:每月 5:每年]
     * @param locationStr  地点
     */
    @SuppressLint("WrongConstant")
    public static void openEventEditor(Context context, String title, String description,
                                       boolean allDay, long startLong, long endLong, int reminderTime,
                                       int reminderRule, String locationStr) {
        // Uses the same guards and field mapping as addEvent, but puts the values into an
        // ACTION_INSERT intent as extras instead of writing them through the resolver.
        if (context == null) return;
        int calId = resolveCalendarId(context);
        if (calId < 0) return;

        Intent eventIntent = new Intent(Intent.ACTION_INSERT);
        eventIntent.setType("vnd.android.cursor.item/event");

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startLong);
        // As in addEvent, repeatWhichDay supplies BYMONTHDAY for the monthly rule.
        int repeatWhichDay = calendar.get(Calendar.DATE); // 获取日期
        long start = calendar.getTime().getTime();
        calendar.setTimeInMillis(endLong);
        long end = calendar.getTime().getTime();

        ContentValues event = new ContentValues();

        eventIntent.putExtra("title", title);
        eventIntent.putExtra("description", description);
        eventIntent.putExtra("calendar_id", calId);

        eventIntent.putExtra(CalendarContract.Events.DTSTART, start);
        eventIntent.putExtra(CalendarContract.Events.DTEND, end);

        if (allDay) eventIntent.putExtra("allDay", true); // 是否全天

        if (reminderTime >= 0) eventIntent.putExtra("hasAlarm", 1); // 设置有提醒

        eventIntent.putExtra("eventLocation", locationStr);
        // 自定义添加
        // 应用包名
        eventIntent.putExtra("customAppPackage", context.getPackageName());
        // 应用打开连接
        eventIntent.putExtra("customAppUri", "");


        if (reminderRule > 0) {
            switch (reminderRule) {
                case 1:
                    eventIntent.putExtra("rrule", "FREQ=DAILY;INTERVAL=" + 1); // 每天
                    break;
                case 2:
                    eventIntent.putExtra("rrule", "FREQ=WEEKLY;INTERVAL=" + 1 + ";WKST=SU"); // 每周
                    break;
                case 3:
                    eventIntent.putExtra("rrule", "FREQ=WEEKLY;INTERVAL=" + 1 + ";BYDAY=MO,TU,WE,TH,FR");// 每个工作日重复;
                    break;
                case 4:
                    eventIntent.putExtra("rrule", "FREQ=MONTHLY;INTERVAL=" + 1 + ";WKST=SU;BYMONTHDAY="
                            + repeatWhichDay); // 每月的哪一天重复
                    break;
                case 5:
                    eventIntent.putExtra("rrule", "FREQ=YEARLY;INTERVAL=" + 1 + ";WKST=SU"); // 每年
                    break;
                default:
                    break;
            }
        }

        eventIntent.putExtra(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());

        // The reminder minutes and method are passed as extras named after the reminder columns,
        // and only when a reminder is requested.
        if (reminderTime >= 0) {
            eventIntent.putExtra("minutes", reminderTime);
            eventIntent.putExtra("method", 1);
        }

        // context must be an Activity because of the cast that follows. 10009 is the request code
        // that Activity's onActivityResult receives.
        eventIntent.setData(CalendarContract.Events.CONTENT_URI);
        ((Activity) context).startActivityForResult(eventIntent, 10009);
    }

    /**
     * @param context
     * @param title   通过标题删除事件
     */
    public static void deleteEventsByTitle(Context context, String title) {
        // The query has no selection, so the loop visits every row of the events table and deletes
        // each row whose title equals the given one.
        if (context == null) {
            return;
        }

        Cursor eventCursor = context.getContentResolver().query(Uri.parse(eventsUri), null,
                null, null, null);
        if (eventCursor == null) {// 查询返回空值
            return;
        }

        try {
            if (eventCursor.getCount() > 0) {
                // 遍历所有事件，找到title跟需要查询的title一样的项
                for (eventCursor.moveToFirst(); !eventCursor.isAfterLast(); eventCursor.moveToNext()) {
                    String eventTitle = eventCursor.getString(eventCursor.getColumnIndex("title"));
                    // A null or empty title matches nothing, so untitled events are never deleted
                    // through this method.
                    if (!TextUtils.isEmpty(title) && title.equals(eventTitle)) {
                        // 取得id
                        int id = eventCursor.getInt(eventCursor.getColumnIndex(""));
                        // Appending the id to the events URI gives the single-row URI that delete
                        // acts on.
                        Uri deleteUri = ContentUris.withAppendedId(Uri.parse(eventsUri), id);

                        int rows = context.getContentResolver().delete(deleteUri, null, null);
                        if (rows == -1) { // 事件删除失败
                            return;
                        }
                    }
                }
            }

        } finally {
            if (eventCursor != null) {
                eventCursor.close();
            }
        }

    }


    /**
     * Finds a usable calendar id with up to three provider calls: a query, a create on a miss,
     * then a second query. The id comes from that second query, not from createCalendar's return
     * value. A result of -1 means both attempts failed.
     */
    private static int resolveCalendarId(Context context) {
        int oldId = queryCalendarId(context); // 获取日历账户的id
        LogHelper.logError("oldId  1 : " + oldId);
        if (oldId >= 0) {
            return oldId;
        } else {
            long addId = createCalendar(context); // 如果没有账户，主动添加一个账户再查询
            LogHelper.logError("oldId 2: " + oldId);
            if (addId >= 0) {
                return queryCalendarId(context); // 添加成功后再查询一次
            } else {
                return -1;
            }
        }
    }

    /**
     * 检查用户日历是保是Visible状态，如果用户将日历设置成不显示，则不会提醒
     *
     * @param context
     * @return
     */
    public static int hasVisibleCalendar(Context context) {
        // Returns 0 as soon as any calendar row has VISIBLE equal to 1. It returns -1 for a null
        // cursor, no rows or no visible row, and it never creates a calendar. context must not be
        // null because there is no guard here.
        Cursor userCursor = context.getContentResolver().query(Uri.parse(calendarsUri), null, null,
                null, null);
        if (userCursor == null) {// 查询返回空值
            return -1;
        }

        int count = userCursor.getCount();
        try {
            // 存在账户，查找可见的日历
            if (count > 0) {
                userCursor.moveToFirst();
                for (; !userCursor.isAfterLast(); userCursor.moveToNext()) {
                    int str = userCursor
                            .getInt(userCursor.getColumnIndex(CalendarContract.Calendars.VISIBLE));
                    LogHelper.logError("str 2: " + str);
                    if (str == 1) {
                        return 0;
                    }
                }
            } else {
                return -1;
            }
        } finally {
            if (userCursor != null) {
                userCursor.close();
            }
        }
        return -1;
    }

    /**
     * 查询帐户
     */
    private static int queryCalendarId(Context context) {
        // Walks the calendar rows in provider order and stops at the first one with VISIBLE equal
        // to 1, so a hidden calendar is never chosen. A null cursor, no rows or no visible row all
        // give -1.
        Cursor userCursor = context.getContentResolver().query(Uri.parse(calendarsUri), null, null,
                null, null);
        if (userCursor == null) {// 查询返回空值
            return -1;
        }

        int count = userCursor.getCount();
        try {
            // 存在账户，取第一个可见账户的id返回
            if (count > 0) {
                userCursor.moveToFirst();
                for (; !userCursor.isAfterLast(); userCursor.moveToNext()) {
                    int str = userCursor
                            .getInt(userCursor.getColumnIndex(CalendarContract.Calendars.VISIBLE));
                    if (str == 1) {
                        return userCursor.getInt(userCursor.getColumnIndex(""));
                    }
                }
            } else {
                return -1;
            }
        } finally {
            if (userCursor != null) {
                userCursor.close();
            }
        }
        return -1;
    }


    /**
     * Inserts a local calendar built from the static account fields. Writing as a sync adapter
     * requires CALLER_IS_SYNCADAPTER=true plus ACCOUNT_NAME and ACCOUNT_TYPE in the URI, which is
     * why those parameters are appended below. VISIBLE=1 lets queryCalendarId find the new
     * calendar afterwards, and owner access level allows events to be added to it.
     */
    private static long createCalendar(Context context) {
        TimeZone timeZone = TimeZone.getDefault();
        ContentValues value = new ContentValues();
        value.put(CalendarContract.Calendars.NAME, calendarName);

        value.put(CalendarContract.Calendars.ACCOUNT_NAME, accountName);
        value.put(CalendarContract.Calendars.ACCOUNT_TYPE, accountType);
        value.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, displayName);
        value.put(CalendarContract.Calendars.VISIBLE, 1);
        value.put(CalendarContract.Calendars.CALENDAR_COLOR, Color.BLUE);
        value.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL,
                CalendarContract.Calendars.CAL_ACCESS_OWNER);
        value.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        value.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, timeZone.getID());
        value.put(CalendarContract.Calendars.OWNER_ACCOUNT, accountName);
        value.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 0);

        Uri calendarUri = Uri.parse(calendarsUri);
        calendarUri = calendarUri.buildUpon().appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, accountName)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, accountType).build();

        Uri result = context.getContentResolver().insert(calendarUri, value);
        // parseId reads the new row id from the URI's last segment. A null insert result becomes
        // -1, which resolveCalendarId treats as failure.
        return result == null ? -1 : ContentUris.parseId(result);
    }
}
