/*
 * Loads an image from a nullable URL with Coil and shows a local drawable until the load succeeds.
 * The request carries a listener whose only non-empty callback is onError, which logs the URL and
 * the throwable message under one tag and prints the stack trace. SubcomposeAsyncImage then picks
 * what to draw from the painter state, so the placeholder and the loaded image share the same
 * modifier and slot.
 */
package com.telletro.kds.ui.widget

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImage
import coil.compose.SubcomposeAsyncImageContent
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult
import com.telletro.kds.R
import com.telletro.kds.util.log.LocalLog

@Composable
fun WidgetNetImage(
    modifier: Modifier = Modifier,
    url: String? = null,
    placeHolder: Int = R.drawable.default_image,
    scale: ContentScale = ContentScale.Fit
) {
    val context = LocalContext.current
    // The url goes to data() as it is, so a null url still builds a request and the result is
    // decided by Coil.
    val request = ImageRequest.Builder(context).data(url)
        .listener(object: ImageRequest.Listener {
            override fun onStart(request: ImageRequest) {

            }
            override fun onCancel(request: ImageRequest) {

            }
            override fun onError(request: ImageRequest, result: ErrorResult) {
                // The debug line names the URL and the error line gives the reason, so a failed
                // load can be matched to its source in the log.
                LocalLog.d("Coil-WidgetNetImage" , "Error: $url")
                result.throwable.printStackTrace()
                LocalLog.e("Coil-WidgetNetImage" , "Error: ${result.throwable.message}")
            }
            override fun onSuccess(request: ImageRequest, result: SuccessResult) {

            }
        }).build()

    SubcomposeAsyncImage(
        model = request,
        contentDescription = "",
        modifier = modifier,
        contentScale = scale,
    ) {
        // Show the placeholder for every state except a successful load
        when (painter.state) {
            is AsyncImagePainter.State.Loading -> {
                SubcomposeAsyncImageContent(
                    painter = painterResource(id = placeHolder)
                )
            }

            is AsyncImagePainter.State.Success -> {
                // With no painter argument this draws the loaded result, scaled by the
                // contentScale given to SubcomposeAsyncImage.
                SubcomposeAsyncImageContent()
            }

            else -> {
                // The else branch covers the Empty and Error states, so a failed load keeps
                // showing placeHolder instead of leaving blank space.
                SubcomposeAsyncImageContent(
                    painter = painterResource(id = placeHolder)
                )
            }
        }
    }
}
