/*
 * Single-method contract the CVM strategies implement to yield one computed result.
 */
package pl.dortanex.mpos.mobile.payment.reader.mirivo.contactless.tags;

interface Strategy<Result> {

    Result getResult();
}
