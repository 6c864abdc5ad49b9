package com.pelnenix.bearing.client.model;

/**
 * A reminder the user set for an entity.
 */
public class Reminder extends EntityItem {
}
