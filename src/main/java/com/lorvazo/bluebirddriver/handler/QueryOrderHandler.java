/*
 * Parses a query order reply into HistoryListItem records and reconciles the server's current
 * order with the one the app holds. Each itemData byte array is decoded in a fixed field order.
 * Finished orders are written to the history database and current ones are collected; after
 * sorting, the first current order is shown through showNewOrderDetail. When the server sends no
 * current order, the handler searches the order ID and flag it saved back into the event for each
 * item. It looks for the local current order there to decide which clear or cancel message goes to
 * the current screen's Handler. The terminal status is stored in Global before the order count is
 * checked.
 */
package com.lorvazo.bluebirddriver.handler;

import android.location.Location;
import android.os.Handler;
import android.os.Message;

import com.lorvazo.android.pool.event.Event;
import com.lorvazo.android.pool.event.EventHandler;
import com.lorvazo.android.pool.event.EventPools;
import com.lorvazo.android.pool.thread.ExecuteResult;
import com.lorvazo.android.util.CommonUtil;
import com.lorvazo.base.Util;
import com.lorvazo.bluebirddriver.AppApplication;
import com.lorvazo.bluebirddriver.Global;
import com.lorvazo.bluebirddriver.data.HistoryListItem;
import com.lorvazo.bluebirddriver.database.HistoryOrderDao;
import com.lorvazo.bluebirddriver.event.StateEngagedEvent;
import com.lorvazo.bluebirddriver.util.Constant;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * 查询订单结果处理hand
 *
 */
public class QueryOrderHandler extends BlueBirdEventHandler {
    /**
     * Formats the time each item was received; the pattern produces 14 digits.
     */
    DateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
    /**
     * Current orders from this reply. execute fills the list and getCurrentOrderFromList sorts it
     * in place; a new handler from create0 starts with it empty.
     */
    private List<HistoryListItem> currentOrderList = new ArrayList<HistoryListItem>();
    /**
     * Pass code flag values. execute forces cash orders to PASSCODE_VERIFIED, and a verified
     * server current order triggers REFLASH_PASSCODE.
     */
    private static final int PASSCODE_NOT_VERIFIED = 0;
    private static final int PASSCODE_VERIFIED = 1;
    /**
     * 取出订单状态的bit位
     */
    private static final int FLAG_ORDER_STATE = 0xC;// 0b1100
    /**
     * Sign bits for the four coordinates: a set bit makes execute multiply the restored value by
     * -1.
     */
    private static final int FLAG_LATITUDE = 0x1;// 0b0001
    private static final int FLAG_LONGITUDE = 0x2;// 0b0010
    private static final int FLAG_DESLATITUDE = 0x10;// 0b00010000
    private static final int FLAG_DESLONGITUDE = 0x20;// 0b00100000
    @Override
    public EventHandler create0(Event e) {
        return new QueryOrderHandler();
    }

    @Override
    public String name() {
        return "QueryOrderHandler";
    }

