/*
 * Locates the app title string and the window icon through this class's class loader; text
 * resolves a string through stringResource, so it can only be called from composable code.
 */
package com.trimble.shared.resources

import androidx.compose.runtime.Composable
import dev.icerock.moko.resources.ImageResource
import dev.icerock.moko.resources.StringResource
import dev.icerock.moko.resources.compose.stringResource

/** The shared resources, in the shape that moko-resources' generator gives them. */
object SharedRes {
    private val classLoader = SharedRes::class.java.classLoader

    object strings {
        val app_title = StringResource(classLoader, "localization/comtrimblesharedresources_mokoBundle", "app_title")
    }

    object images {
        val ic_unity_field = ImageResource(classLoader, "images/ic_unity_field.png")
    }
}

@Composable
fun StringResource.text(): String = stringResource(this)
