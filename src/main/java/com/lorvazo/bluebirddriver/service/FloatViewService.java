/*
 * Shows a small window over other apps: a draggable launcher icon, and a CALL/BACK menu that a tap
 * on the icon shows or hides. A Timer thread checks once a second whether the app in Global's
 * navigation map is in the foreground. It then sends VISIBLE or GONE to a main-thread Handler,
 * since only that thread may change the view. A broadcast receiver hides the window on
 * EVENT_START_CALL and shows it on EVENT_END_CALL. onCreate sets up the layout parameters, timer
 * and receiver before onStartCommand builds and adds the view; onDestroy undoes all three and
 * clears the navigation map.
 */
package com.lorvazo.bluebirddriver.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvazo.bluebirddriver.AppApplication;
import com.lorvazo.bluebirddriver.Global;
import com.lorvazo.bluebirddriver.R;
import com.lorvazo.bluebirddriver.activity.MainActivityGoogle;
import com.lorvazo.bluebirddriver.data.HistoryListItem;

import java.util.Timer;
import java.util.TimerTask;

public class FloatViewService extends Service {

	private static final String TAG = "FloatViewService";
	private final IBinder mBinder = new LocalBinder();
	private WindowManager windowManager;
	private View view;
	private LayoutParams layoutParams;
	/**
	 * Id of the latest start request, used by stop so the service ends only if no newer start has
	 * arrived.
	 */
	private int startId;
	/**
	 * Tracks whether view is attached to the window manager, so an old view is removed before a
	 * new one is added.
	 */
	private boolean isAddView = false;
	private LocalBroadcastReceiver localReceiver = new LocalBroadcastReceiver(this);
	public static final String EVENT_START_CALL = "EVENT_START_CALL";
	public static final String EVENT_END_CALL = "EVENT_END_CALL";

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		layoutParams = AppApplication.getApplication().getWindowParams();
		layoutParams.width = LayoutParams.WRAP_CONTENT;// 窗体的宽和高
		layoutParams.height = LayoutParams.WRAP_CONTENT;
		// TYPE_PHONE places the window above ordinary app windows.
		layoutParams.type = LayoutParams.TYPE_PHONE;
		// 这里的flags也很关键
		layoutParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_NOT_FOCUSABLE;
		layoutParams.format = PixelFormat.TRANSPARENT;
		layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		// 这里的xy表示的是在手机上的位置，与gravity有关
		layoutParams.x = 0;
		layoutParams.y = 0;
		
