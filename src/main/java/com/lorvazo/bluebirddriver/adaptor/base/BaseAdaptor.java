/*
 * Supplies the count, item and id parts of an Android list adapter from a list held by reference.
 * Row views are left to subclasses, which get the shared inflater and context.
 */
package com.lorvazo.bluebirddriver.adaptor.base;

import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

/**
 * A list adapter over a List; subclasses make the rows.
 */
public abstract class BaseAdaptor<E> extends BaseAdapter {

	private final Context context;
	private final List<E> list;
	private final LayoutInflater layoutInflater;

	public BaseAdaptor(Context context, List<E> list) {
		this.context = context;
		// The list is not copied, so changes to the caller's list show up here once
		// notifyDataSetChanged is called.
		this.list = list;
		this.layoutInflater = LayoutInflater.from(context);
	}

	public List<E> getList() {
		return list;
	}

	public Context getContext() {
		return context;
	}

	public LayoutInflater getLayoutInflater() {
		return layoutInflater;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
