/*
 * Streams an UploadableMediaCmd's source to the terminal as M4 commands, one base64 chunk per
 * exchange. The first args() call reads the source, splits it and sets chunkIndex to the highest
 * index. Each call then sends the name, the index and that chunk, and counts down, so indexes go
 * out descending to 0. isFinished() turns true once index 0 has been sent or the terminal answers
 * RESPONSE_ERROR.
 */
package pl.jaldevan.integration.lib.nvp.commands.media;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import java.io.IOException;

import pl.jaldevan.integration.lib.nvp.commands.CmdUtils;
import pl.jaldevan.integration.lib.protocol.ProtocolException;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class UploadMediaCmd extends MediaCmd {

    public final UploadableMediaCmd originalCmd;
    public String[] chunks;
    public int chunkIndex;

    public UploadMediaCmd(@NonNull UploadableMediaCmd originalCmd) {
        super(null);
        this.originalCmd = originalCmd;
    }

    /**
     * Splits the data into base64 chunks; the last array element holds the first chunk.
     */
    public final String[] splitIntoChunks(byte[] data) {
        int chunkSize = 100000;
        int offset = 0;
        int start = 0;
        int counter = 0;

        // Counts 100000-byte chunks and keeps the size of any short remainder in offset: 150000
        // bytes give counter 2 and offset 50000, while 200000 bytes give counter 2 and offset 0.
        for (int n = chunkSize; (data.length - n) > -chunkSize; n += chunkSize) {
            counter++;
            if ((data.length - n) < 0)
                offset = data.length + chunkSize - n;
        }

        String[] strings = new String[counter];

        for (int i = (strings.length - 1); i >= 0; i--) {
            // Only index 0, filled last, can hold the short remainder; for 150000 bytes,
            // strings[1] gets bytes 0 to 99999 and strings[0] the last 50000.
            if (i == 0 && offset > 0) {
                byte[] lastCh = new byte[offset];

                for (int j = 0; j <= lastCh.length; j++) {

                    if (start != data.length) {
                        lastCh[j] = data[start];
                        start++;
                    }
                }
                strings[i] = CmdUtils.toBase64(lastCh);

            } else {
                // Every other chunk is full, chunkSize bytes of the input.
                byte[] temp = new byte[chunkSize];
                for (int l = 0; l < temp.length; l++) {
                    if (start != data.length) {
                        temp[l] = data[start];
                        start++;
                    }
                }
                strings[i] = CmdUtils.toBase64(temp);
            }
        }
        return strings;
    }

    @Override
    @NonNull
    public String type() {
        return "M4";
    }

    @Override
    public @NonNull Object[] args() throws ProtocolException {
        Source source = originalCmd.getSource();

        if (chunks == null) {
            try {
                chunks = splitIntoChunks(CmdUtils.sourceToBytes(source));
                chunkIndex = chunks.length - 1;
            } catch (IOException e) {
                // Read failures surface as an unchecked IllegalStateException, not as a
                // ProtocolException.
                throw new IllegalStateException("Failed to prepare source for upload", e);
            }
        }
        return new Object[]{
                originalCmd.getSourceName(source),
                chunkIndex,
                chunks[chunkIndex--]
        };
    }

    @Override
    public @NonNull Response response(@NonNull byte[] raw) throws ProtocolException {
        Response response = super.response(raw);
        // RESPONSE_UPLOAD is a protocol error here, while RESPONSE_ERROR forces chunkIndex to -1
        // so isFinished() ends the upload.
        if (response.responseCode == Response.RESPONSE_UPLOAD)
            throw new ProtocolException("Upload source protocol error");
        if (response.responseCode == Response.RESPONSE_ERROR)
            chunkIndex = -1;
        return response;
    }

    @NonNull
    public UploadableMediaCmd getOriginalCmd() {
        return originalCmd;
    }

    @Override
    public boolean isFinished() {
        return chunkIndex == -1;
    }

    @Override
    public boolean shouldRunTestCommunication() {
        return false;
    }
}
