/*
 * Mimics Android's AsyncTask with coroutines: execute launches a GlobalScope job on the main
 * dispatcher that calls onPreExecute, runs doInBackground on the default dispatcher, then calls
 * onPostExecute or onCancelled back on the main thread. publishProgress posts onProgressUpdate to
 * the main thread. The status field moves from PENDING to RUNNING to FINISHED, so an instance runs
 * at most once. cancel sets the shared isCancelled flag and cancels the job, which the callbacks
 * check.
 */
package com.drabenia.architecture.common.asynctask

import androidx.annotation.IntDef
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 *  协程仿Android-AsyncTask的用法，简洁一些。
 */

abstract class CoroutinesAsyncTask<Params, Progress, Result>(private val taskName: String) {

    object TaskType {
        const val PENDING = 0
        const val RUNNING = 1
        const val FINISHED = 2

        @Retention(AnnotationRetention.SOURCE)
        @IntDef(
                PENDING,
                RUNNING,
                FINISHED
        )
        annotation class Type
    }

    @TaskType.Type
    private var status = TaskType.PENDING

    private var isCancelled: Boolean = false
    private var job: Job? = null

    private val externalScope = GlobalScope
    private val mainDispatcher = Dispatchers.Main
    private val defaultDispatcher = Dispatchers.Default


    @Suppress("UNUSED")
    protected abstract fun doInBackground(vararg params: Params): Result?


    /**
     * 在doInBackground()内，通过该方法更新主线程中进度
     */
    fun publishProgress(vararg progress: Progress) {
        // Each update is a separate coroutine, and isCancelled is read when it runs, so an update
        // queued before cancel() is dropped.
        externalScope.launch(mainDispatcher) {
            if (!isCancelled) {
                onProgressUpdate(*progress)
            }
        }
    }


    @Suppress("UNUSED_PARAMETER")
    protected open fun onPreExecute() {
    }

    @Suppress("UNUSED_PARAMETER")
    protected open fun onPostExecute(result: Result?) {
    }

    @Suppress("UNUSED_PARAMETER")
    protected open fun onCancelled() {
    }

    @Suppress("UNUSED_PARAMETER")
    protected open fun onProgressUpdate(vararg values: Progress) {
    }

    fun execute(vararg params: Params): CoroutinesAsyncTask<Params, Progress, Result> {

        when (status) {
            // Any second call throws; for example, execute after cancel() hits the FINISHED
            // branch.
            TaskType.RUNNING -> throw IllegalStateException("$taskName, Cannot execute task:" + " the task is already running.")
            TaskType.FINISHED -> throw IllegalStateException("$taskName, Cannot execute task:" + " the task has already been executed." + "(a task can be executed only once)")
            TaskType.PENDING -> status = TaskType.RUNNING
        }

        job = externalScope.launch(mainDispatcher) {

            //onPreExecute
            if (!isCancelled && isActive) {
                onPreExecute()
            }

            var result: Result? = null
            var t: Throwable? = null
            // An Exception from doInBackground, including the CancellationException from
            // job.cancel(), is swallowed and leaves result null; only other Throwables are kept in
            // t and rethrown after the callbacks.
            try {
                withContext(defaultDispatcher) {
                    //doInBackground
                    if (!isCancelled && isActive) {
                        result = doInBackground(*params)
                    }
                }
            } catch (e: Exception) {
                //异常由协程代码块处理
            } catch (throwable: Throwable) {
                t = throwable
            }

            //onPostExecute
            status = TaskType.FINISHED
            // After job.cancel() isActive is false, so only onCancelled runs from here.
            if (isCancelled) {
                onCancelled()
            } else if (isActive) {
                onPostExecute(result)
            }

            //将子线程错误抛到主线程进行处理
            t?.also { throw it }
        }

        return this
    }

    /**
     * 注意：这里协程调用cancel()会立即抛异常，而不是等所有子线程代码执行完。
     */
    fun cancel() {
        // The flag is set before job.cancel() so the coroutine's checks choose onCancelled over
        // onPostExecute.
        isCancelled = true
        status = TaskType.FINISHED

        job?.cancel()
    }
}
