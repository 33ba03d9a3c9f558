/*
 * Plays a video on the terminal with an M2 command. Its arguments are an autoplay flag followed by
 * UploadableMediaCmd's name, length and hash. File sources must pass isVideoFileValid, byte
 * sources always pass, and one reply finishes the command.
 */
package pl.jaldevan.integration.lib.nvp.commands.media;

import android.media.MediaMetadataRetriever;

import androidx.annotation.NonNull;

import java.io.File;

import pl.jaldevan.integration.lib.protocol.ProtocolException;

/**
 * A file source has to be a video (.mp4, .avi, .mkv, .wmv, .3gp, .mpg, .flv, .mov or .vob)
 * smaller than 20000000 bytes with resolution 480*272.
 */
public class PlayVideoCmd extends UploadableMediaCmd {

    public final boolean autoPlay;

    public PlayVideoCmd(@NonNull Source video, boolean autoPlay, boolean forceUpload) {
        super(video, forceUpload);
        this.autoPlay = autoPlay;
    }

    @Deprecated
    public PlayVideoCmd(@NonNull File video, boolean autoPlay) {
        // Delegates with forceUpload false.
        this(Source.file(video), autoPlay);
    }

    public PlayVideoCmd(@NonNull Source video, boolean autoPlay) {
        this(video, autoPlay, false);
    }

    @Override
    @NonNull
    public String type() {
        return "M2";
    }

    @Override
    public @NonNull Object[] args() throws ProtocolException {
        Object[] superArgs = super.args();
        // One slot more than the superclass gives; with autoPlay true the result is {1, name,
        // length, hash}.
        Object[] args = new Object[1 + superArgs.length];
        args[0] = autoPlay ? 1 : 0;
        System.arraycopy(superArgs, 0, args, 1, args.length - 1);
        return args;
    }

    @Override
    public String getSourceName(@NonNull Source source) {
        if (source.file != null) return source.file.getName();
        return "library_bytes_video";
    }

    @Override
    public boolean isSourceValid(@NonNull Source source) {
        if (source.file != null) return isVideoFileValid(source.file);
        return true;
    }

    @Override
    public boolean isFinished() {
        return true;
    }

    /**
     * True only for an existing file with a listed extension, a size below 20000000 bytes and
     * metadata of exactly 480 by 272; a missing width or height gives false.
     */
    public final boolean isVideoFileValid(File mediaFile) {
        try {
            boolean isVideoFileValid = false;
            if (mediaFile.exists()) {
                String filePath = mediaFile.getPath();
                // A path without a dot has no extension and is rejected.
                int dotIndex = filePath.lastIndexOf(".");
                String supportedFileTypes = ".mp4 .avi .mkv .wmv .3gp .mpg .flv .mov .vob";
                long fileLengthLimit = 20000000;

                // The extension runs from the last dot, e.g. "clip.mp4" gives ".mp4", and is
                // looked up in the list string with contains.
                if (dotIndex >= 0 && supportedFileTypes.contains(filePath.substring(dotIndex)) && mediaFile.length() < fileLengthLimit) {
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    try {
                        retriever.setDataSource(filePath);
                        String widthValue = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                        String heightValue = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                        if (widthValue != null && heightValue != null) {
                            // Non-numeric metadata makes Integer.valueOf throw
                            // NumberFormatException, which the outer catch rethrows unchanged.
                            int width = Integer.valueOf(widthValue);
                            int height = Integer.valueOf(heightValue);
                            if (width == 480 && height == 272) {
                                isVideoFileValid = true;
                            }
                        }
                    } finally {
                        // Runs even when setDataSource or parsing throws, so the retriever is
                        // released on every path.
                        retriever.release();
                    }

                }
            }
            return isVideoFileValid;
        } catch (Throwable throwable) {
            // Checked exceptions (e.g. from release()) are passed on without being declared
            throw sneakyThrow(throwable);
        }
    }

    /**
     * T is inferred as an unchecked type at the call site, so no throws clause is needed. The
     * erased cast rethrows the original throwable as is, and the RuntimeException return type only
     * lets callers write throw.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
