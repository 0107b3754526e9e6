/*
 * Picks the sync-confirmation text from resources by the checked state: checked yields the
 * not-sync message, unchecked the sync message.
 */
package com.telletro.kds.ui.page.setting

import android.content.res.Resources

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.telletro.kds.R

@Composable
fun syncConfirmContent(resources: Resources, isCheck: State<Boolean>) = resources.getString(
    if (isCheck.value) {
        R.string.switch_sync_confirm_content_not_sync
    } else {
        R.string.switch_sync_confirm_content_sync
    }
)
