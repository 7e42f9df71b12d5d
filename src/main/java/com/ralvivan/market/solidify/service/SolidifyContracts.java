/*
 * Package-private contracts linking the bound service to its worker: the two solidify operations,
 * and the hook through which an implementation registers itself with its holder.
 */
package com.ralvivan.market.solidify.service;

final class SolidifyContracts {

    interface SolidifyOperations {
        boolean solidifyFile(String path, boolean reboot);

        boolean solidifyPath(String path, boolean reboot);
    }

    interface OperationsRegistrar {
        void setOperations(SolidifyOperations operations);
    }
}
