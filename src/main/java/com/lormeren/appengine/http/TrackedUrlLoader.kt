/*
 * Wraps a UrlLoader so that each request ends as one LoadStatus, is recorded in LoadMetrics and is
 * delivered as either a Gson-parsed object or a LoadError. execute marks the start, then in the
 * loader's callback checks the HTTP status, the body and the parse in that order. Whichever
 * outcome comes first sets the metrics status.
 */
package com.lormeren.appengine.http

import com.google.gson.Gson

class TrackedUrlLoader(request: Request, timeoutInSec: Int?) {
    private val urlLoader = UrlLoader(request, timeoutInSec)
    /**
     * LoadMetrics keeps the first outcome it receives, so a second execute on the same loader
     * keeps the earlier status unless metrics is replaced.
     */
    var metrics = LoadMetrics()

    fun <T> execute(classOfT: Class<T>, onSuccess : (T) -> Unit, onFailure : (LoadError) -> Unit) {
        this.metrics.onLoadStarted()
        this.urlLoader.execute { response ->

            fun onErrorWithStatus(loadStatus: LoadStatus) {
                this.metrics.onLoadError(loadStatus)
                onFailure(LoadError(loadStatus))
            }

            // Only exactly 200 is treated as success; other 2xx codes such as 204 go to the error
            // branch.
            if (response.httpStatus == 200) {
                val body = response.body
                if (body == null) {
                    onErrorWithStatus(LoadStatus.NULL_RESPONSE_BODY_ERROR);
                } else {
                    if (body.isEmpty()) {
                        onErrorWithStatus(LoadStatus.EMPTY_RESPONSE_BODY_ERROR);
                    } else {
                        try {
                            // Success is recorded only after parsing, so a DESERIALIZING_ERROR
                            // is what metrics record when the body cannot be parsed.
                            val result = Gson().fromJson(body, classOfT)
                            this.metrics.onLoadSuccess()
                            onSuccess(result)
                        } catch (e: Exception) {
                            onErrorWithStatus(LoadStatus.DESERIALIZING_ERROR);
                        }

                    }
                }
            } else {
                // A transport-level error keeps its own status and message, for example TIMEOUT.
                if (response.error != null) {
                    val loadError = response.error.toLoadError()
                    this.metrics.onLoadError(loadError.status)
                    onFailure(loadError)
                } else {
                    // This path reports a generic error and records it in metrics.
                    val loadError = Response.ResponseError(Response.ResponseErrorStatus.GENERIC_ERROR, "").toLoadError()
                    this.metrics.onLoadError(loadError.status)
                    onFailure(loadError)
                }
            }
        }
    }

    /**
     * Maps a response error status onto LoadStatus and keeps its message; a null status becomes
     * ERROR with no message.
     */
    private fun Response.ResponseError.toLoadError() : LoadError {
        return when(this.status) {
            Response.ResponseErrorStatus.TIMEOUT -> LoadError(LoadStatus.TIMEOUT, this.msg)
            Response.ResponseErrorStatus.GENERIC_ERROR -> LoadError(LoadStatus.ERROR, this.msg)
            null -> LoadError(LoadStatus.ERROR)
        }
    }

    class LoadError(val status: LoadStatus, val msg: String? = null)
}
