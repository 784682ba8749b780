/*
 * Wraps a result as success, loading or error, and an error's message goes into a one-shot Event.
 */
package ralretia.tech.speedtest.util

sealed class DataState<T>(
    var data: T? = null,
    var error: Event<String>? = null
) {
    class Success<T>(data: T?) : DataState<T>(data)
    class Loading<T> : DataState<T>()
    class Error<T>(message: String, data: T? = null) :
        DataState<T>(data, error = Event.createErrorEvent(message))
}
