/*
 * Stand-in for the image loader that the app calls as com.b.a.ac, a library that no registry
 * serves under this name. Only the members that the app calls are here; each hands on to
 * Picasso 2.5.2: ac.a(context) is Picasso.with, a(url) and a(resId) are load, and the request's
 * a(placeholder) and a(imageView) are placeholder and into.
 */
package com.b.a;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class ac {
    private final Picasso picasso;

    private ac(Picasso picasso) {
        this.picasso = picasso;
    }

    public static ac a(Context context) {
        return new ac(Picasso.with(context));
    }

    public Request a(String url) {
        return new Request(picasso.load(url));
    }

    public Request a(int resourceId) {
        return new Request(picasso.load(resourceId));
    }

    public static class Request {
        private final RequestCreator creator;

        Request(RequestCreator creator) {
            this.creator = creator;
        }

        public Request a(int placeholderResId) {
            creator.placeholder(placeholderResId);
            return this;
        }

        public Request a(Drawable placeholder) {
            creator.placeholder(placeholder);
            return this;
        }

        public void a(ImageView target) {
            creator.into(target);
        }
    }
}
