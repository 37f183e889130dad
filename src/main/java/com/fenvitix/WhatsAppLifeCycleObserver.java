package com.fenvitix;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.fenvitix.core.interfaces.IActivityEventHandler;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Observes the host activity's lifecycle and hands its destruction to the handlers WhatsAppFriend
 * queues (which remove the share folder). The host adds it to its activity's lifecycle.
 */
public class WhatsAppLifeCycleObserver implements DefaultLifecycleObserver {

    public static final Queue<IActivityEventHandler> mActivityMessageQueue = new ConcurrentLinkedQueue<>();

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        for (IActivityEventHandler handler : mActivityMessageQueue) {
            handler.onDestroy();
        }
    }
}
