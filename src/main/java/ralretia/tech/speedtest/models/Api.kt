/*
 * Server list backed by ArrayList, with an index-based removal helper.
 */
package ralretia.tech.speedtest.models

class Api : ArrayList<ApiItem>(){
    /**
     * Returns the removed item and shifts later items down; throws on an out-of-range index.
     */
    fun remove_2(i: Int): ApiItem {
        return removeAt(i)
    }
}
