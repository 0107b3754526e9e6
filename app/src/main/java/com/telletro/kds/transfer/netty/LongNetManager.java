/*
 * Keeps one long-lived server connection and passes its messages on to registered listeners.
 * initLongConnection starts the connection through SendToContentServer.initServer and handles each
 * result by its code. Code -99 is a server hang-up, -88 signals a reconnect, and any other code
 * marks the link up and goes to every listener whose type list contains that code. The
 * isConnecting and isConnected flags and the listener map are shared by all callers of the single
 * instance. Listeners are dropped whenever the connection is lost or disconnect is called, so they
 * must register again after reconnecting.
 */
package com.telletro.kds.transfer.netty;

import com.evrivex.clientlib.NetCallback;
import com.evrivex.clientlib.ResponseProtocol;
import com.evrivex.clientlib.util.GsonUtil;
import com.telletro.kds.util.log.LocalLog;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class LongNetManager {
    
    private static final String TAG = "LongNetManager";
    
    /**
     * Listener registered with a list of message codes; each matching ResponseProtocol reaches it
     * through onResult.
     */
    public interface CallBack<T> {
        void onResult(T t);
        
        void onDisconnect();
    }
    
    /**
     * Connection-level listener passed to initLongConnection: onResult(null) on the first success,
     * onDisconnect on loss, onReconnect on code -88.
     */
    public interface CallBack2<T> {
        void onResult(T t);
        
        void onDisconnect();
        
        void onReconnect();
    }
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private volatile static LongNetManager mInstance;
    
    private LongNetManager() {
    
    }
    
    /**
     * isConnecting makes overlapping initLongConnection calls return early; isConnected makes the
     * connect and the -99 disconnect notifications fire once per change of state.
     */
    private AtomicBoolean isConnecting = new AtomicBoolean(false), isConnected = new AtomicBoolean(false);
    
    /**
     * Maps each listener to the message codes it wants; adding the same callback again replaces
     * its code list. The wrapper still needs its own lock for iteration, which the dispatch below
     * takes.
     */
    private final Map<CallBack, List<Integer>> longConnectionCallBack = Collections.synchronizedMap(new HashMap<>());
    
    public static LongNetManager getInstance() {
        if (mInstance == null) {
            synchronized (LongNetManager.class) {
                if (mInstance == null) {
                    mInstance = new LongNetManager();
                }
            }
        }
        return mInstance;
    }
    
    public void addLongConnectionCallBack(CallBack<ResponseProtocol> callback, List<Integer> types) {
        longConnectionCallBack.put(callback, types);
    }
    
    public void removeLongConnectionCallBack(CallBack<ResponseProtocol> callback) {
        longConnectionCallBack.remove(callback);
    }
    
    /**
     * 初始化长连接
     */
    public void initLongConnection(CallBack2 longCallBack) {
        // Returns at once while an earlier attempt is still pending.
        if(isConnecting.get())
            return;
        isConnecting.set(true);
        SendToContentServer.initServer(new NetCallback<ResponseProtocol>() {
            @Override
            public void onResult(ResponseProtocol responseProtocol) {
                LocalLog.d(TAG,"initServer onResult: " + GsonUtil.jsonToString(responseProtocol));
                isConnecting.set(false);
                //服务端挂断链接
                if (responseProtocol.code == -99) {
                    // Only a live connection reacts, so repeated -99 results call onDisconnect
                    // once.
                    if(isConnected.get()) {
                        isConnected.set(false);
                        longConnectionCallBack.clear();
                        if(longCallBack!= null)
                            longCallBack.onDisconnect();
                    }
                } else if (responseProtocol.code == -88) {
                    // isConnecting stays true after this return, so further initLongConnection
                    // calls are ignored until onComplete, onFail or disconnect clears it.
                    isConnecting.set(true);
                    isConnected.set(false);
                    if(longCallBack!= null)
                        longCallBack.onReconnect();
                    return;
                }else {
                    //长连接连上
                    try {
                        // onResult(null) fires only on the first successful message after being
                        // disconnected.
                        if(!isConnected.get()) {
                            isConnected.set(true);
                            if(longCallBack!= null)
                                longCallBack.onResult(null);
                        }
                        LocalLog.d(TAG,"longConnectionCallBackSize: " + longConnectionCallBack.size());
                        Map<CallBack, List<Integer>> snapshot;
                        // Copying under the map's lock lets listeners add or remove themselves
                        // inside onResult without breaking this iteration.
                        synchronized (longConnectionCallBack) {
                            snapshot = new HashMap<>(longConnectionCallBack);
                        }
                        for (CallBack c : snapshot.keySet()) {
                            if (c == null) {
                                continue;
                            }
                            List<Integer> typeList = snapshot.get(c);
                            // Example: a listener registered with [100, 101] receives a message
                            // with code 101 but not one with code 200.
                            if (typeList.contains(responseProtocol.code)) {
                                //这里判断了是否允许通知客户端
                                c.onResult(responseProtocol);
                            }
                        }
                    } catch (Exception e) {
                        // An exception from any listener ends delivery of this message to the
                        // listeners after it in the snapshot; it is only logged.
                        LocalLog.d(TAG,"initServer onResult exception: " + e.getMessage());
                        e.printStackTrace();
                    }
                }
            }
            
            @Override
            public void onFail(Throwable e) {
                // Unlike the -99 path, a failure clears listeners and calls onDisconnect even when
                // no connection was up.
                isConnecting.set(false);
                LocalLog.d(TAG,"initServer onFail:" + e.getMessage());
                isConnected.set(false);
                longConnectionCallBack.clear();
                if(longCallBack!= null)
                    longCallBack.onDisconnect();
            }
            
            @Override
            public void onComplete() {
                LocalLog.d(TAG,"initServer onComplete: " + isConnected);
                isConnecting.set(false);
            }
        });
    }
    
    /**
     * Resets local state and drops all listeners; neither callback interface is notified.
     */
    public void disconnect() {
        isConnecting.set(false);
        isConnected.set(false);
        longConnectionCallBack.clear();
    }
    
    public boolean isConnecting() {
        return isConnecting.get();
    }
    
    public boolean isConnected() {
        return isConnected.get();
    }
    
}
