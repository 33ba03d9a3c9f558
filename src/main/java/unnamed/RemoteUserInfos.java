package unnamed;

import android.media.session.MediaSessionManager;

public abstract class RemoteUserInfos {
    /**
     * Fields pass straight into the platform RemoteUserInfo constructor.
     */
    public static MediaSessionManager.RemoteUserInfo newRemoteUserInfo(String str, int i, int i2) {
        return new MediaSessionManager.RemoteUserInfo(str, i, i2);
    }
}
