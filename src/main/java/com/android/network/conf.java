package com.android.network;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings of the SDK parts, kept in SharedPreferences. A key counts as set once it holds a value.
 */
public class conf {
    public static final String NETWORK_TYPE_OVERRIDE = "network_type_override";

    private final SharedPreferences prefs;

    public conf(Context context) {
        prefs = context.getSharedPreferences("conf", Context.MODE_PRIVATE);
    }

    public boolean isSet(String key) {
        return prefs.contains(key);
    }
}
