/*
 * Holds a seekable position range with mutable fields, so its limits can be changed in place.
 */
package fi.lanrovia.hbx.api.mediaplayer.datastructures

/**
 * Min pos can be used with negative values.
 */

data class SeekLimits(var mMinPos: Int,
                      var mMaxPos: Int,
                      var mMaxIsEnd: Boolean) {
  override fun toString(): String {
    return "SeekLimits(mMinPos=$mMinPos, mMaxPos=$mMaxPos, mMaxIsEnd=$mMaxIsEnd)"
  }
  /**
   * Both ends are inclusive: with limits -5 and 100, targets -5 and 100 pass, but 101 fails.
   */
  fun validSeekTarget(target: Int) : Boolean {
    return if(target >= mMinPos && target <= mMaxPos) {
      true
    } else {
      false
    }
  }
}
