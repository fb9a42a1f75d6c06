/*
 * Carries an event type name and an optional payload of any type.
 */
package org.dortevel.viewdsl

class SegmentEvent {
    var eventType: String

    var data: Any? = null

    constructor(eventType: String) {
        this.eventType = eventType
    }
}
