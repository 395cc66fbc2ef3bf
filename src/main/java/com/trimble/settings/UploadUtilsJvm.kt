package com.trimble.settings

import documentRoot
import java.io.File

object UploadUtilsJvm {
    /** Creates the folder that keeps backups of uploads. */
    fun initBackups() {
        File(documentRoot, "uploads/backups").mkdirs()
    }
}
