/*
 * Base for classes that run coroutines; each subclass must supply coroutineContext.
 */
package app.scope

import kotlinx.coroutines.CoroutineScope

abstract class ScopedBase : CoroutineScope
