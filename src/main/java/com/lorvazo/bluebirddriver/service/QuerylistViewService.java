/*
 * Shows a floating, non-focusable system-level window that lists names and phone numbers, and
 * places a phone call when a row is tapped. onCreate sizes the window parameters from the screen
 * and inflates the layout. It binds the list to Global's center phone list through MessageAdapter,
 * adds the view to the WindowManager and registers LocalBroadcastReceiver. Later ACTION_VISIABLE
 * or ACTION_GONE broadcasts only toggle the view's visibility while it stays attached. onDestroy
 * detaches the view and unregisters the receiver, so both last for the service's lifetime.
 */
package com.lorvazo.bluebirddriver.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lorvazo.bluebirddriver.AppApplication;
import com.lorvazo.bluebirddriver.Global;
import com.lorvazo.bluebirddriver.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 查看网点查询列表 
 */
public class QuerylistViewService extends Service {

	/**
	 * Created with the service itself as context, so registerAction in onCreate and
	 * unregisterReceiver in onDestroy act on the same registration.
	 */
	private LocalBroadcastReceiver localReceiver = new LocalBroadcastReceiver(this);
	/** 显示查询列表 */
	public static final String ACTION_VISIABLE = "action.querylist.visiable";
	/** 隐藏查询列表 */
	public static final String ACTION_GONE = "action.querylist.gone";
	public static final String DISAPPEAR = "disappear";

	private WindowManager windowManager;
	// 列表
	LinearLayout mFloatLayout;
	private WindowManager.LayoutParams layoutParams;
	// 列表数据
	private ListView sLvPhoneList;
	private SimpleAdapter adapter; // 适配器
	private List<Map<String, String>> data;

	private Button button;
	/**
	 * True while mFloatLayout is attached to the WindowManager; onDestroy checks it so it only
	 * removes a view that was added.
	 */
	private boolean isAddView = false;

