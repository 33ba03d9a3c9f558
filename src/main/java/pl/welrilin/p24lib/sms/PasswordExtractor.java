package pl.welrilin.p24lib.sms;

import android.content.Context;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pl.welrilin.p24lib.bank.ActionInfo;
import pl.welrilin.p24lib.bank.PinPadState;
import pl.welrilin.p24lib.bank.WebBridge;
import pl.welrilin.p24lib.texts.Labels;
import pl.welrilin.p24lib.tools.Logger;
import pl.welrilin.p24lib.tools.PermissionHelper;

public class PasswordExtractor implements PasswordHandler {
    protected static final String TAG = "a";
	
    protected String regex;
    protected Pattern pattern;
    protected int group;
    protected String keyword;
    protected String[] keywords;
    protected PinPadState listener;
    protected Context context;

    /**
     * kompiluje wyrazenie regularne wyszukujace haslo
     */
    public final void compilePattern() {
        this.pattern = Pattern.compile(this.regex);
    }
    
    /**
     * Obsluguje tresc sms'a - jesli zostanie w niej odnalezione haslo, jest ono przekazywane dalej
     */
	@Override
	public boolean findAndHandle(String text) {
		String password = findPassword(text);
		if ((password == null) || (password.equals(""))) {
			// w smsie nie ma hasla
			return false;
		}
		this.submitIfAllowed(password);
		return true;
	}
	
    public PasswordExtractor(Context context, WebBridge delegate, ActionInfo info) {
        this.context = context;
        this.listener = delegate;
        this.regex = info.getRegex();
        this.group = info.getGroup();
        String keyword = info.getKeyword();
        String[] keywords = keyword.split("\\|");
        if (keywords.length > 1) {
            this.keywords = keywords;
        } else {
            this.keyword = keyword;
        }
        this.compilePattern();
    }

    /**
     *
     * @param text tresc sms'a
     * @return haslo, jesli zostalo odnalezione, <code>null</code> jesli nie
     */
    public String findPassword(String text) {
        Matcher m = this.pattern.matcher(text);
        if (m.find()) {
            String password = m.group(this.group);
            Logger.logInfo(TAG, "Znaleziono has\u0142o");
            return (password);
        }
        Logger.logInfo(TAG, "Nie znaleziono has\u0142a");
        return (null);
    }
    
    /**
     * sprawdza stan pozwolenia na odczyt sms i przekazuje haslo dalej
     * 
     * @param password odnalezione haslo
     */
    public final void submitIfAllowed(String password) {
    	if (password == null) {
    		return;
    	}
    	int permission = PermissionHelper.getSmsPermissionState(this.context);
    	if (permission == 1) {
    		this.submitPassword(password);
    	}
    }
    
    /**
     * przekazuje haslo do webview i pokazuje komunikat
     * 
     * @param password odnalezione haslo
     */
    public final void submitPassword(String password) {
    	this.listener.insertPassword(password);
    	Toast.makeText(this.context, Labels.SMS_PASSWORD_INSERTED, Toast.LENGTH_SHORT).show();
    }

}
