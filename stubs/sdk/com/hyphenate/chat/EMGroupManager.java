// Stand-in in stubs/ for the Hyphenate chat SDK: the local chat stand-in has no groups.
package com.hyphenate.chat;

public class EMGroupManager {
    EMGroupManager() {
    }

    public void loadAllGroups() {
    }
}
