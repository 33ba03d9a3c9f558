package pl.dorlavio.payapp.app2app.exception

/**
 * Wyjątek integracyjny.
 *
 * @param msg komunikat.
 */
class IntegrationException(msg: String) : Exception(msg)
