package dev.welterex.knhom.keyboard

/**
 * MIME type for the settings file.
 */
private const val JSON = "application/json"

/**
 * Request codes for the export and import results.
 */
private const val EXPORT = 1

private const val IMPORT = 2
