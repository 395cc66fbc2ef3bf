// Stand-in for KCEF (dev.datlag:kcef). The real library downloads a Chromium build at start, which
// these machines cannot reach; this one only prepares its folders and reports the outcome.
package dev.datlag.kcef

import java.io.File
import java.io.IOException

object KCEF {
    fun init(
        builder: KCEFBuilder.() -> Unit,
        onError: (Throwable?) -> Unit,
        onRestartRequired: () -> Unit,
    ) {
        val config = KCEFBuilder().apply(builder)
        for (folder in listOfNotNull(config.installFolder, config.settings.cachePath?.let(::File))) {
            if (!folder.mkdirs() && !folder.isDirectory) {
                onError(IOException("Cannot create $folder"))
                return
            }
        }
        config.progress.initialized()
    }

    /** Nothing to release: the stand-in starts no browser. */
    fun disposeBlocking() {}
}

class KCEFBuilder {
    internal var installFolder: File? = null
    internal val progress = Progress()
    internal val settings = Settings()

    fun installDir(folder: File) {
        installFolder = folder
    }

    fun progress(block: Progress.() -> Unit) = progress.block()

    fun settings(block: Settings.() -> Unit) = settings.block()

    class Progress {
        internal var initialized: () -> Unit = {}

        /** Never called back: the stand-in downloads nothing. */
        fun onDownloading(action: (Float) -> Unit) {}

        fun onInitialized(action: () -> Unit) {
            initialized = action
        }
    }

    class Settings {
        var cachePath: String? = null
    }
}
