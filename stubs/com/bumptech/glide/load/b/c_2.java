package com.bumptech.glide.load.b;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * The shortened name of Glide's disk cache strategy that the app calls; hands on to Glide 3.7.0.
 */
public enum c_2 {
    NONE(DiskCacheStrategy.NONE);

    public final DiskCacheStrategy strategy;

    c_2(DiskCacheStrategy strategy) {
        this.strategy = strategy;
    }
}
