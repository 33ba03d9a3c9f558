/*
 * Shows an image on the terminal with an M1 command that carries UploadableMediaCmd's name, length
 * and hash arguments. File sources must pass isImageFileValid, byte sources always pass, and one
 * reply finishes the command.
 */
package pl.jaldevan.integration.lib.nvp.commands.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.NonNull;

import java.io.File;

/**
 * A file source has to be a picture of 480 * 272 in .png format.
 */
public class ShowImageCmd extends UploadableMediaCmd {

    public ShowImageCmd(@NonNull Source imageFile, boolean forceUpload) {
        super(imageFile, forceUpload);
    }

    @Deprecated
    public ShowImageCmd(@NonNull File imageFile) {
        // Delegates with forceUpload false.
        this(Source.file(imageFile));
    }

    public ShowImageCmd(@NonNull Source source) {
        this(source, false);
    }

    @Override
    @NonNull
    public String type() {
        return "M1";
    }

    @Override
    public boolean isFinished() {
        return true;
    }

    @Override
    public String getSourceName(@NonNull Source source) {
        if (source.file != null) return source.file.getName();
        // Fixed name reported for in-memory images.
        return "library_bytes_image";
    }

    @Override
    public boolean isSourceValid(@NonNull Source source) {
        if (source.file != null) return isImageFileValid(source.file);
        return true;
    }

    /**
     * True only for an existing file with a dot in its path whose extension passes the .png check
     * and whose decoded bitmap is exactly 480 wide and 272 high; every other case falls through to
     * false.
     */
    public final boolean isImageFileValid(File mediaFile) {
        if (mediaFile.exists()) {
            String filePath = mediaFile.getPath();
            if (filePath.lastIndexOf(".") < 0) return false;
            String fileType = filePath.substring(filePath.lastIndexOf("."));
            if (".png".contains(fileType)) {
                // decodeFile returns null for undecodable files.
                Bitmap mImageBitmap = BitmapFactory.decodeFile(mediaFile.getAbsolutePath());
                if (mImageBitmap != null && 480 == mImageBitmap.getWidth() && 272 == mImageBitmap.getHeight()) {
                    return true;
                }
            }
        }
        return false;
    }
}
