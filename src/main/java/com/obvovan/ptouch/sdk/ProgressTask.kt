/*
 * Wraps a natively managed progress task. The constructor registers a task under the given name
 * and keeps the returned id, which every later call passes to the native side. Any non-success
 * result code from a native call goes to handleResult. There it is logged as an error and
 * otherwise dropped, so no method reports failure to its caller. The native task is removed when
 * this object is finalized.
 */
package com.obvovan.ptouch.sdk

import com.obvovan.sdk.lmprinter.Log

class ProgressTask(private val name: String) {
    var taskId: Int = 0
        private set

    init {
        taskId = JNIWrapper.ProgressRegisterTaskJNI(name)
    }

    enum class ErrorCode(val id: Int) {
        Success(0),
        TaskNotFound(-1),
        InvalidArgument(-2)
    }

    interface Callback {
        fun onProgress(name: String, progress: Int)
    }

    private fun handleResult(resultCode: Int, message: String) {
        if (resultCode != ErrorCode.Success.id) {
            Logging.sendLogWithLevelV4(
                Log.Level.Error,
                message,
                resultCode,
                Logging.getCurrentFileName(),
                Logging.getCurrentLine()
            )

            when (resultCode) {
                ErrorCode.TaskNotFound.id -> {}
                ErrorCode.InvalidArgument.id -> {}
            }
        }
    }

    private fun removeTask() {
        val result = JNIWrapper.ProgressRemoveTaskJNI(taskId)
        handleResult(result, "Failed to remove task")
    }

    fun addCallBack(callback: Callback) {
        val result = JNIWrapper.ProgressAddCallBackJNI(taskId, callback)
        handleResult(result, "Failed to add callback")
    }

    // Unregisters the native task when this object is collected.
    protected fun finalize() {
        removeTask()
    }

    fun getTotal(): Int {
        val total = JNIWrapper.ProgressGetTotalJNI(taskId)
        // A negative value is read as an error code, not a count. It is logged and 0 is returned,
        // so a caller cannot tell a failure from a zero total.
        if (total < 0) {
            handleResult(total, "Failed to get total")
            return 0
        }
        return total
    }

    fun setTotal(total: Int) {
        // Negative totals never reach native code; they are logged locally as InvalidArgument
        // (-2).
        if (total < 0) {
            handleResult(ErrorCode.InvalidArgument.id, "Failed to set total")
            return
        }
        val result = JNIWrapper.ProgressSetTotalJNI(taskId, total)
        handleResult(result, "Failed to set total")
    }

    fun updateProgress(progress: Int) {
        val result = JNIWrapper.ProgressUpdateProgressJNI(taskId, progress)
        handleResult(result, "Failed to update progress")
    }
}
