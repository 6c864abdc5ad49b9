/*
 * A stored file record of an entity that can travel in a Bundle, as the full-screen gallery needs.
 * Parcelling carries only the values, and CREATOR rebuilds an Asset around them, so the two sides
 * must write and read in the same order.
 */
package com.pelnenix.bearing.client.model;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A file attached to an entity: a document ("document") or a photo ("photo"), in position order.
 */
public class Asset extends SyncObject implements Parcelable {

    public static final Parcelable.Creator<Asset> CREATOR = new Parcelable.Creator<Asset>() {
        @Override
        public Asset createFromParcel(Parcel in) {
            Asset asset = new Asset();
            // Mirrors writeToParcel: a ContentValues read from the parcel becomes the new asset's
            // values.
            asset.setValues(ContentValues.CREATOR.createFromParcel(in));
            return asset;
        }

        @Override
        public Asset[] newArray(int size) {
            return new Asset[size];
        }
    };

    public static List<Asset> forEntity(String entityOid, String assetType) {
        // Filters by entity oid and asset type, ordered by the position column; the entity's table
        // name is not part of the filter.
        return find(Asset.class, "entity_oid = ? AND asset_type = ?", new String[]{entityOid, assetType}, "position");
    }

    public String getEntityTableName() {
        return values.getAsString("entity_table_name");
    }

    public String getCaption() {
        return values.getAsString("caption");
    }

    public String getAssetPath() {
        return values.getAsString("asset_path");
    }

    public String getAssetUrl() {
        return values.getAsString("asset_url");
    }

    public String getThumbnailUrl() {
        return values.getAsString("thumbnail_url");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        values.writeToParcel(out, flags);
    }
}
