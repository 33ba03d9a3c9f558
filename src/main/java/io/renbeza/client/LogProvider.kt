package io.renbeza.client

/** Loggerを持つインターフェース。
 * */
public interface LogProvider {

    /**
     * ログ取得。
     * */
    val log: Logger
}
