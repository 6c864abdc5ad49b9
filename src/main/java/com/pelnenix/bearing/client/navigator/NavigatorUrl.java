package com.pelnenix.bearing.client.navigator;

/**
 * The nx:// URLs of the app's screens.
 */
public class NavigatorUrl {

    public static String detailUrlWithTableNameAndOid(String tableName, String oid) {
        return "nx://detail?tableName=" + tableName + "&oid=" + oid;
    }

    public static String detailMapUrlWithTableNameAndOid(String tableName, String oid) {
        return "nx://map?" + (tableName != null ? "tableName=" + tableName + "&" : "") + "oid=" + oid;
    }
}
