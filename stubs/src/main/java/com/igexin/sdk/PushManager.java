/*
 * Stand-in for the Getui push SDK (com.igexin.sdk), which no registry serves (and whose cloud is
 * out of reach). Messages come from the stand-in cloud server through PushManager.deliver.
 *
 * Entry for the push sender (the stand-in cloud server, in the same JVM):
 *   PushManager.deliver(Context ctx, byte[] payload)
 * hands payload (the transmitted message, e.g. a WebSyncVo JSON in UTF-8) to the app on its main
 * thread, exactly as the SDK does: to the GTIntentService registered with registerPushIntentService
 * (onReceiveMessageData with a GTTransmitMessage whose getPayload() is payload); when none is
 * registered, as the broadcast "com.igexin.sdk.action.<PUSH_APPID>" (the manifest meta-data
 * PUSH_APPID, else the package name) with extras action=10001, taskid, messageid, payload, the
 * way the app's GeTuiBroadcastReceiver reads it. ctx may be null: the context given to initialize
 * is used. The client id (clientId(), made once per installation and kept in its preferences)
 * reaches the app the same way (onReceiveClientId, or action=10002 with extra clientid).
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.igexin.sdk.message.GTTransmitMessage;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public class PushManager {

    private static final PushManager instance = new PushManager();
    private static final AtomicLong NEXT_MESSAGE = new AtomicLong(1);

    private Context context;
    private String clientId;
    private GTIntentService intentService;

    public static PushManager getInstance() {
        return instance;
    }

    public synchronized void initialize(Context context, Class<?> userServiceClass) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        GTServiceManager.context = this.context;
        SharedPreferences prefs = this.context.getSharedPreferences("igexin_push", Context.MODE_PRIVATE);
        clientId = prefs.getString("clientid", null);
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("clientid", clientId).apply();
        }
        final String cid = clientId;
        onMain(new Runnable() {
            @Override
            public void run() {
                if (intentService == null) {
                    Bundle extras = new Bundle();
                    extras.putInt("action", 10002);
                    extras.putString("clientid", cid);
                    broadcast(extras);
                }
            }
        });
    }

    public synchronized void registerPushIntentService(Context context, Class<? extends GTIntentService> serviceClass) {
        try {
            intentService = serviceClass.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot create " + serviceClass, e);
        }
        final GTIntentService service = intentService;
        final Context ctx = this.context != null ? this.context : context.getApplicationContext();
        final String cid = clientId;
        onMain(new Runnable() {
            @Override
            public void run() {
                service.onReceiveServicePid(ctx, android.os.Process.myPid());
                if (cid != null) {
                    service.onReceiveClientId(ctx, cid);
                    service.onReceiveOnlineState(ctx, true);
                }
            }
        });
    }

    /** The client id of this installation, or null before initialize. */
    public synchronized String clientId() {
        return clientId;
    }

    /** Hands a transmitted message to the app (see the top of this file). */
    public static void deliver(Context ctx, final byte[] payload) {
        final PushManager manager = instance;
        final GTIntentService service;
        final Context target;
        synchronized (manager) {
            service = manager.intentService;
            target = ctx != null ? ctx : manager.context;
        }
        if (target == null) {
            throw new IllegalStateException("PushManager.initialize has not been called");
        }
        final long messageNumber = NEXT_MESSAGE.getAndIncrement();
        manager.onMain(new Runnable() {
            @Override
            public void run() {
                if (service != null) {
                    service.onReceiveMessageData(target, new GTTransmitMessage(payload));
                } else {
                    Bundle extras = new Bundle();
                    extras.putInt("action", 10001);
                    extras.putString("taskid", "task" + messageNumber);
                    extras.putString("messageid", "msg" + messageNumber);
                    extras.putByteArray("payload", payload);
                    manager.broadcast(extras);
                }
            }
        });
    }

    private void broadcast(Bundle extras) {
        String appId = context.getPackageName();
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get("PUSH_APPID") != null) {
                appId = String.valueOf(info.metaData.get("PUSH_APPID"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // the package's own name stands as the id
        }
        Intent intent = new Intent("com.igexin.sdk.action." + appId);
        intent.setPackage(context.getPackageName());
        intent.putExtras(extras);
        context.sendBroadcast(intent);
    }

    private void onMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
