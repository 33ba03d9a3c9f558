package pl.welrilin.p24lib.transfer.direct;

import java.io.Serializable;

import pl.welrilin.p24lib.transfer.passage.PassageCart;
import pl.welrilin.p24lib.util.APISecure;

/**
 * Holds parameters for a P24 transaction. Contains both required and optional values.
 * Construct an instance using a {@code TransactionParams.Builder}, which validates the required values.
 */
@APISecure
public class TransactionParams implements Serializable {

    /**
     * Builder constructs {@code TransactionParams} object.
     * It also performs validation of the given values.
     */
    @APISecure
    public static final class Builder {

        /**
         * Unset builder fields keep Java defaults (0 for ints, null for Strings). build()
         * therefore rejects a builder whose merchantId, amount, crc, country, email, currency or
         * sessionId was never set.
         */
        private int merchantId;
        private String crc;
        private int amount;
        private String currency;
        private String description;
        private String email;
        private String country;
        private String client;
        private String address;
        private String zip;
        private String city;
        private String phone;
        /**
         * Overrides replace this default. language is never validated, so language(null) yields a
         * null language.
         */
        private String language = "pl";
        /**
         * method, timeLimit and shipping default to 0 and are passed on without any range check.
         */
        private int method;
        private String urlStatus;
        private int timeLimit;
        /* Default channel value */
        private int channel = 65;
        private int shipping;
        private String transferLabel;
        private String sessionId;
        private PassageCart passageCart;

        public Builder() { }

        public Builder address(String address) {
            this.address = address;
            return this;
        }

        /**
         * passageCart() also calls this. Whichever of the two is called last decides the amount.
         */
        public Builder amount(int amount) {
            this.amount = amount;
            return this;
        }

        /**
         * Checks run in this order and the first broken rule throws IllegalArgumentException, so
         * no instance is created. Description and urlStatus may be left unset. Every other
         * validated field is required. Fields that are not validated here may stay null or 0.
         */
        public TransactionParams build() {
            ParamValidator.validateMerchantId(merchantId);
            ParamValidator.validateCrc(crc);
            ParamValidator.validateAmount(amount);
            ParamValidator.validateCountry(country);
            ParamValidator.validateEmail(email);
            ParamValidator.validateCurrency(currency);
            ParamValidator.validateDescription(description);
            ParamValidator.validateUrlStatus(urlStatus);
            ParamValidator.validateSessionId(sessionId);

            // Values are copied at this point, so the builder can be changed and built again. The
            // PassageCart object itself is shared with the builder and with every instance built
            // from it.
            return new TransactionParams(this);
        }

        /**
         * Sets allowed P24 payment channels for this transaction.
         *
         * @param channel Payment channels value
         */
        public Builder channel(int channel) {
            this.channel = channel;
            return this;
        }

        /**
         * Sets city of origin.
         *
         * @param city String, city
         */
        public Builder city(String city) {
            this.city = city;
            return this;
        }

        /**
         * Sets client name and surname.
         *
         * @param client Customer's name and surname
         */
        public Builder client(String client) {
            this.client = client;
            return this;
        }

        /**
         * Sets country of origin.
         *
         * @param country String, country of origin ({@value ParamValidator#P24_COUNTRY_LEN} characters)
         */
        public Builder country(String country) {
            this.country = country;
            return this;
        }

        /**
         * Sets checksum value.
         *
         * @param crc Checksum value, must not be empty
         */
        public Builder crc(String crc) {
            this.crc = crc;
            return this;
        }

        /**
         * Sets currency for this transaction.
         *
         * @param currency String, currency ({@value ParamValidator#P24_CURRENCY_LEN} characters)
         */
        public Builder currency(String currency) {
            this.currency = currency;
            return this;
        }

        /**
         * Sets transaction description.
         *
         * @param description String, description
         */
        public Builder description(String description) {
            this.description = description;
            return this;
        }

        /**
         * Sets customer e-mail address.
         *
         * @param email String, e-mail address (max {@value ParamValidator#P24_MAIL_MAX_LEN} characters)
         */
        public Builder email(String email) {
            this.email = email;
            return this;
        }

        /**
         * Sets language of Welrilin transfer page. Defaults to "pl".
         *
         * @param language String, ISO-639 alpha-2 code
         */
        public Builder language(String language) {
            this.language = language;
            return this;
        }

        /**
         * Sets unique merchant ID.
         *
         * @param merchantId Merchant ID, int greater than 0
         */
        public Builder merchantId(int merchantId) {
            this.merchantId = merchantId;
            return this;
        }

