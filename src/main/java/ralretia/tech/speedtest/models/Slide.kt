/*
 * Wraps one mutable Int image value, with no other state.
 */
package ralretia.tech.speedtest.models

class Slide(
    var image: Int
) {

}
