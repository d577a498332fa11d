package yo.lib.gl.town.train

import yo.lib.gl.stage.landscape.LandscapeView

/**
 * A train of carriages painted in one colour, with doorways between them or not, whose seats are
 * taken by [passengerDensity] (0 empty .. 1 nearly full).
 */
class PassengerTrain(landscapeView: LandscapeView) : Train(landscapeView) {
    /**
     * Meant as 0..1; nothing here clamps it.
     */
    var passengerDensity = 0.5f
    var carriageColor = 0x4F7F5A
    var haveDoorways = true
}
