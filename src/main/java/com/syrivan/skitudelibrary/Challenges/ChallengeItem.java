/*
 * A value holder for one challenge. The constructor fixes the database fields, which have only
 * getters. Activity, sponsorship, the user's joining and the list header flag change through
 * setters. activity and sponsorLink start as "" rather than null, and userJoined and header start
 * false until they are set.
 */
package com.syrivan.skitudelibrary.Challenges;

/**
 * A challenge: its data from AppData's bratadex_challenges, whether the user takes part, and
 * whether the list shows a group header above it.
 */
public class ChallengeItem {

    /**
     * Sent as text in the join and rankings requests.
     */
    private int id;
    private int id_resort;
    private String title;
    private String startDate;
    private String endDate;
    /**
     * "skimo" shows the start-route button on the detail screen.
     */
    private String type;
    private String photo;
    private String thumbnail;
    /**
     * "closed" hides the join button on the detail screen.
     */
    private String status;
    private String shortDescription;
    private String sponsor;
    private String prize;
    private String place;
    private String description;
    private String participants;
    private String language;
    /**
     * True when the row's publish_result column is 1. It decides whether the rankings button is
     * shown.
     */
    private boolean haveRankings;
    private String activity = "";
    private boolean sponsored;
    private String sponsorLink = "";
    /**
     * Not read from the database row. It stays false until set, for example after a join request
     * succeeds.
     */
    private boolean userJoined;
    /**
     * Not read from the database row: it only marks whether a group header is drawn above this
     * item.
     */
    private boolean header;

    public ChallengeItem(int id, int id_resort, String title, String startDate, String endDate, String type, String photo,
                         String thumbnail, String status, String shortDescription, String sponsor, String prize, String place,
                         String description, String participants, String language, boolean haveRankings) {
        this.id = id;
        this.id_resort = id_resort;
        this.title = title;
        this.startDate = startDate;
        this.endDate = endDate;
        this.type = type;
        this.photo = photo;
        this.thumbnail = thumbnail;
        this.status = status;
        this.shortDescription = shortDescription;
        this.sponsor = sponsor;
        this.prize = prize;
        this.place = place;
        this.description = description;
        this.participants = participants;
        this.language = language;
        this.haveRankings = haveRankings;
    }

    public int getId() {
        return id;
    }

    public int getId_resort() {
        return id_resort;
    }

    public String getTitle() {
        return title;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getType() {
        return type;
    }

    public String getPhoto() {
        return photo;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getStatus() {
        return status;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public String getSponsor() {
        return sponsor;
    }

    public String getPrize() {
        return prize;
    }

    public String getPlace() {
        return place;
    }

    public String getDescription() {
        return description;
    }

    public String getParticipants() {
        return participants;
    }

    public boolean isHaveRankings() {
        return haveRankings;
    }

    public String getActivity() {
        return activity;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public boolean isSponsored() {
        return sponsored;
    }

    public void setSponsored(boolean sponsored) {
        this.sponsored = sponsored;
    }

    public String getSponsorLink() {
        return sponsorLink;
    }

    public void setSponsorLink(String sponsorLink) {
        this.sponsorLink = sponsorLink;
    }

    public boolean isUserJoined() {
        return userJoined;
    }

    public void setUserJoined(boolean userJoined) {
        this.userJoined = userJoined;
    }

    public boolean hasHeader() {
        return header;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }
}
