/*
 * Builds the park landscape. doInit creates a view with a skyline, a season book that holds every
 * scene part, a wind model and, when a sound manager exists, a sound controller. Parts are added
 * to the season book one after another with parallax distances from 200 to 600. An egg hunt part
 * is added only when the context holder reports an egg hunt. Play changes are forwarded to the
 * wind model and the sound controller, and disposal releases both before the base class.
 */
package app.main.landscape.builtin.park;

import java.util.ArrayList;

import rs.lib.mp.Range;
import rs.lib.mp.display.Point;

import app.main.landscape.builtin.park.bridge.BridgePart;
import app.main.landscape.builtin.park.lake.LakePart;
import app.main.landscape.builtin.park.reeds.ReedsPart;

import yo.lib.gl.effects.halloween.HalloweenPumpkinPart;
import yo.lib.gl.stage.landscape.Landscape;
import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.gl.stage.landscape.LandscapeView;
import yo.lib.gl.stage.landscape.SkyLine;
import yo.lib.gl.stage.landscape.parts.AirCoveredPart;
import yo.lib.gl.stage.landscape.parts.BirdsPart;
import yo.lib.gl.stage.landscape.parts.SnowmanPart;
import yo.lib.gl.stage.landscape.parts.SpriteTreeSeasonBook;
import yo.lib.gl.stage.landscape.parts.StaticObjectPart;
import yo.lib.gl.stage.landscape.parts.airplane.AirplanesPart;
import yo.lib.gl.stage.landscape.parts.balloon.BalloonsPart;
import yo.lib.gl.stage.landscape.parts.horse.HorseWalkingArea;
import yo.lib.gl.stage.landscape.parts.horse.WalkingHorsesPart;
import yo.lib.gl.stage.util.DynamicWindModel;

public class SeasonalLandscape extends Landscape {
	private DynamicWindModel windModel;
	private LandscapeSoundController soundController;
	public ReedsPart reedsPart;

	public DynamicWindModel getWindModel() {
		return this.windModel;
	}

	@Override
	protected void doDispose() {
		// Assumes doInit has run, since windModel is only set there.
		this.windModel.dispose();
		this.windModel = null;
		LandscapeSoundController controller = this.soundController;
		// Null when the context had no sound manager at init.
		if (controller != null) {
			controller.dispose();
		}

		super.doDispose();
	}

