// Stand-in for androidx.compose.ui.platform.LocalContext and LocalConfiguration (Compose UI for Android). The stand-in
// Compose host (androidx.activity.compose.ComposeHost) provides the activity and its configuration.
package androidx.compose.ui.platform

import android.content.Context
import android.content.res.Configuration
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.staticCompositionLocalOf

val LocalContext = staticCompositionLocalOf<Context> { error("CompositionLocal LocalContext not present") }

val LocalConfiguration = compositionLocalOf<Configuration> { error("CompositionLocal LocalConfiguration not present") }
