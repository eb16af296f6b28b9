/*
 * Builds the carriage-return-terminated AT command strings (AT+FCL, AT+FOW, AT+FWRH, AT+DEL) and
 * manages small text files in main._internaldir, where each line holds a key, main._separator and
 * a value. The entry methods read the whole file with ReadList, match keys or values, and rewrite
 * the file through a temporary copy. _encodefileasbase64 and _decodebase64tofile are a matched
 * pair that store a file as an encrypted one-element list holding its Base64 text. Downloads go
 * through the static _downloadmanager1 and _downloadid: _process_globals must create the manager
 * first, _startdownload registers the receiver and records the id, and
 * _downloadmanager1_downloadcomplete checks that id, reports the status and unregisters.
 */
package zalrono.mvm.block;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.agraham.byteconverter.ByteConverter;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.Timer;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.streams.File;

import uk.co.martinpearman.b4a.downloadmanager.B4ADownloadManager;
import uk.co.martinpearman.b4a.downloadmanager.QueryWrapper;
import uk.co.martinpearman.b4a.downloadmanager.RequestWrapper;

public class fichero {
private static fichero mostCurrent = new fichero();
/**
 * Every call throws, so this module is reached only through its static methods.
 */
public static Object getObject() {
    throw new RuntimeException("Code module does not support this method.");
}
public static Timer _polltimer = null;
public Common __c = null;
public static B4ADownloadManager _downloadmanager1 = null;
/**
 * Holds only the latest enqueued id, so a second _startdownload before the first finishes makes
 * the completion handler ignore the earlier download.
 */
public static long _downloadid = 0L;
public zalrono.mvm.block.main _main = null;
public zalrono.mvm.block.starter _starter = null;
public zalrono.mvm.block.principal _principal = null;
public zalrono.mvm.block.btpair _btpair = null;
public zalrono.mvm.block.utils _utils = null;
public zalrono.mvm.block.modoota _modoota = null;
public zalrono.mvm.block.actualizacion _actualizacion = null;
public zalrono.mvm.block.tyc _tyc = null;
public zalrono.mvm.block.globals _globals = null;
public zalrono.mvm.block.analizarsound _analizarsound = null;

public static String  _timer1_tick(anywheresoftware.b4a.BA  _ba) throws Exception{
return "";
}
public static String  _process_globals() throws Exception{
// The download methods dereference _downloadmanager1, so this must run before any of them or they
// fail with a NullPointerException.
_polltimer = new Timer();
_downloadmanager1 = new B4ADownloadManager();
_downloadid = 0L;
return "";
}
public static String  _unregisterdownloadreceiver(anywheresoftware.b4a.BA  _ba) throws Exception{
// Uses the process-level BA when there is one, the same choice _startdownload made when
// registering.
_downloadmanager1.UnregisterReceiver(_ba.processBA!=null?_ba.processBA:_ba);
return "";
}
public static String  _buildfclcommand(anywheresoftware.b4a.BA  _ba) throws Exception{
// No argument, only the command and a carriage return (Chr(13)).
return "AT+FCL"+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr(13));
}
public static String  _buildfowcommand(anywheresoftware.b4a.BA  _ba,String _filename) throws Exception{
// The name is wrapped in double quotes (Chr(34)), so "log.txt" gives AT+FOW "log.txt" followed by
// a carriage return.
return "AT+FOW "+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr(34))+_filename+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr(34))+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr(13));
}
public static String  _buildfwrhcommand(anywheresoftware.b4a.BA  _ba,byte[] _fwrh) throws Exception{
ByteConverter _commandconverter = null;
String _command = "";
_commandconverter = new ByteConverter();
// The bytes are read as UTF-8 text and upper-cased, so the bytes of "0a1b" produce AT+FWRH "0A1B"
// plus a carriage return.
_command = _commandconverter.StringFromBytes(_fwrh,"UTF8");
_command = _command.toUpperCase();
return "AT+FWRH "+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr(34))+_command+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr(34))+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr(13));
}
public static boolean  _copyfiletostream(anywheresoftware.b4a.BA  _ba,String _dir,String _filename,java.io.OutputStream _destinationstream) throws Exception{
anywheresoftware.b4a.randomaccessfile.CountingStreams.CountingInput _ci = null;
anywheresoftware.b4a.randomaccessfile.AsyncStreams _as = null;
anywheresoftware.b4a.objects.streams.File.InputStreamWrapper _in = null;
long _size = 0L;
_ci = new anywheresoftware.b4a.randomaccessfile.CountingStreams.CountingInput();
_as = new anywheresoftware.b4a.randomaccessfile.AsyncStreams();
// The size is read before opening so WriteStream knows how many bytes to send.
_size = anywheresoftware.b4a.keywords.Common.File.Size(_dir,_filename);
_in = anywheresoftware.b4a.keywords.Common.File.OpenInput(_dir,_filename);
_ci.Initialize(_in.getObject());
// Null input makes this a write-only stream, and its events use the "as" prefix.
_as.Initialize(_ba,(java.io.InputStream)(anywheresoftware.b4a.keywords.Common.Null),_destinationstream,"as");
// The name's bytes are queued ahead of the file contents, and AsyncStreams writes both on its own
// thread, so the method returns before the data has been sent.
_as.Write(_filename.getBytes("UTF8"));
_as.WriteStream(_ci.getObject(),_size);
return false;
}
public static String  _downloadmanager1_downloadcomplete(anywheresoftware.b4a.BA  _ba,long _id) throws Exception{
anywheresoftware.b4a.sql.SQL .CursorWrapper _csr = null;
QueryWrapper _qw = null;
int _reason = 0;
int _status = 0;
_qw = new QueryWrapper();
// Events for any other id are ignored and leave the receiver registered.
if (_downloadid==_id) { 
_qw.Initialize();
_qw.SetFilterById(_downloadid);
_csr = _downloadmanager1.Query(_ba.processBA==null?_ba:_ba.processBA,_qw.getObject());
// A query with no rows is reported to the user the same way as a failed download.
if (_csr.getRowCount()>0) { 
_csr.setPosition(0);
_status = _csr.GetInt(_downloadmanager1.COLUMN_STATUS);
if (_status==_downloadmanager1.STATUS_FAILED) { 
_reason = _csr.GetInt(_downloadmanager1.COLUMN_REASON);
anywheresoftware.b4a.keywords.Common.Msgbox(BA.ObjectToCharSequence("¡ Ha habido un error en la descarga !"+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr(13))+"¡ Vuelva a intentarlo !"),BA.ObjectToCharSequence(""),_ba);
 }else if(_status==_downloadmanager1.STATUS_PAUSED) { 
_reason = _csr.GetInt(_downloadmanager1.COLUMN_REASON);
 };
// Only a successful status shows the toast, so pending or running statuses produce no message.
if (_status==_downloadmanager1.STATUS_SUCCESSFUL) { 
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("¡ Descarga finalizada !"),anywheresoftware.b4a.keywords.Common.True);
 };
 }else {
anywheresoftware.b4a.keywords.Common.Msgbox(BA.ObjectToCharSequence("¡ Ha habido un error en la descarga !"+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr(13))+"¡ Vuelva a intentarlo !"),BA.ObjectToCharSequence(""),_ba);
 };
