/*
 * Wraps a display object as a scene actor positioned in world coordinates (x, y, z), which an
 * optional projector maps to screen position and depth scale. It also mirrors the content
 * horizontally according to direction and flip settings, drives the current script from a ticker,
 * and turns pointer events into press, drag and tap notifications. Scripts are started at once
 * through runScript, or queued through runNextScript; a queued script starts at a control point or
 * when the current one finishes without being cancelled. The logical scale (_scaleX, _scaleY) is
 * kept apart from the scale actually applied to the display, which updateDobScale recomputes
 * whenever direction, flip, depth or scale changes. The projector should be set before the actor
 * is added, since doAdded subscribes to its projection changes and doRemoved unsubscribes.
 */
package app.actor

import rs.lib.mp.Config
import rs.lib.Projector
import rs.lib.mp.Console
import rs.lib.mp.display.DisplayObject
import rs.lib.mp.display.DisplayObjectContainer
import rs.lib.mp.display.DisplayUtils
import rs.lib.mp.display.Point
import rs.lib.mp.display.PointerEvent
import rs.lib.mp.display.Rectangle
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventDispatcher
import rs.lib.mp.event.EventListener
import rs.lib.mp.Platform
import rs.lib.mp.time.Ticker
import rs.lib.script.Script
import rs.lib.signal.Signal

/**
 * A null content is rejected in init with a RuntimeException, so content is non-null for the whole
 * lifetime.
 */
open class Actor(content: DisplayObject?) : DisplayObjectContainer() {

    @JvmField
    var content: DisplayObject

    private var locationTransform: LocationTransform? = null
    @JvmField
    var autodispose = false
    var ax = 0f
    var createDragScript: ((Actor) -> ActorScript)? = null
    /**
     * Directions 2 and 3 give directionSign 1 and all others -1; changing the value re-applies the
     * display scale.
     */
    open var direction: Int = 2
        set(value) {
            if (field == value) return
            field = value
            updateDobScale()
        }
    /**
     * Compared with direction in updateDobScale to decide whether the content must be mirrored.
     */
    var mcDirection: Int = 2
        set(value) {
            if (field == value) return
            field = value
            updateDobScale()
        }

    var height = 0f
    /**
     * Combined with the direction-based mirroring as an exclusive-or, so setting it on an already
     * mirrored actor turns the mirroring off; onFlipX fires only on a real change.
     */
    var isFlipX: Boolean = false
        set(value) {
            if (field == value) return
            field = value
            updateDobScale()
            onFlipX.dispatch(null)
        }

    var width = 0f

    /**
     * This signal is fired when script sends control point action
     */
    @JvmField
    var onControlPoint = Signal<Event>()

    /**
     * Fired when the actor has exited.
     */
    @JvmField
    val onExit = EventDispatcher<ActorEvent>()
    @JvmField
    var onFlipX = Signal<Event>()

    /**
     * Logical scale returned by getScale; the display scale also includes depth scale and
     * mirroring.
     */
    private var _scaleX: Float = 1.0f
    var isHorizontalDragged: Boolean = false

