/*
 * Process-wide Observable for exit requests: notifyExit sends every observer a Bundle with
 * "operation" 1001, then kills the process if immediately is true.
 */
package com.ralvalor.basic.util;

import android.os.Bundle;
import android.os.Process;

import java.util.Observable;

public class AppExitNotifier extends Observable {

    private static AppExitNotifier instance;

    public static AppExitNotifier getInstance() {
        if (instance == null) {
            instance = new AppExitNotifier();
        }
        return instance;
    }

    private AppExitNotifier() {

    }

    public void notifyExit(boolean immediately) {
        // Without setChanged, every observer would be skipped; observers run synchronously inside
        // notifyObservers, so they finish before the kill.
        setChanged();
        Bundle data = new Bundle();
        data.putInt("operation", 1001);
        notifyObservers(data);
        if (immediately) {//如果要求强制退出，此处杀死进程
            Process.killProcess(Process.myPid());
        }
    }
}
