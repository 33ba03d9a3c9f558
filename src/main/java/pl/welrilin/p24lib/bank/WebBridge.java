package pl.welrilin.p24lib.bank;

import android.content.Context;
import android.content.pm.PackageManager;
import android.webkit.WebView;

import pl.welrilin.p24lib.credentials.CredentialsBridge;
import pl.welrilin.p24lib.sms.PasswordExtractor;
import pl.welrilin.p24lib.bank.sms.SmsListener;
import pl.welrilin.p24lib.helpers.PermissionHelper;
import pl.welrilin.p24lib.settings.SettingsFlags;
import pl.welrilin.p24lib.util.UrlConstants;

public class WebBridge implements PinPadState, BankHandler {

    protected static final String COMMON_JS = UrlConstants.COMMON_JS_FILE_NAME.toString();
    protected String tag = WebBridge.class.getSimpleName();

    protected transient Context context;
    protected transient CredentialsBridge listener;
    protected transient WebView webView;
    protected transient SmsListener handler;

    protected String bankName;
    protected String bankId;
    protected String apiKey;
    protected String interfaceName;
    protected boolean enabled;
    protected boolean combined;
    protected String url;
    protected String version;

    @Override
    public String getUrl() {
		return url;
	}

    @Override
    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    @Override
    public String getApiKey() {
        return apiKey;
    }

    public final void injectScript(String js, final boolean delete) {
        if (js != null) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    String ujs = delete ? String.format(UrlConstants.INSERT_JS_CONTENT_FORMAT_JS.toString(), js) : String.format(UrlConstants.INSERT_JS_CONTENT_FORMAT_JS_2.toString(), js);
                    webView.loadUrl(ujs);
                }
            });
        }
    }

    public final void injectCss(String css) {
        if (css != null && !css.equals("")) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(String.format(UrlConstants.INSERT_CSS_CONTENT_FORMAT_JS.toString(), css));
                }
            });
        }
    }

    @Override
    public String getBankId() {
        return bankId;
    }

    @Override
    public void init() {
        registerJsInterface();
    }

    public final void injectBankScripts() {
        String common = BankManager.getInstance().readJs(COMMON_JS);
        String bankSpecifics = BankManager.getInstance().readJs(bankId);
        if (combined) {
            injectScript(common + " " + bankSpecifics, false);
        } else {
            injectScript(common, true);
            injectScript(bankSpecifics, true);
        }
    }

    @Override
    public void load() {
        injectBankScripts();
        injectBankCss();
    }

    @Override
    public void setSmsPassword(final String password) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(String.format(UrlConstants.SET_SMS_PASS_FORMAT_JS.toString(), password));
            }
        });
    }

    @Override
    public void writeCredentials(String login, String password) {
        if (SettingsFlags.isEnabled()) {
            final String safeLogin = login == null ? "" : login;
            final String safePassword = password == null ? "" : password;
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(String.format(UrlConstants.WRITE_CREDENTIALS_FORMAT_JS.toString(), safeLogin, safePassword));
                }
            });
        }
    }

    @Override
    public void dispatchEvent(WebEventListener listener) {
        if (this.listener != null) {
            this.listener.setListener(listener);
        }
    }

    @Override
    public Object getListener() {
        return listener;
    }

    @Override
    public String getInterfaceName() {
        return interfaceName;
    }

    @Override
    public SmsListener getHandler() {
        return handler;
    }

    public WebBridge(Context context, WebView webView, ActionInfo actionInfo) {
        this.context = context;
        this.webView = webView;
        bankId = actionInfo.getBankId();
        bankName = actionInfo.getBankName();
        url = actionInfo.getUrl();
        apiKey = actionInfo.getApiKey();
        version = actionInfo.getUrl();
        enabled = actionInfo.isEnabled();
        combined = actionInfo.isCombined();
        interfaceName = UrlConstants.JS_INTERFACE_PREFIX + bankId;

        if (SettingsFlags.isEnabled()) {
            listener = new CredentialsBridge(context, this);
        }
        if (actionInfo.getKeyword() != null && actionInfo.getRegex() != null) {
            handler = new PasswordExtractor(context, this, actionInfo);
        }
    }

    public final void injectBankCss() {
        if (SettingsFlags.isCssInjectionEnabled()
                && PermissionHelper.checkPermission(context) == PackageManager.PERMISSION_GRANTED) {
            String css = BankManager.getInstance().readCss(bankId);
            injectCss(css);
        }
    }

    public final void registerJsInterface() {
        webView.post(new Runnable() {
            @Override
            public void run() {
                final String format = String.format(UrlConstants.SET_INTERFACE_NAME_FORMAT_JS.toString(), interfaceName);
                webView.loadUrl(format);
            }
        });
    }

}
