/*
 * Fixed set of outcomes carried in CancellationResponse.resultCode.
 */
package pl.dorlavio.payapp.app2app.domain

enum class PaymentResponseResultCode {
    SUCCESS,
    USER_CANCELLED,
    TIMEOUT,
    HOST_DECLINED,
    DECLINED,
    WRONG_DATA,
    SUCCESS_SIGN_AUTHORIZATION
}
