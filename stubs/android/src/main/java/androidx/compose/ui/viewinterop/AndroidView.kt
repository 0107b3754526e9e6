// Stand-in for androidx.compose.ui.viewinterop.AndroidView (Compose UI for Android). The view is made once by
// [factory], given to [update] after each composition and joins the activity's views while composed; it is not
// drawn (it has no size there): a plain placeholder box takes its place.
package androidx.compose.ui.viewinterop

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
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
    DisposableEffect(view) {
        val parent = (context as? Activity)?.findViewById<ViewGroup>(android.R.id.content)
        parent?.addView(view, ViewGroup.LayoutParams(0, 0))
        onDispose { parent?.removeView(view) }
    }
    Box(modifier.background(Color.LightGray))
}
