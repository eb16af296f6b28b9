/*
 * Wraps a BLE manager and an Android LE scanner for one caller, passing each manager event on to
 * the caller as a sub named by the caller's event prefix plus a fixed suffix such as _Connected or
 * _DeviceFound2. initialize must run first: it sets up the runtime context, registers this
 * instance for the manager's "manager" events, reads the adapter out of the manager by reflection
 * and builds the scan callback. startscan drives the platform scanner directly. Each result comes
 * back through MyScanCallback as scan_result, which records the device in the manager and reports
 * it through the same path as a device the manager found itself. Connection state and the last
 * Bluetooth state live in public fields that these handlers share.
 */
package zalrono.mvm.block;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;

public class clblemanager extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    /**
     * Static and so shared by all instances: the first instance loads the sub table by reflection
     * and later instances reuse it.
     */
    private static java.util.HashMap<String, java.lang.reflect.Method> htSubs;
	private void innerInitialize(BA _ba) throws Exception {
        // ba is built once per instance; calling innerInitialize again keeps that context but
        // still reruns class_globals, resetting every field below.
        if (ba == null) {
            ba = new BA(_ba, this, htSubs, "zalrono.mvm.block.clblemanager");
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
        }
        // In shell mode _class_globals is invoked by reflection, otherwise it is raised as the
        // class_globals event; either way the fields end up with the values set in _class_globals.
        if (BA.isShellModeRuntimeCheck(ba))
            this.getClass().getMethod("_class_globals", zalrono.mvm.block.clblemanager.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

 
    public anywheresoftware.b4a.keywords.Common __c = null;
    public anywheresoftware.b4a.objects.BleManager2 _manager = null;
    /**
     * Stays "UNKNOWN" until a state change reports one of the three codes handled in
     * manager_statechanged.
     */
    public String _blestate = "";
    public int _laststatecode = 0;
    public boolean _connected = false;
    public String _devicename = "";
    public anywheresoftware.b4a.objects.collections.List _connectioninfo = null;
    public anywheresoftware.b4a.objects.RuntimePermissions _permissions = null;
    public anywheresoftware.b4j.object.JavaObject _managerjava = null;
    public anywheresoftware.b4j.object.JavaObject _blueadapter = null;
    public anywheresoftware.b4j.object.JavaObject _scanner = null;
    public anywheresoftware.b4j.object.JavaObject _scancallback = null;
    public Object _eventsender = null;
    public String _eventname = "";
    public String _macaddress = "";
    public String _blename = "";
    public anywheresoftware.b4a.phone.Phone _phone = null;
    public zalrono.mvm.block.main _main = null;
    public zalrono.mvm.block.starter _starter = null;
    public zalrono.mvm.block.principal _principal = null;
    public zalrono.mvm.block.btpair _btpair = null;
    public zalrono.mvm.block.utils _utils = null;
    public zalrono.mvm.block.modoota _modoota = null;
    public zalrono.mvm.block.actualizacion _actualizacion = null;
    public zalrono.mvm.block.fichero _fichero = null;
    public zalrono.mvm.block.tyc _tyc = null;
    public zalrono.mvm.block.globals _globals = null;
    public zalrono.mvm.block.analizarsound _analizarsound = null;
public String  _class_globals() throws Exception{
_manager = new anywheresoftware.b4a.objects.BleManager2();
_blestate = "UNKNOWN";
_laststatecode = 0;
_connected = __c.False;
_devicename = "";
_connectioninfo = new anywheresoftware.b4a.objects.collections.List();
_permissions = new anywheresoftware.b4a.objects.RuntimePermissions();
_managerjava = new anywheresoftware.b4j.object.JavaObject();
_blueadapter = new anywheresoftware.b4j.object.JavaObject();
_scanner = new anywheresoftware.b4j.object.JavaObject();
_scancallback = new anywheresoftware.b4j.object.JavaObject();
_eventsender = new Object();
_eventname = "";
_macaddress = "";
_blename = "";
_phone = new anywheresoftware.b4a.phone.Phone();
return "";
}
/**
 * Connects with the auto-connect flag off; a successful connection arrives later through
 * manager_connected.
 */
public String  _connect(String _address) throws Exception{
_manager.Connect2(_address,__c.False);
return "";
}
public String  _connectwithflag(String _address,boolean _autoconnectflag) throws Exception{
_manager.Connect2(_address,_autoconnectflag);
return "";
}
public String  _disconnect() throws Exception{
_manager.Disconnect();
// The disconnect handler is called directly, so _connected turns false and the caller's
// _Disconnected sub runs before this method returns.
_manager_disconnected();
return "";
}
public String  _initialize(anywheresoftware.b4a.BA _ba,Object _sender,String _eventname1,String _macaddress1,String _blename1) throws Exception{
innerInitialize(_ba);
_eventsender = _sender;
_eventname = _eventname1;
_macaddress = _macaddress1;
_blename = _blename1;
// The event prefix "manager" routes the manager's events to the manager_ methods of this class.
_manager.Initialize(ba,"manager");
_managerjava.setObject(_manager);
// blueAdapter is read from the manager by reflection; both the scanner here and the one taken
// again in startscan come from it.
_blueadapter.setObject(_managerjava.GetField("blueAdapter"));
_scanner.setObject(_blueadapter.RunMethod("getBluetoothLeScanner",(Object[])(__c.Null)));
// the scan callback is created through this instance so that its results come back as the "scan_result" event
_scancallback=(anywheresoftware.b4j.object.JavaObject)(AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4j.object.JavaObject(), this));
// GetIt runs on this instance and returns a new MyScanCallback, which copies ba when it is
// constructed, so innerInitialize must already have run; this single callback object is then used
// for every start and stop.
_scancallback=(anywheresoftware.b4j.object.JavaObject)(AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4j.object.JavaObject(), _scancallback.RunMethod("GetIt",(Object[])(__c.Null))));
return "";
}
public String  _manager_connected(anywheresoftware.b4a.objects.collections.List _services) throws Exception{
_connected = __c.True;
_connectioninfo = _services;
// The services list is kept in _connectioninfo and also passed to the caller's _Connected sub.
__c.CallSubNew2(ba,_eventsender,_eventname+"_Connected",_services);
return "";
}
public String  _manager_dataavailable(String _serviceid,anywheresoftware.b4a.objects.collections.Map _characteristics) throws Exception{
__c.CallSubNew3(ba,_eventsender,_eventname+"_DataAvailable",_serviceid,_characteristics);
return "";
}
/**
 * Reached both from the manager's own discovery and from scan_result. The caller gets a four-item
 * list in the order name, address, advertising data map object, RSSI, and _devicename keeps only
 * the latest name.
 */
