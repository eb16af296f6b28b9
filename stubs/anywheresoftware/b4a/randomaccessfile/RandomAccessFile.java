// Stand-in for the visual tool's RandomAccessFile library: a file read and written at positions.
package anywheresoftware.b4a.randomaccessfile;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Objects are stored serialized (B4XSerializator) and encrypted with AES-256/GCM under a key derived
 * from the password by PBKDF2 (HMAC-SHA256) with a random salt; a wrong password fails the GCM check.
 */
public class RandomAccessFile {
    private static final int SALT = 16, IV = 12, TAG_BITS = 128, ITERATIONS = 20000;
    private java.io.RandomAccessFile file;
    /** Where the last read or write ended. */
    public long CurrentPosition;

    public void Initialize(String dir, String fileName, boolean readOnly) throws IOException {
        file = new java.io.RandomAccessFile(new java.io.File(dir, fileName), readOnly ? "r" : "rw");
        CurrentPosition = 0;
    }

    public void WriteBytes(byte[] buffer, int start, int length, long position) throws IOException {
        file().seek(position);
        file().write(buffer, start, length);
        CurrentPosition = position + length;
    }

    /** Writes: salt, IV, cipher text length, cipher text (the serialized object and GCM tag). */
    public void WriteEncryptedObject(Object value, String password, long position)
            throws IOException, GeneralSecurityException {
        byte[] salt = new byte[SALT], iv = new byte[IV];
        SecureRandom random = new SecureRandom();
        random.nextBytes(salt);
        random.nextBytes(iv);
        Cipher cipher = cipher(Cipher.ENCRYPT_MODE, password, salt, iv);
        byte[] data = cipher.doFinal(new B4XSerializator().ConvertObjectToBytes(value));
        java.io.RandomAccessFile f = file();
        f.seek(position);
        f.write(salt);
        f.write(iv);
        f.writeInt(data.length);
        f.write(data);
        CurrentPosition = f.getFilePointer();
    }

    /** Reads an object written by WriteEncryptedObject; throws if the password is not the one used. */
    public Object ReadEncryptedObject(String password, long position) throws IOException, GeneralSecurityException {
        java.io.RandomAccessFile f = file();
        f.seek(position);
        byte[] salt = new byte[SALT], iv = new byte[IV];
        f.readFully(salt);
        f.readFully(iv);
        byte[] data = new byte[f.readInt()];
        f.readFully(data);
        byte[] plain = cipher(Cipher.DECRYPT_MODE, password, salt, iv).doFinal(data);
        CurrentPosition = f.getFilePointer();
        return new B4XSerializator().ConvertBytesToObject(plain);
    }

    public void Close() throws IOException {
        if (file != null)
            file.close();
        file = null;
    }

    private java.io.RandomAccessFile file() {
        if (file == null)
            throw new RuntimeException("Object should first be initialized (RandomAccessFile).");
        return file;
    }

    private static Cipher cipher(int mode, String password, byte[] salt, byte[] iv) throws GeneralSecurityException {
        PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, ITERATIONS, 256);
        byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(TAG_BITS, iv));
        return cipher;
    }
}
