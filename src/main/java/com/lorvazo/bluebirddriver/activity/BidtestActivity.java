/*
 * Shows one incoming order as a popup over other windows, plays an alert sound, and lets the
 * driver answer it, then moves through the orders waiting in BidQueueUtil. A Timer posts message 1
 * to the handlers Handler, which runs checkOrder on the main thread. checkOrder either shows the
 * next queued order through init() or cancels the timer and finishes once the queue is empty. The
 * orderId and type fields are shared by the button listeners, the timer tasks and init(), so every
 * outgoing message addresses whichever order is on screen at that moment.
 */
package com.lorvazo.bluebirddriver.activity;

import android.content.Intent;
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
import android.widget.Toast;

import com.lorvazo.android.connection.Connections;
import com.lorvazo.bluebirddriver.AppApplication;
import com.lorvazo.bluebirddriver.Global;
import com.lorvazo.bluebirddriver.R;
import com.lorvazo.bluebirddriver.activity.base.BaseActivity;
import com.lorvazo.bluebirddriver.data.ConciseListItem;
import com.lorvazo.bluebirddriver.event.TestEvent;
import com.lorvazo.bluebirddriver.handler.BidResultHandler;
import com.lorvazo.bluebirddriver.service.QuerylistViewService;
import com.lorvazo.bluebirddriver.util.BidQueueUtil;
import com.lorvazo.bluebirddriver.util.PassThroughMessageUtil;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class BidtestActivity extends BaseActivity {

	TestEvent event;
	private TextView tvinfo;
	private TextView tv_epay;
	private TextView testinfo1;
	private TextView testinfo2;
	private TextView testinfo3;
	private TextView testinfo4;
	Button bidbutton, back;
	Thread testhread;
	/**
	 * Set from the intent in onCreate and overwritten by init(); the accept, back and timeout
	 * paths all read it when they build messages.
	 */
	int orderId;
	// Type(2=派单,其它=普通抢单) of the order on screen
	private int type;
	/**
	 * This class sets it in onCreate and never resets it, so it keeps pointing at the last popup
	 * created.
	 */
	public static BidtestActivity instance = null;
	private Handler handler = new Handler();
	/**
	 * Every reschedule cancels the old Timer before creating a new one, so at most one periodic
	 * checkOrder stream runs at a time.
	 */
	Timer mTimer = null;
	TimerTask mTimerTask = null;
	/**
	 * callTime is parsed with this 14-digit pattern, then rendered with dateFormat as day/month
	 * and with timeFormat as hour:minute.
	 */
	private DateFormat parse = new SimpleDateFormat("yyyyMMddHHmmss");
	private DateFormat dateFormat = new SimpleDateFormat("dd/MM");
	private DateFormat timeFormat = new SimpleDateFormat("HH:mm");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView. NOT_TOUCH_MODAL passes touches
		// outside the popup to the windows behind it, and WATCH_OUTSIDE_TOUCH still reports those
		// touches to this window.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

		setContentView(R.layout.activity_bidtest);
		instance = this;

		// The alert plays once from the bundled asset; if it cannot be loaded or played, the error
		// is printed and the popup still opens.
		MediaPlayer mpMediaPlayer = new MediaPlayer();
		AssetManager assets = getAssets();
		try {
			AssetFileDescriptor sound = assets.openFd("bidtest.mp3");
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

		tvinfo = (TextView) findViewById(R.id.EditText1);
		tv_epay = (TextView) findViewById(R.id.tv_epay);
		testinfo1 = (TextView) findViewById(R.id.EditText2);
		testinfo2 = (TextView) findViewById(R.id.EditText3);
		testinfo3 = (TextView) findViewById(R.id.EditText4);
		testinfo4 = (TextView) findViewById(R.id.EditText5);
		bidbutton = (Button) findViewById(R.id.buttonsend);
		back = (Button) findViewById(R.id.back);

		// The starting intent must carry a ConciseListItem under this key; if it does not, account
		// is null and the next line throws.
		final ConciseListItem account = (ConciseListItem) getIntent()
				.getSerializableExtra("ConciseListItem");
		orderId = (int) account.getOrderId();

		type = account.getType();

		final String orderDescription = account.getDescription();
		String mdtID = account.getMdtId();
		String driverID = account.getDriverId();
		long callLongitudeOn = account.getCallLongitudeOn();
		account.getCallLatitudeOn();
		String callTime = account.getCallTime();
		account.getDetailTime();
		System.out.println("BidtestActivity orderId=" + orderId + ", type="
				+ type + ", orderDescription=" + orderDescription
				+ ", callTime=" + callTime);
		System.out.println("BidtestActivity mdtID=" + mdtID + ", driverID"
				+ driverID + ", callLongitudeOn=" + callLongitudeOn);

		// If callTime does not parse, both helpers return "", so only the fixed label text is
		// shown.
		tvinfo.setText(getString(R.string.wanted_time_date)
				+ formatDate(callTime) + getString(R.string.wanted_time_minute)
				+ formatTime(callTime));
		// Only an epay flag of exactly 1 shows the label; any other value hides it.
		if (account.getEpayFlag() == 1) {
			tv_epay.setVisibility(View.VISIBLE);
		} else {
			tv_epay.setVisibility(View.GONE);
		}
		testinfo1.setText(getString(R.string.scramble_description) + " : "
				+ orderDescription);

		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		mTimer = new Timer();

		// Timer plan by type: a dispatch (2) is first checked after 120 s and then every 20 s,
		// type 3 gets no timer at all, and every other type is first checked after 10 s and then
		// every 20 s.
		if (type == 2) {
			// An unanswered dispatch is refused automatically after two minutes; an order that
			// init() shows later is not.
			final int dispatchOrderId = orderId;
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					// If the same dispatch is still on screen, the refuse is sent at 120 s and
					// again on every 20 s tick after that; once init() has replaced the order, the
					// ticks only run checkOrder.
					if (orderId == dispatchOrderId) {
						// Result codes used in this class are 2 for this timeout and 1 for the
						// back button; the accept button sends 0 without setting this global.
						Global.getInstance().setAssignmentResult(2);
						com.lorvazo.android.connection.Message pmsg = PassThroughMessageUtil
								.getInstance()
								.AssignmentAcceptOrRefuse(orderId, 2);
						try {
							Connections.getInstance().send(pmsg);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// The task runs on the Timer's own thread, so the queue check is handed to the
					// main-thread Handler rather than touching views from here.
					handlers.sendEmptyMessage(1);
				}
			}, 120000, 20000);

		} else if (type != 3) {
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					handlers.sendEmptyMessage(1);
				}
			}, 10000, 20000);
		}
		// Opens MainActivityGoogle, then sends an accept (0) for a dispatch or a bid for any other
		// type. It then checks the queue at once and restarts the timer.
		bidbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// type and orderId are fields, so they follow the order init() shows.
				Intent intent = new Intent(BidtestActivity.this,
						MainActivityGoogle.class);
				startActivity(intent);
				System.out.println("orderType==" + type); 
				if (type == 2) {
					com.lorvazo.android.connection.Message pmsg = PassThroughMessageUtil
							.getInstance().AssignmentAcceptOrRefuse(orderId, 0);
					try {
						Connections.getInstance().send(pmsg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					com.lorvazo.android.connection.Message pmsg = PassThroughMessageUtil
							.getInstance().bid(orderId);
					try {
						Connections.getInstance().send(pmsg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				Toast.makeText(getApplicationContext(),
						R.string.the_request,
						Toast.LENGTH_SHORT).show();
				// Runs immediately instead of waiting for a tick: it can show the next order or
				// finish the activity before the new timer below is created.
				checkOrder();
				if (mTimer != null) {
					mTimer.cancel();
					mTimer = null;
				}
				// Cancelling the old Timer also drops a pending 120 s auto-refuse, so an order the
				// driver has answered is never refused by timeout.
				mTimer = new Timer();
				mTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						handlers.sendEmptyMessage(1);
					}
				}, 20000, 20000);
			}

		});
		// Declines the shown order without closing the popup itself: only a dispatch sends a
		// refuse (code 1); other types send nothing and just re-check the queue.
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.println("orderType==" + type);
				if (type == 2) {
					Global.getInstance().setAssignmentResult(1);
					com.lorvazo.android.connection.Message pmsg = PassThroughMessageUtil
							.getInstance()
							.AssignmentAcceptOrRefuse(
									orderId,
									1);
					try {
						Connections.getInstance().send(pmsg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				checkOrder();
				if (mTimer != null) {
					mTimer.cancel();
					mTimer = null;
				}
				mTimer = new Timer();
				mTimer.schedule(new TimerTask() {
					@Override
					public void run() {

						handlers.sendEmptyMessage(1);
					}
				}, 20000, 20000);
			}
		});

	}

	/**
	 * Created while the activity is constructed on the main thread, so checkOrder and its view
	 * updates run there; any message code other than 1 is ignored.
	 */
	private Handler handlers = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				checkOrder();
				break;

			default:
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnFlag;
		// While QuerylistViewService is running, Back stops that service and consumes the key, so
		// the popup stays open; otherwise Back behaves as usual.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& isServiceRunning(this,
						"com.lorvazo.bluebirddriver.service.QuerylistViewService")) {
			Intent intent = new Intent(BidtestActivity.this,
					QuerylistViewService.class);
			stopService(intent);
			returnFlag = true;
		} else {
			returnFlag = super.onKeyDown(keyCode, event);
		}

		return returnFlag;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		event.getAction();
		return super.onTouchEvent(event);
	}

	/**
	 * Queue not empty and bid result true: play the sound and show the next order. Queue not empty
	 * and result false: do nothing until the next tick. Queue empty: stop the timer and close. A
	 * null result would throw when it is unboxed.
	 */
	public void checkOrder() {
		Boolean result = BidResultHandler.getBidResultok();
		System.out
				.println("checkOrder :BidQueueUtil.getInstance().empty()=="
						+ BidQueueUtil.getInstance().empty());
		System.out.println("checkOrder :result==" + result);
		if (!BidQueueUtil.getInstance().empty()) {
			if (result) {
				MediaPlayer mpMediaPlayer = new MediaPlayer();
				AssetManager assets = getAssets();
				try {
					AssetFileDescriptor sound = assets.openFd("bidtest.mp3");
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

				init();
				System.out.println("BidtestActivity ssss");
			}
		} else {
			mTimer.cancel();
			finish();
			System.out.println("BidtestActivity Finish");
		}
	}

	/**
	 * Takes the head of the queue without a null check, so callers must first make sure the queue
	 * is not empty, as checkOrder does. The running Timer is left as it is.
	 */
	public void init() {
		com.lorvazo.bluebirddriver.data.ConciseListItem accountnext = BidQueueUtil
				.getInstance().poll();
		tvinfo = (TextView) findViewById(R.id.EditText1);
		tv_epay = (TextView) findViewById(R.id.tv_epay);
		testinfo1 = (TextView) findViewById(R.id.EditText2);
		testinfo2 = (TextView) findViewById(R.id.EditText3);
		testinfo3 = (TextView) findViewById(R.id.EditText4);
		testinfo4 = (TextView) findViewById(R.id.EditText5);
		bidbutton = (Button) findViewById(R.id.buttonsend);
		back = (Button) findViewById(R.id.back);
		// Replacing these fields sends the button actions to the new order and turns off the
		// captured-id check in any pending dispatch timeout.
		orderId = (int) accountnext.getOrderId();
		type = accountnext.getType();
		String orderDescription = accountnext.getDescription();
		String mdtID = accountnext.getMdtId();
		String driverID = accountnext.getDriverId();
		long callLongitudeOn = accountnext.getCallLongitudeOn();
		accountnext.getGetLatitudeOn();
		String callTime = accountnext.getCallTime();
		accountnext.getDetailTime();
		System.out.println("BidtestActivity orderId=" + orderId + ", type="
				+ type + ", orderDescription=" + orderDescription
				+ ", callTime=" + callTime);
		System.out.println("BidtestActivity mdtID=" + mdtID + ", driverID"
				+ driverID + ", callLongitudeOn=" + callLongitudeOn);
		tvinfo.setText(getString(R.string.wanted_time_date)
				+ formatDate(callTime) + getString(R.string.wanted_time_minute)
				+ formatTime(callTime));
		testinfo1.setText(getString(R.string.scramble_description) + " : "
				+ orderDescription);
		if (accountnext.getEpayFlag() == 1) {
			tv_epay.setVisibility(View.VISIBLE);
		} else {
			tv_epay.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns "" whenever parsing fails, including for a null or short string, so callers can
	 * concatenate the result directly.
	 */
	private String formatDate(String time) {
		String formatResult = "";
		try {
			Date date = parse.parse(time);
			formatResult = dateFormat.format(date);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return formatResult;
	}

	/**
	 * Same parsing as formatDate, but the output is hour:minute.
	 */
	private String formatTime(String time) {
		String formatResult = "";
		try {
			Date date = parse.parse(time);
			formatResult = timeFormat.format(date);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return formatResult;
	}

	@Override
	protected void setHandler() {
		AppApplication.getApplication().setCurrentHandler(handler);
	}

	@Override
	protected void onDestroy() {
		// Cancels the current Timer, including one the buttons created after checkOrder had
		// already finished the activity, so no ticks arrive after destruction.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		finish();
		super.onDestroy();
	}

}