public String  _manager_devicefound(String _name,String _address,anywheresoftware.b4a.objects.collections.Map _advertisingdata,double _rssi) throws Exception{
anywheresoftware.b4a.objects.collections.List _l = null;
_devicename = _name;
_l = new anywheresoftware.b4a.objects.collections.List();
_l.Initialize();
_l.Add(_name);
_l.Add(_address);
_l.Add(_advertisingdata.getObject());
_l.Add(_rssi);
__c.CallSubNew2(ba,_eventsender,_eventname+"_DeviceFound2",_l);
return "";
}
public String  _manager_disconnected() throws Exception{
_connected = __c.False;
__c.CallSubNew(ba,_eventsender,_eventname+"_Disconnected");
return "";
}
public String  _manager_statechanged(int _state) throws Exception{
// switchObjectToInt gives 0, 1 or 2 for the three known codes; any other code falls to default and
// leaves _blestate as it was.
switch (BA.switchObjectToInt(_state,_manager.STATE_POWERED_OFF,_manager.STATE_POWERED_ON,_manager.STATE_UNSUPPORTED)) {
case 0:
_blestate = "POWERED OFF";
 break;
case 1:
_blestate = "POWERED ON";
 break;
case 2:
_blestate = "UNSUPPORTED";
 break;
default:
 break;
}
// The caller is told before _laststatecode is updated, so while its sub runs _laststatecode still
// holds the previous code, for example 0 on the first change.
__c.CallSubNew2(ba,_eventsender,_eventname+"_StateChanged",_state);
_laststatecode = _state;
return "";
}
public String  _manager_writecomplete(String _characteristic,int _status) throws Exception{
__c.CallSubNew3(ba,_eventsender,_eventname+"_WriteComplete",_characteristic,_status);
return "";
}
public String  _readdata(String _serviceaddress) throws Exception{
_manager.ReadData(_serviceaddress);
return "";
}
public String  _readdata2(String _serviceaddress,String _characteristicaddress) throws Exception{
_manager.ReadData2(_serviceaddress,_characteristicaddress);
return "";
}
public String  _scanifready(Object _obcontext) throws Exception{
// Both conditions must hold; if Bluetooth is off or fine location has not been granted, no scan
// starts and nothing is requested or reported.
if (_manager.getState()==_manager.STATE_POWERED_ON && _permissions.Check("android.permission.ACCESS_FINE_LOCATION")) { 
_startscan();
 };
return "";
}
public String  _scan_result(Object _result) throws Exception{
anywheresoftware.b4j.object.JavaObject _result2 = null;
anywheresoftware.b4j.object.JavaObject _device = null;
String _addr = "";
anywheresoftware.b4j.object.JavaObject _scanrecord = null;
String _name = "";
double _rssi = 0;
_result2 = new anywheresoftware.b4j.object.JavaObject();
_result2.setObject(_result);
_device = new anywheresoftware.b4j.object.JavaObject();
_device.setObject(_result2.RunMethod("getDevice",(Object[])(__c.Null)));
_addr = BA.ObjectToString(_device.RunMethod("getAddress",(Object[])(__c.Null)));
// The device object is stored in the manager's devices map under its address, which is the address
// the caller later hands to connect.
_managerjava.GetFieldJO("devices").RunMethod("put",new Object[]{_addr,_device.getObject()});
_name = BA.ObjectToString(_device.RunMethod("getName",(Object[])(__c.Null)));
if (_name== null) { 
_name = "";};
_scanrecord = new anywheresoftware.b4j.object.JavaObject();
_scanrecord.setObject(_result2.RunMethod("getScanRecord",(Object[])(__c.Null)));
// The advertised name replaces the device's own name only when the record carries one.
if (_scanrecord.IsInitialized() && _scanrecord.RunMethod("getDeviceName",(Object[])(__c.Null))!= null) { 
_name = BA.ObjectToString(_scanrecord.RunMethod("getDeviceName",(Object[])(__c.Null)));};
// The RSSI is converted to a double to match the shared device-found path.
_rssi = BA.ObjectToNumber(_result2.RunMethod("getRssi",(Object[])(__c.Null)));
// The advertising data in the scan record is not passed on; the caller receives an empty map in
// its place.
_manager_devicefound(_name,_addr,__c.createMap(new Object[]{}),_rssi);
return "";
}
public String  _startscan() throws Exception{
anywheresoftware.b4j.object.JavaObject _scanmodes = null;
anywheresoftware.b4j.object.JavaObject _builder = null;
anywheresoftware.b4a.objects.collections.List _filters = null;
anywheresoftware.b4j.object.JavaObject _builder2 = null;
anywheresoftware.b4j.object.JavaObject _filter = null;
// The adapter gives no scanner while Bluetooth is off, so it is taken again each time a scan starts.
_scanner.setObject(_blueadapter.RunMethod("getBluetoothLeScanner",(Object[])(__c.Null)));
_scanmodes = new anywheresoftware.b4j.object.JavaObject();
_scanmodes.InitializeStatic("android.bluetooth.le.ScanSettings");
_builder = new anywheresoftware.b4j.object.JavaObject();
_builder.InitializeNewInstance("android.bluetooth.le.ScanSettings$Builder",(Object[])(__c.Null));
// The scan uses low-latency mode; the settings object is built from this builder at the moment
// startScan is called.
_builder.RunMethod("setScanMode",new Object[]{_scanmodes.GetField("SCAN_MODE_LOW_LATENCY")});
if (__c.Not(__c.False)) { 
// A null filter list asks the scanner to report every advertising device, and each result reaches
// scan_result through the callback.
_scanner.RunMethod("startScan",new Object[]{__c.Null,_builder.RunMethod("build",(Object[])(__c.Null)),_scancallback.getObject()});
 }else {
// scan only for the device named by _blename, written with either a space or an underscore
_filters = new anywheresoftware.b4a.objects.collections.List();
_filters.Initialize();
_builder2 = new anywheresoftware.b4j.object.JavaObject();
_builder2.InitializeNewInstance("android.bluetooth.le.ScanFilter$Builder",(Object[])(__c.Null));
// For a name "MVM B·LOCK 7", this filter matches "MVM B·LOCK_7" and the second filter
// matches "MVM B·LOCK 7".
_builder2 = (anywheresoftware.b4j.object.JavaObject)(AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4j.object.JavaObject(), _builder2.RunMethod("setDeviceName",new Object[]{_blename.replace("MVM B·LOCK ", "MVM B·LOCK_")})));
_filter = new anywheresoftware.b4j.object.JavaObject();
_filter.setObject(_builder2.RunMethod("build",(Object[])(__c.Null)));
_builder2.InitializeNewInstance("android.bluetooth.le.ScanFilter$Builder",(Object[])(__c.Null));
_builder2 = (anywheresoftware.b4j.object.JavaObject)(AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4j.object.JavaObject(), _builder2.RunMethod("setDeviceName",new Object[]{_blename.replace("MVM B·LOCK_", "MVM B·LOCK ")})));
_filters.Add((_builder2.RunMethod("build",(Object[])(__c.Null))));
_filters.Add(_filter.getObject());
_scanner.RunMethod("startScan",new Object[]{_filters.getObject(),_builder.RunMethod("build",(Object[])(__c.Null)),_scancallback.getObject()});
 };
