package com.ralvivan.market.solidify.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;

import com.ralvivan.market.solidify.StandInDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SolidifyServiceTest {

    /**
     * Both annotations on one method make the device clean before and after each test.
     */
    @Before
    @After
    public void clean() throws Exception {
        StandInDevice.clean();
    }

    @Test
    public void serviceIsStickyAndStartsAgainWhenDestroyed() {
        ServiceController<SolidifyService> controller = Robolectric.buildService(SolidifyService.class).create();
        assertEquals(Service.START_STICKY, controller.get().onStartCommand(new Intent(), 0, 1));
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Clearing first means the next started service can only come from destroy.
        app.clearStartedServices();
        controller.destroy();
        assertEquals("com.ralvivan.action.market.SOLIDIFY_CORE_SERVICE", app.getNextStartedService().getAction());
    }

    @Test
    public void binderAnswersItsDescriptorAndRefusesAnotherToken() throws Exception {
        IBinder binder = StandInDevice.bind();
        Parcel reply = Parcel.obtain();
        // INTERFACE_TRANSACTION needs no token and answers the descriptor string.
        binder.transact(IBinder.INTERFACE_TRANSACTION, Parcel.obtain(), reply, 0);
        assertEquals(StandInDevice.DESCRIPTOR, reply.readString());
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken("com.example.IOther");
        data.writeString("com.example.solidify.demo");
        data.writeInt(0);
        Parcel refused = Parcel.obtain();
        // The wrong token makes the call fail with a SecurityException written into the reply,
        // which readException then throws.
        binder.transact(IBinder.FIRST_CALL_TRANSACTION + 1, data, refused, 0);
        assertThrows(SecurityException.class, refused::readException);
    }

    @Test
    public void callReachesTheControllerAndAnUnsupportedModelIsRefused() throws Exception {
        IBinder binder = StandInDevice.bind();
        // The label changes after binding. setLabel makes the process forget its solidifier, so
        // the empty label and ST-T1 are each looked up on the call.
        StandInDevice.setLabel("");
        assertThrows(UnsupportedOperationException.class,
                () -> StandInDevice.transact(binder, IBinder.FIRST_CALL_TRANSACTION, "target/apk/demo-1.apk", 0));
        StandInDevice.setLabel("ST-T1");
        assertThrows(UnsupportedOperationException.class,
                () -> StandInDevice.transact(binder, IBinder.FIRST_CALL_TRANSACTION, "target/apk/demo-1.apk", 0));
        // Neither refused call created /system/app.
        assertFalse(new File("/system/app").exists());
    }
}
