/*
 * Checks how detectModel picks a device model from system properties. The pt.label property wins
 * over ro.product.name. Without a label the product name decides, and for PDA product names the
 * brand decides.
 */
package com.ralvivan.device.detect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.SystemProperties;

import com.ralvivan.device.detect.DeviceModelDetector.DeviceModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceModelDetectorTest {

    @Test
    public void labelNamesTheModelBeforeTheProductName() {
        // The product name is set to one that maps to ST307, so each assertion shows the label
        // taking precedence.
        SystemProperties.set("ro.product.name", "ST307");
        // The leading space and lower case in " st-4" expect labels to match after trimming and
        // regardless of case.
        String[] labels = {" st-4", "ST-P005", "ST-P006", "ST-P007", "ST-P008", "ST-T1"};
        DeviceModel[] models = {DeviceModel.ST327, DeviceModel.ST327A, DeviceModel.ST327V2,
                DeviceModel.ST327V3, DeviceModel.ST327V4, DeviceModel.ST907};
        for (int i = 0; i < labels.length; i++) {
            SystemProperties.set("pt.label", labels[i]);
            assertEquals(labels[i], models[i], DeviceModelDetector.detectModel());
        }
        // An unknown label gives null rather than falling back to the product name.
        SystemProperties.set("pt.label", "ST-X9");
        assertNull(DeviceModelDetector.detectModel());
    }

    @Test
    public void withoutLabelTheProductNameAndForPdaTheBrandNameTheModel() {
        SystemProperties.set("ro.product.name", "st307_cn");
        assertEquals(DeviceModel.ST307, DeviceModelDetector.detectModel());
        SystemProperties.set("ro.product.name", "PDA_A1");
        SystemProperties.set("ro.product.brand", "acme");
        // A PDA product name with brand acme maps to ST327, while any other brand gives null.
        assertEquals(DeviceModel.ST327, DeviceModelDetector.detectModel());
        SystemProperties.set("ro.product.brand", "other");
        assertNull(DeviceModelDetector.detectModel());
        SystemProperties.set("ro.product.name", "unknown");
        assertNull(DeviceModelDetector.detectModel());
    }
}
