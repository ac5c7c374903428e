/*
 * Mutable public totals for a category query, all starting at zero.
 */
package com.privoria.sdk.backuprestore;

public class CategoryQuery {

    public int count = 0;
    public double estimatedDuration = 0.0;
    public Long size = 0L;
    public Long biggestElementSize = 0L;

}