    private var isPlay = false
    var isVerticalDragged: Boolean = false
    var isZOrderUpdateEnabled: Boolean = false
        set(value) {
            if (field == value) return
            field = value
        }
    var projector: Projector? = null
    /**
     * Moves the finish listener from the old script to the new one and syncs play state; assigning
     * does not cancel the old script.
     */
    var script: Script? = null
        set(value) {
            if (field == value) return
            if (field != null) {
                field!!.onFinishSignal?.remove(onScriptFinish)
            }
            field = value
            if (value != null) {
                value.onFinishSignal?.add(onScriptFinish)
            }
            updateScriptPlay()
        }
    var targetVx: Float = 0f
    /**
     * Only one ticker is listened to at a time; setting null just unsubscribes.
     */
    var ticker: Ticker? = null
        set(value) {
            if (field == value) return
            if (field != null) {
                field!!.onTick?.remove(onTickerTick)
            }
            field = value
            if (value == null) {
                return
            }
            value.onTick.add(onTickerTick)
        }
    private var _scaleY: Float = 1.0f
    @JvmField
    var vx = 0f
    @JvmField
    var vy = 0f
    @JvmField
    var vz = 0f
    var isIdle: Boolean = false
    @JvmField
    var onDisposed = Signal<ActorEvent>()
    var dragScript: ActorScript? = null
    @JvmField
    var onPressChange = EventDispatcher<Any>()
    /**
     * Script waiting for a control point or for the current script to finish; at most one is held.
     */
    private var nextScript: Script? = null
    /**
     * World position; the display object is placed through the projector when one is set.
     */
    var worldX = 0f
        set(value) {
            if (field == value) return
            field = value
            if (locationTransform != null) throw NullPointerException()
            if (projector == null) {
                super.setX(value)
            } else {
                super.setX(projector!!.toScreenX(value, worldZ))
            }
        }
    var worldY = 0f
        set(value) {
            if (field == value) return
            field = value
            if (locationTransform != null) throw NullPointerException()
            if (projector == null) {
                super.setY(value)
            } else {
                super.setY(projector!!.toScreenY(value, worldZ))
            }
        }
    /**
     * Depth affects projection, so both screen coordinates are recomputed, then z-order (if
     * enabled) and depth scale.
     */
    var worldZ = 0f
        set(value) {
            if (field == value) return
            field = value
            if (projector != null) {
                super.setX(projector!!.toScreenX(worldX, value))
                super.setY(projector!!.toScreenY(worldY, value))
            }
            if (isZOrderUpdateEnabled) {
                updateZOrder()
            }
            updateDobScale()
        }
    /**
     * Non-null exactly while the pointer is pressed; onPressChange fires on press and release.
     */
    var dragStartPoint: Point? = null
        private set(value) {
            if (field == value) return
            field = value
            onPressChange.dispatch()
        }
    @JvmField
    var onTap = EventDispatcher<PointerEvent>()

    val container: DisplayObjectContainer
        get() = content as DisplayObjectContainer

    init {
        if (content == null) {
            throw RuntimeException("dob is null")
        }
        this.content = content
        this.isPlay = true
    }

    fun isDragged(): Boolean {
        return this.isHorizontalDragged || this.isVerticalDragged
    }

    fun isPressed(): Boolean = dragStartPoint != null

    /**
     * Only y is re-projected here when the projector reports a change.
     */
    private val onYProjectionChange = object : EventListener<Any> {
        override fun onEvent(value: Any?) {
            super@Actor.setY(checkNotNull(projector).toScreenY(worldY, worldZ))
        }
    }

    /**
     * Called from exited() before onExit is dispatched
     */
    protected open fun doExited() {}

    val directionSign: Int
        get() = if (direction != 2 && direction != 3) -1 else 1

    /**
     * Content is attached only while the actor itself is in a parent; doRemoved detaches it again.
     */
    override fun doAdded() {
        addChild(content)
        if (isZOrderUpdateEnabled) {
            updateZOrder()
        }
        super.doAdded()

        if (projector != null) {
            val projectionChange = projector!!.onProjectionChange
            projectionChange?.add(onYProjectionChange)
        }
    }

    /**
     * The queued script replaces the current one only if the current one is running; if it is
     * stopped, the queue is kept. If cancelling the current script leaves a new script in place,
     * the queued one also stays queued.
     */
    private fun handleControlPoint() {
        onControlPoint.dispatch(null)
        val nextScript = this.nextScript ?: return
        if (script != null) {
            if (!script!!.isRunning) return
            script!!.cancel()
            // new script may be started in Script cancel()
            if (script != null) return
        }
        this.nextScript = null
        startScript(nextScript)
    }

    protected open fun doPlayChange(play: Boolean) {

    }

