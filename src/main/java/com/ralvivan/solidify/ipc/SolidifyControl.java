/*
 * Hand-written Binder interface for the two solidify calls. SolidifyControlStub registers itself
 * under a fixed descriptor string. In onTransact it checks that descriptor, reads a path string
 * and an int flag, calls the matching abstract method, and writes a no-exception header followed
 * by 1 or 0. Clients must write the interface token, then the string, then the int, in that order.
 */
package com.ralvivan.solidify.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface SolidifyControl extends IInterface {
    boolean solidifyFile(String path, boolean reboot);

    boolean solidifyPath(String path, boolean reboot);

    public static abstract class SolidifyControlStub extends Binder implements SolidifyControl {
        /**
         * Transaction codes start at FIRST_CALL_TRANSACTION; a client must use the same numbering,
         * with solidifyFile first and solidifyPath second.
         */
        private static final int TRANSACTION_solidifyFile = IBinder.FIRST_CALL_TRANSACTION;
        private static final int TRANSACTION_solidifyPath = IBinder.FIRST_CALL_TRANSACTION + 1;

        public SolidifyControlStub() {
            this.attachInterface(this, "com.ralvivan.syetem.iam.lib.ISolidifyService");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply,
                                  int flags) throws RemoteException {
            switch (code) {
                // Answers descriptor queries with the same string passed to attachInterface.
                case INTERFACE_TRANSACTION: {
                    reply.writeString("com.ralvivan.syetem.iam.lib.ISolidifyService");
                    return true;
                }
                case TRANSACTION_solidifyFile: {
                    data.enforceInterface("com.ralvivan.syetem.iam.lib.ISolidifyService");

                    // Arguments are read as the string and then the int; any nonzero int means
                    // reboot.
                    boolean result = solidifyFile(data.readString(), data.readInt() != 0);

                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_solidifyPath: {
                    data.enforceInterface("com.ralvivan.syetem.iam.lib.ISolidifyService");

                    boolean result = solidifyPath(data.readString(), data.readInt() != 0);

                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
            }
            // Codes not handled above fall back to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
    }
}
