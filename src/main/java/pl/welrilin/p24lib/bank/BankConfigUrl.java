package pl.welrilin.p24lib.bank;

import android.os.Build;
import android.text.TextUtils;

import pl.welrilin.p24lib.settings.ExtraFeaturesConfig;
import pl.welrilin.p24lib.util.P24SdkVersion;
import pl.welrilin.p24lib.util.UrlConstants;

public class BankConfigUrl {

    public String url;

    public static String getConfigUrl() {
        String remoteConfigUrl = ExtraFeaturesConfig.getRemoteConfigUrl();
        return TextUtils.isEmpty(remoteConfigUrl)
                ? UrlConstants.BANK_PACKAGE_URL.toString()
                : remoteConfigUrl;
    }

    public static BankConfigUrl create(ConfigId configId, String version) {
        final String configUrl = getConfigUrl();
        final String sdkVersion = P24SdkVersion.value();
        return new BankConfigUrl(
                String.format(
                        "%s?lib_config_ver=%s&config_id=%s&os_type=android&os_version=%s&sdk_version=%s",
                        configUrl, version, configId, Build.VERSION.RELEASE, sdkVersion
                )
        );
    }

    public BankConfigUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return url;
    }

}
