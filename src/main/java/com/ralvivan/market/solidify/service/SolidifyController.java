/*
 * Carries out the solidify operations by passing a file or package path to Installer, then
 * optionally rebooting through ShellCommands. Constructing an instance registers it with the given
 * registrar.
 */
package com.ralvivan.market.solidify.service;

import app.shell.Installer;
import app.shell.ShellCommands;

import android.content.Context;

import java.io.File;

final class SolidifyController implements SolidifyContracts.SolidifyOperations {

    private final SolidifyContracts.OperationsRegistrar registrar;
    private final Context context;

    SolidifyController(Context context, SolidifyContracts.OperationsRegistrar registrar) {
        this.registrar = registrar;
        this.context = context;
        // Registration happens inside the constructor, so the registrar holds these operations
        // once construction ends and callers need not keep the instance.
        this.registrar.setOperations(this);
    }

    @Override
    public final boolean solidifyFile(String path, boolean reboot) {
        Installer.solidifyApk(context, new File(path));
        if (reboot) {
            ShellCommands.reboot();
        }
        // Every path that returns normally returns true, independent of what Installer did.
        return true;
    }

    @Override
    public final boolean solidifyPath(String path, boolean reboot) {
        Installer.solidifyPackage(context, path);
        if (reboot) {
            ShellCommands.reboot();
        }
        return true;
    }
}
