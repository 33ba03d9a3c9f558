package pl.welrilin.p24lib.credentials;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import pl.welrilin.p24lib.bank.BankManager;
import pl.welrilin.p24lib.bank.ConfigId;
import pl.welrilin.p24lib.util.ProgressIndicator;
import pl.welrilin.p24lib.web.P24WebView;
import pl.welrilin.p24lib.web.UserAgentUtils;

public class CredentialsWebView extends P24WebView implements PageLoadedBridge.PageListener {

    public Activity activity;
    public ProgressIndicator loader;
    public BankConfig callback;
    public BankWebClient webClient;
    public SetupTask setupTask;
    public ConfigId settings;
    public boolean finished;

    public void notifyLoaded(boolean pageLoaded) {
        if (this.webClient != null) {
            this.webClient.reloadCurrentBank(pageLoaded);
        }
    }

    /**
     * rejestruje interfejs js powiadamiajacy o zaladowaniu pierwszej strony
     */
    public final void addJsInterface() {
        PageLoadedBridge bridge = new PageLoadedBridge(this);
        this.addJavascriptInterface(bridge, "Android_First_Page_Loaded");
    }

    public final void notifyPageReady() {
        UserAgentUtils.applyUserAgent(this);
    }

    public boolean isClientReady() {
    	if (this.webClient != null) {
    		return this.webClient.hasBank();
    	}
    	return false;
    }
    
    public CredentialsWebView(Activity activity, BankConfig callback, ConfigId settings) {
        super(activity);
        this.activity = activity;
        this.callback = callback;
        this.settings = settings;
        this.getSettings().setDomStorageEnabled(true);
        this.addJsInterface();
        this.startSetupTask();
    }

    public void startSetupTask() {
    	this.setupTask = new SetupTask(callback);
        this.setupTask.execute();
    }

    @Override
    public boolean canGoBack() {
    	boolean superValue = super.canGoBack();
    	boolean ours = this.finished;
        return (superValue) && (ours);
    }

    @Override
    public void enableBackNavigation() {
        this.finished = true;
        this.webClient.setFirstPageLoaded(true);
    }

    /* (non-Javadoc)
	 * @see android.webkit.WebView#onDetachedFromWindow()
	 */
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		this.activity = null;
	}

	public class SetupTask extends AsyncTask<Void, Void, Void> {
	    public final BankConfig config;

		public SetupTask(BankConfig config) {
			super();
			this.config = config;
		}

		@Override
        public void onPreExecute() {
            super.onPreExecute();
            CredentialsWebView.this.loader = new ProgressIndicator(CredentialsWebView.this.activity);
            CredentialsWebView.this.loader.show();
        }

        @Override
        public Void doInBackground(Void... args) {
            Context context = CredentialsWebView.this.activity.getApplicationContext();
            BankManager.getInstance(context).update(CredentialsWebView.this.settings);
            return null;
        }

        /*
         * (non-Javadoc)
         *
         * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
         */
        @Override
        public void onPostExecute(Void result) {
            CredentialsWebView.this.loader.dismiss();
            CredentialsWebView.this.webClient = new BankWebClient(activity, CredentialsWebView.this);
            CredentialsWebView.this.setWebViewClient(webClient);
            CredentialsWebView.this.notifyPageReady();
            this.config.onBanksSetupCompleted();
        }
    }

}
