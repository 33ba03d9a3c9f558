/*
 * Shared helpers for the command classes. The token counter and the identifier are cached in
 * static fields, loaded from NvpProvider.sharedPreferences on first use and written back with
 * synchronous commits, so NvpProvider must be set up before either is requested; test hooks can
 * override or reset both. The JSON helpers turn positional reply fields into typed values or into
 * a map built from an array of single-key objects, which can be mapped further onto a class
 * through the Gson built here. The remaining helpers hash, encode and read byte sources, and check
 * parameter lengths before a request is built.
 */
package pl.jaldevan.integration.lib.nvp.commands;

import android.annotation.SuppressLint;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.annotation.VisibleForTesting;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Formatter;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.jaldevan.integration.lib.nvp.NvpProvider;
import pl.jaldevan.integration.lib.nvp.commands.media.MediaCmd;
import pl.jaldevan.integration.lib.other.BooleanSerializer;
import pl.jaldevan.integration.lib.protocol.HexString;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class CmdUtils {

    //Token mechanism

    public static int nextTokenCounter = -1;

    /**
     * When set, every nextToken call returns this value as is, without moving or saving the
     * counter.
     */
    public static HexString overriddenNextToken;

    @SuppressLint("ApplySharedPref")
    @NonNull
    @SuppressWarnings("SpellCheckingInspection")
    public static HexString nextToken(){
        if(overriddenNextToken != null) return overriddenNextToken;
        // -1 marks the counter as not yet loaded; the saved value, or 0 if none is saved, is read
        // once and then kept in memory.
        if(nextTokenCounter == -1) nextTokenCounter = NvpProvider.sharedPreferences.getInt("nextToken", 0);
        // Wrapping before the increment keeps ++ from overflowing: MAX_VALUE becomes 0 and the
        // token made is "0001".
        if(nextTokenCounter == Integer.MAX_VALUE) nextTokenCounter = 0;

        // Example: a counter of 9 becomes 10 and gives "a".
        String nextToken = Integer.toHexString(++nextTokenCounter);
        if(nextToken.length() < 4){
            // "%04d" of 0 is "0000", so the prefix is cut to the missing length: "a" gets "000"
            // and becomes "000a".
            String prefix = String.format("%04d", 0);
            prefix = prefix.substring(0, prefix.length() - nextToken.length());
            nextToken = prefix + nextToken;
        }
        else if(nextToken.length() > 6){
            nextTokenCounter = 0;
            return nextToken();
        }
        // Pads odd lengths to whole bytes: 0x10000 gives "10000", which becomes "010000"; four and
        // six digits stay as they are.
        if(nextToken.length() % 2 != 0) nextToken = '0' + nextToken;

        // The counter is saved before the token is returned, so tokens keep counting up after a
        // restart instead of repeating.
        NvpProvider.sharedPreferences.edit().putInt("nextToken", nextTokenCounter).commit();
        return HexString.create(nextToken.toUpperCase());
    }

    @VisibleForTesting
    public static void resetNextToken(){
        // Only the in-memory copy is cleared; the next nextToken call reloads the saved counter.
        nextTokenCounter = -1;
    }

    @VisibleForTesting
    public static void overrideNextToken(@Nullable HexString token){
        overriddenNextToken = token;
    }

    //Token mechanism

    //ECR-ID mechanism

    public static String overriddenEcrId;

    public static String ecrId;

    @SuppressLint("ApplySharedPref")
    @NonNull
    public static String getEcrId() {
        if(overriddenEcrId != null) return overriddenEcrId;
        // Order of lookup: override, then memory cache, then saved value, and only when none
        // exists is a new one made and saved.
        if(ecrId == null){
            ecrId = NvpProvider.sharedPreferences.getString("ecrId", null);
            if(ecrId == null){
                // A random UUID without dashes has 32 hex characters; the first 20 are kept.
                ecrId = UUID.randomUUID().toString().replaceAll("-", "").substring(0, 20);
                NvpProvider.sharedPreferences.edit().putString("ecrId", ecrId).commit();
            }
        }
        return ecrId;
    }

    @VisibleForTesting
    public static void resetEcrId() {
        // The saved value stays, so the next getEcrId call reads it back instead of making a new
        // one.
        ecrId = null;
    }

    @VisibleForTesting
    public static void overrideEcrId(@Nullable String ecrId){
        overriddenEcrId = ecrId;
    }

    //ECR-ID mechanism

    //JSON mechanism

    public static Boolean getOrDefaultBoolean(@Nullable String[] data, int idx, @Nullable Boolean defaultValue){
        // Null array, index past the end, and null or empty element all give the default.
        // Boolean.valueOf yields false for any text other than "true" in any case, while the
        // Integer and Long versions below throw NumberFormatException for non-numeric text.
        return data == null || data.length <= idx || data[idx] == null || data[idx].isEmpty() ? defaultValue : Boolean.valueOf(data[idx]);
    }

    public static Integer getOrDefaultInteger(@Nullable String[] data, int idx, @Nullable Integer defaultValue){
        return data == null || data.length <= idx || data[idx] == null || data[idx].isEmpty() ? defaultValue : Integer.valueOf(data[idx]);
    }

    public static Long getOrDefaultLong(@Nullable String[] data, int idx, @Nullable Long defaultValue){
        return data == null || data.length <= idx || data[idx] == null || data[idx].isEmpty() ? defaultValue : Long.valueOf(data[idx]);
    }

    public static String getOrDefaultString(@Nullable String[] data, int idx, @Nullable String defaultValue){
        return data == null || data.length <= idx || data[idx] == null || data[idx].isEmpty() ? defaultValue : data[idx];
    }

    @Nullable
    public static Boolean getOrNullBoolean(@Nullable String[] data, int idx){
        return getOrDefaultBoolean(data, idx, null);
    }

    @Nullable
    public static Integer getOrNullInteger(@Nullable String[] data, int idx){
        return getOrDefaultInteger(data, idx, null);
    }

    @Nullable
    public static Long getOrNullLong(@Nullable String[] data, int idx){
        return getOrDefaultLong(data, idx, null);
    }

    @Nullable
    public static String getOrNullString(@Nullable String[] data, int idx){
        return getOrDefaultString(data, idx, null);
    }

    @Nullable
    public static JSONArray getExtraAttributesAsJSON(@Nullable String[] data, int idx){
        // Same absence rules as the getOrDefault helpers: a missing or empty field gives null.
        if(data == null || idx >= data.length || data[idx] == null || data[idx].isEmpty()) {
            return null;
        }

        try {
            return new JSONArray(data[idx]);
        } catch (JSONException e) {
            // Malformed JSON is only logged; callers see null, as if the field were absent.
            e.printStackTrace();
            return null;
        }
    }

    @Nullable
    public static HashMap<String, String> getExtraAttributes(@Nullable JSONArray extraAttributesAsJSON){
        if(extraAttributesAsJSON == null) {
            return null;
        }

        HashMap<String, String> extraAttributes = null;
        try {
            for (int i = 0; i < extraAttributesAsJSON.length(); i++) {
                JSONObject extraAttributeAsJSON = extraAttributesAsJSON.getJSONObject(i);
                JSONArray extraAttributeNames = extraAttributeAsJSON.names();
                if(extraAttributeNames == null) continue;
                String extraAttributeName = extraAttributeNames.getString(0);
                Object extraAttributeValue = extraAttributeAsJSON.get(extraAttributeName);
                if(extraAttributes == null) extraAttributes = new HashMap<>();
                // Non-string values are stored as text (5 becomes "5"), and empty text becomes
                // null, so callers can treat empty and absent alike.
                extraAttributes.put(extraAttributeName, extraAttributeValue == null || String.valueOf(extraAttributeValue).isEmpty() ? null : String.valueOf(extraAttributeValue));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return extraAttributes;
    }

    /**
     * Rebuilds the attributes as one flat JSON object, then lets Gson map its keys onto the fields
     * of toClass; null is returned when there are no attributes or the object cannot be built.
     */
    @Nullable
    public static <E> E getExtraAttributesToClass(@NonNull Class<E> toClass, @Nullable String[] data, int idx) {
        HashMap<String, String> extraAttributes = CmdUtils.getExtraAttributes(
                CmdUtils.getExtraAttributesAsJSON(data, idx)
        );
        if(extraAttributes == null) return null;

        try {
            JSONObject extraAttributesJSON = new JSONObject();
            for(String attributeName: extraAttributes.keySet()) {
                // With org.json a null value leaves the key out, so empty attributes keep the
                // target field's default.
                extraAttributesJSON.put(attributeName, extraAttributes.get(attributeName));
            }

            return getGson().fromJson(
                    extraAttributesJSON.toString(),
                    toClass
            );
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    //JSON mechanism

    //GSON

    @NonNull
    public static Gson getGson() {
        // A new Gson is built on each call, with BooleanSerializer registered for both the boxed
        // and the primitive boolean type.
        GsonBuilder gb = new GsonBuilder();
        BooleanSerializer serializer = new BooleanSerializer();
        gb.registerTypeAdapter(Boolean.class, serializer);
        gb.registerTypeAdapter(boolean.class, serializer);
        return gb.create();
    }

    //GSON

    //BASE64

    @NonNull
    public static String toBase64(@NonNull byte[] data) {
        // Base64.DEFAULT adds line breaks to long output and ends it with a newline.
        return Base64.encodeToString(data, Base64.DEFAULT);
    }

    //BASE64

    //SHA1

    @NonNull
    public static String SHA1(@NonNull byte[] data) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        Formatter formatter = new Formatter();
        for (byte b : md.digest(data))
        {
            // For a byte, %02x prints its unsigned value in two lowercase digits (-1 becomes
            // "ff"), so a SHA-1 digest always gives 40 characters.
            formatter.format("%02x", b);
        }
        return formatter.toString();
    }

    //SHA1

    //IO

    @NonNull
    public static byte[] sourceToBytes(@NonNull MediaCmd.Source source) throws IOException {
        // The file wins over the byte array when both are set.
        if(source.file != null) return fileToBytes(source.file);
        return source.bytes;
    }

    @NonNull
    public static byte[] fileToBytes(@NonNull File file) throws IOException {
        try(FileInputStream fileInputStream = new FileInputStream(file))
        {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int nRead;

            // Reads 1 KB at a time until read returns -1; the stream is closed by
            // try-with-resources even when reading fails.
            while ((nRead = fileInputStream.read(buffer)) != -1) {
                output.write(buffer, 0, nRead);
            }

            return output.toByteArray();
        }
    }

    //IO

    //Validations

    /**
     * @throws IllegalArgumentException
     * */
    @Nullable
    public static String validateParameter(@NonNull String name, @Nullable String value, boolean isRequired, int minLength, int maxLength){
        // Required and null throws; optional and null returns null; otherwise the length must lie
        // within [minLength, maxLength], both ends included. Example: maxLength 8 rejects
        // "123456789".
        if(isRequired && value == null) {
            throw new IllegalArgumentException(name + " is required");
        }
        else if(!isRequired && value == null){
            return null;
        }
        else if (value.length() < minLength || value.length() > maxLength) {
            throw new IllegalArgumentException(name + " has wrong required length (minLength=" + minLength + "; maxLength=" + maxLength + ")");
        }
        return value;
    }

    /**
     * @throws IllegalArgumentException
     * */
    @Nullable
    public static String validateParameter(@NonNull String name, @Nullable String value, boolean isRequired, int maxLength){
        // Uses a minimum length of 1, so an empty string is rejected even when the parameter is
        // optional.
        return validateParameter(name, value, isRequired, 1, maxLength);
    }

    /**
     * @throws IllegalArgumentException
     * */
    @Nullable
    public static <P> P validateParameter(@NonNull String name, @Nullable P value, boolean isRequired, int minLength, int maxLength){
        // The length of the value's text form is checked, for example 12345 counts as 5
        // characters, and the original object is returned, not the text.
        String strValue = value != null ? String.valueOf(value) : null;
        return validateParameter(name, strValue, isRequired, minLength, maxLength) != null ? value : null;
    }

    /**
     * @throws IllegalArgumentException
     * */
    @Nullable
    public static <P> P validateParameter(@NonNull String name, @Nullable P value, boolean isRequired, int maxLength){
        return validateParameter(name, value, isRequired, 1, maxLength);
    }

    //Validations

}
