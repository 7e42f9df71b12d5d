/*
 * Checks that creating the application starts SolidifyService through its core-service action,
 * with an explicit component.
 */
package com.ralvivan.market.solidify;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.ralvivan.market.solidify.service.SolidifyService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SolidifyApplicationTest {

    @Test
    public void appStartStartsTheCoreService() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric builds the manifest's application class, so this confirms that the start
        // being tested comes from SolidifyApplication.
        assertEquals(SolidifyApplication.class, app.getClass());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals("com.ralvivan.action.market.SOLIDIFY_CORE_SERVICE", started.getAction());
        assertEquals(SolidifyService.class.getName(), started.getComponent().getClassName());
    }
}
