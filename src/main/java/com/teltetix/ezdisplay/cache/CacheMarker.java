/*
 * Declares no methods, so implementing it adds nothing but the type.
 */
package com.teltetix.ezdisplay.cache;

public interface CacheMarker {
}
