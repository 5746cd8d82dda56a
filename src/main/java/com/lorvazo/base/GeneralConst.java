/*
 * Holds shared date formats. DayFormat gives each thread its own SimpleDateFormat, so concurrent
 * calls never share one instance.
 */
package com.lorvazo.base;

import java.text.SimpleDateFormat;
import java.util.Date;

public class GeneralConst
{
    /**
     * "yyyyMMdd", safe to call from several threads at once.
     */
    public static final DayFormat YYYYMMDD = new DayFormat("yyyyMMdd");

    public static class DayFormat
    {
        private final ThreadLocal<SimpleDateFormat> format;

        private DayFormat(final String pattern)
        {
            format = new ThreadLocal<SimpleDateFormat>()
            {
                protected SimpleDateFormat initialValue()
                {
                    // Runs once per thread, on that thread's first format call. Because the
                    // constructor is private, new DayFormat instances can only be made inside
                    // GeneralConst.
                    return new SimpleDateFormat(pattern);
                }
            };
        }

        public String format(Date date)
        {
            return format.get().format(date);
        }
    }
}
