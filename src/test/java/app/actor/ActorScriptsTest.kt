/*
 * Checks how an actor runs Walk scripts from its ticker: pausing, queueing with runNextScript,
 * hand-over at a control point or on finishing, replacement by runScript, and disposal on exit or
 * stage removal. Time moves forward only through StageKit.idle, which idles the main looper.
 */
package app.actor

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rs.lib.mp.render.gl.StageView

@RunWith(RobolectricTestRunner::class)
class ActorScriptsTest {
    private val kit = StageKit()

    @Test
    fun scriptsRunFromTheTickerAndHandOverThroughTheActor() {
        val actor = kit.actor()
        kit.stage.addChild(actor)
        val a = Walk(actor)
        actor.runScript(a)
        kit.idle(200)
        assertTrue("ticks reach the script: ${a.walked}", a.walked in 150..200)

        // a paused actor pauses its script, and the pause is not made up later
        actor.setPlay(false)
        assertFalse(a.isPlay())
        val before = a.walked
        kit.idle(200)
        assertEquals(before, a.walked)
        actor.setPlay(true)
        kit.idle(50)
        // Up to one StageView.FRAME_MS beyond the 50 idled ms is allowed, but none of the 200 ms
        // spent paused.
        assertTrue(a.walked - before in 1..50 + StageView.FRAME_MS)

        // queued while a runs; a control point cuts a short and starts b
        val b = Walk(actor, limit = 100)
        actor.runNextScript(b)
        assertFalse(b.isStarted)
        // controlPoint is where a queued script takes over: a is cancelled and b becomes the
        // actor's script.
        actor.controlPoint()
        assertTrue(a.isCancelled)
        assertSame(b, actor.script)

        // b finishes by itself and hands over to the queued c
        val c = Walk(actor)
        actor.runNextScript(c)
        // b's limit of 100 ms is reached within the 200 idled, so it finishes itself.
        kit.idle(200)
        assertTrue(b.isFinished && !b.isCancelled)
        assertSame(c, actor.script)

        // runScript replaces c at once
        val d = Walk(actor)
        actor.runScript(d)
        assertTrue(c.isCancelled)
        assertSame(d, actor.script)

        var exits = 0
        var disposals = 0
        actor.onExit.add { exits++ }
        actor.onDisposed.add { disposals++ }
        // exited is expected to fire onExit and onDisposed once each, dispose the actor, cancel
        // its script and take it off the stage.
        actor.exited()
        assertEquals(1, exits)
        assertEquals(1, disposals)
        assertTrue(actor.isDisposed())
        assertTrue("dispose cancels the script", d.isCancelled)
        assertNull(actor.parent)
    }

    @Test
    fun cancelledScriptDoesNotHandOverButFinishedOneDoes() {
        val actor = kit.actor()
        kit.stage.addChild(actor)
        val a = Walk(actor)
        val queued = Walk(actor)
        actor.runScript(a)
        actor.runNextScript(queued)
        a.cancel()
        assertFalse(queued.isStarted)
        // After a cancel the actor has no script, and the queued one is never started.
        assertNull(actor.script)

        val b = Walk(actor)
        val next = Walk(actor)
        actor.runScript(b)
        actor.runNextScript(next)
        b.finish()
        // next is expected to be running right after b.finish(), with no idling or control point
        // in between.
        assertTrue(next.isRunning)
        assertSame(next, actor.script)

        // an idle actor does not queue: the next script starts at once
        actor.isIdle = true
        val now = Walk(actor)
        actor.runNextScript(now)
        // The running next is cancelled for now at once, with no control point needed.
        assertTrue(next.isCancelled)
        assertSame(now, actor.script)
    }

    @Test
    fun stageRemovalDisposesOnlyAutodisposingActors() {
        val kept = kit.actor()
        val auto = kit.actor().also { it.autodispose = true }
        kit.stage.addChild(kept)
        kit.stage.addChild(auto)
        kit.stage.removeChild(kept)
        kit.stage.removeChild(auto)
        assertFalse(kept.isDisposed())
        // Both were removed the same way; only autodispose decides which one is disposed.
        assertTrue(auto.isDisposed())

        // without toDisposeOnExit an exit is only reported
        kept.toDisposeOnExit = false
        kept.exited()
        assertFalse(kept.isDisposed())
    }
}