// This runs after every matching event, so no further completion events arrive until
// _startdownload registers again.
_csr.Close();
_downloadmanager1.UnregisterReceiver(_ba.processBA==null?_ba:_ba.processBA);
 };
return "";
}
public static String  _deletefile(anywheresoftware.b4a.BA  _ba,String _path) throws Exception{
// The path is always relative to main._internaldir.
anywheresoftware.b4a.keywords.Common.File.Delete(main._internaldir,_path);
return "";
}
public static String  _builddelcommand(anywheresoftware.b4a.BA  _ba,String _filename) throws Exception{
return "AT+DEL "+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr(34))+_filename+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr(34))+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr(13));
}
public static String  _decodebase64tofile(anywheresoftware.b4a.BA  _ba,String _dir,String _filename,String _key,String _newfilename) throws Exception{
anywheresoftware.b4a.randomaccessfile.RandomAccessFile _raf = null;
anywheresoftware.b4a.randomaccessfile.RandomAccessFile _rof = null;
anywheresoftware.b4a.objects.collections.List _list1 = null;
anywheresoftware.b4a.objects.StringUtils _stringutils = null;
String _cipher = "";
byte[] _b = null;
_raf = new anywheresoftware.b4a.randomaccessfile.RandomAccessFile();
_rof = new anywheresoftware.b4a.randomaccessfile.RandomAccessFile();
_stringutils = new anywheresoftware.b4a.objects.StringUtils();
// True opens the source read-only, and reading starts at the fresh position.
_raf.Initialize(_dir,_filename,anywheresoftware.b4a.keywords.Common.True);
// Reads back the list written by _encodefileasbase64, whose first element is the Base64 text.
_list1 = (List) AbsObjectWrapper.ConvertToWrapper(new List(),_raf.ReadEncryptedObject(_key,_raf.CurrentPosition));
_cipher = BA.ObjectToString(_list1.Get(0));
_raf.Close();
_b = _stringutils.DecodeBase64(_cipher);
// A file already there is deleted first, so no bytes of a longer old file are left past the end.
anywheresoftware.b4a.keywords.Common.File.Delete(_dir,_newfilename);
_rof.Initialize(_dir,_newfilename,anywheresoftware.b4a.keywords.Common.False);
// The decoded bytes are written from position 0 of the newly created file.
_rof.WriteBytes(_b,0,_b.length,0);
_rof.Close();
return "";
}
public static String  _encodefileasbase64(anywheresoftware.b4a.BA  _ba,String _dir,String _filename,String _key,String _newfilename) throws Exception{
anywheresoftware.b4a.objects.collections.List _list1 = null;
anywheresoftware.b4a.objects.StringUtils _stringutils = null;
anywheresoftware.b4a.objects.streams.File.InputStreamWrapper _in = null;
anywheresoftware.b4a.objects.streams.File.OutputStreamWrapper _out = null;
anywheresoftware.b4a.randomaccessfile.RandomAccessFile _raf = null;
String _cipher = "";
_list1 = new anywheresoftware.b4a.objects.collections.List();
_stringutils = new anywheresoftware.b4a.objects.StringUtils();
_out = new anywheresoftware.b4a.objects.streams.File.OutputStreamWrapper();
_raf = new anywheresoftware.b4a.randomaccessfile.RandomAccessFile();
_list1.Initialize();
_in = anywheresoftware.b4a.keywords.Common.File.OpenInput(_dir,_filename);
// Grows past 1000 bytes as needed, so the whole file is held in memory, first as bytes and then as
// Base64 text.
_out.InitializeToBytesArray(1000);
anywheresoftware.b4a.keywords.Common.File.Copy2(_in.getObject(),_out.getObject());
_cipher = _stringutils.EncodeBase64(_out.ToBytesArray());
_out.Close();
_in.Close();
// The list wrapper matches what _decodebase64tofile reads back with Get(0).
_list1.Add(_cipher);
// The target is deleted first, as in the decode path, so the encrypted object starts in an empty
// file.
anywheresoftware.b4a.keywords.Common.File.Delete(_dir,_newfilename);
_raf.Initialize(_dir,_newfilename,anywheresoftware.b4a.keywords.Common.False);
_raf.WriteEncryptedObject(_list1.getObject(),_key,_raf.CurrentPosition);
_raf.Close();
return "";
}
public static String  _removeentry(anywheresoftware.b4a.BA  _ba,String _filename,String _key) throws Exception{
List _lines = null;
List _kept = null;
String _tmpname = "";
String _line = "";
String _entrykey = "";
int _pos = 0;
// For example "datos.txt" uses "datos.txt.tmp".
_tmpname = _filename+".tmp";
if (Common.File.Exists(main._internaldir,_filename)) { 
_lines = Common.File.ReadList(main._internaldir,_filename);
_kept = new List();
_kept.Initialize();
final int _last = _lines.getSize()-1;
for (int _i = 0; _i <= _last; _i++) {
_line = BA.ObjectToString(_lines.Get(_i));
// A line without the separator gives -1 here, and the substring then throws.
_pos = _line.indexOf(main._separator,0);
_entrykey = _line.substring(0,_pos);
// The fields of non-"TyC" entries are parsed here but their values are not used
if (!_entrykey.equals("TyC")) { 
_pos = _pos+3;
_line.substring(_pos,_line.indexOf(main._separator,_pos));
_line.substring(_pos+3,_line.length()-1);
 };
// Every line with the matching key is dropped, duplicates included.
if (!_entrykey.equals(_key)) { 
_kept.Add(_line);
 };
}
// When nothing is kept, the file is deleted rather than left empty.
if (_kept.getSize()>0) { 
Common.File.WriteList(main._internaldir,_tmpname,_kept);
// Written to the temporary file first, then the original is deleted and replaced by a copy.
_deletefile(_ba,_filename);
Common.File.Copy(main._internaldir,_tmpname,main._internaldir,_filename);
 }else {
_deletefile(_ba,_filename);
 };
 };
return "";
}
public static String  _findentry(anywheresoftware.b4a.BA  _ba,String _filename,String _key,String _value) throws Exception{
List _lines = null;
String _line = "";
String _entrykey = "";
String _entryvalue = "";
String _index = "";
int _pos = 0;
// Returns "" when the file exists but nothing matches, including when both key and value are
// empty, and "-1" when the file is missing.
if (Common.File.Exists(main._internaldir,_filename)) { 
_lines = Common.File.ReadList(main._internaldir,_filename);
final int _last = _lines.getSize()-1;
for (int _i = 0; _i <= _last; _i++) {
_line = BA.ObjectToString(_lines.Get(_i));
_pos = _line.indexOf(main._separator,0);
_entrykey = _line.substring(0,_pos);
// The value is everything after the first separator, so a line with more fields keeps its later
// separators in the value.
_entryvalue = _line.substring(_pos+3,_line.length());
// Zero-based, so a match on the third line returns "2".
_index = BA.NumberToString(_i);
// Key only: return the value; value only: return the key; both: return the line index
if (!_key.equals("") && _value.equals("") && _key.equals(_entrykey)) { 
return _entryvalue;
 };
if (_key.equals("") && !_value.equals("") && _value.equals(_entryvalue)) { 
return _entrykey;
 };
if (!_key.equals("") && !_value.equals("") && _key.equals(_entrykey) && _value.equals(_entryvalue)) { 
return _index;
 };
}
return "";
 };
return "-1";
}
public static String  _changeextension(anywheresoftware.b4a.BA  _ba,String _dir,String _filename,String _extension) throws Exception{
String _newname = "";
// Drops the last four characters, assuming a dot and a three-letter extension: "foto.jpg" with
// "png" gives "foto.png", but "a.jpeg" gives "a..png". A name shorter than four characters throws.
_newname = _filename.substring(0,_filename.length()-4)+"."+_extension;
Common.File.Copy(_dir,_filename,_dir,_newname);
Common.File.Delete(_dir,_filename);
return _newname;
}
public static String  _startdownload(anywheresoftware.b4a.BA  _ba,String _url,String _filename,String _dir) throws Exception{
RequestWrapper _request = null;
_request = new RequestWrapper();
// The receiver is registered before enqueueing so the completion event reaches
// _downloadmanager1_downloadcomplete.
_downloadmanager1.RegisterReceiver(_ba.processBA==null?_ba:_ba.processBA,"DownloadManager1");
// The base and the name are joined with one slash, so a base ending in a slash gives a double
// slash.
_request.Initialize(_url+"/"+_filename);
// The download manager writes straight to dir/filename through a file URI.
_request.setDestinationUri("file://"+Common.File.Combine(_dir,_filename));
_request.setTitle(_filename);
_request.setVisibleInDownloadsUi(Common.True);
_downloadid = _downloadmanager1.Enqueue(_ba.processBA!=null?_ba.processBA:_ba,_request.getObject());
return "";
}
public static String  _donothing(anywheresoftware.b4a.BA  _ba) throws Exception{
return "";
}
public static String  _appendentry(anywheresoftware.b4a.BA  _ba,String _filename,String _key,String _value) throws Exception{
File.TextWriterWrapper _writer = null;
String _entry = "";
_writer = new File.TextWriterWrapper();
_entry = _key+main._separator+_value;
// Append mode keeps the existing lines and creates the file if needed. Duplicate keys are not
// checked: _loadentries keeps the last one and _findentry returns the first.
_writer.Initialize(Common.File.OpenOutput(main._internaldir,_filename,Common.True).getObject());
_writer.WriteLine(_entry);
_writer.Close();
return "";
}
public static boolean  _fileexists(anywheresoftware.b4a.BA  _ba,String _filename) throws Exception{
return Common.File.Exists(main._internaldir,_filename);
}
/**
 * Removes every line with the key and appends the new entry, so an updated entry moves to the end
 * of the file.
 */
