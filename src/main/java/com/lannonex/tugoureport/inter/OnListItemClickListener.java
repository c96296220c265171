/*
 * Generic callback that receives only the tapped item, without any position.
 */
package com.lannonex.tugoureport.inter;

public interface OnListItemClickListener<T> {
    void onListItemClick(T itemData);
}
