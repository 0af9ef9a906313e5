package com.a.a;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

/**
 * Stand-in for an image loader: shows a drawable resource in an image view, through the
 * framework.
 */
public class e_2 {
    private Integer resource;

    public static e_2 a(Activity activity) {
        return new e_2();
    }

    public static e_2 a(Fragment fragment) {
        return new e_2();
    }

    /** The drawable to load. */
    public e_2 a(Integer resource) {
        this.resource = resource;
        return this;
    }

    /** Shows it in the view. */
    public void a(ImageView view) {
        view.setImageResource(resource);
    }
}
