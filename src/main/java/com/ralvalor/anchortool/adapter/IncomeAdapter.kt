/*
 * Builds a DelegateAdapter that renders GiftLog and BeanLog rows, registering the two delegates
 * under keys 0 and 1.
 */
package com.ralvalor.anchortool.adapter

import com.ralvalor.basic.adapter.delegate.DelegateAdapter

class IncomeAdapter(list: List<Any>?) : DelegateAdapter(list) {
    init {
        addDelegate(0, GiftLogItemDelegate())
        addDelegate(1, BeanLogItemDelegate())
    }
}
