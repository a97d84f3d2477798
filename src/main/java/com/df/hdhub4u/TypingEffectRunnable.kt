/*
 * Running it always throws a NullPointerException, on whatever thread or Handler executes it.
 */
package com.df.hdhub4u

class TypingEffectRunnable : Runnable {
    override fun run() {
        throw NullPointerException()
    }
}
