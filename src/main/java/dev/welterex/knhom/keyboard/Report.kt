/*
 * Holds what was typed and offered, plus optional context, and turns it into a report-form address
 * whose values are UTF-8 form-encoded in a fixed order.
 */
package dev.welterex.knhom.keyboard

import java.net.URLEncoder

/**
 * Base address of the report form; [Report.url] appends the non-empty fields as query parameters.
 */
private const val REPORT_FORM = "https://keyboard-reports.example/report"

data class Report(
    val typed: String,
    val offered: String,
    val platform: String = "android",
    val app: String? = null,
    val data: String? = null,
) {

    /**
     * Null and empty values both drop out; if every field does, the result is the base address
     * ending in a bare question mark.
     */
    fun url(): String = listOf(
        "typed" to typed,
        "offered" to offered,
        "platform" to platform,
        "app" to app,
        "data" to data,
    ).filterNot { it.second.isNullOrEmpty() }
        .joinToString(prefix = "$REPORT_FORM?", separator = "&") { (name, value) ->
            "$name=${URLEncoder.encode(value, "UTF-8")}"
        }
}
