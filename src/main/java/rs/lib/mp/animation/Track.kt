package rs.lib.mp.animation

/**
 * Frame counter of one animation track: while playing it advances at [fps], then either wraps
 * (loop) or stops on its last frame and calls [onFinish].
 */
class Timeline(val frameCount: Int, val isLoop: Boolean, var fps: Float = 24f) {
    var frame = 0
        set(value) {
            // frameCount must be at least 1; with 0, coerceIn throws because 0..-1 is empty.
            field = value.coerceIn(0, frameCount - 1)
        }
    var isPlaying = false
    var onFinish: (() -> Unit)? = null
    private var frameTime = 0f

    fun tick(deltaMs: Long) {
        if (!isPlaying) return
        // Example: at 24 fps a 50 ms tick adds 1.2 frames; one frame is stepped and 0.2 carries
        // over.
        frameTime += deltaMs * fps / 1000f
        // A long delta can step several frames in one tick.
        while (frameTime >= 1f) {
            frameTime -= 1f
            if (frame < frameCount - 1) {
                frame++
            } else if (isLoop) {
                frame = 0
            } else {
                isPlaying = false
                // Leftover time is dropped so that a replay starts on a whole frame.
                frameTime = 0f
                onFinish?.invoke()
                return
            }
        }
    }

    fun rewind() {
        frameTime = 0f
        frame = 0
    }
}

/** A named animation of an actor (for example a horse's "graze_left"). */
class Track(val name: String, frameCount: Int, loop: Boolean) {
    val timeline = Timeline(frameCount, loop)

    val isPlaying: Boolean
        get() = timeline.isPlaying

    fun play() {
        timeline.isPlaying = true
    }

    /** Holds the track on its current frame. */
    fun stop() {
        timeline.isPlaying = false
    }
}

/** The tracks of one actor; exactly one of them is selected and shown at a time. */
class TrackStack {
    private val tracks = LinkedHashMap<String, Track>()
    var selectedTrack: Track? = null
        private set
    var onSelect: ((Track) -> Unit)? = null

    fun add(track: Track) {
        tracks[track.name] = track
    }

    /** Stops the current track and plays [name] from its first frame. */
    fun selectTrackByName(name: String): Track {
        // An unknown name throws before the current track is touched.
        val track = tracks[name] ?: throw IllegalArgumentException("track not found: $name")
        // The previous track stops on its current frame and is not rewound.
        selectedTrack?.stop()
        selectedTrack = track
        track.timeline.rewind()
        track.play()
        onSelect?.invoke(track)
        return track
    }

    fun tick(deltaMs: Long) {
        selectedTrack?.timeline?.tick(deltaMs)
    }
}
