/*
 * Lists the known payment processors. Each one carries a terminal prefix, which defaults to "N/A",
 * and a maximum POS reference length, which defaults to 32.
 */
package io.renbeza.client.domain

enum class PaymentProcessors (
    val terminalPrefix: String = "N/A",
    val posReferenceNumberMaxSize: Int = 32
): PaymentProcessor {

    AEVI( ),
    ELAVON(terminalPrefix = "ELVN"),
    JPMCHASE(),
    LAVEGO(),
    NETS(terminalPrefix = "ZPY", posReferenceNumberMaxSize = 18),
    PAYCORE(terminalPrefix = "PYCR", posReferenceNumberMaxSize = 0),
    PEP(terminalPrefix = "PEP0"),
    RAPYD(terminalPrefix = "VLTR"),
    SIA(terminalPrefix = "SIA0"),
    SWEDBANK(terminalPrefix = "SWDB", posReferenceNumberMaxSize = 23),
    TELECASH(),
    WORLDPAY();

    /**
     * The setter is private and nothing here changes it, so every constant reports false.
     */
    final override var unknown: Boolean = false
        private set

}
