package fi.lanrovia.hbx.api.hal.datastructures.forms

/**
 * op holds the lowercase wire name, e.g. REPLACE -> "replace".
 */
enum class PatchOperation(val op: String) {
    // "add", "move", "replace", "remove"
    ADD("add"),
    MOVE("move"),
    REPLACE("replace"),
    REMOVE("remove")
}
