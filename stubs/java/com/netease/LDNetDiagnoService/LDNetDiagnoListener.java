/*
 * Stand-in for netease's LDNetDiagnoService network diagnosis SDK (not served here): the listener
 * the app implements. Updated gets each new piece of the log, Finished the whole log at the end;
 * both run on the main thread.
 */
package com.netease.LDNetDiagnoService;

public interface LDNetDiagnoListener {
    void OnNetDiagnoFinished(String log);

    void OnNetDiagnoUpdated(String log);
}
