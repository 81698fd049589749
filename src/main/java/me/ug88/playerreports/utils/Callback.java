/*
 * Result handler for asynchronous work: implementers supply onSuccess, and onFailure defaults to a
 * warning on the plugin's shared logger.
 */
package me.ug88.playerreports.utils;

import me.ug88.playerreports.PlayerReportsPlugin;

public interface Callback<T> {
    void onSuccess(T result);
    
    default void onFailure(Throwable t) {
        PlayerReportsPlugin.getInstance().getLogger().warning("Async error: " + t.getMessage());
    }
}
