/*
 * Holds app-wide constants: two logging and debug switches set to false, an attempt limit of 53,
 * and four labels decoded through StringDecoder when the class is first loaded.
 */
package com.privoria.phone2phone;

public final class AppConstants {
    public static final boolean verboseLogging = false;
    
    public static final int maxAttempts = 53;
    public static final String firstLabel = StringDecoder.decode("");
    public static final String thirdLabel = StringDecoder.decode("");
    public static final String secondLabel = StringDecoder.decode("");
    public static final String fourthLabel = StringDecoder.decode("");
    public static final String emptyText = "";
    
    public static final boolean debugEnabled = false;
}
