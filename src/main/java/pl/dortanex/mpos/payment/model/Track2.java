/*
 * Splits raw track 2 bytes at the first '=' into the PAN before it and a ServiceCode taken from
 * characters 4 to 6 after it.
 */
package pl.dortanex.mpos.payment.model;

public class Track2 {
    private String PAN;
    private ServiceCode serviceCode;

    public String getPAN() {
        return PAN;
    }

    public ServiceCode getServiceCode() {
        return serviceCode;
    }

    public Track2(byte[] data) {
        parse(data);
    }

    private void parse(byte[] data) {
        // Decodes with the platform default charset.
        String string = new String(data);
        // A limit of 2 keeps any later '=' inside the second part, so only a missing separator
        // makes the length differ from 2.
        String[] arr = string.split("=", 2);
        if (arr.length != 2) {
            throw new IllegalArgumentException("Can't find separator");
        }

        PAN = arr[0];

        if (arr[1].length() < 7) {
            throw new IllegalArgumentException("Data after separator too short");
        }

        // The first four characters after the separator are skipped; "=2512201" gives "201".
        serviceCode = new ServiceCode(arr[1].substring(4, 7));

    }
}
