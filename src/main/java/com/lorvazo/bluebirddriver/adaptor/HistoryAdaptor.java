/*
 * Backs a list of past orders: each row shows a HistoryListItem's description, status, call date,
 * destination and fares, with two buttons that start navigation to the call point or to the
 * destination. getView reuses row views through a Holder stored as the view's tag and rebinds the
 * button listeners on every call. Both navigation paths check which of Google Maps and Waze are
 * installed. If neither is installed, a dialog offers to install one from the Play Store;
 * otherwise a single-choice dialog picks an installed app and opens it. Stored coordinates are
 * divided by 600000.0 before use.
 */
package com.lorvazo.bluebirddriver.adaptor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvazo.bluebirddriver.AppApplication;
import com.lorvazo.bluebirddriver.Global;
import com.lorvazo.bluebirddriver.R;
import com.lorvazo.bluebirddriver.adaptor.base.BaseAdaptor;
import com.lorvazo.bluebirddriver.data.HistoryListItem;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * History listview adapter
 */

public class HistoryAdaptor<E> extends BaseAdaptor<E> {

	private static final String TAG = "HistoryAdaptor";
	/**
	 * Reads the call time, which must be a 14-digit year-month-day-hour-minute-second string.
	 * dateFormat then renders the parsed result as day/month/year for the row.
	 */
	private DateFormat parse = new SimpleDateFormat("yyyyMMddHHmmss");
	private DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");

	/**
	 * Caches the row's child views so a recycled row skips the findViewById lookups.
	 */
	private class Holder {
		TextView tv_content;
		TextView tv_status;
		TextView tv_des;
		Button btn_navi;
		Button btn_desnavi;
		TextView tv_calltime;
		TextView tv_fare;
		TextView tv_extra_fare;
	}

