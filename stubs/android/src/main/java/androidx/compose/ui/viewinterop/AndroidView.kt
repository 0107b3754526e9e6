// Stand-in for androidx.compose.ui.viewinterop.AndroidView (Compose UI for Android). The view is made once by
// [factory] and given to [update] after each composition; it is not drawn: a plain placeholder box takes its place.
package androidx.compose.ui.viewinterop

import android.view.View
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import android.content.Context

@Composable
fun <T : View> AndroidView(factory: (Context) -> T, modifier: Modifier = Modifier, update: (T) -> Unit = {}) {
    val context = LocalContext.current
    val view = remember(context) { factory(context) }
    SideEffect { update(view) }
    Box(modifier.background(Color.LightGray))
}
