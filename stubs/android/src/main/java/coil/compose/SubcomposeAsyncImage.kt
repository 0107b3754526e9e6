// Stand-in for coil.compose.SubcomposeAsyncImage, SubcomposeAsyncImageScope, SubcomposeAsyncImageContent and
// AsyncImagePainter with its states (coil-compose 2). Remote images are a device: nothing is fetched, so a request
// with data stays Loading (its listener gets onStart) and one without data is an Error (its listener gets onError);
// the content lambda decides what shows, and the image painter itself draws nothing.
package coil.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult

class AsyncImagePainter internal constructor() : Painter() {
    var state: State by mutableStateOf<State>(State.Empty)
        internal set

    /**
     * The size stays Unspecified here, unlike Coil's painter, which reports the size of the loaded
     * image.
     */
    override val intrinsicSize: Size
        get() = Size.Unspecified

    override fun DrawScope.onDraw() {}

    sealed class State {
        abstract val painter: Painter?

        data object Empty : State() {
            override val painter: Painter? get() = null
        }

        data class Loading(override val painter: Painter?) : State()
        data class Success(override val painter: Painter, val result: SuccessResult) : State()
        data class Error(override val painter: Painter?, val result: ErrorResult) : State()
    }
}

interface SubcomposeAsyncImageScope : BoxScope {
    val painter: AsyncImagePainter
    val contentDescription: String?
    val contentScale: ContentScale
}

@Composable
fun SubcomposeAsyncImage(
    model: Any?,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Fit,
    content: @Composable SubcomposeAsyncImageScope.() -> Unit
) {
    val painter = remember(model) { AsyncImagePainter().also { start(it, model) } }
    Box(modifier) {
        val scope = object : SubcomposeAsyncImageScope, BoxScope by this {
            override val painter = painter
            override val contentDescription = contentDescription
            override val contentScale = contentScale
        }
        scope.content()
    }
}

/**
 * A bare null model that is not an ImageRequest leaves the state at Empty and calls no listener
 * here, while Coil ends such a load in Error.
 */
private fun start(painter: AsyncImagePainter, model: Any?) {
    val request = model as? ImageRequest
    val data = if (request != null) request.data else model
    if (data == null) {
        val error = NullPointerException("The request's data is null.")
        if (request != null) {
            painter.state = AsyncImagePainter.State.Error(null, ErrorResult(request, error))
            request.listener?.onError(request, ErrorResult(request, error))
        }
    } else {
        painter.state = AsyncImagePainter.State.Loading(null)
        request?.let { it.listener?.onStart(it) }
    }
}

@Composable
fun SubcomposeAsyncImageScope.SubcomposeAsyncImageContent(
    modifier: Modifier = Modifier,
    painter: Painter = this.painter
) {
    Image(painter = painter, contentDescription = contentDescription, modifier = modifier, contentScale = contentScale)
}
