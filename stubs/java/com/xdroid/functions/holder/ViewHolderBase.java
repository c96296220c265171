/*
 * Stand-in for XDroid's ViewHolderBase: one list row, made once by createView and bound by showData.
 */
package com.xdroid.functions.holder;

import android.view.LayoutInflater;
import android.view.View;

public abstract class ViewHolderBase<T> {

    public abstract View createView(LayoutInflater layoutInflater);

    public abstract void showData(int position, T itemData);
}
