/*
 * Generic list adapter base that keeps a context, a layout inflater and a list, and calls
 * notifyDataSetChanged after each change to the list so the attached view redraws. Subclasses
 * supply getView, while getCount and getItem tolerate a null list.
 */
package com.velrivik.bluetoothbattery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class IBaseAdapter<T> extends BaseAdapter {
    protected Context context;
    protected List<T> data;
    protected LayoutInflater inflater;
    protected IAdapterItemClickCallback itemClickCallback;

    public List<T> getData() {
        return data;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so caller and adapter share one list.
     */
    public void setData(List<T> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public IBaseAdapter(Context ctx) {
        super();
        this.context = ctx;
        inflater = LayoutInflater.from(ctx);
    }

    public IBaseAdapter(Context ctx, List<T> data) {
        super();
        this.context = ctx;
        this.data = data;
        inflater = LayoutInflater.from(ctx);
    }

    /**
     * The list is created on the first add when none was given, so adding works after the
     * one-argument constructor.
     */
    public void add(T t) {
        if (null == data) {
            data = new ArrayList<T>();
        }
        data.add(t);
        notifyDataSetChanged();
    }

    public void add(int index, T t) {
        if (null == data) {
            data = new ArrayList<T>();
        }
        data.add(index, t);
        notifyDataSetChanged();
    }

    public void remove(int index) {
        // Indices at or past the size are ignored, with no refresh.
        if (null != data && data.size() > index) {
            data.remove(index);
            notifyDataSetChanged();
        }
    }

    public void clear() {
        if (null != data) {
            data.clear();
            notifyDataSetChanged();
        }
    }

    public void setItemClickCallback(IAdapterItemClickCallback callback) {
        this.itemClickCallback = callback;
    }

    @Override
    public int getCount() {
        return (data == null ? 0 : data.size());
    }

    @Override
    public T getItem(int position) {
        // Out-of-range positions or a missing list give null instead of throwing.
        if (null != data && position >= 0 && data.size() > position) {
            return data.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns the recycled view untouched; subclasses override this to bind their rows.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return convertView;
    }
}
