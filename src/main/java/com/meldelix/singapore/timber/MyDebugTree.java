/*
 * Tags each Timber debug log with the default class tag, the line number and the method name, for
 * example "MainActivity:42:onCreate".
 */
package com.meldelix.singapore.timber;

import android.support.annotation.NonNull;

import timber.log.Timber;

public class MyDebugTree extends Timber.DebugTree {
    @Override
    protected String createStackElementTag(@NonNull StackTraceElement element) {
        return String.format("%s:%s:%s", super.createStackElementTag(element), element.getLineNumber(), element.getMethodName());
    }
}
