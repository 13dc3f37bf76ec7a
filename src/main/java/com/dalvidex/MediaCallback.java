package com.dalvidex;

/**
 * Handed to every MediaItem that MediaUtils.loadItems builds.
 */
public interface MediaCallback {
}
