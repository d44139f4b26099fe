/*
 * Stores the given Context in a final field and defines nothing else.
 */
package com.fenmevik.data;

import android.content.Context;

public class Tokenizer {

    private static final String TAG = Tokenizer.class.getSimpleName();

    private final Context context;

    public Tokenizer(Context context) {
        this.context = context;
    }

}