	public HistoryAdaptor(Context context, List<E> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		Holder holder;
		Log.i("test2", "item_list_history");
		// A null view means no row is being recycled, so a new one is inflated and its Holder is
		// attached as its tag; otherwise the Holder is read back from that tag.
		if (view == null) {
			holder = new Holder();
			view = getLayoutInflater().inflate(R.layout.item_list_history, null);
			holder.tv_content = (TextView) view.findViewById(R.id.tv_content);
			holder.tv_status = (TextView) view.findViewById(R.id.tv_status);
			holder.tv_des = (TextView) view.findViewById(R.id.tv_des);
			holder.tv_calltime = (TextView) view.findViewById(R.id.tv_calltime);
			holder.tv_fare = (TextView) view.findViewById(R.id.tv_fare);
			holder.tv_extra_fare = (TextView) view.findViewById(R.id.tv_extra_fare);
			holder.btn_navi = (Button) view.findViewById(R.id.btn_navi);
			holder.btn_desnavi = (Button) view.findViewById(R.id.btn_desnavi);
			view.setTag(holder);
		} else
			holder = (Holder) view.getTag();
		// The cast assumes every list element is a HistoryListItem, whatever E is.
		final HistoryListItem item = (HistoryListItem) this.getList().get(position);

		holder.tv_content.setText(item.getDescription());
		holder.tv_status.setText(item.getOrderStateString());
		holder.tv_calltime.setText(formatDate(item.getCallTime()));
		// A null or empty destination still shows the label, with nothing after it.
		if (item.getDesDescription() != null && item.getDesDescription().length() != 0)
		{
			holder.tv_des.setText("DesTn : "+item.getDesDescription());
		}
		else
		{
			holder.tv_des.setText("DesTn : ");
		}
		holder.tv_fare.setText(view.getResources().getString(R.string.fare)+
				item.getFare());
		holder.tv_extra_fare.setText(view.getResources().getString(R.string.extra_fare)+
				item.getExtraFare());
		// Listeners are replaced on every bind because a recycled row would otherwise keep the
		// listener, and the captured item, of the row it showed before.
		holder.btn_navi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				navigation(item);
			}
		});
		holder.btn_desnavi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the same null/empty test as the row label, so a row showing a blank
				// destination shows the no_des toast instead of navigating.
				if(item.getDesDescription() != null 
						&& item.getDesDescription().length() != 0){
					desnavigation(item);
					System.out.println("desnotnull    ");
				}
				else  {
					Toast.makeText(AppApplication.getApplication(),
							R.string.no_des, Toast.LENGTH_SHORT)
							.show();
					System.out.println("des null   ");
				}
			}
		});

		return view;
	}

	/**
	 * Returns the call time as day/month/year, or an empty string if parsing throws for any
	 * reason, so the row shows no date rather than failing.
	 */
	private String formatDate(String orgDate) {
		String result = "";

		try {
			Date orgDateTemp = parse.parse(orgDate);
			result = dateFormat.format(orgDateTemp);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	// 导航
	private static final String MAP_GOOGLE = "Google Maps";
	private static final String MAP_WAZE = "Waze";

	/**
	 * Navigates to the order's call (pickup) coordinates, with a dialog whose form depends on
	 * which of the two apps are installed.
	 */
	private void navigation(final HistoryListItem order) {
		final boolean googleMap = Global.isGoogleMapsInstall();
		final boolean wazeMap = Global.isWazeInstall();

		// With neither app present, navigation is impossible, so the dialog only offers to install
		// one.
		if (!googleMap && !wazeMap) {

			LayoutInflater layoutInflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			View view = layoutInflater.inflate(R.layout.chose_map_install,
					null);

			final TextView message = (TextView) view
					.findViewById(R.id.chose_map_install_message);

			final RadioButton map1 = (RadioButton) view
					.findViewById(R.id.chose_map_install_map1);

			final RadioButton map2 = (RadioButton) view
					.findViewById(R.id.chose_map_install_map2);

			message.setText(getContext().getString(R.string.navigation_no));

			map1.setText(MAP_GOOGLE);

			map2.setText(MAP_WAZE);

			AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
			dialog.setTitle(getContext().getString(R.string.select_navigation_software)).setIcon(
					android.R.drawable.ic_dialog_map).setView(view);

			dialog.setPositiveButton(
					getContext().getString(R.string.ok),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialogInterface, int which) {

							// If neither radio button is checked, OK just closes the dialog
							// without doing anything.
							if (map1.isChecked()) {
								Log.i(TAG, "google maps chosed");
								Global.getInstance().installApkFromGooglePlayStore("com.google.android.apps.maps");
							} else if (map2.isChecked()) {
								Log.i(TAG, "waze chosed");
								Global.getInstance().installApkFromGooglePlayStore("com.waze");
							}
						}
					});

			dialog.create().show();
		} else {
			StringBuffer sb = new StringBuffer();
			if (googleMap)
				sb.append(MAP_GOOGLE).append(".");
			if (wazeMap)
				sb.append(MAP_WAZE).append(".");

			// Builds the list of installed apps from each name plus a dot, then splits on the dot.
			// With both apps, "Google Maps.Waze." splits to two entries; split drops the trailing
			// empty string. With only Waze, it becomes the single entry "Waze".
			final String[] items = sb.toString().split("\\.");
			// Starts on the first entry to match checked index 0 below, so pressing OK without
			// touching the list still has a choice. The item listener and the OK listener share
			// this mutable buffer.
			final StringBuffer choice = new StringBuffer(items[0]);

			AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
			dialog.setTitle(getContext().getString(R.string.select_navigation_software)).setIcon(
					android.R.drawable.ic_dialog_map).setSingleChoiceItems(items, 0,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							// Clears the buffer before appending so it holds exactly the tapped
							// name.
							choice.setLength(0);
							choice.append(items[which]);
						}
					});

			dialog.setPositiveButton(
					getContext().getString(R.string.ok),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							Log.i(TAG, choice.toString());

							try {
								// The choice is matched by its display text, so the constants must
								// equal the item strings exactly.
								if (choice.toString().equals(MAP_GOOGLE)) {
									Location location = Global.getInstance().getLocation();

									// Google Maps routing needs the driver's current position as
									// its origin; a missing fix is thrown into the catch below,
									// which shows navigation_error.
									if (location == null)
										throw new Exception();

									// The stored integers are divided by 600000.0; for example,
									// 1800000 becomes 3.0.
									Global.getInstance()
											.navigationByGoogleMaps(
													location.getLatitude(),
													location.getLongitude(),
													order.getCallLatitudeOn() / 600000.0,
													order.getCallLongitudeOn() / 600000.0);
								} else if (choice.toString().equals(MAP_WAZE)) {
									// Waze takes only the destination, so this branch does not
									// need the current location.
									Global.getInstance().navigationByWaze(
											order.getCallLatitudeOn() / 600000.0,
											order.getCallLongitudeOn() / 600000.0);
								}
							} catch (Exception e) {
								e.printStackTrace();
								Toast.makeText(
										getContext(),
										getContext().getString(R.string.navigation_error),
										Toast.LENGTH_LONG).show();
							}
						}
					});

			dialog.create().show();
		}
	}

	/**
	 * Same flow as navigation, except the target is the order's debus (drop-off) coordinates. It
	 * is only called when the destination text is non-empty.
	 */
	private void desnavigation(final HistoryListItem order) {
		final boolean googleMap = Global.isGoogleMapsInstall();
		final boolean wazeMap = Global.isWazeInstall();

		if (!googleMap && !wazeMap) {

			LayoutInflater layoutInflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			View view = layoutInflater.inflate(R.layout.chose_map_install,
					null);

			final TextView message = (TextView) view
					.findViewById(R.id.chose_map_install_message);

			final RadioButton map1 = (RadioButton) view
					.findViewById(R.id.chose_map_install_map1);

			final RadioButton map2 = (RadioButton) view
					.findViewById(R.id.chose_map_install_map2);

			message.setText(getContext().getString(R.string.navigation_no));

			map1.setText(MAP_GOOGLE);

			map2.setText(MAP_WAZE);

			AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
			dialog.setTitle(getContext().getString(R.string.select_navigation_software)).setIcon(
					android.R.drawable.ic_dialog_map).setView(view);

			dialog.setPositiveButton(
					getContext().getString(R.string.ok),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialogInterface, int which) {

							if (map1.isChecked()) {
								Log.i(TAG, "google maps chosed");
								Global.getInstance().installApkFromGooglePlayStore("com.google.android.apps.maps");
							} else if (map2.isChecked()) {
								Log.i(TAG, "waze chosed");
								Global.getInstance().installApkFromGooglePlayStore("com.waze");
							}
						}
					});

			dialog.create().show();
		} else {
			StringBuffer sb = new StringBuffer();
			if (googleMap)
				sb.append(MAP_GOOGLE).append(".");
			if (wazeMap)
				sb.append(MAP_WAZE).append(".");

			final String[] items = sb.toString().split("\\.");
			final StringBuffer choice = new StringBuffer(items[0]);

			AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
			dialog.setTitle(getContext().getString(R.string.select_navigation_software)).setIcon(
					android.R.drawable.ic_dialog_map).setSingleChoiceItems(items, 0,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							choice.setLength(0);
							choice.append(items[which]);
						}
					});

			dialog.setPositiveButton(
					getContext().getString(R.string.ok),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							Log.i(TAG, choice.toString());

							try {
								if (choice.toString().equals(MAP_GOOGLE)) {
									Location location = Global.getInstance().getLocation();

									if (location == null)
										throw new Exception();

									Global.getInstance()
											.navigationByGoogleMaps(
													location.getLatitude(),
													location.getLongitude(),
													order.getDebuslatitude() / 600000.0,
													order.getDebuslongitude() / 600000.0);
								} else if (choice.toString().equals(MAP_WAZE)) {
									Global.getInstance().navigationByWaze(
											order.getDebuslatitude() / 600000.0,
											order.getDebuslongitude() / 600000.0);
								}
							} catch (Exception e) {
								e.printStackTrace();
								Toast.makeText(
										getContext(),
										getContext().getString(R.string.navigation_error),
										Toast.LENGTH_LONG).show();
							}
						}
					});

			dialog.create().show();
		}
	}

}
