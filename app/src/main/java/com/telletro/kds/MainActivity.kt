/*
 * Hosts the app's main screen. Before super.onCreate it readies the kit and touch tracker and
 * builds locale-specific resources from the saved locale; after super.onCreate it hides the status
 * bar, requests permissions, disables back and shows a toast on abnormal touches. The composable
 * content gets the shared singleton models and the route model through composition locals and then
 * renders the navigation graph. Lifecycle callbacks pass Resume, Pause and Destroy to MediaModel
 * and upload runtime logs. A separate composable draws a note row that can expand and collapse.
 */
package com.telletro.kds

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.view.MotionEvent
import androidx.activity.addCallback
import androidx.activity.viewModels
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.CompositionLocalProvider
import androidx.core.app.ActivityCompat
import androidx.lifecycle.lifecycleScope
import com.telletro.kds.control.event.postEvent
import com.telletro.kds.control.event.postToastEvent
import com.telletro.kds.control.viewmodel.EventActivityLife
import com.telletro.kds.control.viewmodel.MediaModel
import com.telletro.kds.control.viewmodel.factory.SingletonFactory
import com.telletro.kds.data.cache.SPTools
import com.telletro.kds.global.kit
import com.telletro.kds.ui.base.BaseProcessingActivity
import com.telletro.kds.ui.base.navigation.KdsNavigationRoute
import com.telletro.kds.ui.base.route.KdsRouteModel
import com.telletro.kds.ui.state.LocalMainModel
import com.telletro.kds.ui.state.LocalMainViewModel
import com.telletro.kds.ui.state.LocalRoute
import com.telletro.kds.ui.state.LocalSettingModel
import com.telletro.kds.util.CheckPermissionUtils
import com.telletro.kds.util.TouchEventTracker
import com.telletro.kds.util.ext.hideStatusBar
import com.telletro.kds.util.log.LocalLog
import com.telletro.kds.util.log.LogReportManger
import com.telletro.kds.util.log.LogScene
import com.telletro.kds.util.log.UploadLogEntity
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import java.util.Locale
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telletro.kds.ui.style.ThemeColor

class MainActivity : BaseProcessingActivity() {

