/*
 * Marker annotation with no members, retained only in source.
 */
package com.meldelix.singapore;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface NotifyKey {
}
