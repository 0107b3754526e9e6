/*
 * Detaches a view from its ViewGroup parent; no parent means no-op.
 */
package com.telletro.kds.util.ext

import android.view.View
import android.view.ViewGroup

class ViewExt

fun View.isolateParent(){
    (parent as? ViewGroup)?.removeView(this)
}
