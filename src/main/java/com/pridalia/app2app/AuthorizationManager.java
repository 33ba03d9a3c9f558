/*
 * Keeps provisioning credentials in a persistent key-value storage and builds provisioning
 * requests from them. Both request builders read the same six stored values under the key fields
 * at the end of the class. They differ only in the mode key they pass and in whether the stored
 * additional provision data map is included. processProvisionData sets the authorized flag and
 * writes back only the non-null fields of a response, so absent fields keep their earlier stored
 * values. getApiKey hands out the stored key only while that flag is true.
 */
package com.pridalia.app2app;

import com.pridalia.nexo.androidstorage.AndroidApplicationPersistentStorage;
import com.pridalia.nonretailerapi.ProvisionData;
import com.pridalia.nonretailerapi.ProvisionRequest;

import java.util.Map;

/**
 * Class delivering provisioning requests and managing credentials
 */
public class AuthorizationManager
{
    /**
     * Every read and write in this class goes through this storage, addressed by the key strings
     * declared below.
     */
    public AndroidApplicationPersistentStorage persistentStorage;

    public AuthorizationManager(AndroidApplicationPersistentStorage persistentStorage)
    {
        this.persistentStorage = persistentStorage;
    }

    /**
     * Passes factoryTestKey as the mode and null in place of the additional provision data map.
     */
    public ProvisionRequest createFactoryTestProvisionRequest()
    {
        String technicalUser = persistentStorage.getString(technicalUserNameKey);
        String technicalPassword = persistentStorage.getString(technicalUserPasswordKey);
        String allianceCode = persistentStorage.getString(allianceCodeKey);
        long mid = persistentStorage.getLong(midKey);
        String storeId = persistentStorage.getString(storeIdKey);
        String clientId = persistentStorage.getString(clientIdKey);

        return new ProvisionRequest(technicalUser,technicalPassword,allianceCode,mid,storeId,clientId,factoryTestKey,null);
    }

    /**
     * Same stored values as the factory test request, but with loginKey as the mode and the stored
     * additional provision data map attached.
     */
    public ProvisionRequest createLoginProvisionRequest()
    {
        String technicalUser = persistentStorage.getString(technicalUserNameKey);
        String technicalPassword = persistentStorage.getString(technicalUserPasswordKey);
        String allianceCode = persistentStorage.getString(allianceCodeKey);
        long mid = persistentStorage.getLong(midKey);
        String storeId = persistentStorage.getString(storeIdKey);
        String clientId = persistentStorage.getString(clientIdKey);
        Map<String, String> additionalProvisionData = persistentStorage.getAdditionalProvisionData();

        return new ProvisionRequest(technicalUser,technicalPassword,allianceCode,mid,storeId,clientId,loginKey,additionalProvisionData);
    }

    /**
     * Returns null whenever the flag is false, even if a key was stored earlier, so callers must
     * handle null.
     */
    public byte[] getApiKey()
    {
        if (isAuthorized())
            return persistentStorage.getByteArray(apiKeyKey);
        else
            return null;
    }

    public boolean isAuthorized()
    {
        // Defaults to false when no flag was ever stored, so fresh storage reads as unauthorized.
        boolean isAuthorized = persistentStorage.getBoolean(isAuthorizedKey,false);
        return isAuthorized;
    }

    public void processProvisionData(ProvisionData provisionData)
    {
        // The flag is set before any field is checked, so a response whose fields are all null
        // still marks the app authorized.
        setAuthorized(true);
        if (provisionData.getTechnicalUserName() != null)
            persistentStorage.putString(technicalUserNameKey,provisionData.getTechnicalUserName());
        if (provisionData.getTechnicalUserPassword() != null)
            persistentStorage.putString(technicalUserPasswordKey,provisionData.getTechnicalUserPassword());
        if (provisionData.getAllianceCode() != null)
            persistentStorage.putString(allianceCodeKey,provisionData.getAllianceCode());
        // getMId returns a nullable object; it is unboxed into the long that putLong stores.
        if (provisionData.getMId() != null)
            persistentStorage.putLong(midKey,provisionData.getMId());
        if (provisionData.getStoreId() != null)
            persistentStorage.putString(storeIdKey,provisionData.getStoreId());
        if (provisionData.getClientId() != null)
            persistentStorage.putString(clientIdKey,provisionData.getClientId());

        if (provisionData.getAdditionalProvisionData() != null)
            persistentStorage.putAdditionalProvisionData(provisionData.getAdditionalProvisionData());

    }

    public void setApiKey(byte[] value)
    {
        // A null value is ignored, so the stored key cannot be cleared through this method.
        if (value != null)
            persistentStorage.putByteArray(apiKeyKey,value);
    }

    public void setAuthorized(boolean isAuthorized)
    {
        persistentStorage.putBoolean(isAuthorizedKey,isAuthorized);
    }

    /**
     * Entry read by getApiKey and written by setApiKey.
     */
    public String apiKeyKey = "API_KEY";
    public String tmsIdKey = "TMS_ID";

    public String endpointKey = "ENDPOINT";
    public String portKey = "PORT";
    public String suffixKey = "SUFFIX";

    public String datawireEnabledKey = "DATAWIRE_ENABLED";
    public String datawireEnabledAltKey = "DATAWIRE_ENABLED";

    public String isAuthorizedKey = "IS_AUTHORIZED";

    public String technicalUserNameKey = "TECHNICAL_USERNAME";
    public String technicalUserPasswordKey = "TECHNICAL_USERPASSWORD";
    public String allianceCodeKey = "ALLIANCE_CODE";
    public String midKey = "MID";
    public String storeIdKey = "STORE_ID";
    public String clientIdKey = "CLIENT_ID";
    public String loginKey = "LOGIN";
    public String factoryTestKey = "FACTORY_TEST";
    public String additionalProvisionDataKey = "ADDITIONAL_PROVISION_DATA";


}