    @Override
    public ExecuteResult execute() {
        int orderCount = Integer.parseInt(event.getValue("orderNumber").toString());
        //终端状态
        int mdtStatus = (Integer) event.getValue("mdtStatus");
        // mdtStatus is unboxed from an Integer and stored even when the reply holds no orders.
        Global.getInstance().setMdtStatus(mdtStatus);
        log("mdtStatus=" + mdtStatus);
        if (orderCount != 0) {// 如果orderCount == 0 表示此呼叫在此单调度机时间内无订单；

            HistoryOrderDao orderDAO = new HistoryOrderDao(AppApplication.getApplication());
            HistoryListItem localCurrentOrder = Global.getInstance().getCurrentOrder();

            System.out.println("QueryOrderHandler  coming");

            boolean hasCurrentOrder = false;

            for (int i = 0; i < orderCount; i++) {
                try {
                    log("~~~~~~~~~~~~~~~~~~~~~~~~start i=" + i + "~~~~~~~~~~~~~~~~~~~~~~~~");
                    // Each item is its own byte array, read big-endian. The fields come in this
                    // order: 4-byte order ID, 1-byte type, 1-byte flag, length-prefixed GBK phone,
                    // length-prefixed description, 4-byte terminal ID, length-prefixed driver ID,
                    // four 4-byte coordinates, length-prefixed destination text, two 6-byte BCD
                    // times, two 1-byte flags and optional fares.
                    ByteBuffer dataBuffer = ByteBuffer.wrap((byte[]) event.getValue("itemData" + i));
                    dataBuffer.order(ByteOrder.BIG_ENDIAN);
                    Integer orderID = (int) CommonUtil.toUnsign(dataBuffer.getInt());
                    // Order ID and flag are written back into the event under indexed keys before
                    // any later field can fail, so the fallback search after the loop can read
                    // them without parsing again.
                    event.putValue("orderID" + i, orderID);
                    Integer orderType = CommonUtil.toUnsign(dataBuffer.get());

                    /**
                     * 订单标记flag：bit0 纬度标志位，bit1 经度标志位（1 代表取负值），
                     * bit2-3 订单状态（0 完成，1 取消，2、3 当前订单），
                     * bit4 目的地纬度标志位，bit5 目的地经度标志位
                     */
                    Integer flag = CommonUtil.toUnsign(dataBuffer.get());
                    event.putValue("flag" + i, flag);

                    // Each text field has a 2-byte length before it; if the length exceeds the
                    // remaining bytes, get throws BufferUnderflowException and the catch drops the
                    // whole item.
                    int passengerPhoneNumberLength = CommonUtil.toUnsign(dataBuffer.getShort());
                    byte[] p = new byte[passengerPhoneNumberLength];
                    dataBuffer.get(p);
                    String passengerPhoneNumber = new String(p, Charset.forName("GBK"));

                    int orderDescriptionLength = CommonUtil.toUnsign(dataBuffer.getShort());
                    byte[] o = new byte[orderDescriptionLength];
                    dataBuffer.get(o);
                    String orderDescription = new String(o, Charset.forName("GBK"));

                    Long mdtID = CommonUtil.toUnsign(dataBuffer.getInt());

                    int driverIDLength = CommonUtil.toUnsign(dataBuffer.getShort());
                    byte[] d = new byte[driverIDLength];
                    dataBuffer.get(d);
                    String driverID = new String(d, Charset.forName("GBK"));

                    Long longitude = CommonUtil.toUnsign(dataBuffer.getInt());

                    Long latitude = CommonUtil.toUnsign(dataBuffer.getInt());

                    Long debuslongitude = CommonUtil.toUnsign(dataBuffer.getInt());

                    Long debuslatitude = CommonUtil.toUnsign(dataBuffer.getInt());

                    byte[] dd = new byte[CommonUtil.toUnsign(dataBuffer.getShort())];
                    dataBuffer.get(dd);
                    String desDescription = new String(dd, Charset.forName("GBK"));

                    byte[] callTimeB = new byte[6];
                    dataBuffer.get(callTimeB);
                    // The six BCD bytes become a digit string, which is parsed to a number here
                    // and prefixed with Global's year string at setCallTime.
                    Long callTime = Long.parseLong(Util.byteArr2BcdStr(callTimeB, 0, callTimeB.length));

                    byte[] sendTimeB = new byte[6];
                    dataBuffer.get(sendTimeB);
                    Long sendTime = Long.parseLong(Util.byteArr2BcdStr(sendTimeB, 0, sendTimeB.length));

                    int epayflag = CommonUtil.toUnsign(dataBuffer.get());
                    int passCodeflag = CommonUtil.toUnsign(dataBuffer.get());
                    long trading = 0;
                    long extratrading = 0;
                    // The two fares are read only if bytes are left, and both are divided by 1000
                    // with integer division, so 12345 becomes 12. If one to seven bytes remain, a
                    // getInt throws and the item is skipped.
                    if (dataBuffer.hasRemaining()){
                        trading = CommonUtil.toUnsign(dataBuffer.getInt());
                        extratrading = CommonUtil.toUnsign(dataBuffer.getInt());
                        trading = trading / 1000;
                        extratrading = extratrading / 1000;
                    }

                    int latitudeFlag = ((flag & FLAG_LATITUDE) > 0) ? -1 : 1;
                    int longitudeFlag = ((flag & FLAG_LONGITUDE) > 0) ? -1 : 1;
                    int deslatitudeFlag = ((flag & FLAG_DESLATITUDE) > 0) ? -1 : 1;
                    int deslongitudeFlag = ((flag & FLAG_DESLONGITUDE) > 0) ? -1 : 1;

                    // Bits 2 and 3 shifted down give a state from 0 to 3; for example, flag 0x0D
                    // (1101) gives state 3 with a negative latitude.
                    int orderState = (flag & FLAG_ORDER_STATE) >> 2;

                    HistoryListItem item = new HistoryListItem();
                    item.setId(String.valueOf(orderID));
                    item.setOrderId(orderID);
                    item.setType(orderType);
                    item.setPassengerPhoneNumber(passengerPhoneNumber);
                    // Each '|' in the description becomes a new line.
                    item.setDescription(orderDescription.replace("|", "\n"));
                    item.setMdtId(String.valueOf(mdtID));
                    item.setDriverId(driverID);
                    // regainValue gives the magnitude and the flag bit gives the sign; for
                    // example, raw 0xFFFFFFFF with bit 1 set gives longitude -1.
                    item.setCallLongitudeOn(regainValue(longitude) * longitudeFlag);
                    item.setCallLatitudeOn(regainValue(latitude) * latitudeFlag);
                    if (debuslongitude != null && debuslatitude != null && desDescription != null) {
                        item.setDebuslongitude(regainValue(debuslongitude) * deslongitudeFlag);
                        item.setDebuslatitude(regainValue(debuslatitude) * deslatitudeFlag);
                        item.setDesDescription(desDescription.replace("|", "\n"));
                    }
                    item.setCallTime(String.valueOf(Global.getYearString()) + String.valueOf(callTime));
                    item.setDetailTime(String.valueOf(Global.getYearString()) + String.valueOf(sendTime));
                    item.setEpayflag(epayflag);
                    item.setPassCodeflag(passCodeflag);
                    item.setFare(trading);
                    item.setExtraFare(extratrading);

                    Location location = Global.getInstance().getLocation();
                    if (location == null){
                        item.setGetLatitudeOn(0L);
                        item.setGetLongitudeOn(0L);
                    }
                    else{
                        // In 1/600000 degree, as the order's own coordinates. With no location
                        // both values are 0.
                        item.setGetLongitudeOn((long)(location.getLongitude()*10000*60));
                        // For example, latitude 31.5 gives 31.5 × 600000 = 18900000; the cast
                        // drops any fraction.
                        item.setGetLatitudeOn((long)(location.getLatitude()*10000*60));
                    }
                    item.setGetTime(format.format(new Date()));

                    System.out.println(name() + " orderState=" + orderState + " " + Constant.getOrderStateString(orderState));
                    // Finished and cancelled states go to the history database with their state,
                    // and current states are held for the reconciliation below. A state that
                    // matches neither check is neither stored nor held.
                    if (isFinshedOrder(orderState)) {
                        item.setOrderState(orderState);
                        System.out.println("QueryOrderHandler1" + "  orderId=" + item.getOrderId() + " orderState==" + orderState);
                        orderDAO.addOrder(item);
                    } else if (isCurrentOrder(orderState)) {
                        /**
                         * 电子支付的订单不能以服务器的状态flag 为准
                         */
                        if (item.getEpayflag() == 0) {
                            System.out.println("现金订单，passCodeflag强制写成完成");
                            item.setPassCodeflag(PASSCODE_VERIFIED);
                        }
                        item.setOrderState(orderState);
                        hasCurrentOrder = true;
                        currentOrderList.add(item);
                        System.err.println("QueryOrderHandler2" + "  current orderId=" + item.getOrderId()
                                + " orderState=" + orderState + " " + Constant.getOrderStateString(orderState));
                    }
                    log("i="+i+" "+item.getOrderId()+" des="+item.getDesDescription());
                    log("~~~~~~~~~~~~~~~~~~~~~~~~end i=" + i + "~~~~~~~~~~~~~~~~~~~~~~~");
                } catch (Exception e) {
                    // A failure in one item, such as a short buffer or a bad BCD number, skips
                    // only that item; items already stored or collected stay.
                    e.printStackTrace();
                }
            }

            /**
             * 服务器有可能下发多个当前订单，这里处理一下
             */
            System.out.println("QueryOrderHandler hasCurrentOrder==" + hasCurrentOrder);
            if (hasCurrentOrder){
                // The list is not empty here, because hasCurrentOrder is set only right after an
                // add.
                HistoryListItem serverCurrentOrder = getCurrentOrderFromList(currentOrderList);
                log("server current orderId=" + serverCurrentOrder.getOrderId()
                        + " orderState=" + serverCurrentOrder.getOrderState() + " " + Constant.getOrderStateString(serverCurrentOrder.getOrderState()));

                // This message is sent before the order comparison, so it goes out whether or not
                // the order ID matches the local one.
                if (serverCurrentOrder.getPassCodeflag() == PASSCODE_VERIFIED)   {//核销码已输入，则刷新核销码状态
                    log("serverCurrentOrder.getPassCodeflag()  == PASSCODE_VERIFIED");
                    //通知activity界面的currentHandler
                    Handler currentHandler = AppApplication.getApplication().getCurrentHandler();
                    Message msg = currentHandler.obtainMessage(0, "REFLASH_PASSCODE");
                    currentHandler.sendMessage(msg);
                }

                if (localCurrentOrder == null){
                    log("本地无当前订单，服务器下发中有当前订单。serverCurrentOrderId= " + serverCurrentOrder.getOrderId());
                    showNewOrderDetail(serverCurrentOrder);
                    return null;
                }else
                {
                    // All three branches end in showNewOrderDetail, so the server's order replaces
                    // the local one; only the equal-ID case clears the stored order first.
                    if (localCurrentOrder.getOrderId() != serverCurrentOrder.getOrderId())  {
                        log("服务器下发 当前订单号和本地不同。local saved orderid=" + localCurrentOrder.getOrderId());
                        showNewOrderDetail(serverCurrentOrder);
                        return null;
                    }else  {//订单号一样，
                        /**
                         * 但为了保证其它状态一致，还是刷新一下。
                         */
                        log("本地当前订单与服务器一致，但为了保证其它状态一致，还是刷新一下。local saved orderid=" + localCurrentOrder.getOrderId());
                        Global.getInstance().clearOrder();
                        showNewOrderDetail(serverCurrentOrder);
                        return null;

                    }
                }
            }else {
                if (localCurrentOrder != null) { /**
                    * 本地有当前订单而服务器下发的订单中无当前订单：查找本地当前订单在下发数据中的状态
                    */
                    System.out.println("QueryOrderHandler 3  当前app有当前订单，但同步的数据中无当前订单");
                    // -1 means the local order ID was not found among the items; otherwise it
                    // holds the state from the last matching item.
                    int ordercurrent = -1;

                    for (int i = 0; i < orderCount; i++) {
                        // This loop reads the values put into the event during parsing rather than
                        // the collected list, so it also sees finished and cancelled items.
                        Integer currentorderID = Integer.parseInt((event.getValue("orderID" + i)).toString());
                        // 解析flag
                        int currentorderState = ((Integer) event.getValue("flag" + i) & FLAG_ORDER_STATE) >> 2;
                        if (localCurrentOrder.getOrderId() == currentorderID) {
                            System.out.println("currentorderID=" + currentorderID + " currentorderState==" + currentorderState + " " + Constant.getOrderStateString(currentorderState));
                            ordercurrent = currentorderState;
                        }
                    }
                    // State 0 sends a clear, state 1 sends a cancel, and not found also sends a
                    // clear; any other value sends nothing.
                    if (ordercurrent == 0) {
                        /**
                         * 订单完成，通知主页面清除当前订单
                         */
                        System.out.println("QueryOrderHandler 4");
                        System.out.println("QueryOrderHandler  Finsh 订单已完成");

                        Handler currentHandler1 = AppApplication.getApplication().getCurrentHandler();
                        Message msg1 = currentHandler1.obtainMessage(0, "EVENT_CLEAR_ORDER");
                        currentHandler1.sendMessage(msg1);
                        return null;
                    } else if (ordercurrent == 1) {
                        System.out.println("QueryOrderHandler 5");
                        System.out.println("QueryOrderHandler  Finsh cancel 订单已取消");
                        Handler currentHandler = AppApplication.getApplication().getCurrentHandler();
                        Message msg = currentHandler.obtainMessage(0, "EVENT_ORDER_CANCELED");
                        currentHandler.sendMessage(msg);
                        return null;
                    } else if (ordercurrent == -1) {
                        System.out.println("QueryOrderHandler 5  下发的订单中找不到当前订单，清除当前订单。");
                        Handler currentHandler = AppApplication.getApplication().getCurrentHandler();
                        Message msg = currentHandler.obtainMessage(0, "EVENT_CLEAR_ORDER");
                        currentHandler.sendMessage(msg);
                    }
                    return null;
                }else {
                    // A clear message is still sent when neither side has a current order.
                    System.out.println("QueryOrderHandler 5  local 和 server都没有当前订单，清一下状态。");
                    Handler currentHandler = AppApplication.getApplication().getCurrentHandler();
                    Message msg = currentHandler.obtainMessage(0, "EVENT_CLEAR_ORDER");
                    currentHandler.sendMessage(msg);
                    return null;
                }
            }
        } else {
            // With zero orders only the terminal status changes; the local current order and the
            // database are left alone.
            System.out.println("Query order count = 0");
            return null;
        }

    }