return "";
}
public String  _stopscan() throws Exception{
// stopScan must get the same callback object that startScan received. _scancallback is created
// once in initialize, so the two always match. With no scanner yet, no scan was started.
if (_scanner.IsInitialized()) { 
_scanner.RunMethod("stopScan",new Object[]{_scancallback.getObject()});};
return "";
}
/**
 * Writes pass straight to the manager; completion comes back through manager_writecomplete with
 * the characteristic and status.
 */
public String  _writedata(String _serviceid,String _characteristicid,byte[] _value) throws Exception{
_manager.WriteData(_serviceid,_characteristicid,_value);
return "";
}
@Override
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
BA.senderHolder.set(sender);
return BA.SubDelegator.SubNotFound;
}

/**
 * Scanner callback bound to the context of the instance that created it; it raises each result as
 * a scan_result event on that context, with the callback itself as sender.
 */
public class MyScanCallback extends android.bluetooth.le.ScanCallback{
	 BA mba;
	 public MyScanCallback(){
		 mba = ba;
	 }
	 @Override
	 public void onScanResult(int callbackType, android.bluetooth.le.ScanResult result) {
	   mba.raiseEvent(this, "scan_result", result);
	 }
	 @Override
	 public void onScanFailed(int errorCode) {
		 // A failed scan is only logged with its code: the caller receives no event and no field
		 // changes.
		 anywheresoftware.b4a.BA.Log("Error: " + errorCode);
	 }

}
 /**
  * Each call creates a new callback, while the class keeps and reuses the one built in initialize.
  */
 public MyScanCallback GetIt() {
 return new MyScanCallback();
  }
}
