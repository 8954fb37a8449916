// Stand-in for the Cocos2d-x engine's Lua bridge (org.cocos2dx.lib.Cocos2dxLuaJavaBridge), and so for the Lua side:
// it prints each call to a Lua global function and keeps it, as {name, value}, for a test to read.
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Cocos2dxLuaJavaBridge {
    public static final List<String[]> calls = Collections.synchronizedList(new ArrayList<String[]>());

    public static int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
        System.out.println("[lua] " + luaFunctionName + "(" + value + ")");
        calls.add(new String[] {luaFunctionName, value});
        return 0;
    }
}
