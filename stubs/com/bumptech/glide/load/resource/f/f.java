package com.bumptech.glide.load.resource.f;

/**
 * The shortened type of a transcoder that com.bumptech.glide.f.a_2 holds and hands on: only what a_2 needs.
 */
public interface f<Z, R> {
}
