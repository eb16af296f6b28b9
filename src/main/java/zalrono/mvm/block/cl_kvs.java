/*
 * Stores key-value pairs in an SQLite table named main inside internal storage, with values turned
 * to bytes by B4XSerializator. _initialize must run before any other call: it loads the class
 * globals, closes any open database, opens or creates one file per version code, ensures the table
 * exists and runs _cleanup. _putvalue overwrites an existing key, and _getvalue returns
 * Common.Null for an absent key, which _getvalueordefault replaces with the caller's default.
 */
package zalrono.mvm.block;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.B4AApplication;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4a.randomaccessfile.B4XSerializator;
import anywheresoftware.b4a.sql.SQL;

import java.lang.reflect.Method;
import java.util.HashMap;

public class cl_kvs extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    /**
     * Static, so all instances share the sub table and it is loaded only by the first instance.
     */
    private static HashMap<String, Method> htSubs;
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new BA(_ba, this, htSubs, "");
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            
        }
        if (BA.isShellModeRuntimeCheck(ba)) 
			   this.getClass().getMethod("_class_globals", zalrono.mvm.block.cl_kvs.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

public Common __c = null;
public SQL _database = null;
public B4XSerializator _serializer = null;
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
/**
 * Creates fresh, uninitialized SQL and serializer objects; _initialize relies on _database
 * existing before it checks IsInitialized.
 */
public String  _class_globals() throws Exception{
_database = new SQL();
_serializer = new B4XSerializator();
return "";
}
public String  _closedatabase() throws Exception{
_database.Close();
return "";
}
public boolean  _containskey(String _key) throws Exception{
// key is the primary key, so the count is 0 or 1; the text result is parsed as a number before
// comparing.
return Double.parseDouble(_database.ExecQuerySingleResult2("SELECT count(key) FROM main WHERE key = ?",new String[]{_key}))>0;
}
public String  _createtable() throws Exception{
// A value column with no type affinity keeps the serialized bytes exactly as stored.
_database.ExecNonQuery("CREATE TABLE IF NOT EXISTS main(key TEXT PRIMARY KEY, value NONE)");
return "";
}
public String  _resettable() throws Exception{
// Dropping and recreating empties the store; DROP has no IF EXISTS, so the table must already
// exist.
_database.ExecNonQuery("DROP TABLE main");
_createtable();
return "";
}
public Object  _getvalue(String _key) throws Exception{
SQL.ResultSetWrapper _rs = null;
Object _result = null;
// Only the first row is read, and the result set is closed whether or not a row was found.
_rs = (SQL.ResultSetWrapper) AbsObjectWrapper.ConvertToWrapper(new SQL.ResultSetWrapper(), _database.ExecQuery2("SELECT value FROM main WHERE key = ?",new String[]{_key}));
_result = Common.Null;
if (_rs.NextRow()) { 
_result = _serializer.ConvertBytesToObject(_rs.GetBlob2(0));
 };
_rs.Close();
return _result;
}
public Object  _getvalueordefault(String _key,Object _defaultvalue) throws Exception{
Object _res = null;
_res = _getvalue(_key);
return (_res==(Common.Null)?_defaultvalue:_res);
}
public String  _initialize(BA _ba) throws Exception{
innerInitialize(_ba);
if (_database.IsInitialized()) { 
_database.Close();};
// the database file is named after the application version code
_database.Initialize(File.getDirInternal(),BA.NumberToString(B4AApplication.getVersionCode()),Common.True);
_createtable();
_cleanup();
return "";
}
public List  _listkeys() throws Exception{
SQL.ResultSetWrapper _rs = null;
List _l = null;
_rs = (SQL.ResultSetWrapper) AbsObjectWrapper.ConvertToWrapper(new SQL.ResultSetWrapper(), _database.ExecQuery("SELECT key FROM main"));
_l = new List();
_l.Initialize();
while (_rs.NextRow()) {
_l.Add(_rs.GetString2(0));
 }
;
_rs.Close();
return _l;
}
public String  _removekey(String _key) throws Exception{
// Deleting a missing key leaves the table unchanged.
_database.ExecNonQuery2("DELETE FROM main WHERE key = ?",Common.ArrayToList(new Object[]{_key}));
return "";
}
public String  _putvalue(String _key,Object _value) throws Exception{
_database.ExecNonQuery2("INSERT OR REPLACE INTO main VALUES(?, ?)",Common.ArrayToList(new Object[]{_key,_serializer.ConvertObjectToBytes(_value)}));
return "";
}
public String  _cleanup() throws Exception{
int _i = 0;
{
final int step2 = -1;
final int limit2 = 1;
// With version code 5 the loop visits 4, 3, 2 and 1; with code 1 or lower it does not run.
_i = B4AApplication.getVersionCode()-1 ;
// walks the older version codes; the loop body is empty
for (;_i >= limit2 ;_i = _i + step2 ) {
 }
}
return "";
}
@Override
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
BA.senderHolder.set(sender);
// No sub is dispatched by name here; every call reports SubNotFound after recording the sender.
return BA.SubDelegator.SubNotFound;
}
}
