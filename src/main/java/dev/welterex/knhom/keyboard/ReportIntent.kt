package dev.welterex.knhom.keyboard

import android.content.Intent
import android.net.Uri

/**
 * An ACTION_VIEW intent that opens the prefilled report form in a browser.
 */
fun reportIntent(report: Report): Intent =
    Intent(Intent.ACTION_VIEW, Uri.parse(report.url()))
        .addCategory(Intent.CATEGORY_BROWSABLE)
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
