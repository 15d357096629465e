// Stand-in in stubs/ for the Hyphenate chat SDK: told when the local chat stand-in logs in
// (onConnected); it never drops a connection, as it has none.
package com.hyphenate;

public interface EMConnectionListener {
    void onConnected();

    void onDisconnected(int error);
}
