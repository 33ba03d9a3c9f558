package com.pridalia.nexo.network.converter.xml.persister

import java.io.BufferedReader
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter

internal class XmlToCompactModeConverter {
    fun compact(prettyXml: ByteArrayOutputStream): ByteArrayOutputStream = compact(ByteArrayInputStream(prettyXml.toByteArray()))

    /**
     * Each line is trimmed and joined with no separator, so whitespace at line ends inside text
     * content is lost too. The reader and writer use UTF-8.
     */
    fun compact(prettyXml: InputStream): ByteArrayOutputStream =
        ByteArrayOutputStream().also { stream ->
            BufferedReader(InputStreamReader(prettyXml, Charsets.UTF_8)).use { reader ->
                OutputStreamWriter(stream, Charsets.UTF_8).use { writer ->
                    var line = reader.readLine()
                    while (line != null) {
                        writer.append(line.trim())
                        line = reader.readLine()
                    }
                }
            }
        }
}
