/*
 * Turns a center phone list event into a list of name/phone maps, one for each index from 0 to
 * count-1. It then stores that list in the database and in the Global singleton, and posts an
 * update message to the current screen's Handler. A count of zero leaves everything untouched.
 * execute does not call the static helpers; regainValue turns a value with bit 31 set into the
 * positive magnitude of its 32-bit two's complement.
 */
package com.lorvazo.bluebirddriver.handler;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lorvazo.android.pool.event.Event;
import com.lorvazo.android.pool.event.EventHandler;
import com.lorvazo.android.pool.thread.ExecuteResult;
import com.lorvazo.bluebirddriver.AppApplication;
import com.lorvazo.bluebirddriver.activity.MainActivityGoogle;
import com.lorvazo.bluebirddriver.Global;
import com.lorvazo.bluebirddriver.database.CenterPhoneListDAO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 查询中心电话号码列表结果处理hand
 *
 */
public class QueryCenterPhoneListHandler extends BlueBirdEventHandler {
    @Override
    public EventHandler create0(Event e) {
        return new QueryCenterPhoneListHandler();
    }

    @Override
    public String name() {
        return "QueryCenterPhoneListHandler";
    }

    @Override
    public ExecuteResult execute() {
        Log.i(name(), "QueryCenterPhoneListHandler ");

        // count may arrive as any object and is parsed from its text; a non-numeric count throws
        // NumberFormatException out of execute before anything is stored.
        int count = Integer.parseInt(event.getValue("count").toString());

        // A negative count also passes this test: the loop runs zero times, and an empty list is
        // saved and announced.
        if (count != 0) {
            List<Map<String, String>> data = new ArrayList<Map<String, String>>();
            for (int i = 0; i < count; i++) {

                String phoneDescription;
                try {
                    phoneDescription = (String) event.getValue("phoneDescription" + i);
                    String phoneNumber = (String) event.getValue("phoneNumber" + i);

                    Map<String, String> map = new HashMap<String, String>();

                    map.put("name", phoneDescription);
                    map.put("phone", phoneNumber);
                    data.add(map);
                    System.out.println("phoneDescription=" + phoneDescription + ", phoneNumber=" + phoneNumber);
                } catch (Exception e) {
                    // An entry whose values are not Strings fails its cast and is skipped, so the
                    // saved list can be shorter than count.
                    e.printStackTrace();
                }
            }

            // The list is saved first, then kept in Global, and only then is the screen told with
            // EVENT_UPDATE_CENTER_PHONE_LIST.
            CenterPhoneListDAO dao = new CenterPhoneListDAO(AppApplication.getApplication());
            dao.updateList(data);

            Global.getInstance().setCenterPhoneList(data);
            //通知activity界面的currentHandler
            Handler currentHandler = AppApplication.getApplication().getCurrentHandler();
            // The message carries only its code and no object; the list itself travels through
            // Global and the database.
            Message msg = currentHandler.obtainMessage(MainActivityGoogle.EVENT_UPDATE_CENTER_PHONE_LIST);
            currentHandler.sendMessage(msg);
            return null;
        } else {
            System.out.println("Query order count = 0");
            return null;
        }

    }

    //char32 逆处理
    public static long regainValue(long paramValue) {
        long neValue;
        // Only values with a bit from 31 to 62 set are changed. The borrow loop and the inversion
        // negate the low four bytes as a 32-bit two's complement. Example: 0xFFFFFFFF gives bytes
        // 00 00 00 00 FF FF FF FF, the last byte drops to FE, and inversion gives 00 00 00 01, so
        // the result is 1.
        if ((~0x7fffffffL & paramValue) > 0) {
            byte[] temp = long2Bytes(paramValue);
            // A low byte of 0 borrows from the byte above it.
            for (int i = 7; i >= 4 && temp[i]-- == 0; i--) {
            }
            // XOR with 0xFFFFFFFF flips every bit of the byte, and the cast keeps the low eight;
            // bytes 0 to 3 are never touched.
            for (int i = 4; i < temp.length; i++) {
                temp[i] = (byte) (0xFFFFFFFF ^ temp[i]);
            }
            neValue = bytes2Long(temp);
        } else {
            neValue = paramValue;
        }
        return neValue;
    }

    /**
     * Big-endian, so index 0 holds the top byte: 0x0102 gives 00 00 00 00 00 00 01 02, and
     * bytes2Long reverses this.
     */
    public static byte[] long2Bytes(long num) {
        byte[] byteNum = new byte[8];
        for (int ix = 0; ix < 8; ++ix) {
            int offset = 64 - (ix + 1) * 8;
            byteNum[ix] = (byte) ((num >> offset) & 0xff);
        }
        return byteNum;
    }

    /**
     * Each byte is masked with 0xff so a negative byte adds no sign bits when it is ORed in.
     */
    public static long bytes2Long(byte[] byteNum) {
        long num = 0;
        for (int ix = 0; ix < 8; ++ix) {
            num <<= 8;
            num |= (byteNum[ix] & 0xff);
        }
        return num;
    }
}
