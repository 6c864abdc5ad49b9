/*
 * Loads an entity's photos once at construction and serves the same list to every caller.
 */
package com.pelnenix.bearing.client.model;

import java.util.List;

/**
 * The photos of an entity's detail page, in position order.
 */
public class DetailPhotosModel {

    private final List<Asset> photos;

    public DetailPhotosModel(String entityOid) {
        photos = Asset.forEntity(entityOid, "photo");
    }

    public int getAllPhotosCount() {
        return photos.size();
    }

    public List<Asset> getAllSortedPhotos() {
        // Returns the stored list itself, not a copy.
        return photos;
    }
}
