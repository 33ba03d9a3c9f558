package pl.welrilin.p24lib.bank;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import pl.welrilin.p24lib.credentials.SecureStorage;
import pl.welrilin.p24lib.helpers.Logger2;
import pl.welrilin.p24lib.settings.PaymentSettingsActivity;
import pl.welrilin.p24lib.settings.SettingsFlags;
import pl.welrilin.p24lib.util.UrlConstants;
import pl.welrilin.p24lib.web.KeyValueMap;
import pl.welrilin.p24lib.web.KeyValueParser;

public class BankManager {

    public static final String BANK_DIR = UrlConstants.P24_BANK_DIR.toString();
    public static final String BANKS_FILE = UrlConstants.BANKS_FILE_NAME.toString();
    public static final String TAG = BankManager.class.getSimpleName();

    public Context context;
    public String baseDir;
    public static BankManager instance;

    public static BankManager setup(Context context) {
        instance = new BankManager(context);
        return instance;
    }

    public static BankManager getInstance() {
        if (instance == null) {
            throw new RuntimeException("należy wywołać metodę setup();");
        }
        return instance;
    }

    public final void deleteRecursively(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursively(child);

        fileOrDirectory.delete();
    }

    public final void unzip(String zipFile, String location) {
        try {
            {
                FileInputStream fin = new FileInputStream(zipFile);
                ZipInputStream zin = new ZipInputStream(fin);
                String root = new File(location).getCanonicalPath() + File.separator;
                {
                    ZipEntry ze = null;
                    while ((ze = zin.getNextEntry()) != null) {
                        // entries that resolve outside the target directory are skipped
                        if (!new File(location + ze.getName()).getCanonicalPath().startsWith(root)) {
                            continue;
                        }
                        if (ze.isDirectory()) {
                            ensureDir(location + ze.getName());
                        } else {
                            FileOutputStream fout = new FileOutputStream(location + ze.getName());
                            for (int c = zin.read(); c != -1; c = zin.read()) {
                                fout.write(c);
                            }
                            zin.closeEntry();
                            fout.close();
                        }
                    }
                }
                zin.close();
            }
        } catch (Exception e) {
            Logger2.error("Decompress", "unzip", e);
        }
        Logger2.info(TAG, "Decompress done");
    }

    public final void ensureDir(String dir) {
        File f = new File(dir);
        if (!f.isDirectory()) {
            f.mkdirs();
        }
    }

    public final void cleanup() {
        if (!SettingsFlags.isEnabled()) {
            clearBanks();
        }
    }

    public final void clearBanks() {
        String[] banks = getBankNames();
        for (String bank : banks) {
            SecureStorage.deleteUnit(bank, context);
        }
    }

    public final String buildConfigUrl(ConfigId configId) {
        String bankVersion = readFile(UrlConstants.BANKS_FILE_VERSION.toString()).trim();
        return BankConfigUrl.create(configId, bankVersion.equals("") ? "0" : bankVersion).toString();
    }

    public final String downloadZip(String location) {
        String path = null;
        try {
            URL url = new URL(location);
            URLConnection ucon = url.openConnection();
            ucon.connect();
            final int length = ucon.getContentLength();
            if (length > 0) {
                DataInputStream stream = new DataInputStream(url.openStream());
                byte[] data = new byte[length];
                stream.readFully(data);
                stream.close();
                path = context.getFilesDir() + UrlConstants.BANKS_FILE_ZIP.toString();
                DataOutputStream fos = new DataOutputStream(new FileOutputStream(path));
                fos.write(data);
                fos.flush();
                fos.close();
            }
        } catch (Exception e) {
            path = null;
        }
        return path;
    }

    public final String cleanText(String text) {
        if (text != null) {
            return text.replaceAll("'", "\"").replaceAll("\r", "").replaceAll("\n", "");
        }
        return null;
    }

    public BankManager(Context context) {
        this.context = context;
        baseDir = context.getFilesDir() + "/" + BANK_DIR + "/";
        applyFeatureConfig();
    }

    public String readJs(String name) {
        return cleanText(readFile("js/" + name + ".js"));
    }

    @Nullable
    public String getMinChromeVersion() {
        return KeyValueParser.parse(readFile(UrlConstants.USER_AGENT_FILE_NAME.toString())).get(UrlConstants.MIN_CHROME_VERSION.toString());
    }

    public List<ActionInfo> getBanks() {
        List<ActionInfo> bankList = new ArrayList<>();
        String[] banks = getBankNames();
        for (String key : banks) {
            ActionInfo actionInfo = getInstance().loadBank(key);
            if (actionInfo != null && !actionInfo.isInvalid()) {
                bankList.add(actionInfo);
            }
        }
        return bankList;
    }

    public ActionInfo loadBank(String bank) {
        String input = readBankFile(bank);
        if (input != null) {
            KeyValueMap data = KeyValueParser.parse(input);
            ActionInfo actionInfo = new ActionInfo(bank);
            actionInfo.load(data);
            return actionInfo;
        }
        return null;
    }

    public final String readBankFile(String bankName) {
        return readFile(UrlConstants.BANK_DIR_NAME + bankName);
    }

    public String[] getBankNames() {
        String bankString = readFile(BANKS_FILE);
        if (bankString != null) {
            return bankString.replaceAll("\r", "").split("\n");
        }
        return null;
    }

    public final boolean hasSettingsActivity() {
        Intent intent = new Intent(context, PaymentSettingsActivity.class);
        return intent.resolveActivityInfo(context.getPackageManager(), 0) != null;
    }

    public final void applyFeatureConfig() {
        KeyValueMap configFile = hasSettingsActivity() ? KeyValueParser.parse(readFile(UrlConstants.FEATURE_CONFIG_FILE_NAME.toString())) : KeyValueMap.empty();
        SettingsFlags.apply(configFile);
    }

    public final String readFile(String filename) {
        FileInputStream fis = null;

        try {
            fis = new FileInputStream(new File(baseDir + filename));
            StringBuilder sb = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(fis, "UTF-8"));
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
            return sb.toString();
        } catch (OutOfMemoryError e) {
            return "";
        } catch (Exception e) {
            return "";
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    // closing failure is ignored
                }
            }
        }
    }

    public String readCss(String name) {
        return cleanText(readFile("css/" + name + ".css"));
    }

    public void update(ConfigId configId) {
        String url = buildConfigUrl(configId);
        String path = downloadZip(url);
        if (path != null) {
            deleteRecursively(new File(baseDir));
            unzip(path, baseDir);
            applyFeatureConfig();
            cleanup();
        } else {
            applyFeatureConfig();
        }
    }

}
