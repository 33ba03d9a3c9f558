package pl.welrilin.p24lib.transfer.register;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import pl.welrilin.p24lib.transfer.direct.TransactionParams;
import pl.welrilin.p24lib.util.APISecure;
import pl.welrilin.p24lib.util.UrlConstants;

/**
 * Registers a transaction with the P24 server (a form POST to trnRegister) and returns the token
 * it answers with. Blocking: call it off the main thread. Any failure gives a result without token.
 */
@APISecure
public final class TrnRegister {
    private static final String TAG = "TrnRegister";
    private static final int TIMEOUT_MS = 15_000;

    private TrnRegister() {
    }

    public static TrnRegisterResult registerTransaction(TrnRegisterParams params) {
        String base = params.isSandbox() ? UrlConstants.SANDBOX_P24_URL.toString() : UrlConstants.DEFAULT_P24_URL.toString();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(base + UrlConstants.TRN_REGISTER_URL_POSTFIX).openConnection();
            try {
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(formBody(params.getTransactionParams()).getBytes(StandardCharsets.UTF_8));
                }
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    Log.w(TAG, "register answered HTTP " + connection.getResponseCode());
                    return new TrnRegisterResult();
                }
                try (InputStream in = connection.getInputStream()) {
                    return TrnRegisterResult.fromResponse(readAll(in).trim());
                }
            } finally {
                connection.disconnect();
            }
        } catch (IOException | NoSuchAlgorithmException e) {
            Log.w(TAG, "register failed", e);
            return new TrnRegisterResult();
        }
    }

    static String formBody(TransactionParams p) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        StringBuilder body = new StringBuilder();
        add(body, "p24_merchant_id", p.getMerchantId());
        add(body, "p24_pos_id", p.getMerchantId());
        add(body, "p24_session_id", p.getSessionId());
        add(body, "p24_amount", p.getAmount());
        add(body, "p24_currency", p.getCurrency());
        add(body, "p24_description", p.getDescription());
        add(body, "p24_email", p.getEmail());
        add(body, "p24_client", p.getClient());
        add(body, "p24_address", p.getAddress());
        add(body, "p24_zip", p.getZip());
        add(body, "p24_city", p.getCity());
        add(body, "p24_country", p.getCountry());
        add(body, "p24_phone", p.getPhone());
        add(body, "p24_language", p.getLanguage());
        add(body, "p24_method", p.getMethod());
        add(body, "p24_url_status", p.getUrlStatus());
        add(body, "p24_time_limit", p.getTimeLimit());
        add(body, "p24_channel", p.getChannel());
        add(body, "p24_shipping", p.getShipping());
        add(body, "p24_transfer_label", p.getTransferLabel());
        add(body, "p24_api_version", UrlConstants.API_VERSION);
        add(body, "p24_sign", sign(p));
        return body.toString();
    }

    /** MD5 of session id, merchant id, amount, currency and CRC key, joined by "|". */
    static String sign(TransactionParams p) throws NoSuchAlgorithmException {
        String joined = p.getSessionId() + "|" + p.getMerchantId() + "|" + p.getAmount() + "|" + p.getCurrency() + "|" + p.getCrc();
        byte[] digest = MessageDigest.getInstance("MD5").digest(joined.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }

    private static void add(StringBuilder body, String key, Object value) throws UnsupportedEncodingException {
        if (value == null) {
            return;
        }
        if (body.length() > 0) {
            body.append('&');
        }
        body.append(key).append('=').append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
