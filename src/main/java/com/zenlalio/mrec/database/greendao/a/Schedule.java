/*
 * Carries one schedule entry as a flat set of fields: timing, reminder and repeat settings,
 * people, labels, sync bookkeeping and eight spare strings. ScheduleCache stores these through a
 * DAO keyed by Long. That makes rowId the stored key and the only field that equality and hashing
 * look at. Every field can be filled at once by the 40-argument constructor or one at a time. All
 * fields but rowId and participants are also public, so code may write them without the setters.
 */
package com.zenlalio.mrec.database.greendao.a;

import java.util.List;

public class Schedule {
    /**
     * Key of the stored row, null until one is given. Change it only while the object is outside
     * any hash-based set or map, because both equals and hashCode come from it.
     */
    private Long rowId;

    public boolean enabled;// 是否启用
    public String name;// 名称
    public String startTime; // 开始时间
    public boolean allDay; // 全天日程
    public String endTime; // 结束时间
    public boolean reminder; // 是否设置日程提醒
    /**
     * Stored apart from the reminder flag. No setter keeps the two in step, so a reminder time may
     * be present while reminder is false.
     */
    public String reminderTime;
    public String weekday;
    public boolean repeat; // 是否是重复任务
    public String repeatType; // 重复类型
    public boolean notify;
    public String note; // 日程备注
    public boolean finished; // 任务是否完成
    public String location; // 日程地点
    public boolean synced;

    public String classroom;
    public String teacher;
    /**
     * Owner declares no fields or methods, so this reference carries no data of its own. ownerName
     * is a separate string that nothing here keeps in step with it.
     */
    public Owner owner;// 日程所有人
    public String title; //日程标题
    public String color;
    public String tag; // 标记
    public String createdAt;
    public String updatedAt;

    /**
     * Independent of rowId. Equality and hashing ignore it, so two objects with the same serverId
     * but different row ids are not equal.
     */
    public String serverId;
    public String ownerName;
    public String category; //  分类
    public String priority; // 优先级
    public String attachment;
    /**
     * A list kept alongside the single tag string above. The two are stored separately, and
     * neither setter updates the other.
     */
    public List<String> tags; // 标签
    /**
     * The only private list field, so outside code reaches it solely through the constructor,
     * getParticipants and setParticipants.
     */
    private List<String> participants; // 参与者
    /**
     * Eight spare strings, extraOne to extraEight, each with a plain getter and setter. extraEight
     * is declared after sortOrder but is the 38th constructor argument, just before sortOrder.
     */
    public String extraOne;
    public String extraTwo;
    public String extraThree;
    public String extraFour;
    public String extraFive;
    public String extraSix;
    public String extraSeven;
    /**
     * Stays 0 when the no-argument constructor is used.
     */
    public int sortOrder;
    public String extraEight;

    /**
     * Assigns each of the 40 fields from the parameter of the same name, but parameter order
     * differs from declaration order. After rowId, enabled and name come startTime, endTime,
     * weekday, repeatType, note, location, classroom, teacher, owner and title, so allDay is only
     * the 14th argument. Many adjacent parameters share a type, so a swapped argument still
     * compiles.
     */
    public Schedule(Long rowId, boolean enabled, String name, String startTime, String endTime, String weekday,
            String repeatType, String note, String location, String classroom, String teacher, Owner owner,
            String title, boolean allDay, boolean reminder, String reminderTime, boolean repeat, boolean notify,
            boolean finished, String color, String tag, String createdAt, String updatedAt, boolean synced,
            String serverId, String ownerName, String category, String priority, String attachment,
            List<String> tags, String extraOne, String extraTwo,
            String extraThree, String extraFour, String extraFive, String extraSix, String extraSeven,
            String extraEight, int sortOrder, List<String> participants) {
        this.rowId = rowId;
        this.enabled = enabled;
        this.name = name;
        this.startTime = startTime;
        this.endTime = endTime;
        this.weekday = weekday;
        this.repeatType = repeatType;
        this.note = note;
        this.location = location;
        this.classroom = classroom;
        this.teacher = teacher;
        this.owner = owner;
        this.title = title;
        this.allDay = allDay;
        this.reminder = reminder;
        this.reminderTime = reminderTime;
        this.repeat = repeat;
        this.notify = notify;
        this.finished = finished;
        this.color = color;
        this.tag = tag;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.synced = synced;
        this.serverId = serverId;
        this.ownerName = ownerName;
        this.category = category;
        this.priority = priority;
        this.attachment = attachment;
        // The list is stored as passed, not copied, so later changes the caller makes to it show
        // here too; the same holds for participants below.
        this.tags = tags;
        this.extraOne = extraOne;
        this.extraTwo = extraTwo;
        this.extraThree = extraThree;
        this.extraFour = extraFour;
        this.extraFive = extraFive;
        this.extraSix = extraSix;
        this.extraSeven = extraSeven;
        this.extraEight = extraEight;
        this.sortOrder = sortOrder;
        this.participants = participants;
    }

