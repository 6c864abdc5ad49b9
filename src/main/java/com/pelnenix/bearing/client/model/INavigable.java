/*
 * Contract for models whose tap target is a URL string, implemented here by LaunchItem.
 */
package com.pelnenix.bearing.client.model;

/**
 * Something a tap opens: its URL.
 */
public interface INavigable {
    String getUrl();
}
