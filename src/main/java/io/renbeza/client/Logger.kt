package io.renbeza.client

/**
 * A logger of messages and errors.
 */
public interface Logger {

    /**
     * Logs this [message] with its [args].
     * ログ出力。
     * */
    operator fun invoke(message: String, vararg args: Any): Logger

    /**
     * Logs the [throwable] and this [message] with its [args].
     * */
    operator fun invoke(throwable: Throwable?, message: String, vararg args: Any): Logger

    /**
     * Logs this [message] with its [args].
     * ログ出力。
     * */
    fun log(message: String, vararg args: Any): Logger

    /**
     * Logs the [throwable] and this [message] with its [args] as an error.
     * */
    fun err(throwable: Throwable?, message: String, vararg args: Any): Logger

    /**
     * Return a logger configured with this [tag].
     * */
    infix fun withTag(tag: String): Logger

    /**
     * Return a logger configured with this [tag].
     * */
    operator fun plus(tag: String): Logger
}
