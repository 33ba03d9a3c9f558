/*
 * Builds point-of-sale parametrization responses from a fixed configuration and a few embedded
 * data sets. The caller sets currencies, entry modes, transaction types and the dccEligible flag
 * once through the generated builder, and getParametrization then answers every request from that
 * state. The terminal part is picked by serial-number prefix and parsed from one of two embedded
 * JSON documents, and the configured values are then laid over it. The user part is a fixed record
 * plus the configured user transaction types. Fields are only assigned in the constructor, so one
 * instance gives every request the same configuration apart from the prefix-selected terminal
 * JSON.
 */
package pl.dortanex.mpos.tms.api.rest;

import java.util.List;
import java.util.Set;

import com.google.gson.Gson;

import lombok.Builder;
import lombok.NonNull;
import lombok.Singular;

import pl.dortanex.mpos.tms.api.EntryMode;
import pl.dortanex.mpos.tms.api.POSCurrency;
import pl.dortanex.mpos.tms.api.POSParametrizationRequest;
import pl.dortanex.mpos.tms.api.POSParametrizationResponse;
import pl.dortanex.mpos.tms.api.POSResponseCode;
import pl.dortanex.mpos.tms.api.POSTerminalParametrizationResponse;
import pl.dortanex.mpos.tms.api.POSUserParametrizationResponse;
import pl.dortanex.mpos.tms.api.TransactionType;
import pl.dortanex.mpos.tms.api.gson.TMSGsonFactory;

class ParametrizationFactory {

    /**
     * Both prefixes are matched against the start of the upper-cased terminal serial number in
     * getNeededTerminalParametrization. A serial matching neither is rejected, and because the
     * prefixes start with different digits, no serial can match both.
     */
    private static final String MIRIVO_CONTACTLESS_PREFIX = "915";
    private static final String MIRIVO_CONTACT_PREFIX = "613";

    @NonNull
    private List<POSCurrency> terminalCurrencies;
    @NonNull
    private Set<EntryMode> availableTerminalEntryModes;
    @NonNull
    private Set<TransactionType> availableTerminalTransactionTypes;
    @NonNull
    private Set<TransactionType> availableUserTransactionTypes;
    /**
     * A builder that never sets this passes the primitive default, so the factory reports false.
     */
    private boolean dccEligible;

    @Builder
    public ParametrizationFactory(@Singular @NonNull List<POSCurrency> terminalCurrencies,
                                  @Singular @NonNull Set<EntryMode> availableTerminalEntryModes,
                                  @Singular @NonNull Set<TransactionType> availableTerminalTransactionTypes,
                                  @Singular @NonNull Set<TransactionType> availableUserTransactionTypes,
                                  boolean dccEligible) {
        this.terminalCurrencies = terminalCurrencies;
        this.availableTerminalEntryModes = availableTerminalEntryModes;
        this.availableTerminalTransactionTypes = availableTerminalTransactionTypes;
        this.availableUserTransactionTypes = availableUserTransactionTypes;
        this.dccEligible = dccEligible;
    }

    /**
     * Assembles one response per call: a fixed header, optional terminal parameters, then user
     * parameters. The request's own null check comes from Lombok and throws NullPointerException
     * on a null request.
     */
    public POSParametrizationResponse getParametrization(@NonNull POSParametrizationRequest request) {
        final POSParametrizationResponse response = new POSParametrizationResponse();

        // The version and SUCCESS code are set before the terminal lookup. If that lookup throws,
        // no response object reaches the caller, so SUCCESS is never returned for an unsupported
        // terminal.
        response.setApiVersion(4);
        response.setResponseCode(POSResponseCode.SUCCESS);
        // A request without a serial number still gets a response, but with no terminal parameters
        // and only the user part filled in.
        if (request.getTerminalSerialNumber() != null) {
            // Each call parses a new object from JSON, so the setters below change only this
            // response and never the embedded data.
            POSTerminalParametrizationResponse posTerminalParametrizationResponse = getNeededTerminalParametrization(request.getTerminalSerialNumber());
            // These setters run after parsing, so for either prefix the builder's currencies, DCC
            // flag, entry modes and transaction types are layered onto the parsed object. The
            // embedded JSON itself carries only TID, MID, MCC and the EMV sections.
            posTerminalParametrizationResponse.setCurrencies(terminalCurrencies);
            posTerminalParametrizationResponse.setDccEligible(dccEligible);
            posTerminalParametrizationResponse.setAvailableEntryModes(availableTerminalEntryModes);
            posTerminalParametrizationResponse.setAvailableTransactionTypes(availableTerminalTransactionTypes);
            response.setTerminalParams(posTerminalParametrizationResponse);
        }
        // The user record is rebuilt on every call, and only its transaction types come from the
        // factory's configuration, after the fixed fields are set.
        final POSUserParametrizationResponse userParametrization = getUserParametrization();
        userParametrization.setAvailableTransactionTypes(availableUserTransactionTypes);
        response.setUserParams(userParametrization);

        return response;
    }