    /**
     * Setting ticker to null unsubscribes the tick listener; the queue is dropped before the
     * running script is cancelled, so the finish handler cannot start it.
     */
    override fun doDispose() {
        if (ticker != null) {
            ticker = null
        }
        nextScript = null
        if (script != null) {
            if (script!!.isRunning) {
                script!!.cancel()
            }
            script = null
        }
        val event = ActorEvent("disposed", this)
        onDisposed.dispatch(event)
    }

    /**
     * Every pointer event is consumed. Down records the start point, clears drag flags and creates
     * a drag script once if a factory is set. Move flags an axis as dragged once displacement on
     * it exceeds Config.dragThreshold; e.g. threshold 10, start (100,100), move to (95,115) gives
     * dx 5, dy -15, so only vertical. Flags persist until the next down, and release counts as a
     * tap only if neither is set.
     */
    override fun doMotion(e: PointerEvent) {
        e.consumed = true
        if (e.isDown()) {
            dragStartPoint = Point(e.getX(), e.getY())
            isHorizontalDragged = false
            isVerticalDragged = false
            if (dragScript == null && createDragScript != null) {
                dragScript = createDragScript!!.invoke(this)
                // Clearing the reference on finish lets the next press create a fresh drag script.
                dragScript!!.setOnFinishCallbackFun { dragScript = null }
                dragScript!!.start()
            }
        } else if (e.isMove()) {
            val dragStartPoint = this.dragStartPoint ?: return
            val dragThreshold = Config.dragThreshold.toFloat()
            val dx = dragStartPoint.x - e.getX()
            val dy = dragStartPoint.y - e.getY()
            if (Math.abs(dx) > dragThreshold) {
                isHorizontalDragged = true
            }
            if (Math.abs(dy) > dragThreshold) {
                isVerticalDragged = true
            }
        } else if (e.isUp()) {
            dragStartPoint = null
        }
        // Play state is re-synced and the script gets the motion before any tap is raised.
        updateScriptPlay()
        if (script is ActorScript) {
            (script as ActorScript).motion(e)
        }
        if (!e.isUp()) return
        if (!isDragged()) {
            tap(e)
        }
    }

    protected open fun doTap(e: PointerEvent) {}

    /**
     * Order: subclass hook, then the current ActorScript, then onTap listeners.
     */
    fun tap(e: PointerEvent) {
        doTap(e)
        val script = this.script
        if (script is ActorScript) {
            script.tap(e)
        }
        onTap.dispatch(e)
    }

    override fun doRemoved() {
        if (content.parent != null) {
            removeChild(content)
        }
        // remove active projection event listener (if any)
        if (projector != null) {
            val projectionChange = projector!!.onProjectionChange
            projectionChange?.remove(onYProjectionChange)
        }
        super.doRemoved()
    }

    override fun doStageRemoved() {
        super.doStageRemoved()
        // Autodispose happens on leaving the stage, once.
        if (autodispose && !isDisposed()) {
            dispose()
        }
    }

    /**
     * Dispose actor on exit
     */
    @JvmField
    var toDisposeOnExit = true

    /**
     * Notifies that the actor has exited and disposes it if toDisposeOnExit is set
     */
    fun exited() {
        // Subclass hook runs before onExit listeners, and disposal happens last, so listeners
        // still see a live actor.
        doExited()
        val event = ActorEvent(EVENT_EXIT, this)
        onExit.dispatch(event)
        if (toDisposeOnExit) {
            dispose()
        }
    }

    /**
     * Scale actually set on the display object, including flip and projector scale
     */
    fun getDobScale(): Float {
        return super.getScaleX()
    }

    /**
     * Projector scale at the actor's depth, 1 without projector
     */
    val zScale: Float
        get() = if (projector == null) 1f else projector!!.scaleAt(worldZ)

    open fun isPlay(): Boolean {
        return isPlay
    }

    /**
     * Returns the logical x scale, unlike getScaleX, which returns the applied display scale.
     */
    override fun getScale(): Float {
        return _scaleX
    }

    override fun getScaleX(): Float {
        return super.getScaleX()
    }