		timer = new Timer();
		// First check after one second, then one every second.
		timer.schedule(new UpdateViewTask(), 1000, 1000);
		localReceiver.registerAction();
	}

	private Timer timer = null;
	/**
	 * Created while the service object is constructed on the main thread, so its messages are
	 * handled on that thread.
	 */
	private Handler handler = new LocalHandler();
	
	public class UpdateViewTask extends TimerTask {
	    public void run() {
	    	Log.i(TAG, "..." + Global.getInstance().getNavigationMap() + ", view=" + String.valueOf(view));
        	// Runs on the Timer thread, which may not touch views, so it only sends the visibility
        	// constant as the message code for LocalHandler to apply.
        	if (Global.isRunningForeground(Global.getInstance().getNavigationMap())) {
        		if (view != null) {
        			handler.sendEmptyMessage(View.VISIBLE);
        		}
        	} else {
        		if (view != null) {
        			handler.sendEmptyMessage(View.GONE);
        		}
        	}
	    }
	}
	
	/**
	 * mTouchX/mTouchY hold the finger's offset inside the icon at ACTION_DOWN, mStartX/mStartY its
	 * screen position at that moment, and x/y its latest screen position.
	 */
	private float mTouchX, mTouchY;
	private float mStartX, mStartY;
	private float x;
	private float y;

	private void updateViewPosition() {
		// 更新浮动窗口位置参数
		layoutParams.x = (int) (x - mTouchX);
		// Raw coordinates count from the top of the screen, so the status bar height is
		// subtracted. With raw y 300, a touch offset of 20 and a 50-pixel bar, the window goes to
		// y 230 and the point under the finger stays fixed.
		layoutParams.y = (int) (y - mTouchY - statusBarHeight); // 状态栏大小
		windowManager.updateViewLayout(view, layoutParams); // 刷新显示
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "onStartCommand...");
		
		this.startId = startId;
		
		// Each start rebuilds the view, so the old one is removed first to avoid stacking windows.
		if (isAddView) {
			windowManager.removeView(view);
		}
		view = initView();
		Rect frame = new Rect();   
		// statusBarHeight is taken from the top of the visible display frame, read before the view
		// is added.
		view.getWindowVisibleDisplayFrame(frame);  
		statusBarHeight = frame.top;
		windowManager.addView(view, layoutParams);
		isAddView = true;
		
		// If the service is killed, it is restarted with the last intent delivered again.
		return START_REDELIVER_INTENT;
	}

	private int statusBarHeight = 0;
	private LinearLayout menu;
	
	private View initView() {
		LinearLayout layout = new LinearLayout(this);
		LinearLayout.LayoutParams llPara = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setLayoutParams(llPara);

		LinearLayout.LayoutParams llParameter = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		llParameter.setMargins(0, 0, 0, 0);
		ImageView img = new ImageView(this);
		img.setBackgroundResource(R.drawable.ic_launcher);
		img.setLayoutParams(llParameter);
		img.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				x = event.getRawX();
				y = event.getRawY();
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mTouchX = event.getX();
					mTouchY = event.getY();
					// 借助于上次触屏的位置来定位，避免了抖动问题即获取上一次落下来的位置作为参考点
					mStartX = x;
					mStartY = y;
					break;
				case MotionEvent.ACTION_MOVE:
					// A move event at exactly the start position is ignored.
					if (x == mStartX && y == mStartY) {
						break;
					}
					updateViewPosition();
					break;
				case MotionEvent.ACTION_UP:
					mTouchX = mTouchY = 0;
					// Lifting 3 px right and 4 px down from the down position counts as a tap; 5
					// px or more on either axis counts as a drag.
					if (Math.abs(x - mStartX) < 5 && Math.abs(y - mStartY) < 5) { // a small movement counts as a tap and toggles the menu
						if (menu != null) {
							if (menu.getVisibility() == View.GONE) {
								menu.setVisibility(View.VISIBLE);
							} else {
								menu.setVisibility(View.GONE);
							}
						}
					}
					break;
				}
				// Returning true consumes every event, which the icon needs in order to keep
				// receiving MOVE and UP after DOWN.
				return true;
			}
		});
		layout.addView(img);

		// menu is rebuilt with each view and starts GONE, so only the icon shows until the first
		// tap.
		menu = new LinearLayout(this);
		LinearLayout.LayoutParams menuLLPara = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		menu.setOrientation(LinearLayout.VERTICAL);
		menu.setLayoutParams(menuLLPara);

		LinearLayout.LayoutParams menuLLParameter = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		menuLLParameter.setMargins(0, 0, 0, 0);
		TextView call = new TextView(this);
		call.setBackgroundResource(R.drawable.btn_bottom_selector);
		call.setTextColor(Color.WHITE);
		call.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
		call.setText("CALL");
		call.setLayoutParams(menuLLParameter);
		call.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	HistoryListItem order = Global.getInstance().getCurrentOrder();
            	// Without a current order the button does nothing.
            	if (order == null) {
            		return;
            	}
            	String phone = "tel:" + order.getPassengerPhoneNumber();
            	Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse(phone));
            	// NEW_TASK is needed because the activity is started from a service, not from an
            	// activity.
            	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            	startActivity(intent);
            }  
      });  
		menu.addView(call);
		
		TextView back = new TextView(this);
		back.setBackgroundResource(R.drawable.btn_bottom_selector);
		back.setTextColor(Color.WHITE);
		back.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
		back.setText("BACK");
		back.setLayoutParams(menuLLParameter);
		back.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	Intent intent = new Intent(FloatViewService.this, MainActivityGoogle.class);
            	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            	startActivity(intent);
            	// Opening the main screen also ends this service, and onDestroy then removes the
            	// overlay.
            	stop();
            }  
      });  
		menu.addView(back);
		
		menu.setVisibility(View.GONE);
		layout.addView(menu);

		return layout;
	}
	
	public void stop() {
		stopSelf(startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		Log.e(TAG, "onDestroy...");
		
		// The guard skips removal when no start command ever added a view.
		if (view != null && isAddView) {
			windowManager.removeView(view);
			isAddView = false;
		}
		
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		
		Global.getInstance().setNavigationMap("");
		// Pairs with registerAction in onCreate and unregisters the same instance.
		unregisterReceiver(localReceiver);
	}

	public class LocalBroadcastReceiver extends BroadcastReceiver {
		private LocalBroadcastReceiver receiver;
		private Context context = null;

		public LocalBroadcastReceiver(Context context) {
			this.context = context;
			// receiver is this instance itself, registered on the context passed in, which is the
			// service.
			receiver = this;
		}

		public void registerAction() {
			IntentFilter filter = new IntentFilter();
			filter.addAction(EVENT_START_CALL);
			filter.addAction(EVENT_END_CALL);
			context.registerReceiver(receiver, filter);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();
				if (action.equals(EVENT_START_CALL)) {
					if (view != null) {
						view.setVisibility(View.GONE);
					}
				} else if (action.equals(EVENT_END_CALL)) {
					if (view != null) {
						view.setVisibility(View.VISIBLE);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}//end receiver
	
    public class LocalHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // The message code is the View visibility constant sent by UpdateViewTask, applied as
            // it is.
            switch (msg.what) {
                case View.VISIBLE:
    				view.setVisibility(View.VISIBLE);
                    break;
                case View.GONE:
    				view.setVisibility(View.GONE);
                    break;
            }
        }
    }
    
    public class LocalBinder extends Binder {
    	/**
    	 * Lets in-process clients reach the service, for example to call stop.
    	 */
    	public FloatViewService getService() {
            return FloatViewService.this;
        }
    }
}
