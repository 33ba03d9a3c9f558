/*
 * Base for media commands whose payload may have to be uploaded. args() validates the source,
 * hashes its bytes with CmdUtils.SHA1 and sends name, length and hash. toUploadMediaCmd() wraps
 * the same command in an UploadMediaCmd that sends the content in chunks.
 * shouldRunTestCommunication() returns runTestCommunication, which is false whenever forceUpload
 * is true.
 */
package pl.jaldevan.integration.lib.nvp.commands.media;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import pl.jaldevan.integration.lib.nvp.commands.CmdUtils;
import pl.jaldevan.integration.lib.protocol.ProtocolException;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public abstract class UploadableMediaCmd extends MediaCmd {

    public boolean forceUpload;
    public boolean runTestCommunication;

    public UploadableMediaCmd(Source source, boolean forceUpload) {
        super(source);
        this.forceUpload = forceUpload;
        runTestCommunication = !forceUpload;
    }

    @Override
    public @NonNull Object[] args() throws ProtocolException {
        Source source = getSource();
        // Rejection throws IllegalStateException, not ProtocolException, before any bytes are
        // read.
        if (!isSourceValid(source)) throw new IllegalStateException("The source doesn't fit requirements");
        String sourceHash;
        try {
            sourceHash = CmdUtils.SHA1(CmdUtils.sourceToBytes(source));
        } catch (Exception e) {
            // Any failure while reading or hashing, checked or unchecked, becomes an
            // IllegalStateException with the cause attached.
            throw new IllegalStateException("Corrupted source object", e);
        }
        return new Object[]{
                getSourceName(source),
                getSourceLength(source),
                sourceHash
        };
    }

    public abstract String getSourceName(@NonNull Source source);

    public final long getSourceLength(Source source) {
        // For a file this is File.length(), which is 0 for a missing file; otherwise it is the
        // byte array's length.
        if (source.file != null) return source.file.length();
        else return source.bytes.length;
    }

    public abstract boolean isSourceValid(@NonNull Source source);

    @NonNull
    public UploadMediaCmd toUploadMediaCmd() {
        return new UploadMediaCmd(this);
    }

    public boolean isForceUpload() {
        return forceUpload;
    }

    public void setForceUpload(boolean forceUpload) {
        // Keeps runTestCommunication in step with forceUpload, as the constructor does.
        this.forceUpload = forceUpload;
        runTestCommunication = !forceUpload;
    }

    @Override
    public boolean shouldRunTestCommunication() {
        return runTestCommunication;
    }
}