public static String  _setentry(anywheresoftware.b4a.BA  _ba,String _filename,String _key,String _value) throws Exception{
List _lines = null;
List _kept = null;
String _line = "";
String _entrykey = "";
int _pos = 0;
_kept = new List();
_kept.Initialize();
if (Common.File.Exists(main._internaldir,_filename)) { 
_lines = Common.File.ReadList(main._internaldir,_filename);
final int _last = _lines.getSize()-1;
for (int _i = 0; _i <= _last; _i++) {
_line = BA.ObjectToString(_lines.Get(_i));
_pos = _line.indexOf(main._separator,0);
_entrykey = _line.substring(0,_pos);
if (!_key.equals(_entrykey)) { 
_kept.Add(_line);
 };
}
_kept.Add(_key+main._separator+_value);
// Rewrite the file through a temporary copy
Common.File.WriteList(main._internaldir,"Temporal.dat",_kept);
Common.File.Delete(main._internaldir,_filename);
Common.File.Copy(main._internaldir,"Temporal.dat",main._internaldir,_filename);
Common.File.Delete(main._internaldir,"Temporal.dat");
 }else {
_kept.Add(_key+main._separator+_value);
Common.File.WriteList(main._internaldir,_filename,_kept);
 };
return "";
}
public static Map  _loadentries(anywheresoftware.b4a.BA  _ba,String _filename) throws Exception{
Map _entries = null;
List _lines = null;
String _line = "";
int _pos = 0;
_entries = new Map();
_entries.Initialize();
if (Common.File.Exists(main._internaldir,_filename)) { 
_lines = Common.File.ReadList(main._internaldir,_filename);
final int _last = _lines.getSize()-1;
for (int _i = 0; _i <= _last; _i++) {
_line = BA.ObjectToString(_lines.Get(_i));
_pos = _line.indexOf(main._separator,0);
// Map.Put overwrites, so for a repeated key the later line wins.
_entries.Put(_line.substring(0,_pos),_line.substring(_pos+3,_line.length()));
}
 }else {
// Clearing the new map changes nothing, so a missing file simply yields an empty map.
_entries.Clear();
 };
return _entries;
}
/**
 * Lines must hold key, separator, first field, separator, second field. Every line is split before
 * its key is checked, so any line without a second separator throws, even if it is not the one
 * searched for.
 */
