/*
 * Inflates layouts and shows toasts from any Context. By default loadView does not attach to root,
 * which then only supplies layout params, and returns the view as the caller's type T. The
 * string-resource toast overloads resolve the text and delegate.
 */
package com.telletro.kds.util.ext

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes

fun <T : View> Context.loadView(@LayoutRes layoutId:Int, root:ViewGroup? = null, attachToRoot:Boolean = false): T {
    val inflater = LayoutInflater.from(this)
    return inflater.inflate(layoutId, root, attachToRoot) as T
}

fun Context.toastLong(text:String){
    Toast.makeText(this,text,Toast.LENGTH_LONG).show()
}

fun Context.toastLong(@StringRes stringRes: Int){
    toastLong(getString(stringRes))
}

fun Context.toastShort(text:String){
    Toast.makeText(this,text,Toast.LENGTH_SHORT).show()
}

fun Context.toastShort(@StringRes stringRes: Int){
    toastShort(getString(stringRes))
}