    override fun getScaleY(): Float {
        return super.getScaleY()
    }

    fun reflectZ() {
        updateZOrder()
        updateDobScale()
    }

    fun runNextScript(s: Script) {
        runScript(s, true)
    }

    fun runScript(s: Script) {
        runScript(s, false)
    }

    fun setDobX(value: Float) {
        super.setX(value)
    }

    fun setDobY(value: Float) {
        super.setY(value)
    }

    fun setLocationTransform(t: LocationTransform) {
        if (locationTransform !== t) throw NullPointerException()
    }

    /**
     * Ignored if the script is already current or queued. Any other queued script is cancelled and
     * dropped. The new one is queued only when isNext is set, a script is running and the actor is
     * not idle; otherwise it starts now.
     */
    private fun runScript(nextScript: Script, isNext: Boolean) {
        if (script === nextScript) return
        if (this.nextScript === nextScript) return
        if (this.nextScript != null) {
            this.nextScript!!.cancel()
            this.nextScript = null
        }
        val currentScript = script
        if (isNext && currentScript != null && currentScript.isRunning && !isIdle) {
            this.nextScript = nextScript
            return
        }
        startScript(nextScript)
    }

    /**
     * The field is cleared before cancelling, which removes the finish listener, so the old
     * script's finish cannot start the queue.
     */
    private fun startScript(newScript: Script) {
        if (script != null) {
            val currentScript = this.script!!
            this.script = null
            currentScript.cancel()
        }

        script = newScript
        newScript.start()
    }

    /**
     * Example: direction 1, mcDirection 2, isFlipX false gives mirroring; with _scaleX 2 and
     * projector scale 0.5, display scaleX is -1 and scaleY (with _scaleY 2) is 1.
     */
    private fun updateDobScale() {
        var horFlip = direction != mcDirection && (direction == 1 || direction == 2)
        if (isFlipX && horFlip || !isFlipX && !horFlip) {
            horFlip = false
        } else {
            horFlip = true
        }
        var zScale = 1f
        if (projector != null) {
            zScale = projector!!.scaleAt(worldZ)
        }
        super.setScaleX(_scaleX * zScale * (if (horFlip) -1f else 1f))
        super.setScaleY(_scaleY * zScale)
    }

    /**
     * Keeps siblings ordered by descending depth by index: higher worldZ moves toward index 0.
     * Invisible children and non-actors with NaN pseudo-z are skipped; each scan stops at the
     * first comparable child that is already in order. Example: depths [5,3,1] with this actor
     * last at worldZ 4: index 1 (3) is passed, index 0 (5) stops the scan, so it moves to index 1,
     * giving [5,4,3].
     */
    fun updateZOrder() {
        if (parent == null) {
            return;
        }
        val parent = parent!!
        val children = parent.getChildren()
        val currentZOrder = children.indexOf(this)
        if (currentZOrder == -1) {
            Console.error("child is not inside parent")
        }
        var futureZOrder = currentZOrder

        // scan the children below this one
        var i = currentZOrder
        while (i != 0) {
            i -= 1
            val child = parent.getChildAt(i)
            if (!child.isVisible) continue
            var z = Float.NaN
            if (child is Actor) {
                z = child.worldZ
            } else if (child.getPseudoZ().isNaN()) continue else z = child.getPseudoZ()
            if (worldZ > z) {
                futureZOrder = i
            } else {
                break
            }
        }

        // scan the children above this one, then move the actor
        val zOrderBound = children.size
        i = currentZOrder
        while (i != zOrderBound - 1) {
            i += 1
            val child = parent.getChildAt(i)
            if (!child.isVisible) continue
            val childActor = child as? Actor
            val z = if (childActor != null) {
                childActor.worldZ
            } else if (!child.getPseudoZ().isNaN()) {
                child.getPseudoZ()
            } else {
                continue
            }
            if (worldZ < z) {
                futureZOrder = i
            } else {
                break
            }
        }

        if (currentZOrder == futureZOrder) return
        parent.addChildAt(
            this,
            futureZOrder
        )
    }