        /**
         * Sets method for pre-selecting payment channel on p24 user interface.
         *
         * @param method payment method id
         */
        public Builder method(int method) {
            this.method = method;
            return this;
        }

        /**
         * Sets a passage cart object to be sent along with the transaction.
         * Also sets the amount to the cart's summary price.
         *
         * @param passageCart Passage cart with items to be registered
         */
        public Builder passageCart(PassageCart passageCart) {
            this.passageCart = passageCart;
            // The amount is the cart sum at this moment. For example, items with target amounts
            // 500 and 250 give 750. Items added to the cart later do not change it. A null cart
            // throws NullPointerException here, after the field has already been assigned.
            return amount(passageCart.getSummaryPrice());
        }

        /**
         * Sets customer's phone number.
         *
         * @param phone String, phone number
         */
        public Builder phone(String phone) {
            this.phone = phone;
            return this;
        }

        /**
         * Sets session ID. It should be unique for each transaction.
         *
         * @param sessionId String, unique session ID
         */
        public Builder sessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }
        
        /**
         * Sets allowed shipping options.
         *
         * @param shipping shipping value
         */
        public Builder shipping(int shipping) {
            this.shipping = shipping;
            return this;
        }

        /**
         * Sets time limit for this transaction.
         *
         * @param timeLimit int, time limit
         */
        public Builder timeLimit(int timeLimit) {
            this.timeLimit = timeLimit;
            return this;
        }

        /**
         * Sets transfer label.
         *
         * @param transferLabel String, transfer label
         */
        public Builder transferLabel(String transferLabel) {
            this.transferLabel = transferLabel;
            return this;
        }

        /**
         * Sets url to be triggered to confirm transaction result.
         *
         * @param urlStatus URL to confirm transaction result.
         *  Should always start with http:// or https://
         */
        public Builder urlStatus(String urlStatus) {
            this.urlStatus = urlStatus;
            return this;
        }

        /**
         * Sets customer's zip code.
         *
         * @param zip String, zip code
         */
        public Builder zip(String zip) {
            this.zip = zip;
            return this;
        }
    }

    /**
     * These fields are set only by the constructor and have no setters. A built instance keeps its
     * values, apart from the contents of the shared PassageCart.
     */
    private int merchantId;
    private String crc;
    private int amount;
    private String currency;
    private String description;
    private String email;
    private String country;
    private String client;
    private String address;
    private String zip;
    private String city;
    private String phone;
    private String language;
    private int method;
    private String urlStatus;
    private int timeLimit;
    private int channel;
    private int shipping;
    private String transferLabel;
    private String sessionId;
    private PassageCart passageCart;

    /**
     * Only the Builder can call this. It performs no checks of its own and relies on build()
     * having validated first.
     */
    private TransactionParams(Builder builder) {
        merchantId = builder.merchantId;
        crc = builder.crc;
        sessionId = builder.sessionId;
        amount = builder.amount;
        currency = builder.currency;
        description = builder.description;
        email = builder.email;
        country = builder.country;
        client = builder.client;
        address = builder.address;
        zip = builder.zip;
        city = builder.city;
        phone = builder.phone;
        language = builder.language;
        method = builder.method;
        urlStatus = builder.urlStatus;
        timeLimit = builder.timeLimit;
        channel = builder.channel;
        shipping = builder.shipping;
        transferLabel = builder.transferLabel;
        passageCart = builder.passageCart;
    }

    public String getAddress() {
        return address;
    }

    public int getAmount() {
        return amount;
    }

    public int getChannel() {
        return channel;
    }

    public String getCity() {
        return city;
    }

    public String getClient() {
        return client;
    }

    public String getCountry() {
        return country;
    }

    public String getCrc() {
        return crc;
    }

    public String getCurrency() {
        return currency;
    }

    public String getDescription() {
        return description;
    }

    public String getEmail() {
        return email;
    }

    public String getLanguage() {
        return language;
    }

    public int getMerchantId() {
        return merchantId;
    }

    public int getMethod() {
        return method;
    }

    /**
     * This is the same cart object given to the builder, or null if none was set.
     */
    public PassageCart getPassageCart() {
        return passageCart;
    }

    public String getPhone() {
        return phone;
    }

    public String getSessionId() {
        return sessionId;
    }

    public int getShipping() {
        return shipping;
    }

    public int getTimeLimit() {
        return timeLimit;
    }

    public String getTransferLabel() {
        return transferLabel;
    }

    public String getUrlStatus() {
        return urlStatus;
    }

    public String getZip() {
        return zip;
    }
}
