package com.bumptech.glide;

/**
 * The R class that an Android build writes for the Glide library (its AAR's R.txt), with the id
 * that res/values/public.xml gives it.
 */
public final class R {
    public static final class id {
        public static final int glide_custom_view_target_tag = 0x7f07002e;
    }
}
