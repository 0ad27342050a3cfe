/*
 * Tracks Retrofit asynchronous calls in a shared list while they are running, so
 * cancelPendingCalls can cancel all of them at once. Each call is added before dispatch and
 * removed after the caller's callback has run. Extension enqueue, enqueueCall and request all
 * follow this path. Errors are turned into ErrorBody codes: 1 for not found, 10 for a socket
 * timeout and 11 for any other failure.
 */
package com.bramerel.map.mapxusmap

import com.bramerel.map.mapxusmap.api.services.model.SearchResult
import com.bramerel.map.mapxusmap.services.model.ErrorBody
import java.net.SocketTimeoutException
import java.util.concurrent.CopyOnWriteArrayList
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

abstract class CallTracker {

    val notFoundError = ErrorBody(
        1,
        SearchResult.ERRORNO.RESULT_NOT_FOUND.toString()
    )

    fun notFoundError() = notFoundError

    /**
     * A copy-on-write list lets callbacks on other threads remove entries while cancelPendingCalls
     * is iterating.
     */
    private val activeCalls = CopyOnWriteArrayList<Call<*>>()

    fun <E> Call<E>.enqueue(
        onSuccess: (Call<E>, Response<E>) -> Unit,
        onFailure: (Call<E>, Throwable) -> Unit
    ) {
        // Adding the call before dispatch means a cancel issued right after enqueue still reaches
        // it.
        activeCalls.add(this)

        // This resolves to Call's own member enqueue, because members take precedence over
        // extensions, so it does not recurse.
        enqueue(object : Callback<E> {
            override fun onResponse(call: Call<E>, response: Response<E>) {
                onSuccess.invoke(call, response)
                // Untrack the call this callback was registered on
                activeCalls.remove(this@enqueue)
            }

            override fun onFailure(call: Call<E>, t: Throwable) {
                onFailure.invoke(call, t)
                activeCalls.remove(this@enqueue)
            }
        })
    }

    /**
     * The JvmName avoids a JVM signature clash with the extension, which also compiles to
     * enqueue(Call, Function2, Function2).
     */
    @JvmName("enqueueCall")
    fun <E> enqueue(
        call: Call<E>,
        onSuccess: (Call<E>, Response<E>) -> Unit,
        onFailure: (Call<E>, Throwable) -> Unit
    ) = call.enqueue(onSuccess, onFailure)

    fun <E> request(
        call: Call<E>,
        onSuccess: (Call<E>, Response<E>) -> Unit,
        onFailure: (Call<E>, Throwable) -> Unit
    ) = call.enqueue(onSuccess, onFailure)

    /**
     * For example, a SocketTimeoutException maps to code 10, while an IOException or any other
     * throwable maps to 11.
     */
    fun Throwable.toErrorBody(): ErrorBody {
        return if (this is SocketTimeoutException) {
            ErrorBody(
                10,
                SearchResult.ERRORNO.NETWORK_TIME_OUT.toString()
            )
        } else {
            ErrorBody(
                11,
                SearchResult.ERRORNO.NETWORK_ERROR.toString()
            )
        }
    }

    fun cancelPendingCalls() {
        if (activeCalls.isEmpty()) return

        activeCalls.filter { !it.isCanceled }.forEach { it.cancel() }
        // Clears every tracked call. Each reports its cancellation later through onFailure, and its
        // removal then does nothing.
        activeCalls.clear()
    }
}
