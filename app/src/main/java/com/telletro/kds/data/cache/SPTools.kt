package com.telletro.kds.data.cache

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

private const val TAG = "SPTools"

/**
 * There is one DataStore per process for this file name. Keep this the only declaration.
 */
val Context.pfDataStore: DataStore<Preferences> by preferencesDataStore(name = "pf_frontkiosk")
