/*
 * Gives EventBus a prebuilt table from each subscriber class to its handler methods, so handlers
 * need not be found by scanning classes through reflection. The static block fills the map once at
 * class load, and getSubscriberInfo only reads it afterwards.
 */
package com.telletro.kds.app;

import com.telletro.kds.MainService;
import com.telletro.kds.control.event.EventConnectAction;
import com.telletro.kds.control.event.EventConnectChange;
import com.telletro.kds.control.event.EventToast;
import com.telletro.kds.control.viewmodel.HomeOrderViewModel;
import com.telletro.kds.control.viewmodel.HomeUiStateViewModel;
import com.telletro.kds.control.viewmodel.MainModel;
import com.telletro.kds.control.viewmodel.SettingModel;
import com.telletro.kds.global.common.KitEvent;
import com.telletro.kds.transfer.http.BaseUIState;
import com.telletro.kds.ui.base.BaseProcessingActivity;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

public class MyEventBusIndex implements SubscriberInfoIndex {
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        SUBSCRIBER_INDEX = new HashMap<Class<?>, SubscriberInfo>();

        // The true flag makes EventBus also look at superclasses. Each handler name is a string
        // that must match a method of that name on the class taking that event type, so renaming a
        // handler means updating it here too.
        putIndex(new SimpleSubscriberInfo(BaseProcessingActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onUIStateChange", BaseUIState.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onToastEvent", EventToast.class, ThreadMode.MAIN),
        }));

        // An entry with no thread mode defaults to POSTING, so the handler runs on whichever
        // thread posted the event.
        putIndex(new SimpleSubscriberInfo(HomeUiStateViewModel.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onNettyConnectChange", KitEvent.class),
        }));

        putIndex(new SimpleSubscriberInfo(MainModel.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onNettyConnectChange", EventConnectChange.class),
        }));

        // The extra arguments mean POSTING mode, priority 0 and sticky. On registering, this
        // handler also receives the last EventConnectAction that was posted sticky.
        putIndex(new SimpleSubscriberInfo(MainService.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onCheckServerEvent", EventConnectAction.class, ThreadMode.POSTING, 0, true),
        }));

        putIndex(new SimpleSubscriberInfo(HomeOrderViewModel.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onNettyConnectChange", KitEvent.class),
        }));

        putIndex(new SimpleSubscriberInfo(SettingModel.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onNettyConnectChange", KitEvent.class),
        }));

    }

    private static void putIndex(SubscriberInfo info) {
        // Entries are keyed by subscriber class, so a second entry for the same class would
        // replace the first.
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        SubscriberInfo info = SUBSCRIBER_INDEX.get(subscriberClass);
        if (info != null) {
            return info;
        } else {
            // For a class not listed here, a null result makes EventBus fall back to finding its
            // handlers by reflection.
            return null;
        }
    }
}
