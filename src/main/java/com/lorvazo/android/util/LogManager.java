/*
 * Collects log lines in a shared static list; each addition locks the list so several threads can
 * append.
 */
package com.lorvazo.android.util;

import java.util.ArrayList;
import java.util.List;

public class LogManager {
    protected static List<String> logList = new ArrayList<String>();

    public static void addLog(String str) {
        synchronized (logList) {
            logList.add(str);
        }
    }
}