	/**
	 * texts1 and texts2 are read pairwise by index, so both must keep the same length (nine
	 * entries each).
	 */
	private String[] texts1 = { "PSTN xxxx", "PSTNxxxxx", "XL", "PSTN", "XL",
			"PSTN", "XL", "PSTN", "XL" };
	private String[] texts2 = { "021-79171234", "0855667788990", "087878933822",
			"0855667788990", "087878933822", "0855667788990", "087878933822",
			"0855667788990", "087878933822" };

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, not bound.
		return null;
	}

	@Override
	public void onCreate() {

		super.onCreate();
		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

		layoutParams = AppApplication.getApplication().getWindowParams();

		DisplayMetrics dm = new DisplayMetrics();
		dm = getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		System.out.println("screenWidth  :===" + screenWidth + "screenHeight  :===" + screenHeight);
		// The window is 90% of the screen width and 60% of its height, placed 15% down from the
		// top. On a 1080x1920 screen that gives 972x1152 at y=288, which leaves the bottom 25%
		// uncovered.
		layoutParams.width = (int) (screenWidth * 0.9);
		layoutParams.height = (int) (screenHeight * 0.6);
		layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT; // 系统级别的窗口，窗口置顶
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL; // 不获取焦点，窗口外的触摸交给后面的窗口
		layoutParams.format = PixelFormat.TRANSLUCENT;
		layoutParams.gravity = Gravity.AXIS_SPECIFIED | Gravity.TOP;
		layoutParams.y =  (int) (screenHeight * 0.15); 
		System.out.println("QuerylistViewService...onCreate");

		mFloatLayout = (LinearLayout) LayoutInflater.from(getApplication())
				.inflate(R.layout.activity_querylist, null);
		sLvPhoneList = (ListView) mFloatLayout.findViewById(R.id.mlistview);
		 
		System.out.println("Width    ==" + sLvPhoneList.getWidth() + "  Height== " + sLvPhoneList.getHeight() );
		
		// 初始化数据
		data = new ArrayList<Map<String, String>>();
		// When testList is true, the rows come from texts1/texts2, one map per index with keys
		// "name" and "phone". Otherwise the list is Global's center phone list. MessageAdapter and
		// the click listener both read these same two keys.
		boolean testList = false;
		if (testList) {
			for (int i = 0; i < texts1.length; i++) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("name", texts1[i]);
				map.put("phone", texts2[i]);
				System.out.println("i =" + i + " name=" + map.get("name") + " phone=" + map.get("phone"));
				data.add(map);
			}
		} else {
			data = Global.getInstance().getCenterPhoneList();
		}

		// The adapter and the item click listener both use data, so the shown rows and the dialed
		// numbers are matched by position in the same list.
		MessageAdapter adapter = new MessageAdapter(AppApplication.getApplication(), data,
		 0);
		
		sLvPhoneList.setAdapter(adapter);
		 

		if (isAddView) {
			windowManager.removeView(mFloatLayout);
			isAddView = false;
		}

		// 添加浮动窗口
		windowManager.addView(mFloatLayout, layoutParams);
		isAddView = true; 

		sLvPhoneList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes data directly, so the list must not change between binding and
				// the tap.
				String phone = data.get(position).get("phone");
				System.out.println("call phone number=" + phone);
				 
				// ACTION_CALL dials straight away instead of opening the dialer, which requires
				// the CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
				  startActivity(intent);
			 

			}
		});

		// Registers for both the show and hide actions; onReceive also null-checks mFloatLayout in
		// case a broadcast arrives without a layout.
		localReceiver.registerAction();

		System.out.println("QuerylistViewService...onCreate end");
	}

	 

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public void onDestroy() {
		// Removes the window only if it was added; the receiver is unregistered afterwards in
		// either case.
		if (isAddView && mFloatLayout != null) {
			mFloatLayout.setVisibility(View.GONE);
			windowManager.removeView(mFloatLayout);
			isAddView = false;
		}
		unregisterReceiver(localReceiver);
		super.onDestroy();
	}

	/**
	 * Binds each map to an item_phone_list row, showing "name" in tv_name and "phone" in
	 * tv_number, and makes the whole row start a call to that number.
	 */
	class MessageAdapter extends BaseAdapter {
		private Context context;
		private List<Map<String, String>> messageList;
		private int currentSelectPosition = -1;

		public MessageAdapter(Context context, List<Map<String, String>> messageList, int currentSelectPosition) {
			this.context = context;
			this.messageList = messageList;
			this.currentSelectPosition = currentSelectPosition;
		}

		@Override
		public int getCount() {
			// A null list yields zero rows instead of failing.
			return messageList != null ? messageList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return messageList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * @return the currentSelectPosition
		 */
		public int getCurrentSelectPosition() {
			return currentSelectPosition;
		}

		/**
		 * @param currentSelectPosition
		 *            the currentSelectPosition to set
		 */
		public void setCurrentSelectPosition(int currentSelectPosition) {
			this.currentSelectPosition = currentSelectPosition;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder;
			// Row views are recycled. A view is inflated and its TextViews are cached in a
			// ViewHolder tag only the first time; a reused view gets its holder back from the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_phone_list, null);
				viewHolder = new ViewHolder();
				viewHolder.itemTime = (TextView) convertView.findViewById(R.id.tv_name);
				viewHolder.itemContent = (TextView) convertView.findViewById(R.id.tv_number);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// String.valueOf turns a missing key into the text "null", so a map without "phone"
			// would dial "tel:null".
			viewHolder.itemTime.setText(String.valueOf(messageList.get(position).get("name")));
			final String phone = String.valueOf(messageList.get(position).get("phone"));
			viewHolder.itemContent.setText(phone);
			
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					System.out.println("position..." + position);  
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
					// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
					// enclosing Service context rather than from an Activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					   
					startActivity(intent);
				}
			});
			return convertView;
		}

		/**
		 * Caches a row's two TextViews: itemTime holds tv_name and itemContent holds tv_number.
		 */
		final class ViewHolder {
			TextView itemTime;
			TextView itemContent;
		}
	}

	/*
	 * 广播接收
	 */
	public class LocalBroadcastReceiver extends BroadcastReceiver {

		private Context context = null;
		/**
		 * Keeps a reference to this same instance, so registerAction registers the object that
		 * onDestroy later unregisters.
		 */
		private LocalBroadcastReceiver receiver;

		public LocalBroadcastReceiver(Context context) {
			this.context = context;
			receiver = this;
		}

		/**
		 * Registers through Context.registerReceiver, so the actions arrive as ordinary broadcasts
		 * rather than through LocalBroadcastManager.
		 */
		public void registerAction() {
			IntentFilter filter = new IntentFilter();
			filter.addAction(ACTION_VISIABLE);
			filter.addAction(ACTION_GONE);
			context.registerReceiver(receiver, filter);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the visibility changes; after ACTION_GONE the view stays attached to the
			// WindowManager until onDestroy.
			String action = intent.getAction();
			// 更新UI
			if (action.equals(ACTION_VISIABLE)) {
				if (mFloatLayout != null)
					mFloatLayout.setVisibility(View.VISIBLE);
			} else if (action.equals(ACTION_GONE)) {
				if (mFloatLayout != null)
					mFloatLayout.setVisibility(View.GONE);
			}
		}
	}

}
