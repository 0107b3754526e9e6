// Stand-in for androidx.work.Worker, its Result and WorkerParameters (androidx.work:work-runtime): a unit of
// background work whose doWork() reports its Result.
package androidx.work

import android.content.Context

class WorkerParameters

abstract class Worker(context: Context, workerParams: WorkerParameters) {
    abstract fun doWork(): Result

    open class Result {
        companion object {
            @JvmStatic
            fun success(): Result = Result()
        }
    }
}
