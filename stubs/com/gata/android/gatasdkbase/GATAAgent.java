// Stand-in for the GATA analytics SDK (com.gata.android.gatasdkbase.GATAAgent): keeps each role report it is
// given, as "method(args)", in a public static list for a test to read.
package com.gata.android.gatasdkbase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GATAAgent {
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    public static void roleCreate(String roleId, String serverId) {
        calls.add("roleCreate(" + roleId + "," + serverId + ")");
    }

    public static void roleLogin(String roleId, String serverId, int level) {
        calls.add("roleLogin(" + roleId + "," + serverId + "," + level + ")");
    }

    public static void setLevel(int level) {
        calls.add("setLevel(" + level + ")");
    }

    public static void roleLogout() {
        calls.add("roleLogout()");
    }
}
