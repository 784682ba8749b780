package ralretia.tech.speedtest.util

class Event<out T>(private val content: T) {

    /**
     * Changes only from false to true, on the first getContentIfNotHandled call.
     */
    var hasBeenHandled = false
        private set // Allow external read but not write

    /**
     * Returns the content, can be null and prevents its reuse by its observer.
     */
    fun getContentIfNotHandled(): T? {
        // After the first call every later call returns null; use peekContent to read again.
        return if (hasBeenHandled) {
            null
        } else {
            hasBeenHandled = true
            content
        }
    }

    /**
     * Returns the content whether it has been handled or not
     */
    fun peekContent(): T = content

    override fun toString(): String {
        return "Event(content=$content, hasBeenHandled=$hasBeenHandled)"
    }

    companion object {
        /**
         * Creates a wrapped event for an error
         */
        fun createErrorEvent(message: String): Event<String> = Event(message)
    }

}