	@Override
	protected void doInit() {
		LandscapeView view = new LandscapeView(this);
		view.setParallaxDistanceToLand(200);
		setView(view);
		// The points run left to right from x 0 to 960, with y between 680 and 760.
		SkyLine skyLine = new SkyLine(new Point[]{new Point(0, 745), new Point(105, 745), new Point(230, 680),
				new Point(320, 680), new Point(480, 760), new Point(630, 730), new Point(710, 740), new Point(770, 690),
				new Point(960, 726)});

		view.setSkyLine(skyLine);
		SpriteTreeSeasonBook seasonBook = new SpriteTreeSeasonBook("seasonBook");
		seasonBook.setServerResidenceForNativeLandscape(this, 0);
		view.landPart.add(seasonBook);

		// Created before the parts and given the current play state, so wind starts running or
		// paused to match the landscape; the sound controller below reuses this same model.
		this.windModel = new DynamicWindModel();
		this.windModel.setContext(getContext());
		this.windModel.setPlay(isPlay());

		StoneForegroundPart stoneForegroundPart = new StoneForegroundPart();
		seasonBook.add(stoneForegroundPart);

		LakePart lakePart = new LakePart();
		seasonBook.add(lakePart);

		BridgePart bridgePart = new BridgePart();
		bridgePart.setParallaxDistance(400f);
		seasonBook.add(bridgePart);

		ReedsPart reedsPart = new ReedsPart();
		reedsPart.setParallaxDistance(400);
		this.reedsPart = reedsPart;
		seasonBook.add(this.reedsPart);

		// The far layers use parallax 600 and snowInWinter; their numeric constructor argument is
		// 800 for the far forest, field and right forest and 600 for the centre ground.
		StaticObjectPart farForest = new StaticObjectPart("farForest_mc", 800);
		farForest.setParallaxDistance(600);
		farForest.snowInWinter = true;
		seasonBook.add(farForest);

		StaticObjectPart farField = new StaticObjectPart("farField_mc", 800);
		farField.setParallaxDistance(600);
		farField.snowInWinter = true;
		seasonBook.add(farField);

		StaticObjectPart farRightForest = new StaticObjectPart("farRightForest_mc", 800);
		farRightForest.setParallaxDistance(600);
		farRightForest.snowInWinter = true;
		seasonBook.add(farRightForest);

		StaticObjectPart centerGround = new StaticObjectPart("centerGround_mc", 600);
		centerGround.setParallaxDistance(600);
		centerGround.snowInWinter = true;
		seasonBook.add(centerGround);

		// The nearer static objects below use parallax 400 and leave snowInWinter unset.
		LandscapePart smallTrees = new StaticObjectPart("smallTrees_mc", 600);
		smallTrees.setParallaxDistance(400);
		seasonBook.add(smallTrees);

		LandscapePart pagoda = new StaticObjectPart("pagoda_mc", 600);
		pagoda.setParallaxDistance(400);
		seasonBook.add(pagoda);

		LandscapePart bridgeReflections = new StaticObjectPart("bridgeReflection_mc", 400);
		bridgeReflections.setParallaxDistance(400);
		seasonBook.add(bridgeReflections);

		LandscapePart leftWaterStones = new StaticObjectPart("leftWaterStones_mc", 400);
		leftWaterStones.setParallaxDistance(400);
		seasonBook.add(leftWaterStones);

		LandscapePart rightWaterStones = new StaticObjectPart("rightWaterStones_mc", 400);
		rightWaterStones.setParallaxDistance(400);
		seasonBook.add(rightWaterStones);

		LandscapePart piles = new StaticObjectPart("piles_mc", 400);
		piles.setParallaxDistance(400);
		seasonBook.add(piles);

		LandscapePart bridge = new StaticObjectPart("bridge_mc", 400);
		bridge.setParallaxDistance(400);
		seasonBook.add(bridge);

		LandscapePart middleGround = new MiddleGroundPart();
		middleGround.setParallaxDistance(400);
		seasonBook.add(middleGround);

		AirCoveredPart rightGround = new AirCoveredPart("rightGround_mc", 400, 600);
		rightGround.setParallaxDistance(400);
		rightGround.snowInWinter = true;
		seasonBook.add(rightGround);
		// Birds name bridge_mc, the same object the horses part names, and get their vector height
		// of 150 only after being added.
		BirdsPart birds = new BirdsPart(300, "birds_mc", "bridge_mc");
		birds.setParallaxDistance(600);
		seasonBook.add(birds);
		birds.setVectorHeight(150);

		AirplanesPart airplanes = new AirplanesPart();
		airplanes.yRange = new Range(400, 700);
		airplanes.distanceRange = new Range(1000, 2500);
		seasonBook.add(airplanes);
		BalloonsPart balloons = new BalloonsPart("balloons", "farForest_mc");
		// Ground level is 825 vector units times the view's vector scale, e.g. 0.5 gives 412.5;
		// 825 is also the horses' walking y.
		balloons.setGroundLevel(825 * getView().getVectorScale());
		seasonBook.add(balloons);

		SnowmanPart snowmanPart = new SnowmanPart("snowman");
		snowmanPart.vectorX = 720;
		snowmanPart.vectorY = 850;
		seasonBook.add(snowmanPart);
		snowmanPart.setParallaxDistance(600);
		addHorses(seasonBook);

		HalloweenPumpkinPart pumpkin = new HalloweenPumpkinPart(260);
		pumpkin.x = 920;
		pumpkin.y = 930;
		pumpkin.scaleRadiusPercent = 0.1F;
		pumpkin.identityScale = 1;
		seasonBook.add(pumpkin);
		// EggHuntPart puts its egg inside rightWaterStones_mc, which is added above.
		if (this.getContext().landscapeContextHolder.isEggHunt()) {
			seasonBook.add(new EggHuntPart());
		}

		// Without a sound manager no controller is made, which is why doDispose and doPlayChange
		// check for null. setPlay comes first so the controller starts in the landscape's play
		// state. start then subscribes to context changes and plays the initial state.
		if (this.getContext().soundManager != null) {
			this.soundController = new LandscapeSoundController(this.getContext(), this.windModel);
			this.soundController.setPlay(this.isPlay());
			this.soundController.start();
		}
	}

	/**
	 * Adds one walking area from vector x 0 to 500 at y 825 that can be entered only from the
	 * left. The horses use distance and parallax 600 with a distance scale of 1.2.
	 */
	private void addHorses(LandscapePart seasonBook) {
		WalkingHorsesPart walkingHorsesPart = new WalkingHorsesPart("horse_mc", "bridge_mc");
		ArrayList<HorseWalkingArea> areas = new ArrayList<>();
		HorseWalkingArea stones = new HorseWalkingArea();
		stones.leftEntrance = true;
		stones.rightEntrance = false;
		stones.leftBorder = 0;
		stones.rightBorder = 500;
		stones.y = 825;
		areas.add(stones);
		walkingHorsesPart.areas = areas;

		walkingHorsesPart.setDistance(600);
		walkingHorsesPart.setParallaxDistance(600);
		walkingHorsesPart.distanceScale = 1.2F;
		seasonBook.add(walkingHorsesPart);
	}

	@Override
	protected void doPlayChange(boolean value) {
		this.windModel.setPlay(value);
		LandscapeSoundController controller = this.soundController;
		if (controller != null) {
			controller.setPlay(value);
		}
	}
}
