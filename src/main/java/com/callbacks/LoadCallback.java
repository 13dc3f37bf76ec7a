/*
 * AdsHostOne shows loading text on the first call and its albums on the second.
 */
package com.callbacks;

import java.util.ArrayList;

import vault.model.VaultEntry;

public interface LoadCallback {
    void onLoadStarted();

    void onLoaded(ArrayList<VaultEntry> entries);
}