    /**
     * Produces the same hard-coded merchant and login values for every request and every terminal.
     * Nothing here depends on the request or on the builder's settings.
     */
    private POSUserParametrizationResponse getUserParametrization() {
        final POSUserParametrizationResponse userParametrization = new POSUserParametrizationResponse();

        userParametrization.setId("1017");
        userParametrization.setMerchantName("Demo Miura merchant");
        userParametrization.setMerchantCity("Warszawa");
        userParametrization.setMerchantDBA("Demo Miura merchant");
        userParametrization.setMerchantCountryCodeAlpha("POL");
        userParametrization.setMerchantCountryCodeNum("616");
        userParametrization.setUserLogin("test+demo@merchant.example");

        return userParametrization;
    }

    /**
     * Used for serial numbers starting with MIRIVO_CONTACT_PREFIX. Only the CHIP section holds
     * applications here; CONTACTLESS is present but empty, so contactless reads have no
     * applications to select.
     */
    private POSTerminalParametrizationResponse getOldMirivoParametrization() {
        // A new Gson is made through TMSGsonFactory on each call, so parsing follows whatever
        // configuration that factory applies.
        final Gson gson = TMSGsonFactory.newGson();
        // The JSON has top-level TID, MID and MCC beside emvParametrization, which is keyed by
        // interface name. Each interface holds params, shared emvTags and emvApplications keyed by
        // AID, and each application has its own tag map. Edits must keep the escaping valid,
        // because a syntax error only appears as a Gson exception when a matching terminal asks
        // for parameters.
        final String jsonString = "{\"TID\":\"11111788\",\"MID\":\"2100338610\",\"MCC\":\"1731\",\"emvParametrization\":{\"CHIP\":{\"params\":{},\"emvTags\":{\"tags\":{\"9F40\":\"6000b03001\",\"9F01\":\"123456123456\",\"9F35\":\"22\",\"9F33\":\"60f0c8\",\"9F1A\":\"0616\",\"9F39\":\"05\",\"9F15\":\"1234\"}},\"emvApplications\":{\"A0000000045010\":{\"name\":\"MasterCard\",\"aid\":\"A0000000045010\",\"emvTags\":{\"tags\":{\"9F1B\":\"00000000\",\"DF18\":\"9f02065f2a029a039c0195059f3704\",\"DF05\":\"fc50acf800\",\"DF04\":\"0000000000\",\"DF15\":\"9f3704\",\"DF03\":\"fc50aca000\",\"9F09\":\"0002\"}}},\"A0000000032010\":{\"name\":\"Visa Electron\",\"aid\":\"A0000000032010\",\"emvTags\":{\"tags\":{\"9F1B\":\"00000000\",\"DF18\":\"9f02065f2a029a039c0195059f3704\",\"DF05\":\"dc4004f800\",\"DF04\":\"0010000000\",\"DF15\":\"9f3704\",\"DF03\":\"dc4000a800\",\"9F09\":\"008c\"}}},\"A0000000034010\":{\"name\":\"Visa\",\"aid\":\"A0000000034010\",\"emvTags\":{\"tags\":{\"9F1B\":\"00000000\",\"DF18\":\"9f02065f2a029a039c0195059f3704\",\"DF05\":\"dc4004f800\",\"DF15\":\"9f3704\",\"DF04\":\"0010000000\",\"DF03\":\"dc4000a800\",\"9F09\":\"008c\"}}},\"A0000000035010\":{\"name\":\"Visa\",\"aid\":\"A0000000035010\",\"emvTags\":{\"tags\":{\"9F1B\":\"00000000\",\"DF18\":\"9f02065f2a029a039c0195059f3704\",\"DF05\":\"dc4004f800\",\"DF15\":\"9f3704\",\"DF04\":\"0010000000\",\"DF03\":\"dc4000a800\",\"9F09\":\"008c\"}}},\"A0000000043010\":{\"name\":\"MasterCard\",\"aid\":\"A0000000043010\",\"emvTags\":{\"tags\":{\"9F1B\":\"00000000\",\"DF18\":\"9f02065f2a029a039c0195059f3704\",\"DF05\":\"fc50acf800\",\"DF04\":\"0000000000\",\"DF15\":\"9f3704\",\"DF03\":\"fc50aca000\",\"9F09\":\"0002\"}}},\"A0000000044010\":{\"name\":\"MasterCard\",\"aid\":\"A0000000044010\",\"emvTags\":{\"tags\":{\"9F1B\":\"00000000\",\"DF18\":\"9f02065f2a029a039c0195059f3704\",\"DF05\":\"fc50acf800\",\"DF04\":\"0000000000\",\"DF15\":\"9f3704\",\"DF03\":\"fc50aca000\",\"9F09\":\"0002\"}}},\"A0000000043060\":{\"name\":\"Maestro\",\"aid\":\"A0000000043060\",\"emvTags\":{\"tags\":{\"9F1B\":\"00000000\",\"DF18\":\"9f02065f2a029a039c0195059f3704\",\"DF05\":\"fc50acf800\",\"DF04\":\"0000000000\",\"DF15\":\"9f3704\",\"DF03\":\"fc50aca000\",\"9F09\":\"0002\"}}},\"A0000000041010\":{\"name\":\"MasterCard\",\"aid\":\"A0000000041010\",\"emvTags\":{\"tags\":{\"9F1B\":\"00000000\",\"DF18\":\"9f02065f2a029a039c0195059f3704\",\"DF05\":\"fc50acf800\",\"DF04\":\"0000000000\",\"DF15\":\"9f3704\",\"DF03\":\"fc50aca000\",\"9F09\":\"0002\"}}},\"A0000000042010\":{\"name\":\"MasterCard\",\"aid\":\"A0000000042010\",\"emvTags\":{\"tags\":{\"9F1B\":\"00000000\",\"DF18\":\"9f02065f2a029a039c0195059f3704\",\"DF05\":\"fc50acf800\",\"DF04\":\"0000000000\",\"DF15\":\"9f3704\",\"DF03\":\"fc50aca000\",\"9F09\":\"0002\"}}},\"A0000000049999\":{\"name\":\"MasterCard\",\"aid\":\"A0000000049999\",\"emvTags\":{\"tags\":{\"9F1B\":\"00000000\",\"DF18\":\"9f02065f2a029a039c0195059f3704\",\"DF05\":\"fc50acf800\",\"DF04\":\"0000000000\",\"DF15\":\"9f3704\",\"DF03\":\"fc50aca000\",\"9F09\":\"0002\"}}},\"A0000000031010\":{\"name\":\"Visa CR/DB\",\"aid\":\"A0000000031010\",\"emvTags\":{\"tags\":{\"9F1B\":\"00000000\",\"DF18\":\"9f02065f2a029a039c0195059f3704\",\"DF05\":\"dc4004f800\",\"DF15\":\"9f3704\",\"DF04\":\"0010000000\",\"DF03\":\"dc4000a800\",\"9F09\":\"008c\"}}}}},\"CONTACTLESS\":{\"params\":{},\"emvTags\":{\"tags\":{}},\"emvApplications\":{}}}}";
        // Gson maps the top-level keys onto POSTerminalParametrizationResponse. Currencies, DCC
        // flag, entry modes and transaction types stay unset here until getParametrization fills
        // them in.
        return gson.fromJson(jsonString, POSTerminalParametrizationResponse.class);
    }

