/*
 * Each of the five overridable parts is a nullable field checked at call time, so a value set
 * after construction takes effect on the next lookup, and the parent supplies the rest. The parent
 * may itself be a FallbackLoadProvider, so a lookup can walk a chain until some level returns a
 * value. copy() and clone() let a caller branch off an independent set of overrides over the same
 * parent.
 */
package com.bumptech.glide.provider;

import com.bumptech.glide.load.Encoder;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.ResourceEncoder;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;

import java.io.File;

/**
 * Wraps a parent. Each getter returns the value set here, or falls back to the parent, so setting
 * one part overrides only that part.
 */
public class FallbackLoadProvider<A, T, Z, R> implements LoadProvider<A, T, Z, R>, Cloneable {

    private ResourceDecoder<File, Z> cacheDecoder;
    private ResourceDecoder<T, Z> sourceDecoder;
    private Encoder<T> sourceEncoder;
    private ResourceEncoder<Z> encoder;
    private ResourceTranscoder<Z, R> transcoder;
    /**
     * Never replaced after construction, and shared by every copy.
     */
    private final LoadProvider<A, T, Z, R> parent;

    /**
     * The parent must be non-null, because every getter without a local value, and
     * getModelLoader() always, asks it.
     */
    public FallbackLoadProvider(LoadProvider<A, T, Z, R> parent) {
        this.parent = parent;
    }

    @Override
    public ModelLoader<A, T> getModelLoader() {
        // There is no override for the model loader; it always comes from the parent.
        return parent.getModelLoader();
    }

    @Override
    public ResourceDecoder<File, Z> getCacheDecoder() {
        // Example: with only a transcoder set here, getTranscoder returns it, while this getter
        // and the others return the parent's values.
        if (cacheDecoder != null) {
            return cacheDecoder;
        } else {
            return parent.getCacheDecoder();
        }
    }

    @Override
    public ResourceDecoder<T, Z> getSourceDecoder() {
        if (sourceDecoder != null) {
            return sourceDecoder;
        } else {
            return parent.getSourceDecoder();
        }
    }

    @Override
    public Encoder<T> getSourceEncoder() {
        if (sourceEncoder != null) {
            return sourceEncoder;
        } else {
            return parent.getSourceEncoder();
        }
    }

    @Override
    public ResourceEncoder<Z> getEncoder() {
        if (this.encoder != null) {
            return this.encoder;
        } else {
            return parent.getEncoder();
        }
    }

    @Override
    public ResourceTranscoder<Z, R> getTranscoder() {
        if (this.transcoder != null) {
            return this.transcoder;
        } else {
            return parent.getTranscoder();
        }
    }

    /**
     * Passing null brings back the fallback to the parent's value.
     */
    public void setCacheDecoder(ResourceDecoder<File, Z> cacheDecoder) {
        this.cacheDecoder = cacheDecoder;
    }

    /**
     * As with the cache decoder, passing null here or to the other setters returns that part to
     * the parent's value, because each getter checks for null.
     */
    public void setSourceDecoder(ResourceDecoder<T, Z> sourceDecoder) {
        this.sourceDecoder = sourceDecoder;
    }

    public void setEncoder(ResourceEncoder<Z> encoder) {
        this.encoder = encoder;
    }

    public void setTranscoder(ResourceTranscoder<Z, R> transcoder) {
        this.transcoder = transcoder;
    }

    public void setSourceEncoder(Encoder<T> sourceEncoder) {
        this.sourceEncoder = sourceEncoder;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Goes through copy(), which wraps the impossible CloneNotSupportedException, so this
        // never throws it despite the declaration.
        return copy();
    }

    /**
     * This is a shallow copy: it shares the parent and any values already set. Setting a value on
     * the copy later leaves the original unchanged. The catch cannot run, because this class
     * implements Cloneable.
     */
    public FallbackLoadProvider<A, T, Z, R> copy() {
        try {
            return (FallbackLoadProvider<A, T, Z, R>) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }
}