    companion object {
        private const val TAG = "MainActivity"
        /**
         * Saves the chosen locale, then starts MainActivity with CLEAR_TASK and NEW_TASK. The
         * existing task is discarded, so the new instance's onCreate reads the saved locale
         * through SPTools.getLocal.
         */
        fun updateLanguage(context: Context, locale: Locale) {
            SPTools.saveLocal(context, locale)
            val intent = Intent(context, MainActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }


    /**
     * Resources for the current locale, used to resolve toast strings. Reading it before onCreate
     * assigns it throws, because it is lateinit.
     */
    lateinit var localResources: Resources

    private val mainModel = SingletonFactory.mainModel

    internal val mainViewModel = SingletonFactory.mainViewModel

    private val settingModel = SingletonFactory.settingModel

    private val routeModel: KdsRouteModel by viewModels()

    private val touchTracker: TouchEventTracker by lazy { TouchEventTracker() }

    override fun onCreate(savedInstanceState: Bundle?) {
        kit().ensureReady(this)
        touchTracker.init(this)
        // The locale and resources are set before super.onCreate, so localResources is already
        // filled in by the time the base class runs.
        mainViewModel.updateLocale(SPTools.getLocal(this))
        localResources = mainViewModel.resources.value
        super.onCreate(savedInstanceState)
        LocalLog.d(TAG, "onCreate: this=${this.hashCode()}")

        hideStatusBar()

        initPermission()
        // An empty callback consumes every back press, so the system back action never finishes
        // this activity.
        onBackPressedDispatcher.addCallback {/* no op */  }

        // The tracker's limit flow is collected in lifecycleScope. Each true emission shows the
        // abnormal-touch toast, and false emissions are ignored.
        touchTracker.isLimitReached.onEach {
            if (it) {
                postToastEvent(R.string.tip_abnormal_touch, true)
            }
        }.launchIn(lifecycleScope)

        LogReportManger.uploadLog(
            UploadLogEntity.SimpleLog(
                LogScene.RUNTIME,
                params = hashMapOf("type" to "runtime", "action" to "Create")
            )
        )
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Every touch event is recorded with its masked action, position and time before normal
        // dispatch, and the event is always passed on to super.
        touchTracker.record(ev.actionMasked, ev.x, ev.y, ev.eventTime)
        return super.dispatchTouchEvent(ev)
    }

    override fun loadToastString(resId: Int): String {
        // Toast text is resolved through the locale-specific resources, not the activity's own. A
        // language change therefore shows up in toasts without a configuration change.
        return localResources.getString(resId)
    }

    @Composable
    override fun SetRealContent() {
        CompositionLocalProvider(
            LocalMainModel provides mainModel,
            LocalMainViewModel provides mainViewModel,
            LocalSettingModel provides settingModel,
            LocalRoute provides routeModel
        ) {
            // Keyed on the resources value, so the effect runs again whenever the view model
            // publishes new resources, and localResources follows the latest locale.
            LaunchedEffect(mainViewModel.resources.value) {
                localResources = mainViewModel.resources.value
            }
            KdsNavigationRoute()
        }
    }

    /**
     * CheckPermissionUtils returns the permissions still needed. An empty result skips the
     * request, and otherwise they are all requested at once under request code 100.
     */
    private fun initPermission() {
        val permissions = CheckPermissionUtils.checkPermission(this)
        if (permissions.isEmpty()) {
            return
        }
        ActivityCompat.requestPermissions(this, permissions, 100)
    }

    override fun attachBaseContext(newBase: Context?) {
        // This only logs the incoming locales. The base context is passed through unchanged, with
        // no locale override.
        val locale = newBase?.resources?.configuration?.locales
        LocalLog.d(TAG, "attachBaseContext: $locale")
        super.attachBaseContext(newBase)
    }

    override fun onResume() {
        super.onResume()
        // The same Resume event goes both to the event bus and directly to MediaModel, after
        // super.onResume has run.
        postEvent(EventActivityLife.Resume(this))
        MediaModel.onLifeCycleChange(EventActivityLife.Resume(this))

        LogReportManger.uploadLog(
            UploadLogEntity.SimpleLog(
                LogScene.RUNTIME,
                params = hashMapOf("type" to "runtime", "action" to "Resume")
            )
        )
    }

    override fun onPause() {
        // MediaModel is told about the pause before super.onPause runs.
        MediaModel.onLifeCycleChange(EventActivityLife.Pause(this))
        super.onPause()

        LogReportManger.uploadLog(
            UploadLogEntity.SimpleLog(
                LogScene.RUNTIME,
                params = hashMapOf("type" to "runtime", "action" to "Pause")
            )
        )
    }

    override fun onDestroy() {
        // The log and the Destroy notice happen before super.onDestroy. The hash code tells
        // instances apart when a language restart creates a new one.
        LocalLog.d(TAG, "onDestroy: this=${this.hashCode()}")
        MediaModel.onLifeCycleChange(EventActivityLife.Destroy(this))
        LogReportManger.uploadLog(
            UploadLogEntity.SimpleLog(
                LogScene.RUNTIME,
                params = hashMapOf("type" to "runtime", "action" to "Destroy")
            )
        )
        super.onDestroy()
    }
}

/**
 * A note row where the text is collapsed to three lines with an ellipsis. When that collapsed text
 * overflows, an arrow button appears that toggles between three lines and unlimited lines.
 */
@Composable
fun TestPreview(modifier: Modifier = Modifier) {
    var isExpanded by rememberSaveable { mutableStateOf(false) }
    var hasOverflow by rememberSaveable { mutableStateOf(false) }

    Row(
        modifier = modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .background(ThemeColor)
            .padding(10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Bottom
    ) {
        Text(
            text = buildAnnotatedString {
                append("备注: ")
                append("dioqndion qondioqnodn oqiodnioqnidonq ondoinqoindqndnoqnurbiuebgwibgibiuwbguibreuibgiuoebgibeibgiewrnuignweionguoierniugnewibogbiewrbginbweobgirbewigbiwerbgewiorgbuioewrbguioewrbgiberwigbeurwibgerwbguiberwuigbierwbguewrbiguiwerbguirweogerwgerwgerwg ")
            },
            modifier = Modifier
                .weight(1f)
                .background(Color.Black),
            style = TextStyle(
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold,
                color = Color.White
            ),
            maxLines = if (isExpanded) Int.MAX_VALUE else 3,
            overflow = TextOverflow.Ellipsis,
            softWrap = true,
            onTextLayout = { textLayout ->
                // Only measure overflow while collapsed, so the toggle stays visible when expanded
                if (!isExpanded) {
                    // After the first expand, hasOverflow stays at its last collapsed value. The
                    // button therefore stays visible so the text can be collapsed again.
                    hasOverflow = textLayout.hasVisualOverflow
                }
            }
        )

        Spacer(Modifier.width(10.dp))

        // The arrow is shown only when the collapsed text overflowed.
        if (hasOverflow) {

            IconButton(
                onClick = { isExpanded = !isExpanded },
                modifier = Modifier.size(40.dp)
            ) {

                Image(
                    painter = painterResource(
                        id = if (isExpanded) R.drawable.note_arrow_top_icons
                        else R.drawable.note_arrow_down_icons
                    ),
                    contentDescription = "",
                    modifier = Modifier.fillMaxSize()
                )
            }
        } else {
            // Matches the 40dp button width, so the weighted text keeps the same width whether or
            // not the button is shown.
            Spacer(Modifier.width(40.dp))
        }
    }
}
