/*
 * Stand-in for XDroid's ListViewDataAdapter: a BaseAdapter over a list of items, whose rows are made
 * and bound by instances of the holder class it is given.
 */
package com.xdroid.functions.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class ListViewDataAdapter<T> extends BaseAdapter {
    private final List<T> items = new ArrayList<>();
    private Class<?> viewHolderClass;

    /**
     * This stub ignores the enclosing instance and needs a no-argument constructor, so inner
     * holder classes fail here; the library uses that instance to build them.
     */
    public void setViewHolderClass(Object enclosingInstance, Class<?> viewHolderClass) {
        this.viewHolderClass = viewHolderClass;
    }

    public void append(T item) {
        items.add(item);
        notifyDataSetChanged();
    }

    public void removeAll() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderBase<T> holder;
        if (convertView == null) {
            holder = createHolder();
            convertView = holder.createView(LayoutInflater.from(parent.getContext()));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderBase<T>) convertView.getTag();
        }
        holder.showData(position, getItem(position));
        return convertView;
    }

    @SuppressWarnings("unchecked")
    private ViewHolderBase<T> createHolder() {
        try {
            return (ViewHolderBase<T>) viewHolderClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