    /**
     * Sorts the given list in place by HistoryListItem's own ordering and returns the first
     * element. The list must not be empty, because get(0) throws otherwise; the loop only prints
     * each call time.
     */
    private HistoryListItem getCurrentOrderFromList(List<HistoryListItem> list){
        Collections.sort(list);
        for (int i=0;i<list.size();i++){
            System.out.println("呼叫时间" + list.get(i).getCallTime());
        }
        HistoryListItem order;
        order = list.get(0);//取排序后的第一个订单
        System.err.println("计算出来的当前订单为getOrderId="+order.getOrderId()  + " order=\r\n" + order + "\r\n");
        return order;
    }

    private boolean isCurrentOrder(int orderState) {
        // Together with isFinshedOrder, this routes each parsed item by the state values defined
        // in Constant.
        return (orderState == Constant.ORDER_CURRENT_VACANT) || (orderState == Constant.ORDER_CURRENT_ENGAGE);
    }
    private boolean isFinshedOrder(int orderState) {
        return (orderState == Constant.ORDER_FINISH_JOB_OFF) || (orderState == Constant.ORDER_FINISH_CANCEL);
    }
    /**
     * 以服务器下发的当前订单为准，显示订单界面。
     */

    private void showNewOrderDetail(HistoryListItem orderInfo) {
        // The order is set in Global before the message is sent, so it is already there when
        // EVENT_RECEIVE_ORDER is handled.
        Global.getInstance().setCurrentOrder(orderInfo);

        // 收到新订单信息，通知主页面显示应答订单页面
        Handler currentHandler = AppApplication.getApplication().getCurrentHandler();
        Message msg = currentHandler.obtainMessage(0, "EVENT_RECEIVE_ORDER");
        currentHandler.sendMessage(msg);

        try {//等待0.5s，用来让主画面Activity跳转完成
            // The sleep blocks the thread running execute; an interrupt is only printed, and the
            // method still goes on to the broadcast check.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Only an engaged current order broadcasts StateEngagedEvent, and only after the pause.
        if (orderInfo.getOrderState() == Constant.ORDER_CURRENT_ENGAGE) {//真正出发后，广播事件
            EventPools.getInstance().broadcastEvent(new StateEngagedEvent());
        }

    }



    private void log(String s){
        // Prefixes each line with name() and prints it to standard output.
        System.out.println(name() + " " + s);
    }

    //char32 逆处理
    public static long regainValue(long paramValue) {
        long neValue;
        // Same conversion as the one the overview describes: a value with a bit from 31 to 62 set
        // has its low 32 bits negated. For example, 0x80000000 borrows through three zero bytes
        // (00 to FF) and the fourth byte goes from 80 to 7F. Inversion then gives 80 00 00 00, so
        // 2147483648 is returned.
        if ((~0x7fffffffL & paramValue) > 0) {
            byte[] temp = long2Bytes(paramValue);
            // A low byte of 0 borrows from the byte above it.
            for (int i = 7; i >= 4 && temp[i]-- == 0; i--) {
            }
            // Flips bytes 4 to 7 only; bytes 0 to 3 pass through unchanged.
            for (int i = 4; i < temp.length; i++) {
                temp[i] = (byte) (0xFFFFFFFF ^ temp[i]);
            }
            neValue = bytes2Long(temp);
        } else {
            neValue = paramValue;
        }
        return neValue;
    }

    public static byte[] long2Bytes(long num) {
        // Index 0 holds the most significant byte.
        byte[] byteNum = new byte[8];
        for (int ix = 0; ix < 8; ++ix) {
            int offset = 64 - (ix + 1) * 8;
            byteNum[ix] = (byte) ((num >> offset) & 0xff);
        }
        return byteNum;
    }

    public static long bytes2Long(byte[] byteNum) {
        // Inverse of long2Bytes; masking with 0xff stops sign extension of negative bytes.
        long num = 0;
        for (int ix = 0; ix < 8; ++ix) {
            num <<= 8;
            num |= (byteNum[ix] & 0xff);
        }
        return num;
    }
}
