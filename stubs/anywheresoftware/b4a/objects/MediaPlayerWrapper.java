// Stand-in for the visual tool's runtime: Android's MediaPlayer. A file of the assets is copied to
// the cache folder first, since a player reads files.
package anywheresoftware.b4a.objects;

import android.media.MediaPlayer;

import java.io.FileOutputStream;
import java.io.InputStream;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.streams.File;

public class MediaPlayerWrapper extends AbsObjectWrapper<MediaPlayer> {
    public void Initialize() {
        setObject(new MediaPlayer());
    }

    public void Load(String dir, String fileName) throws Exception {
        String path = File.Combine(dir, fileName);
        // Here an asset is first copied to the cache folder and played from there, whereas the
        // runtime's player reads it straight from the asset's file descriptor.
        if (dir.equals(File.getDirAssets())) {
            java.io.File copy = new java.io.File(BA.applicationContext.getCacheDir(), fileName);
            InputStream in = File.OpenInput(dir, fileName).getObject();
            FileOutputStream out = new FileOutputStream(copy);
            File.Copy2(in, out);
            path = copy.getPath();
        }
        getObject().reset();
        getObject().setDataSource(path);
        getObject().prepare();
    }

    public void Play() {
        getObject().start();
    }

    public void Pause() {
        getObject().pause();
    }

    public boolean IsPlaying() {
        return getObject().isPlaying();
    }

    public void SetVolume(float left, float right) {
        getObject().setVolume(left, right);
    }

    public void Release() {
        getObject().release();
    }

    public void setLooping(boolean looping) {
        getObject().setLooping(looping);
    }
}
