/*
 * Lists the logged-in driver's stored order history. onCreate first looks up the ListView and then
 * loads orders for UserInfo's driver id from HistoryOrderDao. It sorts them by HistoryListItem's
 * own ordering, prints each call time and binds them through HistoryAdaptor. setAdaptor depends on
 * initViews having run first.
 */
package com.lorvazo.bluebirddriver.activity;

import android.os.Bundle;
import android.os.Handler;
import android.widget.ListView;

import com.lorvazo.bluebirddriver.AppApplication;
import com.lorvazo.bluebirddriver.R;
import com.lorvazo.bluebirddriver.activity.base.BaseActivity;
import com.lorvazo.bluebirddriver.adaptor.HistoryAdaptor;
import com.lorvazo.bluebirddriver.data.HistoryListItem;
import com.lorvazo.bluebirddriver.data.UserInfo;
import com.lorvazo.bluebirddriver.database.HistoryOrderDao;

import java.util.Collections;
import java.util.List;

public class HistoryActivity extends BaseActivity {

	private ListView lv_history_list;

	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history);
		this.initViews();
		this.setAdaptor();
		this.setListener();
	}

	private void initViews() {
		this.lv_history_list = (ListView) this.findViewById(R.id.lv_history_list);
	}

	private void setAdaptor() {
		try {
			HistoryOrderDao orderDAO = new HistoryOrderDao(AppApplication
					.getApplication());
			List<HistoryListItem> list = orderDAO
					.queryOrders(UserInfo.getInstance().getDriverId());
			// Sorts in place by HistoryListItem's compareTo, so the list the DAO returns has to be
			// modifiable.
			Collections.sort(list);
			for (int i = 0; i < list.size(); i++) {
				System.out.println("呼叫时间" + list.get(i).getCallTime());
			}
			// A failure anywhere above, in the query, the sort or the adapter, is printed and
			// leaves the list with no adapter, so it shows as empty.
			this.lv_history_list.setAdapter(new HistoryAdaptor(this, list));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setListener() {
	}

	@Override
	protected void setHandler() {
		AppApplication.getApplication().setCurrentHandler(handler);
	}

}