    /**
     * Used for serial numbers starting with MIRIVO_CONTACTLESS_PREFIX. Holds both CONTACTLESS and
     * CHIP application sets, and its CHIP per-application tags use DFC0xx names where the
     * contact-only JSON uses DF0x names.
     */
    private POSTerminalParametrizationResponse getContactlessMirivoParametrization() {
        // Same pattern as the contact variant: a new Gson from the same factory, so both documents
        // are parsed under the same configuration.
        final Gson gson = TMSGsonFactory.newGson();
        // Same overall shape as the contact JSON, with CONTACTLESS listed before CHIP. Some tag
        // values are empty strings, so an editor should keep them as written instead of dropping
        // the keys.
        String jsonString = "{\"TID\":\"23208610\",\"MID\":\"2100172707\",\"MCC\":\"5399\",\"emvParametrization\":{\"CONTACTLESS\":{\"params\":{},\"emvTags\":{\"tags\":{\"9F35\":\"21\",\"9F1A\":\"0840\",\"9F33\":\"a06800\",\"5F36\":\"02\"}},\"emvApplications\":{\"A0000000043060\":{\"name\":\"Maestro\",\"aid\":\"A0000000043060\",\"emvTags\":{\"tags\":{\"DF8125\":\"000000050000\",\"9F7E\":\"\",\"DF8126\":\"000000030000\",\"9F6D\":\"0001\",\"DF8124\":\"000000030000\",\"9F1C\":\"\",\"DF8130\":\"0d\",\"DF8131\":\"00080000080020000004000004002000000100000100200000020000020020000000000000000700\",\"9F06\":\"a0000000043060\",\"DF810C\":\"02\",\"DF811E\":\"10\",\"DF812C\":\"00\",\"9F35\":\"14\",\"DF811A\":\"9f6a04\",\"9F33\":\"a06800\",\"DFC309\":\"00\"}}},\"A0000000041010\":{\"name\":\"MasterCard\",\"aid\":\"A0000000041010\",\"emvTags\":{\"tags\":{\"DF8125\":\"000000050000\",\"DF8126\":\"000000020000\",\"9F6D\":\"0001\",\"DF8124\":\"000000030000\",\"DF8130\":\"0d\",\"DF8131\":\"00080000080020000004000004002000000100000100200000020000020020000000000000000700\",\"9F06\":\"a0000000041010\",\"DF810C\":\"02\",\"DF811E\":\"10\",\"DF812C\":\"00\",\"9F35\":\"14\",\"DF811A\":\"9f6a04\",\"9F33\":\"a06800\",\"DFC309\":\"00\"}}},\"A0000000031010\":{\"name\":\"Visa CR/DB\",\"aid\":\"A0000000031010\",\"emvTags\":{\"tags\":{\"DF810C\":\"03\",\"9F40\":\"6000005001\",\"9F1B\":\"00002710\",\"DFDE01\":\"9f660480000000\",\"9F33\":\"a06800\",\"DFC309\":\"00\",\"9F06\":\"a0000000031010\"}}}}},\"CHIP\":{\"params\":{},\"emvTags\":{\"tags\":{\"9F40\":\"6000b03001\",\"9F01\":\"123456123456\",\"9F35\":\"22\",\"9F1A\":\"0616\",\"9F33\":\"60f0c8\",\"9F39\":\"05\",\"9F15\":\"1234\"}},\"emvApplications\":{\"A0000000045010\":{\"name\":\"MasterCard\",\"aid\":\"A0000000045010\",\"emvTags\":{\"tags\":{\"DFC003\":\"fc50aca000\",\"DFC002\":\"fc50acf800\",\"DFC001\":\"0000000000\",\"9F1B\":\"00000000\",\"DFC006\":\"9f3704\",\"DFC005\":\"9f02065f2a029a039c0195059f3704\",\"9F09\":\"0002\"}}},\"A0000000032010\":{\"name\":\"Visa Electron\",\"aid\":\"A0000000032010\",\"emvTags\":{\"tags\":{\"DFC003\":\"dc4000a800\",\"DFC002\":\"dc4004f800\",\"DFC001\":\"0010000000\",\"9F1B\":\"00000000\",\"DFC006\":\"9f3704\",\"DFC005\":\"9f02065f2a029a039c0195059f3704\",\"9F09\":\"008c\"}}},\"A0000000034010\":{\"name\":\"Visa\",\"aid\":\"A0000000034010\",\"emvTags\":{\"tags\":{\"DFC003\":\"dc4000a800\",\"DFC002\":\"dc4004f800\",\"DFC001\":\"0010000000\",\"9F1B\":\"00000000\",\"DFC006\":\"9f3704\",\"DFC005\":\"9f02065f2a029a039c0195059f3704\",\"9F09\":\"008c\"}}},\"A0000000043010\":{\"name\":\"MasterCard\",\"aid\":\"A0000000043010\",\"emvTags\":{\"tags\":{\"DFC003\":\"fc50aca000\",\"DFC002\":\"fc50acf800\",\"DFC001\":\"0000000000\",\"9F1B\":\"00000000\",\"DFC006\":\"9f3704\",\"DFC005\":\"9f02065f2a029a039c0195059f3704\",\"9F09\":\"0002\"}}},\"A0000000044010\":{\"name\":\"MasterCard\",\"aid\":\"A0000000044010\",\"emvTags\":{\"tags\":{\"DFC003\":\"fc50aca000\",\"DFC002\":\"fc50acf800\",\"DFC001\":\"0000000000\",\"9F1B\":\"00000000\",\"DFC006\":\"9f3704\",\"DFC005\":\"9f02065f2a029a039c0195059f3704\",\"9F09\":\"0002\"}}},\"A0000000035010\":{\"name\":\"Visa\",\"aid\":\"A0000000035010\",\"emvTags\":{\"tags\":{\"DFC003\":\"dc4000a800\",\"DFC002\":\"dc4004f800\",\"DFC001\":\"0010000000\",\"9F1B\":\"00000000\",\"DFC006\":\"9f3704\",\"DFC005\":\"9f02065f2a029a039c0195059f3704\",\"9F09\":\"008c\"}}},\"A0000000043060\":{\"name\":\"Maestro\",\"aid\":\"A0000000043060\",\"emvTags\":{\"tags\":{\"DF8125\":\"000000050000\",\"DF8126\":\"000000030000\",\"9F6D\":\"0001\",\"9F7E\":\"\",\"DF8124\":\"000000030000\",\"9F1B\":\"00000000\",\"9F1C\":\"\",\"DF8130\":\"0d\",\"DF8131\":\"00080000080020000004000004002000000100000100200000020000020020000000000000000700\",\"9F06\":\"a0000000043060\",\"9F09\":\"0002\",\"DF810C\":\"02\",\"DFC003\":\"fc50aca000\",\"DF811E\":\"10\",\"DF812C\":\"00\",\"DFC002\":\"fc50acf800\",\"DFC001\":\"0000000000\",\"DF811A\":\"9f6a04\",\"9F35\":\"14\",\"DFC006\":\"9f3704\",\"DFC005\":\"9f02065f2a029a039c0195059f3704\",\"9F33\":\"a06800\",\"DFC309\":\"00\"}}},\"A0000000041010\":{\"name\":\"MasterCard\",\"aid\":\"A0000000041010\",\"emvTags\":{\"tags\":{\"DFC003\":\"fc50aca000\",\"DFC002\":\"fc50acf800\",\"DFC001\":\"0000000000\",\"9F1B\":\"00000000\",\"DFC006\":\"9f3704\",\"DFC005\":\"9f02065f2a029a039c0195059f3704\",\"9F09\":\"0002\"}}},\"A0000000049999\":{\"name\":\"MasterCard\",\"aid\":\"A0000000049999\",\"emvTags\":{\"tags\":{\"DFC003\":\"fc50aca000\",\"DFC002\":\"fc50acf800\",\"DFC001\":\"0000000000\",\"9F1B\":\"00000000\",\"DFC006\":\"9f3704\",\"DFC005\":\"9f02065f2a029a039c0195059f3704\",\"9F09\":\"0002\"}}},\"A0000000042010\":{\"name\":\"MasterCard\",\"aid\":\"A0000000042010\",\"emvTags\":{\"tags\":{\"DFC003\":\"fc50aca000\",\"DFC002\":\"fc50acf800\",\"DFC001\":\"0000000000\",\"9F1B\":\"00000000\",\"DFC006\":\"9f3704\",\"DFC005\":\"9f02065f2a029a039c0195059f3704\",\"9F09\":\"0002\"}}},\"A0000000031010\":{\"name\":\"Visa CR/DB\",\"aid\":\"A0000000031010\",\"emvTags\":{\"tags\":{\"DFC003\":\"dc4000a800\",\"DFC002\":\"dc4004f800\",\"DFC001\":\"0010000000\",\"9F1B\":\"00000000\",\"DFC006\":\"9f3704\",\"DFC005\":\"9f02065f2a029a039c0195059f3704\",\"9F09\":\"008c\"}}}}}}}";
        // The result has the same type as the contact variant, so getParametrization treats both
        // branches alike.
        return gson.fromJson(jsonString, POSTerminalParametrizationResponse.class);
    }

    /**
     * Upper-casing means letter case in the serial never affects the match. For example, "613abc"
     * and "613ABC" both start with MIRIVO_CONTACT_PREFIX. A null serial would throw here, but the
     * only caller reaches this point after getParametrization has already checked for null.
     */
    private boolean checkPrefixMatching(String serialNumber, String prefix) {
        return serialNumber.toUpperCase().startsWith(prefix);
    }

    private POSTerminalParametrizationResponse getNeededTerminalParametrization(@NonNull String terminalSerialNumber) {
        // The contact prefix is tested first. Since the two prefixes differ in their first digit,
        // swapping the order would not change which branch any serial takes.
        if (checkPrefixMatching(terminalSerialNumber, MIRIVO_CONTACT_PREFIX)) {
            return getOldMirivoParametrization();
        } else if (checkPrefixMatching(terminalSerialNumber, MIRIVO_CONTACTLESS_PREFIX)) {
            return getContactlessMirivoParametrization();
        } else {
            // getParametrization does not catch this, so an unsupported serial fails the whole
            // request, including its user part, rather than returning a response without terminal
            // parameters.
            throw new IllegalArgumentException("Terminal is not supported");
        }
    }
}
