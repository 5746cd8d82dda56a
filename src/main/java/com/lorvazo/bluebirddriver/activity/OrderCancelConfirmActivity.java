/*
 * Dialog-style screen with two modes chosen by the KEY_UI_TYPE extra, defaulting to the cancel
 * confirmation. Both modes play an asset sound on create. In cancel mode it marks the global
 * current order as cancelled and stores it, lets the driver send a cancel confirmation for the
 * order id from the intent, and blocks the back key. In server-message mode it shows a title and
 * text from the intent and closes on OK or once stopped. A ten-second timer and the handler keep
 * the OK button disabled after a tap, then enable it again with a failure text.
 */
package com.lorvazo.bluebirddriver.activity;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.lorvazo.android.connection.Connections;
import com.lorvazo.bluebirddriver.AppApplication;
import com.lorvazo.bluebirddriver.Global;
import com.lorvazo.bluebirddriver.R;
import com.lorvazo.bluebirddriver.activity.base.BaseActivity;
import com.lorvazo.bluebirddriver.data.HistoryListItem;
import com.lorvazo.bluebirddriver.database.HistoryOrderDao;
import com.lorvazo.bluebirddriver.util.Constant;
import com.lorvazo.bluebirddriver.util.PassThroughMessageUtil;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 取消订单confirm
 *
 */
public class OrderCancelConfirmActivity extends BaseActivity {
	/**
	 * Message code posted by the click timer once clickInterval has passed.
	 */
	private  static  final int SEND_TIME_OUT=1001;
	/**
	 * Points at the latest created screen; it is public, so other classes can reach it.
	 */
	public static OrderCancelConfirmActivity instance = null;
	Button btn_ok;
	/**
	 * Filled from the KEY_ORDER_ID extra in cancel mode; stays 0 when the extra is absent.
	 */
	private int cancelOrderId=0;
	public static final String KEY_ORDER_ID="orderId";
	public static final String KEY_UI_TYPE="KEY_UI_TYPE";
	public static final String KEY_TITLE="KEY_TITLE";
	public static final String KEY_CONTENT="KEY_CONTENT";
	
	public static final int TYPE_ORCER_CANCEL_CONFIRM=1;
	public static final int TYPE_SERVER_MESSAGE=2;
	private int uiType=0;
	private Timer clickControlTimer;
	private int clickInterval=10*1000;//10秒点击间隔
	/**
	 * Read once in onCreate and not refreshed; may be null when Global holds no order.
	 */
	private HistoryListItem currentOrder;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentOrder=Global.getInstance().getCurrentOrder();
		// A value matching neither case leaves both texts empty and OK without a listener.
		uiType=getIntent().getIntExtra(KEY_UI_TYPE, TYPE_ORCER_CANCEL_CONFIRM);
		initViews();
		instance = this;
		// Any failure to open, load or start the asset is only printed and the screen still opens.
		MediaPlayer mpMediaPlayer = new MediaPlayer();
		AssetManager am = getAssets();  
		try {
			AssetFileDescriptor sound = am.openFd("bidtest.mp3");
			mpMediaPlayer.setDataSource(sound.getFileDescriptor(), sound.getStartOffset(), sound.getLength());
			mpMediaPlayer.prepare();
			mpMediaPlayer.start();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}  
		// Must follow initViews. finishOrder clears the global current order, but the currentOrder
		// field captured above still holds it. A server message leaves the order as it is.
		if(uiType==TYPE_ORCER_CANCEL_CONFIRM){
			finishOrder();
		}
	}
	/**
	 * 结束订单，将未完成的订单变成已完成
	 */
	private void finishOrder(){
			HistoryOrderDao dao=new HistoryOrderDao(AppApplication.getApplication());
			HistoryListItem item=Global.getInstance().getCurrentOrder();
			// When no order is current, nothing is stored or cleared.
			if(item!=null){
				item.setOrderState(Constant.ORDER_FINISH_CANCEL);
				dao.addOrder(item);
				Global.getInstance().clearOrder();//清除内存的订单
			}
		}
	private TextView tv_title,tv_content;
	private void initViews() {
		// Must run before setContentView below, since Android rejects window features requested
		// after content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 设置无标题
		// Together these flags let touches outside pass to windows behind while this screen
		// receives ACTION_OUTSIDE, which onTouchEvent consumes.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);// 窗口外的触摸不拦截
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);// 接收窗口外的触摸事件
		setContentView(R.layout.activity_cancel_order_confirm);
		tv_title=(TextView)findViewById(R.id.tv_title);
		tv_content=(TextView)findViewById(R.id.tv_content);
		btn_ok=(Button)findViewById(R.id.btn_ok);
		switch (uiType) {
		case TYPE_ORCER_CANCEL_CONFIRM:
			tv_title.setText(getResources().getString(R.string.cancel_job_confirm_title));
			// The order may already be cleared when the screen is recreated.
			tv_content.setText(currentOrder != null ? currentOrder.getDescription() : "");//取消订单
			// Read as a long extra and narrowed to int; a missing extra gives 0, and a value above
			// Integer.MAX_VALUE wraps, e.g. 2147483648 becomes -2147483648.
			cancelOrderId=(int)getIntent().getLongExtra(KEY_ORDER_ID, 0);
			System.out.println("TYPE_ORCER_CANCEL_CONFIRM cancelOrderId="+cancelOrderId);
			btn_ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Disabling first means repeated taps cannot send a second confirmation until
					// the timer re-enables the button.
					btn_ok.setClickable(false);
		            btn_ok.setText(getResources().getString(R.string.msg_sending));
					
					clickControlTimer=new Timer();//启动不能连续点击
					clickControlTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							// Timer tasks run on a background thread, so the view change is passed
							// to the handler on the UI thread.
							handler.sendEmptyMessage(SEND_TIME_OUT);
						}
					}, clickInterval);
					com.lorvazo.android.connection.Message msg=PassThroughMessageUtil.getInstance().buildCancelOrderConfirm(cancelOrderId);
					try {
						// A send failure is only printed; the button stays disabled until the
						// timeout message arrives.
						Connections.getInstance().send(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			break;
		case TYPE_SERVER_MESSAGE:
			tv_title.setText(getIntent().getStringExtra(KEY_TITLE));//来自服务器消息
			tv_content.setText(getIntent().getStringExtra(KEY_CONTENT));//来自服务器消息
			btn_ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					finish();
				}
			});
			break;
		default:
			break;
		}
		
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			switch (uiType) {
			case TYPE_ORCER_CANCEL_CONFIRM://取消单时不能点返回按钮
				return true;
			default:
				break;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onStart() {
		switch (uiType) {
		case TYPE_ORCER_CANCEL_CONFIRM:
			// Records in Global that a cancel confirmation is on screen.
			Global.getInstance().setShowingCancelOrder(true);
			break;
		default:
			break;
		}
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		switch (uiType) {
		case TYPE_SERVER_MESSAGE:
			// A server message closes as soon as the screen is no longer visible, so it is not
			// shown again on return.
			finish();
			break;
		default:
			break;
		}
		super.onStop();
	}
	@Override
	protected void setHandler() {
		AppApplication.getApplication().setCurrentHandler(handler);
	}
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SEND_TIME_OUT:
				// Re-enables OK for another attempt and shows the send-failure text.
				btn_ok.setClickable(true);
				btn_ok.setText(getResources().getString(R.string.msg_send_fail));
				break;
			default:
				break;
			}
		}
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}
	
}
