/*
 * Enumerates the keys attached to analytics event parameters. Each constant carries the exact
 * string sent as the key, and toString hands that string to callers, so the constant name itself
 * never reaches the output. Some constants share a key, so a key cannot always be mapped back to a
 * single constant.
 */
package com.pelnenix.util.analytics;

public enum TrackedParameterType
{
    /**
     * The only key here with a space and capital letters; every other key is lower case with
     * underscores.
     */
    RELEASE_VERSION("Release Version"),
    FIRST_TIME("first_time"),
    DURATION("duration"),
    PAGE_VIEWS_COUNT("page_views"),
    CONTACT_SHARED_COUNT("contact_shared"),
    NOTES_TAKEN_COUNT("notes_taken"),
    
    VIEW_TYPE_HOME("home"),
    VIEW_TYPE_LIST("list"),
    VIEW_TYPE_MULTILEVEL_LIST("list_template"),
    VIEW_TYPE_CUSTOM_LIST("list_custom"),
    VIEW_TYPE_DETAIL("detail"),
    VIEW_TYPE_CARD("card"),

    BOOKMARK_COUNT("bookmarks"),
    REMINDER_COUNT("reminders"),
    SCHEDULED_ITEM_COUNT("scheduled_items"),

    BANNERS_VIEWED("banners_viewed"),
    BANNER_OIDS_VIEWED("banner_oids_viewed"),
    BANNER_IMPRESSION_COUNT("banner_impressions"),

    BANNER_OID("banner_oid"),
    BANNER_NAME("banner_name"),

    AUTH_ACTION("auth_action"),
    AUTH_SOURCE("source"),
    AUTH_PROVIDER("provider"),

    ACTION_CONTEXT("context"),

    EVENT_OID("event_oid"),
    EVENT_SHORTNAME("event_shortname"),

    AUTHENTICATION_STATUS("authentication_status"),

    ENTITY_RECORD_OID("entity_oid"),
    ENTITY_TABLE_NAME("entity_table_name"),
    ENTITY_VALUE("entity_value"),
    
    /**
     * ENTITY_TITLE and VIEW_TITLE both produce "title", so events using either report under the
     * same key.
     */
    ENTITY_TITLE("title"),
    VIEW_TITLE("title"),
    
    WORD_COUNT("word_count"),
    
    TIME_OFFSET("time_offset"),

    ASSET_OID("asset_oid"),
    ASSET_NAME("asset_name"),
    
    MAP_TYPE("map_type"),
    TAG_NAME("tag_name"),    
    RATING_VALUE("rating_value"),
    
    /**
     * Produces the same key as TIME_OFFSET, so the two cannot be told apart once converted to a
     * string.
     */
    REMINDER_TIME_OFFSET("time_offset"),
    
    LINK_URL("link_url"),
    
    CONTACT_OID("contact_oid"),
    SHARER_OID("sharer_oid"),
    
    PROFILE_VISIBILITY("visibility"),
    
    ACCEPTER_OID("accepter_oid"),
    IGNORER_OID("ignorer_oid"),
    
    PUSH_NOTIFICATION_TIME_TO_OPEN("time_to_open"),
    PUSH_NOTIFICATION_HAS_URL("has_url"),
    PUSH_NOTIFICATION_URL("url"),
    
    LOCATION_OID("location_oid"),
    LOCATION_NAME("location_name"),
    
    FROM_MENU("from_menu"),
    
    EXPORT_STATUS("status"),
    EXPORT_COUNT("count"),

    ACTION("action"),
    METRIC_ID("metric_id"),
    MESSAGES_SENT("sent"),
    TOTAL_UNREAD_NOTIFICATIONS("total_unread_notifications"),
    TAPPED_UNREAD_NOTIFICATIONS("tapped_unread_notifications"),

    SYNC_TOTAL_TIME("sync_total_time"),
    SYNC_COUNT("sync_count"),
    SYNC_TOTAL_RECORDS("sync_total_records"),
    SYNC_TOTAL_FAILURES("sync_total_failures"),
    SYNC_MIN_TIME("sync_min_time"),
    SYNC_MAX_TIME("sync_max_time"),
    SYNC_TOTAL_BIG_SYNCS("sync_total_big_syncs"),

    INVITEES("invitees"),

    CORE_SURVEY_ID("core_survey_id"),
    SURVEY_OID("survey_oid"),

    LAYOUT("layout"),
    TYPE("type"),
    
    LEAD_OID("lead_oid"),
    LEAD_SCAN_CODE_TYPE("code_type"),

    USER_OID("user_oid"),
    NETWORK("network"),
    ;

    /**
     * Assigned only in the constructor, so each constant's key is fixed for the life of the
     * program.
     */
    private String parameter;

    private TrackedParameterType(final String value)
    {
        this.parameter = value;
    }

    /**
     * Returns the key rather than the constant name, so string concatenation yields "page_views"
     * for PAGE_VIEWS_COUNT; name() still gives the constant name.
     */
    @Override
    public String toString()
    {
        return this.parameter;
    }
}
