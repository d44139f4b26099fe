/*
 * One scheduled program in a carousel channel: content ids and titles, a type code, timing, and
 * the category and backup program it belongs to. Instances come either from a database Cursor row
 * or from the program lists inside CarouselResult channels. In the second case CategoryModel.from
 * fills in the category fields, the sequence id and the backup program. isLive and isVod classify
 * a program by its contentVt code, and equals matches programs by channel id, display title and
 * title.
 */
package com.sn.ott.cinema.model;

import android.database.Cursor;

public class ProgramModel implements BaseModel {
    /**
     * Values of contentVt that isVod and isLive test for; any other code is neither.
     */
    public static final String VOD = "3";
    public static final String LIVE = "4";

    /**
     * When built by CategoryModel this is the program's position in its channel, starting at 0;
     * from a cursor it is the "id" column.
     */
    private int id;
    private String channelId;
    private String contentDisplayTitle;
    private String contentId;
    private String contentTitle;
    private String contentVt;
    private String duration;
    private String hidden;
    private String seqNum;
    private long startTime;
    private long endTime;
    private String backupProgramId;
    private String backupProgramTitle;
    private String categoryId;
    private String categoryTitle;
    /**
     * When set by CategoryModel this is the channel's response rank minus one.
     */
    private int categoryRank;

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryTitle() {
        return categoryTitle;
    }

    public void setCategoryTitle(String categoryTitle) {
        this.categoryTitle = categoryTitle;
    }

    public String getContentDisplayTitle() {
        return contentDisplayTitle;
    }

    public void setContentDisplayTitle(String contentDisplayTitle) {
        this.contentDisplayTitle = contentDisplayTitle;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getContentTitle() {
        return contentTitle;
    }

    public void setContentTitle(String contentTitle) {
        this.contentTitle = contentTitle;
    }

    public String getContentVt() {
        return contentVt;
    }

    public void setContentVt(String contentVt) {
        this.contentVt = contentVt;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getHidden() {
        return hidden;
    }

    public void setHidden(String hidden) {
        this.hidden = hidden;
    }

    public String getSeqNum() {
        return seqNum;
    }

    public void setSeqNum(String seqNum) {
        this.seqNum = seqNum;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCategoryRank() {
        return categoryRank;
    }

    public void setCategoryRank(int categoryRank) {
        this.categoryRank = categoryRank;
    }


    /**
     * Columns are read by name, so they must match the table schema, and the cursor must already
     * sit on a row.
     */
    public static ProgramModel from(Cursor cursor) {
        ProgramModel model = new ProgramModel();
        model.setId(cursor.getInt(cursor.getColumnIndex("id")));
        model.setChannelId(cursor.getString(cursor.getColumnIndex("channel_id")));
        model.setCategoryId(cursor.getString(cursor.getColumnIndex("category_id")));
        model.setCategoryTitle(cursor.getString(cursor.getColumnIndex("category_title")));
        model.setCategoryRank(cursor.getInt(cursor.getColumnIndex("category_rank")));
        model.setContentDisplayTitle(cursor.getString(cursor.getColumnIndex("content_display_title")));
        model.setContentId(cursor.getString(cursor.getColumnIndex("content_id")));
        model.setContentTitle(cursor.getString(cursor.getColumnIndex("content_title")));
        model.setContentVt(cursor.getString(cursor.getColumnIndex("content_vt")));
        model.setDuration(cursor.getString(cursor.getColumnIndex("duration")));
        model.setHidden(cursor.getString(cursor.getColumnIndex("hidden")));
        model.setSeqNum(cursor.getString(cursor.getColumnIndex("seq_num")));
        model.setStartTime(cursor.getLong(cursor.getColumnIndex("start_time")));
        model.setEndTime(cursor.getLong(cursor.getColumnIndex("end_time")));
        model.setBackupProgramId(cursor.getString(cursor.getColumnIndex("backup_program_id")));
        model.setBackupProgramTitle(cursor.getString(cursor.getColumnIndex("backup_program_title")));
        return model;
    }

    public String getBackupProgramTitle() {
        return backupProgramTitle;
    }

    public void setBackupProgramTitle(String backupProgramTitle) {
        this.backupProgramTitle = backupProgramTitle;
    }

    public String getBackupProgramId() {
        return backupProgramId;
    }

    public void setBackupProgramId(String backupProgramId) {
        this.backupProgramId = backupProgramId;
    }

    /**
     * Calling equals on the constant makes a null contentVt return false.
     */
    public boolean isLive() {
        return LIVE.equals(getContentVt());
    }

    /**
     * Same test against "3"; a program can never be both live and VOD.
     */
    public boolean isVod() {
        return VOD.equals(getContentVt());
    }

    @Override
    public String toString() {
        return "ProgramModel{" +
                ", categoryId='" + categoryId + '\'' +
                ", categoryTitle='" + categoryTitle + '\'' +
                ", channelId='" + channelId + '\'' +
                ", contentDisplayTitle='" + contentDisplayTitle + '\'' +
                ", contentId='" + contentId + '\'' +
                ", contentVt='" + contentVt + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object obj) {
        // Any object that is not a ProgramModel returns false; only the channel id, display title
        // and title are compared.
        if (null != obj && obj instanceof  ProgramModel) {
            return (((ProgramModel)obj).channelId.equals(this.getChannelId()) &&
                    ((ProgramModel)obj).contentDisplayTitle.equals(this.getContentDisplayTitle()) &&
                    ((ProgramModel)obj).contentTitle.equals(this.getContentTitle()));
        }
        return false;
    }
}
