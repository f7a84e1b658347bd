/*
 * Holds the details of one program (title, start and end times as text, description, genre, series
 * id, a free CA flag and a set of ChannelInfo values), filled through chainable setters. The
 * nested DetailInfoTag enum lists tag names such as "ProgTitle" or "StartTime" that getTag
 * returns. equals and hashCode cover every field except the creation timestamp, while toString
 * prints only the five text fields.
 */
package com.samsung.smartview.service.channel.model;

import java.io.Serializable;
import java.util.Date;
import java.util.EnumSet;

public class DetailProgramInformation implements Serializable {

    /**
     * Each constant carries a fixed tag string returned by getTag; there is no map from a tag back
     * to its constant.
     */
    public enum DetailInfoTag {
        PROGRAM_TITLE_TAG("ProgTitle"),
        FREE_CA_MODE_TAG("FreeCAMode"),
        DETAIL_INFO_TAG("DetailInfo"),
        START_TIME_TAG("StartTime"),
        SERIES_ID_TAG("SeriesID"),
        END_TIME_TAG("EndTime"),
        GENRE_TAG("Genre");

        private final String tag;

        DetailInfoTag(String tag) {
            this.tag = tag;
        }

        public String getTag() {
            return tag;
        }
    }

    private static final long serialVersionUID = -1918173607805956145L;

    private String prgTitle;
    /**
     * Kept as the raw strings given, with no parsing or ordering check against endTime.
     */
    private String startTime;
    private String endTime;
    private String detailInfo;
    private boolean freeCAMode;
    private String genre;
    /**
     * Zero until setSeriesId is called.
     */
    private int seriesId;
    private EnumSet<ChannelInfo> channelInfoSet;

    private final Date timestamp = new Date();

    public String getPrgTitle() {
        return prgTitle;
    }

    public DetailProgramInformation setPrgTitle(String prgTitle) {
        this.prgTitle = prgTitle;
        return this;
    }

    public String getStartTime() {
        return startTime;
    }

    public DetailProgramInformation setStartTime(String startTime) {
        this.startTime = startTime;
        return this;
    }

    public String getEndTime() {
        return endTime;
    }

    public DetailProgramInformation setEndTime(String endTime) {
        this.endTime = endTime;
        return this;
    }

    public String getDetailInfo() {
        return detailInfo;
    }

    public DetailProgramInformation setDetailInfo(String detailInfo) {
        this.detailInfo = detailInfo;
        return this;
    }

    public boolean isFreeCAMode() {
        return freeCAMode;
    }

    /**
     * Parses the text so that only "free" in any letter case gives true. "FREE" gives true, "CA"
     * gives false, and null gives false because equalsIgnoreCase(null) returns false.
     */
    public DetailProgramInformation setFreeCAMode(String freeCAMode) {
        this.freeCAMode = "free".equalsIgnoreCase(freeCAMode);
        return this;
    }

    public String getGenre() {
        return genre;
    }

    public DetailProgramInformation setGenre(String genre) {
        this.genre = genre;
        return this;
    }

    public int getSeriesId() {
        return seriesId;
    }

    public DetailProgramInformation setSeriesId(int seriesId) {
        this.seriesId = seriesId;
        return this;
    }

    /**
     * Returns the stored copy itself, so changes made through it alter this object; the value is
     * null until setChannelInfo is called.
     */
    public EnumSet<ChannelInfo> getChannelInfo() {
        return channelInfoSet;
    }

    /**
     * Copies the given set, so later changes by the caller do not reach this object. A null
     * argument throws NullPointerException, while an empty EnumSet is copied without error.
     */
    public DetailProgramInformation setChannelInfo(EnumSet<ChannelInfo> channelInfo) {
        this.channelInfoSet = EnumSet.copyOf(channelInfo);
        return this;
    }

    /**
     * Returns a copy of the creation time.
     */
    public Date getTimestamp() {
        return new Date(timestamp.getTime());
    }

    /**
     * Every object field uses a null-tolerant test, with two nulls counting as equal; freeCAMode
     * and seriesId are compared directly.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DetailProgramInformation))
            return false;

        DetailProgramInformation that = (DetailProgramInformation) o;

        if (freeCAMode != that.freeCAMode) return false;
        if (seriesId != that.seriesId) return false;
        if ((detailInfo != null && !detailInfo.equals(that.detailInfo))
                || (that.detailInfo != null && !that.detailInfo.equals(detailInfo)))
            return false;
        if ((prgTitle != null && !prgTitle.equals(that.prgTitle))
                || (that.prgTitle != null && !that.prgTitle.equals(prgTitle)))
            return false;
        if ((startTime != null && !startTime.equals(that.startTime))
                || (that.startTime != null && !that.startTime.equals(startTime)))
            return false;
        if ((endTime != null && !endTime.equals(that.endTime))
                || (that.endTime != null && !that.endTime.equals(endTime)))
            return false;
        if ((genre != null && !genre.equals(that.genre))
                || (that.genre != null && !that.genre.equals(genre)))
            return false;
        if ((channelInfoSet != null && !channelInfoSet.equals(that.channelInfoSet))
                || (that.channelInfoSet != null && !that.channelInfoSet.equals(channelInfoSet)))
            return false;

        return true;
    }

    /**
     * Mixes the same seven fields as equals with a multiplier of 31. For a fresh instance with
     * only seriesId 5 set, the result is 5, since every earlier term is 0.
     */
    @Override
    public int hashCode() {
        int result = (channelInfoSet != null ? channelInfoSet.hashCode() : 0);
        result = 31 * result + (freeCAMode ? 1 : 0);
        result = 31 * result + (detailInfo != null ? detailInfo.hashCode() : 0);
        result = 31 * result + (prgTitle != null ? prgTitle.hashCode() : 0);
        result = 31 * result + (startTime != null ? startTime.hashCode() : 0);

        result = 31 * result + (endTime != null ? endTime.hashCode() : 0);
        result = 31 * result + (genre != null ? genre.hashCode() : 0);
        result = 31 * result + seriesId;

        return result;
    }

    /**
     * Leaves out freeCAMode, seriesId and channelInfoSet, and starts a new line before startTime.
     */
    @Override
    public String toString() {
        return "DetailProgramInformation{" +
                "detailInfo='" + detailInfo + '\'' +
                ", prgTitle='" + prgTitle + '\'' +
                ",\n startTime='" + startTime + '\'' +
                ", endTime='" + endTime + '\'' +
                ", genre='" + genre + '\'' +
                '}';
    }

}