public static String  _getfield(anywheresoftware.b4a.BA  _ba,String _filename,String _key,int _field) throws Exception{
int _found = 0;
List _lines = null;
String _first = "";
String _second = "";
String _line = "";
String _entrykey = "";
int _pos = 0;
int _start = 0;
if (Common.File.Exists(main._internaldir,_filename)) { 
_lines = Common.File.ReadList(main._internaldir,_filename);
final int _last = _lines.getSize()-1;
for (int _i = 0; _i <= _last; _i++) {
_line = BA.ObjectToString(_lines.Get(_i));
_pos = _line.indexOf(main._separator,0);
_entrykey = _line.substring(0,_pos);
_start = _pos+3;
_first = _line.substring(_start,_line.indexOf(main._separator,_start));
// The second field starts three characters past the start of the second separator.
_second = _line.substring(_line.indexOf(main._separator,_start)+3,_line.length());
// The first matching line wins.
if (_entrykey.equals(_key)) { 
_found = 1;
break;
 };
}
if (_found==1) { 
// 0: both fields, 1: first, 2: second, 3: second unless unnamed, else first
switch (_field) {
case 0: {
return _first+main._separator+_second; }
case 1: {
return _first; }
case 2: {
return _second; }
case 3: {
// With second field "Sala" case 3 returns "Sala". With the placeholder "- Sin nombre -" it returns
// the first field.
if (!_second.equals("- Sin nombre -")) { 
_first = _second;
 };
return _first; }
default: {
return "-1"; }
}
 };
// "-1" covers a missing key, a missing file and an unknown field number alike.
return "-1";
 };
return "-1";
}
/**
 * Uses the same three modes as _findentry, chosen by which old arguments are non-empty. The
 * conditions exclude each other, so at most one rewrite applies per line, and it applies to every
 * matching line, not only the first.
 */
