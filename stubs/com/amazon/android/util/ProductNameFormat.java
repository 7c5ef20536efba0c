package com.amazon.android.util;

import android.content.res.Resources;
import android.os.Build;

/**
 * Stand-in for the device's product-name formatter: fills the device's name into the
 * {@link #PLACEHOLDER} of a text.
 */
public final class ProductNameFormat {
    private static final String PLACEHOLDER = "{product_name}";

    public enum Type {
        /** The maker and the model. */
        LONG
    }

    private ProductNameFormat() {
    }

    public static String format(String text, Type type) {
        return text.replace(PLACEHOLDER, Build.MANUFACTURER + " " + Build.MODEL);
    }

    public static String format(Resources resources, int resId, Type type) {
        return format(resources.getString(resId), type);
    }
}
