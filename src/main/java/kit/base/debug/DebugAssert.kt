package kit.base.debug

import base.lib.debug.Assertions

/** Reports [message] when [condition], the bad state its caller names, holds (see [Assertions]). */
object DebugAssert {
    @JvmStatic
    fun check(condition: Boolean, message: String?): Boolean = Assertions.check(!condition, message)
}
