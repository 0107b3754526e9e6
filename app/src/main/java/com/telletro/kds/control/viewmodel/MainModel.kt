/*
 * Holds the app's link to a content server on the local network and exposes the link state,
 * merchant info and logged-in account as StateFlows. A connect first runs the check/server
 * request, stores the returned shop, loads the pickup screen settings, and only then does
 * onConnectSuccess mark the link Connected, save the ip and stop discovery and the retry task.
 * Startup, network changes, NSD discovery and lost long links all go through checkReconnect, whose
 * debounced channel collapses bursts into one tryReconnectServer run driven by ScheduleDefine's
 * connect task. HttpConstants.HOST_IP is a shared global that each request writes before it sends.
 */
package com.telletro.kds.control.viewmodel

import android.app.Application
import android.content.res.Configuration
import android.text.TextUtils
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import com.evrivex.clientlib.NetCallback
import com.evrivex.clientlib.ResponseProtocol
import com.evrivex.clientlib.entity.MerchantInfoBean
import com.telletro.kds.R
import com.telletro.kds.control.api.HttpHelper
import com.telletro.kds.control.event.EventConnectAction
import com.telletro.kds.control.event.EventConnectChange
import com.telletro.kds.control.event.EventToast
import com.telletro.kds.control.event.postEvent
import com.telletro.kds.control.event.registerEvent
import com.telletro.kds.control.event.unRegisterEvent
import com.telletro.kds.control.viewmodel.factory.SingletonFactory
import com.telletro.kds.data.cache.AppPickupDataCache
import com.telletro.kds.data.cache.SPTools
import com.telletro.kds.data.constants.ScheduleDefine
import com.telletro.kds.data.entity.AccountEntity
import com.telletro.kds.data.entity.SettingsPickupCallScreen
import com.telletro.kds.global.kit
import com.telletro.kds.transfer.exception.CustomException
import com.telletro.kds.transfer.http.HttpConstants
import com.telletro.kds.transfer.http.request.ReqUploadDevicesAppVersionInfo
import com.telletro.kds.transfer.netty.SendToContentServer
import com.telletro.kds.transfer.nsd.NsdFinder
import com.telletro.kds.ui.base.route.RouteModel
import com.telletro.kds.ui.state.LinkState
import com.telletro.kds.ui.state.NettyLinkState
import com.telletro.kds.util.DeviceUtils
import com.telletro.kds.util.IpUtil
import com.telletro.kds.util.log.LocalLog
import com.telletro.kds.util.net.NetworkCamp
import com.telletro.kds.util.strategy.ScheduleTools
import java.util.Locale
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.cancel
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.update
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class MainModel(private val application: Application) : AndroidViewModel(application) {

    companion object {
        private const val TAG = "MainModel"
    }

    // 网络服务发现器
    private val nsdFinder by lazy { NsdFinder(application).apply {
        // When NSD reports a service whose name contains the saved shop name, its ip becomes a
        // reconnect candidate; with no saved shop info the name is empty and every discovery is
        // ignored.
        setFinderCallback { name, ip, iPort ->
            val firstShopName = SPTools.getShopInfo(application)?.shopName ?: ""
            if (!TextUtils.isEmpty(firstShopName) && name.contains(firstShopName)) {
                checkUseNewHost(ip)
            }
        }
    } }

    // 网络状态得控制器
    private val networkCamp by lazy { NetworkCamp(application) { checkReconnect("NetworkCamp") } }

    // 全局协程
    private val scope by lazy {
        // SupervisorJob keeps one failed launch from cancelling siblings such as the reconnect
        // collector, and the handler only logs uncaught exceptions.
        CoroutineScope(
            Dispatchers.IO + SupervisorJob() + CoroutineExceptionHandler { _, throwable ->
                // 处理未捕获的异常
                LocalLog.e(TAG, "Unhandled exception: ${throwable.message}\n${throwable.stackTraceToString()}")
            }
        )
    }

    ///////////////////////////////////////////////////////// 数据管理 //////////////////////////////////////////////////////////////////////////////////////

    // 资源
    val resources = mutableStateOf(application.resources)

    // 重连频率控制器
    private val reconnectChannel = Channel<String>()

    // 连接状态
    private val _linkState = MutableStateFlow<LinkState>(
        SPTools.getServerIp(application).let { serverIp ->
            if (TextUtils.isEmpty(serverIp)) LinkState.Disconnect()
            else LinkState.Connecting(serverIp)
        }
    )
    /**
     * Starts as Connecting with the saved server ip, or Disconnect when none is saved;
     * initConnectState then queues a reconnect for a saved ip.
     */
    val linkState = _linkState.asStateFlow()

    // 商户信息
    private val _shopInfoState = MutableStateFlow(MerchantInfoBean())
    /**
     * Holds an empty MerchantInfoBean until a check/server reply is stored; loadSettings compares
     * the settings' shopId against this value.
     */
    val shopInfoState = _shopInfoState.asStateFlow()

    // 登录账户
    private val _accountState = MutableStateFlow(SPTools.getAccountInfo(application))
    /**
     * Seeded from preferences and replaced after a successful checkPin.
     */
    val accountState = _accountState.asStateFlow()

    // 更新应用配置
    /**
     * 更新本地化资源
     * @param locale
     */
    fun updateLocale(locale: Locale) {
        // Copies the configuration so the app-wide one is left unchanged; the resources from
        // createConfigurationContext go into Compose state, so readers recompose with, e.g.,
        // Locale.CHINESE strings.
        val config = Configuration(application.resources.configuration).apply {
            setLocale(locale)
        }
        resources.value = application.createConfigurationContext(config).resources
    }

    /**
     * 请求配置文件
     */
    private fun loadSettings(onResult: ((Boolean) -> Unit)? = null) {
        // Uses the current link state's ip, so callers set the state first. Settings for another
        // shop (non-null, different shopId) report false and leave the cache alone; a failed
        // request (null) resets the cache to defaults and still reports true.
        requestLoadSettings(linkState.value.ip) {
             if (it != null && it.shopId != shopInfoState.value.shopId) {
                 onResult?.invoke(false)
                 return@requestLoadSettings
             }

             if (it != null) {
                 AppPickupDataCache.settingsPickupCallScreen = it
             } else {
                 AppPickupDataCache.settingsPickupCallScreen = SettingsPickupCallScreen()
             }

            onResult?.invoke(true)
        }
    }

    /**
     * 获取配置文件文件
     * @param callback
     */
    private fun requestLoadSettings(ip: String?, callback: (SettingsPickupCallScreen?) -> Unit) {
        LocalLog.i(TAG, "requestLoadSettings: ip=${ip}")
        // The callback therefore runs on an IO thread, not the main thread.
        scope.launch(Dispatchers.IO) {
            // Written before sending; checkServer writes the same global, so the latest request
            // decides the host.
            HttpConstants.HOST_IP = ip // 业务请求ip传递
            val action = "settings/pickup/screen/load"
            try {
                // Bridges the callback API: success resumes with the data, a server-side failure
                // with a CustomException holding its message, a transport failure with its
                // throwable or a RuntimeException naming the action.
                val result: SettingsPickupCallScreen = suspendCoroutine {
                    val param = hashMapOf(
                        "app_id" to "YOUR_APP_ID",
                        "msn" to DeviceUtils.getSN(),
                        "keep_time" to "1"
                    )
                    SendToContentServer.sendData(action, param, object: NetCallback<ResponseProtocol<SettingsPickupCallScreen>> {
                        override fun onResult(data: ResponseProtocol<SettingsPickupCallScreen>) {
                            if (data.isSuccess) {
                                it.resume(data.data)
                                return
                            }
                            it.resumeWithException(CustomException(msg = data.msg))
                        }

                        override fun onFail(throwable: Throwable?) {
                            if (throwable != null) {
                                it.resumeWithException(throwable)
                                return
                            }
                            it.resumeWithException(RuntimeException("send $action error"))
                        }
                        override fun onComplete() {  }

                    })
                }
                callback(result)
            } catch (e: Exception) {
                // Any failure, including a rejected reply, becomes null, which loadSettings turns
                // into default settings.
                callback(null)
                LocalLog.i(TAG, "获取配置失败 $e")
            }
        }
    }

    /////////////////////////////////////////////////////// 数据连接的逻辑处理 //////////////////////////////////////////////////////////////////////////////////

    private var connectJob: Job? = null

    /**
     * 初始化就注册事件，到最后统一移除事件
     */
    init {
        // Events are registered before any state change. A reconnect queued by initConnectState is
        // not lost, because checkReconnect's send waits on the rendezvous channel until the
        // collector below starts.
        registerEvent()
        initConnectState()
        startDiscovery()
        scope.launch {
            // debounce passes a reason only after one second with no newer one: calls at 0 s and
            // 0.5 s give a single tryReconnectServer with the second reason at about 1.5 s.
            reconnectChannel.consumeAsFlow()
                .debounce(1000)  // 1秒内合并触发
                .collectLatest { reason ->
                    tryReconnectServer(reason)  // 实际执行连接
                }
        }
    }

    // 移除注册的事件
    override fun onCleared() {
        super.onCleared()
        unRegisterEvent()
        // Ends the retry task; cancelling the scope then stops the reconnect collector, any
        // checkServer job and the other launched coroutines.
        ScheduleTools.clearAllTask()
        stopDiscovery()
        scope.cancel()
    }

    /**
     * 初始化链接得状态，如果能查询到最近一次的ip地址则使用它重新连接
     */
    private fun initConnectState() {
        // The mock branch is Connected at once and contacts no server.
        if (com.telletro.kds.app.AppBranch.isMockDev) { // mock服务
            _linkState.value = LinkState.Connected("0.0.0.0")
            RouteModel.onConnected()
            return
        }

        if (!TextUtils.isEmpty(linkState.value.ip)) { // 自动重连
            checkReconnect("initConnectState")
        }
    }

    /**
     * 当前状态是否为已连接状态
     * @return Boolean
     */
    fun isConnected() = linkState.value is LinkState.Connected

    /**
     * 取消连接操作，恢复初始连接状态
     */
    fun backToManualConnect(newState: LinkState = LinkState.Disconnect(_linkState.value.ip)) {
        LocalLog.d(TAG, "cancelConnect")
        // With the saved shop cleared, startDiscovery does nothing and NSD matching ignores every
        // service until a later connect saves shop info again.
        SPTools.saveShopInfo(application, null)
        // A cancelled check never calls its result callback, because checkServer rethrows
        // CancellationException instead of reporting null.
        connectJob?.cancel()
        ScheduleDefine.stopConnectTask()
        stopDiscovery()
        // The default argument is evaluated at call time, so it keeps the ip that was current when
        // the call was made.
        _linkState.value = newState
        RouteModel.disConnect()
    }

    /**
     * 手动取消连接
     */
    fun doDisConnect(newState: LinkState = LinkState.Disconnect(_linkState.value.ip)) {
        LocalLog.d(TAG, "doDisConnect")
        // Read before backToManualConnect replaces the state, so the disconnect event is posted
        // only for a link that was Connected.
        val connected = isConnected()
        backToManualConnect(newState)
        if (connected) {
            postEvent(EventConnectAction(null, false))
        }
    }

    /**
     * 发起连接
     * @param ip
     * @param isMute
     * @param callback
     */
    fun doConnect(ip: String = SPTools.getServerIp(application), isMute: Boolean = false, callback: ((Boolean) -> Unit)? = null) {
        if (com.telletro.kds.app.AppBranch.isMockDev) { // mock服务
            _linkState.value = LinkState.Connected("0.0.0.0")
            RouteModel.onConnected()
            return
        }
        LocalLog.i(TAG, "doConnect linkState=${linkState.value.toString()} ; ip=${ip}  isMute=$isMute")
        val oldState = linkState.value
        if (oldState !is LinkState.Disconnect && oldState.ip == ip) {
            LocalLog.d(TAG, "doConnect: it is connected to ${ip}")
            callback?.invoke(true)
            return
        }

        _linkState.update {
            // A muted connect keeps the state Disconnect(ip) during the check, so observers see no
            // Connecting state.
            if (isMute) LinkState.Disconnect(ip)
            else LinkState.Connecting(ip)
        }

        // An empty ip still leaves the state set above before the call reports false.
        if (TextUtils.isEmpty(ip)) {
            callback?.invoke(false)
            return
        }
        // Stops the retry task so it cannot run its own checkServer, which would cancel this one
        // through connectJob.
        ScheduleDefine.stopConnectTask()
        checkServer(ip) {
            if (it != null) {
                // Shop info is stored before loadSettings, because that method compares the
                // settings' shopId with _shopInfoState.
                _shopInfoState.value = it
                HttpConstants.update(it)
                SPTools.saveShopInfo(application, it)
                loadSettings { setting ->
                    if (setting) {
                        onConnectSuccess(ip, it)
                        callback?.invoke(true)
                    } else {
                        LocalLog.d(TAG, "loadSettings failed")
                        onConnectFailed(ip)
                        callback?.invoke(false)
                    }
                }
            } else {
                LocalLog.d(TAG, "checkServer failed")
                onConnectFailed(ip)
                callback?.invoke(false)
            }
        }
    }

    /**
     * 长链接初始化
     */
    private fun initLongConnect() {
        // Only logs; it runs after the state is already Connected.
        LocalLog.d(TAG, "initLongConnect: ")
    }

    /**
     * 连接检验成功时
     * @param ip
     */
    private fun onConnectSuccess(ip: String, shopInfo: MerchantInfoBean) {
        // Runs after a check and settings load have both succeeded; besides repeating the callers'
        // shop saves, it saves the ip that later startups reconnect to.
        val oldShop = _shopInfoState.value
        _shopInfoState.value = shopInfo
        LocalLog.i(TAG, "onCheckSuccess: $ip; oldShop=${oldShop.shopId};newShop=${shopInfo.shopId} " )
        HttpConstants.update(shopInfo)
        SPTools.saveServerIp(application, ip)
        SPTools.saveShopInfo(application, shopInfo)
        // The event is posted sticky, so subscribers that register later still get the latest
        // connect action.
        EventBus.getDefault().postSticky(EventConnectAction(ip, true))
        stopDiscovery()
        ScheduleDefine.stopConnectTask()
        _linkState.value = LinkState.Connected(ip)
        RouteModel.onConnected()
        initLongConnect()
        // Reloads settings without a callback; on a shop mismatch the cache simply stays as it
        // was.
        loadSettings()

        //app版本信息
        try {
            // The device name field becomes "name@model" when a device name is set, e.g. "Bar" and
            // "T2" give "Bar@T2"; otherwise it is the model alone.
            val reqUploadDevicesAppInfo = ReqUploadDevicesAppVersionInfo(
                null,
                IpUtil.getInnerIpAddress(true)?:"",
                null,
                kit().account().settings.deviceName.value.let {  if (it.isEmpty()) null else it }?.let {"${it}@${DeviceUtils.getDeviceModel()}"} ?: DeviceUtils.getDeviceModel(),
                shopInfo.shopId,
                DeviceUtils.getSN(),
            )

            // Upload errors are dropped by catch and the try blocks, and the result is ignored, so
            // the connect never depends on it.
            scope.launch {
                try {
                    SingletonFactory.getRepository().uploadDeviceAppVersion(reqUploadDevicesAppInfo)
                        .flowOn(Dispatchers.IO)
                        .catch {
                            // 忽略异常
                        }.collectLatest {
                            // 忽略结果
                        }
                } catch (e: Exception) {
                    LocalLog.i(TAG, "${e.message} ")
                }
            }

        } catch (e: Exception) {
            LocalLog.i(TAG, "${e.message} ")
        }
    }

    /**
     * 连接检验失败时
     * @param ip
     */
    private fun onConnectFailed(ip: String) {
        LocalLog.i(TAG, "onCheckFailed: $ip")
        postEvent(EventToast.ToastResource(R.string.toast_input_ip, false))
        // Discovery restarts only when shop info is saved; the final Disconnect state is one that
        // checkUseNewHost ignores.
        startDiscovery()
        _linkState.value = LinkState.Disconnect(ip)
    }

    /**
     * 连接状态的监听，主要处理状态更新
     * @param event EventConnectChange
     */
    @Subscribe
    fun onNettyConnectChange(event: EventConnectChange) {
        LocalLog.i(TAG,"onNettyConnectChange state = ${event.state}")
        when (event.state) {
            NettyLinkState.CONNECTED -> {
                val oldState = _linkState.value
                // After a Reconnect, settings are reloaded before routing. The state is set to
                // Connected first in both branches, so a following doDisConnect sees a connected
                // link and posts EventConnectAction(null, false).
                if (oldState is LinkState.Reconnect) {
                    loadSettings {
                        _linkState.value = LinkState.Connected(oldState.ip)
                        if (it) {
                            RouteModel.onConnected()
                        } else {
                            // Failed settings clear the saved shop and stop discovery, then queue
                            // a reconnect whose host lookup falls back to the current ip, since no
                            // shop id is saved.
                            doDisConnect(LinkState.Reconnect(_linkState.value.ip, true))
                            checkReconnect("LoadSettingsFailed")
                        }
                    }
                } else {
                    _linkState.value = LinkState.Connected(oldState.ip)
                    RouteModel.onConnected()
                }
            }
            NettyLinkState.RECONNECT -> {
                val oldValue = _linkState.value
                // Ignored while Disconnect or Connecting, so a manual disconnect is not turned
                // back into reconnecting.
                if (oldValue is LinkState.Connected || oldValue is LinkState.Reconnect) {
                    _linkState.value = LinkState.Reconnect(oldValue.ip, true)
                }
            }
            NettyLinkState.DISCONNECT -> {
                // 长链接断开连接
                _linkState.value = LinkState.Reconnect(linkState.value.ip, false)
                RouteModel.disConnect()
                startDiscovery()

                checkReconnect("onDisconnect")
            }
        }
    }

    //////////////////////////////////////////////////////// 检验pin码是否匹配当前商家 //////////////////////////////////////////////////////////////////////
    fun checkPin(pin: String, callback: (success: Boolean) -> Unit) {
        if (com.telletro.kds.app.AppBranch.isMockDev) { // mock服务
            callback(true)
            return
        }

        // This handler replaces the scope's logger for this coroutine. Any failure, including a
        // rejected pin (CustomException), therefore reports false, and the callback runs on an IO
        // thread in every case.
        scope.launch(Dispatchers.IO + CoroutineExceptionHandler { _, _ ->
            callback(false)
        }) {
            val action = "shop/check/user"
            // Same callback bridge as requestLoadSettings: only a successful reply resumes with
            // the account.
            val account = suspendCoroutine<AccountEntity> {
                val param = hashMapOf(
                    "pin_code" to pin,
                    "app_id" to "YOUR_APP_ID",
                    "msn" to DeviceUtils.getSN(),
                    "keep_time" to "1"
                )
                SendToContentServer.sendData(action, param, object: NetCallback<ResponseProtocol<AccountEntity>> {
                    override fun onResult(data: ResponseProtocol<AccountEntity>) {
                        if (data.isSuccess) {
                            it.resume(data.data)
                            return
                        }
                        it.resumeWithException(CustomException(msg = data.msg))
                    }

                    override fun onFail(throwable: Throwable?) {
                        if (throwable != null) {
                            it.resumeWithException(throwable)
                            return
                        }
                        it.resumeWithException(RuntimeException("send $action error"))
                    }
                    override fun onComplete() {  }

                })
            }
            LocalLog.d(TAG, "checkPin: $account")
            _accountState.update { account }
            // Saved so the next start seeds _accountState with this account.
            SPTools.saveAccountInfo(application, account)
            callback(true)
        }
    }

    /////////////////////////////////////////////////////////// 自动连接服务器逻辑 /////////////////////////////////////////////////////////////////////////
    private var retryCount = 0

    /**
     * 检测是否连接新的Host设备
     * @param newIp
     */
    private fun checkUseNewHost(newIp: String) {
        LocalLog.i(TAG,"checkConnectNewHost")
        // Acts only while in Reconnect. The discovered ip replaces the current one with the flag
        // false and a reconnect is queued; getNewestHostIp may still pick the server-reported ip
        // over it.
        if (_linkState.value is LinkState.Reconnect) {
            _linkState.value = LinkState.Reconnect(newIp, false)
            checkReconnect("checkUseNewHost")
        }
    }

    /**
     * 到达防抖器
     */
    private fun checkReconnect(logInfo: String) {
        // Launching keeps callers from blocking; send on the rendezvous channel waits until the
        // collector takes the reason.
        scope.launch {
            LocalLog.d(TAG, "checkReconnect: ")
            reconnectChannel.send(logInfo)
        }
    }

    /**
     * 尝试重连
     */
    private fun tryReconnectServer(logInfo: String) {
        LocalLog.d(TAG,"tryReconnectServer: tag=$logInfo")
        if (_linkState.value is LinkState.Connected) return
        // Reset once per debounced run; it is only incremented and logged, in this block and in
        // checkServer's failure log.
        retryCount = 0
        // The block passed here ends through stopConnectTask, called below, in onConnectSuccess,
        // in doConnect or in backToManualConnect.
        ScheduleDefine.startConnectTask {
            LocalLog.i(TAG, "reconnect: start retryCount=${++retryCount} ==================")
            _linkState.value.also { lastState ->
                if (lastState is LinkState.Connected) {
                    LocalLog.d(TAG,"tryReconnectServer: retryCount = $retryCount already connected ip=${(lastState).ip}")
                    ScheduleDefine.stopConnectTask()
                    return@startConnectTask
                }
                // Flags an attempt in progress before the blocking host lookup, then again with
                // the ip that the lookup returned.
                _linkState.value = LinkState.Reconnect(_linkState.value.ip, true)
                val ip = getNewestHostIp()
                _linkState.value = LinkState.Reconnect(ip, true)

                checkServer(ip){
                    if (it != null) {
                        _shopInfoState.value = it
                        HttpConstants.update(it)
                        SPTools.saveShopInfo(application, it)
                        loadSettings { setting ->
                            if (setting) {
                                onConnectSuccess(ip, it)
                            } else {
                                LocalLog.d(TAG, "loadSettings failed")
                                // A failed check or settings load clears the flag only while the
                                // state is still Reconnect, so a state set in the meantime by
                                // doConnect or a disconnect is kept.
                                if (_linkState.value is LinkState.Reconnect) {
                                    _linkState.value = LinkState.Reconnect(ip, false)
                                }
                            }
                        }
                    } else if (_linkState.value is LinkState.Reconnect){
                        _linkState.value = LinkState.Reconnect(ip, false)
                    }
                }
            }
        }
    }

    /**
     * 服务检查
     */
    private fun checkServer(ip: String?, result: (MerchantInfoBean?) -> Unit) {
        LocalLog.i(TAG,"checkServer: ip=$ip")
        // Each call cancels the previous check, so only the latest ip's result is delivered;
        // backToManualConnect cancels this job too.
        connectJob?.cancel()
        connectJob = scope.launch {
            HttpConstants.HOST_IP = ip // 业务请求ip传递
            val action = "check/server"
            try {
                // The cancellable variant lets cancelling connectJob end the wait for the reply.
                val shopInfo = suspendCancellableCoroutine<MerchantInfoBean> {
                    val param = hashMapOf(
                        "app_id" to "YOUR_APP_ID",
                        "msn" to DeviceUtils.getSN(),
                        "keep_time" to "1"
                    )
                    SendToContentServer.sendData(action, param,object: NetCallback<ResponseProtocol<MerchantInfoBean>> {
                        override fun onResult(data: ResponseProtocol<MerchantInfoBean>) {
                            if (data.isSuccess) {
                                it.resume(data.data)
                                return
                            }
                            it.resumeWithException(CustomException(msg = data.msg))
                        }

                        override fun onFail(throwable: Throwable?) {
                            if (throwable != null) {
                                it.resumeWithException(throwable)
                                return
                            }
                            it.resumeWithException(RuntimeException("send $action error"))
                        }
                        override fun onComplete() {  }

                    })
                }
                result(shopInfo)
            } catch (e: CancellationException) {
                // Rethrown so a superseded check never reports null, which would trigger
                // onConnectFailed or a failed-attempt flag.
                throw e
            } catch (e: Exception) {
                // Every other failure, including a server-side rejection, reports null.
                result(null)
                LocalLog.e(TAG, "checkServer failed retryCount=$retryCount", e)
            }
        }
    }

    /**
     * 获取最新的Host的ip
     * @return String
     */
    private fun getNewestHostIp(): String {
        LocalLog.d(TAG,"getNewestHostIp: ")
        // Starts from the current state's ip and replaces it only when the reply succeeds, names
        // the saved merchant and carries a non-empty ip; e.g. saved shop "S1" and a reply for
        // merchant "S2" keeps the current ip.
        var hostIp: String = linkState.value.ip
        val currentShopId = SPTools.getShopInfo(application)?.shopId?: ""
        if (!TextUtils.isEmpty(currentShopId)) {
            // Blocks the thread running the connect task until the first emission or an error
            // arrives.
            runBlocking {
                try {
                    val response = HttpHelper.apiService.getHostDevice(currentShopId).first()
                    if (response.isSuccess && response.data != null
                        && currentShopId == response.data?.merchantId
                        && !TextUtils.isEmpty(response.data?.deviceIp)
                    ) {
                        hostIp = response.data?.deviceIp ?: hostIp
                    }
                } catch (e: Exception) {
                    LocalLog.e(TAG, "getNewestHostIp: ", e)
                }
            }
        }
        return hostIp
    }

    //////////////////////////////////////////////////////// HOST检测逻辑 ///////////////////////////////////////////////////////////////////////////
    /**
     * 开始服务搜索
     */
    private fun startDiscovery() {
        LocalLog.d(TAG,"startDiscovery: ")
        // Starts only once shop info is saved, which happens after a successful check; without a
        // shop, NSD matching has no name to compare against.
        if (SPTools.getShopInfo(application) != null) {
            nsdFinder.start()
            networkCamp.registerNetworkCallback()
        }
    }

    /**
     * 停止服务搜索
     */
    private fun stopDiscovery() {
        LocalLog.d(TAG,"stopDiscovery: ")
        // Runs whether or not discovery was ever started.
        nsdFinder.stop()
        networkCamp.unregisterNetworkCallback()
    }
}
