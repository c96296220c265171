/*
 * Generic callback that receives the tapped item together with its position in the list.
 */
package com.lannonex.tugoureport.inter;

public interface OnClassifyPostionClickListener<T> {
    void onClassifyPostionClick(T itemData, int postion);
}
