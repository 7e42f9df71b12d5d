/*
 * Long-running service exposing the solidify operations over Binder. launchCore starts it,
 * preferably as the owner user through reflection. onCreate builds a SolidifyController that
 * registers itself via setOperations, and onBind returns a stub whose calls forward to those
 * operations. The service returns START_STICKY and relaunches itself from onDestroy, so it comes
 * back after being stopped.
 */
package com.ralvivan.market.solidify.service;

import app.shell.util.Logger;
import app.base.support.lib.common.tools.util.Reflection;

import com.ralvivan.solidify.ipc.SolidifyControl;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.UserHandle;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class SolidifyService extends Service implements SolidifyContracts.OperationsRegistrar {

    private static String logTag = "SolidifyService";
    private SolidifyContracts.SolidifyOperations operations;

    public static void launchCore(Context context) {
        Intent intent = new Intent(context.getApplicationContext(),
                SolidifyService.class);
        intent.setAction("com.ralvivan.action.market.SOLIDIFY_CORE_SERVICE");
        // startServiceAsUser and UserHandle.OWNER are reached through reflection; OWNER is static,
        // hence get(null) below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) // 以 OWNER 用户身份启动服务
        {
            Method method = Reflection.getMethod(context, "startServiceAsUser", Intent.class, UserHandle.class);
            Field userHandleOwner = Reflection.getField(Reflection.forName("android.os.UserHandle"), "OWNER");
            if (method != null && userHandleOwner != null) {
                try {
                    Reflection.invoke(context, method, intent, userHandleOwner.get(null));
                    // Returning here skips the plain startService call, so the service is started
                    // only once.
                    return;
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        // 反射启动失败或系统版本较低时以普通方式启动
        context.startService(intent);
    }

    @Override
    public final void setOperations(SolidifyContracts.SolidifyOperations operations) {
        this.operations = operations;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.info(logTag, "onBind");
        // Each bind gets a new stub. Its calls read operations, which is already set because the
        // framework runs onCreate before onBind.
        return new SolidifyControl.SolidifyControlStub() {
            @Override
            public final boolean solidifyFile(String path, boolean reboot) {
                return operations.solidifyFile(path, reboot);
            }

            @Override
            public final boolean solidifyPath(String path, boolean reboot) {
                return operations.solidifyPath(path, reboot);
            }
        };
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.debug(logTag, "onCreate: 启动SolidifyService");
        // The constructor calls setOperations(this), so the new controller needs no local
        // reference.
        new SolidifyController(getApplicationContext(), this);
    }

    @Override
    public void onDestroy() {
        // Requests a new start of the service before its own teardown completes.
        launchCore(getApplicationContext());
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        Logger.info(logTag, "onStartCommand");
        // START_STICKY asks the system to recreate the service if its process is killed.
        return START_STICKY;
    }


}