    /**
     * A value of -1 means a cap of 30 times the DPI scale. Width and height keep the full measured
     * size times scale, while the centred hit rectangle is capped so that its scaled size stays
     * within the limits. Example: DPI scale 2 (cap 60), scale 2, measured 50x20 gives width 100
     * and a 30x20 hit rect at (-15,-10).
     */
    @JvmOverloads
    fun autoSizeAndHitArea(maxWidth: Int = -1, maxHeight: Int = -1) {
        var maxWidth = maxWidth
        var maxHeight = maxHeight
        if (maxWidth == -1) {
            maxWidth = (Platform.dpiScale() * 30).toInt()
        }
        if (maxHeight == -1) {
            maxHeight = (Platform.dpiScale() * 30).toInt()
        }
        val size = Point()
        DisplayUtils.measureSize(content, size)
        this.width = size.x * getScale()
        this.height = size.y * getScale()
        size.x = size.x.coerceAtMost(maxWidth / getScale())
        size.y = size.y.coerceAtMost(maxHeight / getScale())
        this.setHitRect(Rectangle(-size.x / 2, -size.y / 2, size.x, size.y))
    }

    fun controlPoint() {
        handleControlPoint()
    }

    /**
     * Sets both logical axes; the display scale is then recomputed.
     */
    override fun setScale(value: Float) {
        this._scaleY = value
        this._scaleX = value
        updateDobScale()
    }

    override fun setScaleX(value: Float) {
        this._scaleX = value
        updateDobScale()
    }

    override fun setScaleY(value: Float) {
        this._scaleY = value
        updateDobScale()
    }

    /**
     * Reads the applied display x; writing converts back through the projector at the current
     * depth.
     */
    var screenX: Float
        get() {
            return super.getX()
        }
        set(value) {
            if (projector == null) {
                worldX = value
                return
            } else {
                worldX = (projector!!.toWorldX(value, worldZ))
            }
        }

    var screenY: Float
        get() {
            return super.getY()
        }
        set(value) {
            if (projector == null) {
                worldY = value
                return
            } else {
                worldY = (projector!!.toWorldY(value, worldZ))
            }
        }


    open fun tick(time: Long) {
        script?.tick(time)
    }

    /**
     * Ticks arriving after disposal are ignored.
     */
    private val onTickerTick = object : EventListener<Event> {
        override fun onEvent(value: Event?) {
            if (isDisposed()) return
            tick(checkNotNull(ticker).time)
        }
    }

    /**
     * Unsubscribes itself first. Only when the finished script is still the current one is it
     * cleared, and the queued script starts only if it finished without being cancelled.
     */
    private val onScriptFinish = object : EventListener<Script.ScriptEvent> {
        override fun onEvent(value: Script.ScriptEvent?) {
            val e = value as Script.ScriptEvent
            val dispatcher = e.script
            dispatcher.onFinishSignal.remove(this)
            if (script !== dispatcher) {
                // it's not an error - actor script could be replaced before finished, we cancel scripts
            } else {
                script = null
                if (!dispatcher.isCancelled) {
                    val next = nextScript
                    if (next != null) {
                        nextScript = null
                        startScript(next)
                    }
                }
            }
        }
    }

    /**
     * Play state is pushed to the script at once; the subclass hook is skipped while the actor is
     * being added to the stage.
     */
    open fun setPlay(value: Boolean) {
        if (this.isPlay == value) return
        isPlay = value
        updateScriptPlay()
        if (!this.addingToStage) {
            doPlayChange(value)
        }
    }

    private fun updateScriptPlay() {
        val isPlay = isPlay()
        if (script != null) {
            script!!.setPlay(isPlay)
        }
    }

    companion object {
        @JvmStatic
        fun getDobZ(dob: DisplayObject): Float {
            if (dob is Actor) {
                return dob.worldZ
            }
            return dob.getPseudoZ()
        }

        const val EVENT_EXIT = "exit"
    }
}