public static String  _replaceentry(anywheresoftware.b4a.BA  _ba,String _filename,String _oldkey,String _newkey,String _oldvalue,String _newvalue) throws Exception{
List _lines = null;
List _updated = null;
String _line = "";
String _entrykey = "";
String _entryvalue = "";
int _pos = 0;
if (Common.File.Exists(main._internaldir,_filename)) { 
_lines = Common.File.ReadList(main._internaldir,_filename);
_updated = new List();
_updated.Initialize();
final int _last = _lines.getSize()-1;
for (int _i = 0; _i <= _last; _i++) {
_line = BA.ObjectToString(_lines.Get(_i));
_pos = _line.indexOf(main._separator,0);
_entrykey = _line.substring(0,_pos);
_entryvalue = _line.substring(_pos+3,_line.length());
if (!_oldkey.equals("") && _oldvalue.equals("") && _oldkey.equals(_entrykey)) { 
// Key-only mode renames the key and keeps the stored value.
_line = _newkey+main._separator+_entryvalue;
 };
if (_oldkey.equals("") && !_oldvalue.equals("") && _oldvalue.equals(_entryvalue)) { 
// Value-only mode replaces the value and keeps the stored key.
_line = _entrykey+main._separator+_newvalue;
 };
if (!_oldkey.equals("") && !_oldvalue.equals("") && _oldkey.equals(_entrykey) && _oldvalue.equals(_entryvalue)) { 
_line = _newkey+main._separator+_newvalue;
 };
// Unmatched lines are copied unchanged, so with both old arguments empty the file is rewritten as
// it was.
_updated.Add(_line);
}
// Rewrite the file through a temporary copy
Common.File.WriteList(main._internaldir,"Temporal.dat",_updated);
Common.File.Delete(main._internaldir,_filename);
Common.File.Copy(main._internaldir,"Temporal.dat",main._internaldir,_filename);
Common.File.Delete(main._internaldir,"Temporal.dat");
 };
return "";
}
}
