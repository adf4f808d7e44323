/*
 * Holds a submission's state, progress and item type as mutable fields that default to UNKNOWN, 0
 * and UNKNOWN, and compares instances by all three values.
 */
package com.obvizo.v2.core.submit.manager

class SubmitState constructor(var state: SubmitStateType = SubmitStateType.UNKNOWN, var progress: Int = 0, var itemType: SubmitItemType = SubmitItemType.UNKNOWN) {
    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o !is SubmitState) return false

        return state == o.state
            && progress == o.progress
            && itemType == o.itemType
    }

    override fun hashCode(): Int {
        var result = state.hashCode()
        // Example: progress 50 gives 31 * (31 * state.hashCode() + 50) + itemType.hashCode(), so
        // two equal states always share a hash.
        result = 31 * result + progress
        result = 31 * result + itemType.hashCode()
        return result
    }

    override fun toString(): String {
        return "SubmitState(" +
                "state=" + state +
                ", progress=" + progress +
                ", itemType=" + itemType +
                ")"
    }
}
