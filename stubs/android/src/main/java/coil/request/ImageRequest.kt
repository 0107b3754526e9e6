// Stand-in for coil.request.ImageRequest, its Builder and Listener, SuccessResult and ErrorResult (coil 2). Remote
// images are a device: the request only carries its data and listener.
package coil.request

import android.content.Context

class ImageRequest private constructor(val context: Context, val data: Any?, val listener: Listener?) {

    interface Listener {
        fun onStart(request: ImageRequest) {}
        fun onCancel(request: ImageRequest) {}
        fun onError(request: ImageRequest, result: ErrorResult) {}
        fun onSuccess(request: ImageRequest, result: SuccessResult) {}
    }

    class Builder(private val context: Context) {
        private var data: Any? = null
        private var listener: Listener? = null

        fun data(data: Any?): Builder = apply { this.data = data }

        fun listener(listener: Listener?): Builder = apply { this.listener = listener }

        fun build(): ImageRequest = ImageRequest(context, data, listener)
    }
}

sealed class ImageResult {
    abstract val request: ImageRequest
}

class SuccessResult(override val request: ImageRequest) : ImageResult()

class ErrorResult(override val request: ImageRequest, val throwable: Throwable) : ImageResult()
