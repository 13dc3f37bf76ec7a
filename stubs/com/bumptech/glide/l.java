package com.bumptech.glide;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.load.b.c_2;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * The shortened names under which the app calls Glide; each hands on to Glide 3.7.0. c(Context) and
 * a(Activity) give a request manager, a(path) a request, and the request's d() centre-crops, f()
 * fades in, j(res) sets the error drawable, a(c_2) the disk cache strategy, a(transformation) a
 * bitmap transformation and a(ImageView) loads into the view.
 */
public class l {
    private final RequestManager manager;

    private l(RequestManager manager) {
        this.manager = manager;
    }

    public static l c(Context context) {
        return new l(Glide.with(context));
    }

    public static l a(Activity activity) {
        return new l(Glide.with(activity));
    }

    public Request a(String path) {
        return new Request(manager.load(path));
    }

    public static class Request {
        private final DrawableRequestBuilder<String> builder;

        Request(DrawableRequestBuilder<String> builder) {
            this.builder = builder;
        }

        public Request d() {
            builder.centerCrop();
            return this;
        }

        public Request f() {
            builder.crossFade();
            return this;
        }

        public Request j(int errorDrawable) {
            builder.error(errorDrawable);
            return this;
        }

        public Request a(c_2 strategy) {
            builder.diskCacheStrategy(strategy.strategy);
            return this;
        }

        public Request a(BitmapTransformation transformation) {
            builder.transform(transformation);
            return this;
        }

        public void a(ImageView view) {
            builder.into(view);
        }
    }
}
