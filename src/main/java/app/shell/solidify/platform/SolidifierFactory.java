/*
 * Returns one cached Solidifier chosen by device model. The first call detects the model and
 * stores the instance; later calls return it without detecting again. Only ST327, ST327A, ST327V2,
 * ST327V3 and ST327V4 are mapped; any other model, or none, throws UnsupportedOperationException.
 */
package app.shell.solidify.platform;

import app.shell.solidify.Solidifier;

import com.ralvivan.device.detect.DeviceModelDetector;

/**
 * Picks the solidifier for the current device model.
 */
public final class SolidifierFactory {
    private static Solidifier instance = null;

    public static Solidifier getSolidifier() {
        if (instance != null) {
            return instance;
        }

        DeviceModelDetector.DeviceModel model = DeviceModelDetector.detectModel();
        // This check comes before the switch because switching on a null enum would throw
        // NullPointerException instead.
        if (model == null) {
            throw new UnsupportedOperationException("nonsupport platform：null" );
        }
        switch (model) {
            case ST327:
                instance = new St327Solidifier();
                break;
            case ST327A:
            case ST327V2:
                instance = new St327ASt327V2Solidifier();
                break;
            case ST327V3:
            case ST327V4:
                instance = new St327V3St327V4Solidifier();
                break;

            default:
                throw new UnsupportedOperationException("nonsupport platform：" + model.name());
        }

        return instance;
    }
}
