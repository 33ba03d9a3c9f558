/*
 * Static forwards for each put method of a Guava Hasher. Each returns what the Hasher returns,
 * typed as PrimitiveSink so callers can chain further puts.
 */
package unnamed;

import com.google.common.hash.Hasher;
import com.google.common.hash.PrimitiveSink;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

@SuppressWarnings({"unused", "WeakerAccess"})
public abstract class HasherSinks {
    
    public static PrimitiveSink putBoolean(Hasher $this, boolean b) {
        return $this.putBoolean(b);
    }
    
    public static PrimitiveSink putByte(Hasher $this, byte b) {
        return $this.putByte(b);
    }
    
    public static PrimitiveSink putByteBuffer(Hasher $this, ByteBuffer bytes) {
        // Reads the buffer's remaining bytes and leaves its position at the limit.
        return $this.putBytes(bytes);
    }
    
    public static PrimitiveSink putBytes(Hasher $this, byte[] bytes) {
        return $this.putBytes(bytes);
    }
    
    public static PrimitiveSink putBytesRange(Hasher $this, byte[] bytes, int off, int len) {
        // Only bytes[off] to bytes[off + len - 1] are fed, and off and len must lie within the
        // array; off 2 with len 3 on a 4-byte array fails because 2 + 3 exceeds 4.
        return $this.putBytes(bytes, off, len);
    }
    
    public static PrimitiveSink putChar(Hasher $this, char c) {
        return $this.putChar(c);
    }
    
    public static PrimitiveSink putDouble(Hasher $this, double d) {
        return $this.putDouble(d);
    }
    
    public static PrimitiveSink putFloat(Hasher $this, float f) {
        return $this.putFloat(f);
    }
    
    public static PrimitiveSink putInt(Hasher $this, int i) {
        return $this.putInt(i);
    }
    
    public static PrimitiveSink putLong(Hasher $this, long l) {
        return $this.putLong(l);
    }
    
    public static PrimitiveSink putShort(Hasher $this, short s) {
        return $this.putShort(s);
    }
    
    public static PrimitiveSink putString(Hasher $this, CharSequence charSequence, Charset charset) {
        // The characters are encoded with charset before hashing, so the same text under two
        // charsets can give different hashes.
        return $this.putString(charSequence, charset);
    }
    
    public static PrimitiveSink putUnencodedChars(Hasher $this, CharSequence charSequence) {
        // Each char goes in as it is, without any charset step.
        return $this.putUnencodedChars(charSequence);
    }
    
}