    /**
     * Leaves every field at its Java default: object fields null, booleans false and sortOrder 0.
     * The new object therefore equals only itself until a row id is set.
     */
    public Schedule() {
    }

    public Long getRowId() {
        return this.rowId;
    }

    public void setRowId(Long rowId) {
        this.rowId = rowId;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStartTime() {
        return this.startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    /**
     * Changes only the flag; startTime and endTime keep whatever they held.
     */
    public void setAllDay(boolean allDay) {
        this.allDay = allDay;
    }

    public String getEndTime() {
        return this.endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setReminder(boolean reminder) {
        this.reminder = reminder;
    }

    public String getWeekday() {
        return this.weekday;
    }

    public void setWeekday(String weekday) {
        this.weekday = weekday;
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    public String getRepeatType() {
        return this.repeatType;
    }

    public void setRepeatType(String repeatType) {
        this.repeatType = repeatType;
    }

    public void setNotify(boolean notify) {
        this.notify = notify;
    }

    public String getNote() {
        return this.note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public String getLocation() {
        return this.location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    public String getClassroom() {
        return this.classroom;
    }

    public void setClassroom(String classroom) {
        this.classroom = classroom;
    }

    public String getTeacher() {
        return this.teacher;
    }

    public void setTeacher(String teacher) {
        this.teacher = teacher;
    }

    public Owner getOwner() {
        return this.owner;
    }

    public void setOwner(Owner owner) {
        this.owner = owner;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setReminderTime(String reminderTime) {
        this.reminderTime = reminderTime;
    }

    public String getReminderTime() {
        return reminderTime;
    }

    public boolean isRepeat() {
        return repeat;
    }

    public boolean isNotify() {
        return notify;
    }

    public boolean isFinished() {
        return finished;
    }

    public String getColor() {
        return color;
    }

    public String getTag() {
        return tag;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public boolean isSynced() {
        return synced;
    }

    public String getServerId() {
        return serverId;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public String getCategory() {
        return category;
    }

    public String getPriority() {
        return priority;
    }

    public String getAttachment() {
        return attachment;
    }

    /**
     * Returns the stored list itself, so edits through it change this Schedule; it may be null.
     */
    public List<String> getTags() {
        return tags;
    }

    public String getExtraOne() {
        return extraOne;
    }

    public String getExtraTwo() {
        return extraTwo;
    }

    public String getExtraThree() {
        return extraThree;
    }

    public String getExtraFour() {
        return extraFour;
    }

    public String getExtraFive() {
        return extraFive;
    }

    public String getExtraSix() {
        return extraSix;
    }

    public String getExtraSeven() {
        return extraSeven;
    }

    /**
     * Returns the stored list itself; it is null when the no-argument constructor was used and no
     * list was set.
     */
    public List<String> getParticipants() {
        return participants;
    }

    public String getExtraEight() {
        return extraEight;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public boolean isAllDay() {
        return allDay;
    }

    public boolean isReminder() {
        return reminder;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public void setExtraOne(String extraOne) {
        this.extraOne = extraOne;
    }

    public void setExtraTwo(String extraTwo) {
        this.extraTwo = extraTwo;
    }

    public void setExtraThree(String extraThree) {
        this.extraThree = extraThree;
    }

    public void setExtraFour(String extraFour) {
        this.extraFour = extraFour;
    }

    public void setExtraFive(String extraFive) {
        this.extraFive = extraFive;
    }

    public void setExtraSix(String extraSix) {
        this.extraSix = extraSix;
    }

    public void setExtraSeven(String extraSeven) {
        this.extraSeven = extraSeven;
    }

    public void setExtraEight(String extraEight) {
        this.extraEight = extraEight;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public void setParticipants(List<String> participants) {
        this.participants = participants;
    }


    /**
     * Two schedules are equal when they are the same object or share the same non-null rowId;
     * every other field is ignored. Example: objects with rowId 5L but different titles are equal,
     * while one with rowId 5L never equals one whose rowId is null.
     */
    @Override
    public boolean equals(Object obj) {
        if (null == obj) {
            return false;
        }

        // instanceof also admits subclasses and rejects other types, so comparing with a bare Long
        // key returns false.
        if (obj instanceof Schedule) {
            // A schedule without a row id equals only itself.
            if (this == obj || (this.rowId != null && this.rowId.equals(((Schedule) obj).rowId))) {
                return true;
            }
        }
        
        return false;
    }

    /**
     * Matches equals: equal row ids give equal hashes. Every unkeyed Schedule hashes to 0, which
     * is consistent because an unkeyed one equals only itself.
     */
    @Override
    public int hashCode() {
        return this.rowId == null ? 0 : this.rowId.hashCode();
    }
}
