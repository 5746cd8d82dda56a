/*
 * Shows a server message by opening OrderCancelConfirmActivity with UI type 2 and the event's
 * title and content, starting it from the application object. If that screen is already the
 * current activity, nothing is started and the message is only logged.
 */
package com.lorvazo.bluebirddriver.handler;

import android.content.Intent;

import com.lorvazo.android.pool.event.Event;
import com.lorvazo.android.pool.event.EventHandler;
import com.lorvazo.android.pool.thread.ExecuteResult;
import com.lorvazo.bluebirddriver.AppApplication;
import com.lorvazo.bluebirddriver.activity.OrderCancelConfirmActivity;
import com.lorvazo.bluebirddriver.util.MyLog;

/**
 * 处理服务器下发的消息，弹出订单取消确认界面显示标题和内容
 */
public class ReceiveServerMessage_9C17_Handler extends BlueBirdEventHandler {
    /**
     * Tagged with the simple class name; name() reads no fields, so it can run during field
     * initialization.
     */
    private MyLog logger = new MyLog(name());

    @Override
    public EventHandler create0(Event e) {
        return new ReceiveServerMessage_9C17_Handler();
    }

    @Override
    public String name() {
        return this.getClass().getSimpleName();
    }

    @Override
    public ExecuteResult execute() {
        logger.info("execute()");
        String title = (String) event.getValue("title");
        String content = (String) event.getValue("content");
        logger.info("execute() title=" + title + " content" + content);

        // Only the current activity is compared, not the rest of the back stack.
        if (!(AppApplication.getApplication().getCurrentActivity() instanceof OrderCancelConfirmActivity)) {
            Intent intent = new Intent(AppApplication.getApplication().getCurrentActivity(), OrderCancelConfirmActivity.class);
            intent.putExtra("KEY_UI_TYPE", 2);
            // NEW_TASK is needed because startActivity is called on the application object rather
            // than on an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            //若目标界面已在任务栈中，则关闭其上的所有界面
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("KEY_TITLE", title);
            intent.putExtra("KEY_CONTENT", content);

            AppApplication.getApplication().startActivity(intent);
        }
        return null;
    }
}
