/*
 * Holds process-wide state for the other modules: a map of BLE managers keyed by MAC address plus
 * fixed timeout and sound settings, all set by _process_globals, which
 * main.initializeProcessGlobals runs once per process. The accessors ignore their BA argument and
 * only read these statics, so they give nothing useful before that has run.
 */
package zalrono.mvm.block;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.collections.Map;

public class globals {
	private static globals mostCurrent = new globals();
    /**
     * There is no instance to hand out, so every call throws.
     */
    public static Object getObject() {
		throw new RuntimeException("Code module does not support this method.");
	}
	public Common __c = null;
	public static Map _managers = null;
	public static int _connectedtimeout = 0;
	public static int _touchtimeout = 0;
	public static int _soundmode = 0;
public static String  _process_globals() throws Exception{
// The BLE manager of each MAC address, kept for the life of the process.
_managers = new Map();
_managers.Initialize();
// Inactivity timeouts in milliseconds, after a connection and after a touch.
_connectedtimeout = 300000;
_touchtimeout = 120000;
// 1 plays abrir/cerrar, 2 abrir2/cerrar2, any other value nothing.
_soundmode = 1;
return "";
}
public static boolean  hasManager(BA _ba,String _mac) throws Exception{
return _managers.ContainsKey(_mac);
}
/**
 * Casts whatever is stored under the MAC; hasManager tells whether an entry exists first.
 */
public static clblemanager  getManager(BA _ba,String _mac) throws Exception{
return (clblemanager)(_managers.Get(_mac));
}
public static int  getConnectedTimeout(BA _ba) throws Exception{
return _connectedtimeout;
}
public static int  getTouchTimeout(BA _ba) throws Exception{
return _touchtimeout;
}
public static int  getSoundMode(BA _ba) throws Exception{
return _soundmode;
}
}
