package com.mivarex.common.utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DateTimeUtilities {

  public static final String DAY_FORMAT = "yyyy-MM-dd";
  public static final String MINUTE_FORMAT = "yyyy-MM-dd HH:mm";
  public static final String SECOND_FORMAT = "yyyy-MM-dd HH:mm:ss";

  public static final String GRANULARITY_DAY = "day";
  public static final String GRANULARITY_MINUTE = "minute";
  public static final String GRANULARITY_SECOND = "second";
  
  public static final int GRANULARITY_DAY_INDEX = 0;
  public static final int GRANULARITY_MINUTE_INDEX = 1;
  public static final int GRANULARITY_SECOND_INDEX = 2;
  
  /**
   * Parallel lists indexed by the *_INDEX constants, so the order of adds in the static block must
   * match 0 = day, 1 = minute, 2 = second.
   */
  protected static final ArrayList GRANULARITY_VALUES = new ArrayList();
  protected static final ArrayList GRANULARITY_FORMATTERS = new ArrayList();
  
  static {
    GRANULARITY_VALUES.add(GRANULARITY_DAY);
    GRANULARITY_VALUES.add(GRANULARITY_MINUTE);
    GRANULARITY_VALUES.add(GRANULARITY_SECOND);
    
    GRANULARITY_FORMATTERS.add(new SimpleDateFormat(DAY_FORMAT));
    GRANULARITY_FORMATTERS.add(new SimpleDateFormat(MINUTE_FORMAT));
    GRANULARITY_FORMATTERS.add(new SimpleDateFormat(SECOND_FORMAT));
  }
  
  /**
   * Convert an integer timestamp from MivaRex into a Java timestamp and return as a string using 
   * the given granularity.
   * 
   * Assumes that the MivaRex timestamp is in seconds since the epoch and that we
   * want it to display it using the default timezone settings (not UTC).
   * 
   * @param timestamp the MivaRex timestamp in seconds
   * @param granularity one of second, minute or day case-sensitively.
   * @return a formatted date string.
   */
  public static String mivarexTimestampToDateTime(Long timestamp, String granularity) {
    // Null or unrecognised granularities fall back to seconds rather than failing.
    int gIndex = getGranularityIndex(granularity);
    return mivarexTimestampToDateTime(timestamp, gIndex);
  }

  /**
   * Convert an integer timestamp from MivaRex into a Java timestamp and return as a string 
   * showing a one second granularity.
   * 
   * Assumes that the MivaRex timestamp is in seconds since the epoch and that we
   * want it to display it using the default timezone settings (not UTC).
   * 
   * @param timestamp the MivaRex timestamp in seconds
   * @return a formatted date string.
   */
  public static String mivarexTimestampToDateTime(Long timestamp) {
    return mivarexTimestampToDateTime(timestamp, GRANULARITY_SECOND_INDEX);
  }
    
  /**
   * Convert an integer timestamp from MivaRex into a Java timestamp and return as a string using 
   * the given granularity in the form of an index into the GRANULARITY_* lists.
   * 
   * Assumes that the MivaRex timestamp is in seconds since the epoch and that we
   * want it to display it using the default timezone settings (not UTC).
   * 
   * @param timestamp the MivaRex timestamp in seconds
   * @param granularity an index into the granularity lists.
   * @return a formatted date string.
   */
  public static String mivarexTimestampToDateTime(Long timestamp, int granularity) {
    // A null timestamp gives an empty string, not an exception.
    if (timestamp == null) {
      return "";
    }

    // Get the right formatter to use
    SimpleDateFormat formatter = (SimpleDateFormat) (GRANULARITY_FORMATTERS.get(granularity));

    // Seconds to milliseconds for Date, e.g. 86400 becomes 86400000, one day after the epoch, then
    // formatted in the default timezone.
    long lValue = timestamp.longValue() * 1000L;

    return formatter.format(new Date(lValue));
  }

  /**
   * Given a granularity in the form of one of the GRANULARITY_* values, return an appropriate
   * index for use in accesing arrays.
   * 
   * @param granularity the desired granularity of the output.
   * @return an index into the granularity constant arrays
   */
  public static int getGranularityIndex(String granularity) {
    if (granularity == null) {
      return GRANULARITY_SECOND_INDEX;
    }
    
    // Matching is exact and case-sensitive, so "Day" falls back to seconds.
    int index = GRANULARITY_VALUES.indexOf(granularity);
    if (index < 0) {
      index = GRANULARITY_SECOND_INDEX;
    }
    return index;
  }
}
