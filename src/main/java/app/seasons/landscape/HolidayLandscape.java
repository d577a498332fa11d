/*
 * Builds a seasonal landscape scene and drives its wind, sound, lightening and horse poses. doInit
 * creates the view, a wind model and a stack of scenery parts, most inside a sprite-tree season
 * book and the foreground directly in the land part, plus a sound controller when the context has
 * a sound manager. Play changes go to the wind model and, if present, the sound controller, and
 * disposal tears both down before the base class. Screenshot and video setup replace the horses
 * with fixed poses at positions multiplied by the view's vector scale, and shot "10" outside
 * medium layout also places two lightening bolts, which doDetach removes again.
 */
package app.seasons.landscape;

import lib.mp.core.gl.stage.landscape.WindContext;

import rs.lib.mp.Config;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import rs.lib.mp.Range;
import rs.lib.mp.animation.Track;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.task.Task;

import yo.lib.gl.animals.horse.Horse;
import yo.lib.gl.effects.halloween.HalloweenPumpkinPart;
import yo.lib.gl.effects.newyearTree.NewyearTreePart;
import yo.lib.gl.stage.landscape.Landscape;
import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.gl.stage.landscape.LandscapeView;
import yo.lib.gl.stage.landscape.parts.AirCoveredPart;
import yo.lib.gl.stage.landscape.parts.BirdsPart;
import yo.lib.gl.stage.landscape.parts.FlowerForegroundPart;
import yo.lib.gl.stage.landscape.parts.SnowmanPart;
import yo.lib.gl.stage.landscape.parts.SpriteTreeSeasonBook;
import yo.lib.gl.stage.landscape.parts.StaticObjectPart;
import yo.lib.gl.stage.landscape.parts.airplane.AirplanesPart;
import yo.lib.gl.stage.landscape.parts.balloon.BalloonsPart;
import yo.lib.gl.stage.landscape.parts.garland.GarlandPart;
import yo.lib.gl.stage.landscape.parts.horse.HorseWalkingArea;
import yo.lib.gl.stage.landscape.parts.horse.WalkingHorsePart;
import yo.lib.gl.stage.landscape.parts.horse.WalkingHorsesPart;
import yo.lib.gl.stage.sky.ClassicSky;
import yo.lib.gl.stage.sky.ClassicSkyPart;
import yo.lib.gl.stage.sky.lightening.Lightening;
import yo.lib.gl.stage.sky.lightening.LighteningBox;
import yo.lib.gl.stage.util.DynamicWindModel;

/**
 * Most part fields are assigned only in doInit, so getters, doDispose, doPlayChange and the
 * capture setups throw an uninitialized-property exception if called before it.
 */
public final class HolidayLandscape extends Landscape {
  /**
   * Shared static holder with no members of its own; created once when the class loads.
   */
  public static final Companion Companion = new Companion(null);
  /**
   * Read through getHouse, which throws while this is still null rather than returning null.
   */
  public House house;
  public FlowerForegroundPart foreground;
  public BalloonsPart balloonsPart;
  /**
   * Stays null when the context has no sound manager, so every use checks for null instead of
   * throwing.
   */
  private SoundController soundController;
  /**
   * Created in doInit; doDispose and doPlayChange throw if it is still null, so doInit must run
   * before either.
   */
  private DynamicWindModel windModel;
  /**
   * Serves both as the walking-horses part that creates horse parts and as the landscape part that
   * holds them; capture setup reads its first walking area.
   */
  private HorseHostPart horseHostPart;
  /**
   * True while the two bolts from addLighteningsOnce sit in the sky's lightening box; doDetach
   * clears it so a later reattach can add them again.
   */
  private boolean lighteningsAdded;

  // Places two lightening bolts around the horizontal center of the sky, only once.
  private final void addLighteningsOnce() {
    // Guard against stacking a second pair of bolts when the preload path and a direct call both
    // reach here.
    if (this.lighteningsAdded) {
      return;
    }
    // The sky part is required; without it the bolts have nowhere to go, so an
    // IllegalStateException is thrown instead of a null dereference.
    ClassicSkyPart skyPart = getView().skyPart;
    if (skyPart == null) {
      throw new IllegalStateException("Required value was null.");
    }
    ClassicSky skyView = skyPart.getSkyView();
    LighteningBox lightening = skyView.lightening;
    // The argument to createLightening differs between the two bolts (5 here, 2 below); its
    // meaning lives in LighteningBox.
    Lightening firstBolt = lightening.createLightening(5);
    lightening.addChild(firstBolt);
    float scale = getView().getVectorScale();
    float offset = 1;
    float xOffset = -180 * scale;
    // Centers the bolt on the sky and shifts it left by 180 design units. Example with scale 2,
    // sky width 1000 and bolt width 100: -360 + 1*1000/2 - 100/2 = 90.
    firstBolt.setX(xOffset + offset * skyView.getWidth() / 2 - firstBolt.getBody().getWidth() / 2);
    float yOffset = -40 * scale;
    // Large layout wins over medium if both flags are set. With scale 2 the y goes from -80 to
    // -580 in large layout, -440 in medium, and stays -80 otherwise.
    if(Config.largeLayout) {
      yOffset -= 250 * scale;
    }
    else if(Config.mediumLayout) {
      yOffset -= 180 * scale;
    }
    firstBolt.setY(yOffset);
    // The second bolt is created and added before its width is read, matching the first bolt's
    // order.
    Lightening secondBolt = lightening.createLightening(2);
    lightening.addChild(secondBolt);
    // Same centering as the first bolt but shifted 120 units left; with scale 2, sky width 1000
    // and bolt width 100 this gives -240 + 500 - 50 = 210.
    secondBolt.setX(-120 * scale + offset * skyView.getWidth() / 2 - secondBolt.getBody().getWidth() / 2);
    // Starts 40 units below the sky origin instead of above; with scale 2 this is 80, then -420 in
    // large layout or -280 in medium.
    yOffset = 40 * scale;
    if(Config.largeLayout) {
      yOffset -= 250 * scale;
    }
    else if(Config.mediumLayout) {
      yOffset -= 180 * scale;
    }
    secondBolt.setY(yOffset);
    // Set only after both bolts are placed, so an exception while placing them leaves the flag
    // false.
    this.lighteningsAdded = true;
  }

  // Adds the lightening bolts once their assets are preloaded, then runs the callback.
  private final void runAfterLighteningPreload(Runnable runnable) {
    // Fails fast like addLighteningsOnce, since the lightening box hangs off the sky part.
    ClassicSkyPart skyPart = getView().skyPart;
    if (skyPart == null) {
      throw new IllegalStateException("Required value was null.");
    }
    LighteningBox lightening = skyPart.getSkyView().lightening;
    // Already preloaded: bolts are placed and the callback runs synchronously, before this method
    // returns.
    if (lightening.isPreloaded()) {
      addLighteningsOnce();
      runnable.run();
      return;
    }
    // Otherwise the callback is deferred until the preload task signals finish, so callers must
    // not assume it has run when this method returns.
    Task preload = lightening.preload();
    preload.onFinishSignal.add(new EventListener<Event>() {
      @Override
      public void onEvent(Event event) {
        // The listener removes itself first so a repeated finish signal cannot place bolts or run
        // the callback twice.
        preload.onFinishSignal.remove(this);
        addLighteningsOnce();
        runnable.run();
      }
    });
  }

  /**
   * Clears every child of the lightening box, not only the two bolts from addLighteningsOnce;
   * callers reset lighteningsAdded themselves.
   */
  private final void removeLightenings() {
    ClassicSkyPart skyPart = getView().skyPart;
    if (skyPart == null) {
      throw new IllegalStateException("Required value was null.");
    }
    skyPart.getSkyView().lightening.removeChildren();
  }

  /**
   * Returns the balloons part assigned in doInit; throws an uninitialized-property exception if
   * read before then, never returns null.
   */
  public final BalloonsPart getBalloonsPart() {
    BalloonsPart value = this.balloonsPart;
    if (value != null) {
        return value;
    }
    Intrinsics.throwUninitializedPropertyAccessException("balloonsPart");
    throw null;
  }

  /**
   * Bolts are removed only if this landscape added them, and the flag is reset so
   * addLighteningsOnce can place them again after a later attach. The base detach runs last.
   */
  @Override
  protected void doDetach() {
    if (this.lighteningsAdded) {
      removeLightenings();
      this.lighteningsAdded = false;
    }
    super.doDetach();
  }

  /**
   * Disposes the wind model, then the sound controller if one exists, then the base class. If
   * doInit never ran, windModel is null and this throws before anything is released, including the
   * base class.
   */
  @Override
  protected void doDispose() {
    DynamicWindModel model = this.windModel;
    if (model != null) {
          model.dispose();
      SoundController soundController = this.soundController;
      if (soundController != null) {
                  soundController.dispose();
      }
      super.doDispose();
      return;
    }
    Intrinsics.throwUninitializedPropertyAccessException("windModel");
    throw null;
  }

  /**
   * The view is set first because later steps read getView and getContext. The wind model gets the
   * context and the current play state before any part is added, and the sound controller, which
   * needs that wind model, is built last.
   */
  @Override
  protected void doInit() {
    LandscapeView view = new LandscapeView(this);
    setView(view);
    view.setParallaxFocalLength(1.0F);
    view.setParallaxDistanceToLand(500.0F);
    // Parts added to this season book follow its seasonal handling; the foreground later goes
    // straight into the land part instead.
    LandscapePart seasonBook = new SpriteTreeSeasonBook("seasonBook");
    view.landPart.add(seasonBook);
    this.windModel = new DynamicWindModel();
    DynamicWindModel wind = this.windModel;
    if (wind != null) {
          // Each re-read of the field is null-checked; the else branches at the end of this method
          // throw with the property name.
          wind.setContext(getContext());
      wind = this.windModel;
      if (wind != null) {
              wind.setPlay(isPlay());
        BalloonsPart balloonsPart = new BalloonsPart("balloons", "trees_mc");
        setBalloonsPart(balloonsPart);
        // Ground level is 855 design units times the vector scale, e.g. 1710 at scale 2.
        balloonsPart.setGroundLevel(view.getVectorScale() * 855);
        seasonBook.add(getBalloonsPart());
        seasonBook.add(new HolidayDecorPart());
        LandscapePart singleTree = new SingleTreePart("singleTreeContainer_mc");
        singleTree.setParallaxDistance(500.0F);
        seasonBook.add(singleTree);
        setHouse(new House("house_mc"));
        // The house, trees, distant fence, new-year tree and garland all use House.DISTANCE,
        // either for parallax or as a constructor argument, so they move as one depth layer.
        getHouse().setParallaxDistance(House.DISTANCE);
        seasonBook.add(getHouse());
        StaticObjectPart tree = new StaticObjectPart("trees_mc", House.DISTANCE);
        tree.setParallaxDistance(House.DISTANCE);
        // Snow-in-winter is turned on for the trees and the ground only; the fence and other
        // static parts keep the default.
        tree.snowInWinter = true;
        seasonBook.add(tree);
        LandscapePart fence = new StaticObjectPart("distantFence_mc", House.DISTANCE);
        fence.setParallaxDistance(House.DISTANCE);
        seasonBook.add(fence);
        // Ground sits at distance 5000 but uses parallax distance 500, so the two values can
        // differ per part.
        AirCoveredPart ground = new AirCoveredPart("ground_mc", 50, 1000);
        ground.setDistance(5000);
        ground.setParallaxDistance(500);
        seasonBook.add(ground);
        ground.snowInWinter = true;
        // Kept in a field because setupScreenshot and setupVideoCapture later clear it and fill it
        // with posed horses.
        this.horseHostPart = new HorseHostPart("horses");
        HorseHostPart horseHostPart = this.horseHostPart;
        if (horseHostPart != null) {
                  horseHostPart.setDistance(500);
          LandscapePart hostPart = this.horseHostPart;
          if (hostPart != null) {
                      hostPart.setParallaxDistance(500.0F);
            hostPart = this.horseHostPart;
            if (hostPart != null) {
                        seasonBook.add(hostPart);
              // Positions and scale are in design units, like the other vectorX and vectorY values
              // set below.
              NewyearTreePart treePart = new NewyearTreePart(House.DISTANCE, "newyearTree", null);
              treePart.vectorX = 630.0F;
              treePart.vectorY = 910.0F;
              treePart.scale = 1.3F;
              treePart.setParallaxDistance(700.0F);
              seasonBook.add(treePart);
              // Added to the land part directly rather than the season book, with burdock assets
              // and a parallax distance of 300.
              setForeground(new FlowerForegroundPart("foreground"));
              getForeground().assetsDir = "landscape/foreground/burdocks";
              getForeground().setParallaxDistance(300.0F);
              view.landPart.add(getForeground());
              BirdsPart birdsPart = new BirdsPart(300.0F, "birds", "trees_mc");
              birdsPart.birdType = "crow";
              birdsPart.setVectorHeight(125.0F);
              seasonBook.add(birdsPart);
              // Parallax distance is set after the part is added to the season book, unlike the
              // parts above.
              LandscapePart snowman = new SnowmanPart("snowman");
              snowman.vectorX = 330.0F;
              snowman.vectorY = 930.0F;
              seasonBook.add(snowman);
              snowman.setParallaxDistance(500.0F);
              AirplanesPart airplanesPart = new AirplanesPart();
              // Airplanes are limited to heights 550 to 750 and distances 1200 to 2000.
              airplanesPart.yRange = new Range(550.0F, 750.0F);
              airplanesPart.distanceRange = new Range(1200.0F, 2000.0F);
              seasonBook.add(airplanesPart);
              LandscapePart garland = new GarlandPart("garland_mc");
              garland.setParallaxDistance(House.DISTANCE);
              seasonBook.add(garland);
              // Unlike the vector-positioned parts, the pumpkin is placed through its x and y
              // fields.
              HalloweenPumpkinPart pumpkin = new HalloweenPumpkinPart(1000);
              pumpkin.setParallaxDistance(500);
              pumpkin.x = 340;
              pumpkin.y = 930;
              pumpkin.scaleRadiusPercent = 0.1F;
              pumpkin.identityScale = 0.75F;
              seasonBook.add(pumpkin);
              // The snow part is added only when the context's settings report enabled; otherwise
              // the scene has none.
              if (getContext().settings.isEnabled()) {
                seasonBook.add(new SnowPart());
              }
              // A sound controller is built only when the context has a sound manager, so
              // soundController stays null without one.
              if (getContext().soundManager != null) {
                WindContext context = getContext();
                DynamicWindModel windModel = this.windModel;
                if (windModel != null) {
                      SoundController soundController = new SoundController(context, windModel);
                  this.soundController = soundController;
                              // Synced to the current play state before start so it does not begin
                              // out of step with the landscape.
                              soundController.setPlay(isPlay());
                    soundController = this.soundController;
                    if (soundController != null) {
                                  soundController.start();
                      return;
                    }
                    else {
                                  Intrinsics.throwUninitializedPropertyAccessException("soundController");
                                  throw null;
                    }
                }
                else {
                              Intrinsics.throwUninitializedPropertyAccessException("windModel");
                              throw null;
                }
              }
              // Reached when there is no sound manager; everything except the sound controller is
              // set up.
              return;
            }
            else {
                        Intrinsics.throwUninitializedPropertyAccessException("horseHostPart");
                        throw null;
            }
          }
          else {
                      Intrinsics.throwUninitializedPropertyAccessException("horseHostPart");
                      throw null;
          }
        }
        else {
                  Intrinsics.throwUninitializedPropertyAccessException("horseHostPart");
                  throw null;
        }
      }
      else {
              Intrinsics.throwUninitializedPropertyAccessException("windModel");
              throw null;
      }
    }
    else {
          Intrinsics.throwUninitializedPropertyAccessException("windModel");
          throw null;
    }
  }

  /**
   * Forwards the new play state to the wind model, which must exist, and to the sound controller
   * when present. It throws an uninitialized-property exception if doInit has not run.
   */
  @Override
  protected void doPlayChange(boolean play) {
    DynamicWindModel model = this.windModel;
    if (model != null) {
          model.setPlay(play);
      SoundController soundController = this.soundController;
      // The sound controller exists only when the context has sound
      if (soundController != null) {
              soundController.setPlay(play);
      }
      return;
    }
    else {
        Intrinsics.throwUninitializedPropertyAccessException("windModel");
        throw null;
    }
  }

  /**
   * Returns the foreground part from doInit; throws instead of returning null if it is unset.
   */
  public final FlowerForegroundPart getForeground() {
    FlowerForegroundPart value = this.foreground;
    if (value != null) {
        return value;
    }
    Intrinsics.throwUninitializedPropertyAccessException("foreground");
    throw null;
  }

  /**
   * Returns the house part from doInit; throws instead of returning null if it is unset.
   */
  public final House getHouse() {
    House value = this.house;
    if (value != null) {
        return value;
    }
    Intrinsics.throwUninitializedPropertyAccessException("house");
    throw null;
  }

  /**
   * Null is rejected before assignment, so the field never goes from set back to null through this
   * setter.
   */
  public final void setBalloonsPart(BalloonsPart balloonsPart) {
    Intrinsics.checkNotNullParameter(balloonsPart, "<set-?>");
    this.balloonsPart = balloonsPart;
  }

  /**
   * Rejects null like the other setters; doInit calls it once before configuring the foreground.
   */
  public final void setForeground(FlowerForegroundPart foregroundPart) {
    Intrinsics.checkNotNullParameter(foregroundPart, "<set-?>");
    this.foreground = foregroundPart;
  }

  /**
   * Rejects null; doInit sets the house here and then reads it back through getHouse.
   */
  public final void setHouse(House house) {
    Intrinsics.checkNotNullParameter(house, "<set-?>");
    this.house = house;
  }

  /**
   * Empties the horse container, then rebuilds horses for known shots. In medium layout only "0"
   * and "1" are posed and every other id, "10" included, runs the callback at once. Otherwise "0"
   * and "1" get their own poses, "10" waits for the lightening preload, and the rest run the
   * callback at once. The callback runs synchronously except for "10" outside medium layout.
   */
  @Override
  public void setupScreenshot(String shotId, Runnable callback) {
    Intrinsics.checkNotNullParameter(shotId, "shotId");
    Intrinsics.checkNotNullParameter(callback, "callback");
    WalkingHorsesPart horsesPart = this.horseHostPart;
    if (horsesPart != null) {
          // All horses are created in the first walking area, so the host part must have at least
          // one area.
          HorseWalkingArea area = horsesPart.getAreas().get(0);
      Intrinsics.checkNotNullExpressionValue(area, "horseHostPart.areas[0]");
      LandscapePart hostPart = this.horseHostPart;
      if (hostPart != null) {
              // Clears the container's children directly; setupVideoCapture uses removeAll on the
              // part instead.
              hostPart.getContainer().removeChildren();
        // Positions below are design coordinates times this scale, e.g. 82.089554 at scale 2 gives
        // about 164.18.
        float scale = getView().getVectorScale();
        WalkingHorsePart part;
        if(Config.mediumLayout) {
          Track track;
          if(Intrinsics.areEqual(shotId, "0")) {
            horsesPart = this.horseHostPart;
            if(horsesPart != null) {
              // First horse: the head-down walk track is selected and stopped, so the pose holds
              // still.
              part = horsesPart.createHorsePart(0, area);
              hostPart = this.horseHostPart;
              if(hostPart != null) {
                hostPart.add(part);
                Horse horse = part.getHorse();
                Intrinsics.checkNotNullExpressionValue(horse, "part.horse");
                track = horse.getTrackStack().selectTrackByName("start_walk_head_down_left");
                Intrinsics.checkNotNullExpressionValue(track, "horse.trackStack.selectTrackByName(\"start_walk_head_down_left\")");
                track.stop();
                horse.setWorldX(scale * 82.089554F);
                float worldY = scale * 860.44775F;
                horse.setWorldY(worldY);
                horsesPart = this.horseHostPart;
                if(horsesPart != null) {
                  WalkingHorsePart part1 = horsesPart.createHorsePart(1, area);
                  hostPart = this.horseHostPart;
                  if(hostPart != null) {
                    hostPart.add(part1);
                    Horse horse1 = part1.getHorse();
                    Intrinsics.checkNotNullExpressionValue(horse1, "part.horse");
                    track = horse1.getTrackStack().selectTrackByName("start_walk_left");
                    Intrinsics.checkNotNullExpressionValue(track, "horse.trackStack.selectTrackByName(\"start_walk_left\")");
                    // Second horse: the walk track is set to frame 11 and direction 1, fixing a
                    // mid-stride pose.
                    track.getTimeline().setFrame(11);
                    horse1.setDirection(1);
                    horse1.setWorldX(scale * 820.8955F);
                    horse1.setWorldY(worldY);
                    horsesPart = this.horseHostPart;
                    if(horsesPart != null) {
                      WalkingHorsePart part2 = horsesPart.createHorsePart(1, area);
                      hostPart = this.horseHostPart;
                      if(hostPart != null) {
                        hostPart.add(part2);
                        Horse horse2 = part2.getHorse();
                        Intrinsics.checkNotNullExpressionValue(horse2, "part.horse");
                        // Third horse grazes, is drawn 1.5 times its own scale, and sits lower on
                        // screen (895.5 against 860.4).
                        horse2.getTrackStack().selectTrackByName("graze_left");
                        horse2.setDirection(1);
                        horse2.setWorldX(scale * 671.6418F);
                        horse2.setWorldY(scale * 895.52234F);
                        horse2.setScale(horse2.getScale() * 1.5F);
                        callback.run();
                        return;
                      }
                      else {
                        Intrinsics.throwUninitializedPropertyAccessException("horseHostPart");
                        throw null;
                      }
                    }
                    else {
                      Intrinsics.throwUninitializedPropertyAccessException("horseHostPart");
                      throw null;
                    }
                  }
                  else {
                    Intrinsics.throwUninitializedPropertyAccessException("horseHostPart");
                    throw null;
                  }
                }
                else {
                  Intrinsics.throwUninitializedPropertyAccessException("horseHostPart");
                  throw null;
                }
              }
              else {
                Intrinsics.throwUninitializedPropertyAccessException("horseHostPart");
                throw null;
              }
            }
            else {
              Intrinsics.throwUninitializedPropertyAccessException("horseHostPart");
              throw null;
            }
          }
          // Reached only when the shot is not "0", since that branch always returns or throws.
          if(Intrinsics.areEqual(shotId, "1")) {
            horsesPart = this.horseHostPart;
            if(horsesPart != null) {
              part = horsesPart.createHorsePart(0, area);
              hostPart = this.horseHostPart;
              if(hostPart != null) {
                hostPart.add(part);
                Horse horse = part.getHorse();
                Intrinsics.checkNotNullExpressionValue(horse, "part.horse");
                track = horse.getTrackStack().selectTrackByName("start_walk_head_down_left");
                Intrinsics.checkNotNullExpressionValue(track, "horse.trackStack.selectTrackByName(\"start_walk_head_down_left\")");
                track.stop();
                horse.setWorldX(scale * 320.8955F);
                horse.setWorldY(scale * 869.40295F);
                horsesPart = this.horseHostPart;
                if(horsesPart != null) {
                  WalkingHorsePart part1 = horsesPart.createHorsePart(1, area);
                  hostPart = this.horseHostPart;
                  if(hostPart != null) {
                    hostPart.add(part1);
                    Horse horse1 = part1.getHorse();
                    Intrinsics.checkNotNullExpressionValue(horse1, "part.horse");
                    horse1.getTrackStack().selectTrackByName("graze_left");
                    horse1.setWorldX(scale * 82.089554F);
                    horse1.setWorldY(scale * 873.1343F);
                    // Here the grazing horse is the second one, placed at the far left and
                    // enlarged 1.3 times.
                    horse1.setScale(horse1.getScale() * 1.3F);
                    horsesPart = this.horseHostPart;
                    if(horsesPart != null) {
                      WalkingHorsePart part2 = horsesPart.createHorsePart(1, area);
                      hostPart = this.horseHostPart;
                      if(hostPart != null) {
                        hostPart.add(part2);
                        Horse horse2 = part2.getHorse();
                        Intrinsics.checkNotNullExpressionValue(horse2, "part.horse");
                        horse2.getTrackStack().selectTrackByName("graze_left");
                        horse2.setDirection(1);
                        horse2.setWorldX(scale * 783.5821F);
                        horse2.setWorldY(scale * 860.44775F);
                        callback.run();
                        return;
                      }
                      else {
                        Intrinsics.throwUninitializedPropertyAccessException("horseHostPart");
                        throw null;
                      }
                    }
                    else {
                      Intrinsics.throwUninitializedPropertyAccessException("horseHostPart");
                      throw null;
                    }
                  }
                  else {
                    Intrinsics.throwUninitializedPropertyAccessException("horseHostPart");
                    throw null;
                  }
                }
                else {
                  Intrinsics.throwUninitializedPropertyAccessException("horseHostPart");
                  throw null;
                }
              }
              else {
                Intrinsics.throwUninitializedPropertyAccessException("horseHostPart");
                throw null;
              }
            }
            else {
              Intrinsics.throwUninitializedPropertyAccessException("horseHostPart");
              throw null;
            }
          }
          // Any other shot in medium layout, including "10", leaves the container empty and calls
          // back without adding lightening.
          callback.run();
          return;
        }
        // Layouts other than medium use their own positions and scales for the same shot ids.
        if(Intrinsics.areEqual(shotId, "0")) {
          horsesPart = this.horseHostPart;
          if(horsesPart != null) {
            part = horsesPart.createHorsePart(0, area);
            hostPart = this.horseHostPart;
            if(hostPart != null) {
              hostPart.add(part);
              Horse horse = part.getHorse();
              Intrinsics.checkNotNullExpressionValue(horse, "part.horse");
              Track headDownTrack = horse.getTrackStack().selectTrackByName("start_walk_head_down_left");
              Intrinsics.checkNotNullExpressionValue(headDownTrack, "horse.trackStack.selectTrackByName(\"start_walk_head_down_left\")");
              headDownTrack.stop();
              horse.setWorldX(253.73134F * scale);
              horse.setWorldY(865.67163F * scale);
              horsesPart = this.horseHostPart;
              if(horsesPart != null) {
                WalkingHorsePart part1 = horsesPart.createHorsePart(1, area);
                hostPart = this.horseHostPart;
                if(hostPart != null) {
                  hostPart.add(part1);
                  Horse horse1 = part1.getHorse();
                  Intrinsics.checkNotNullExpressionValue(horse1, "part.horse");
                  Track strideTrack = horse1.getTrackStack().selectTrackByName("start_walk_left");
                  Intrinsics.checkNotNullExpressionValue(strideTrack, "horse.trackStack.selectTrackByName(\"start_walk_left\")");
                  strideTrack.getTimeline().setFrame(11);
                  horse1.setDirection(1);
                  horse1.setWorldX(scale * 708.9552F);
                  horse1.setWorldY(scale * 860.44775F);
                  // The mid-stride horse is shrunk to 0.9 of its scale and the grazing one below
                  // grown to 1.1, both relative to their scale after creation.
                  horse1.setScale(horse1.getScale() * 0.9F);
                  horsesPart = this.horseHostPart;
                  if(horsesPart != null) {
                    WalkingHorsePart part2 = horsesPart.createHorsePart(1, area);
                    hostPart = this.horseHostPart;
                    if(hostPart != null) {
                      hostPart.add(part2);
                      Horse horse2 = part2.getHorse();
                      Intrinsics.checkNotNullExpressionValue(horse2, "part.horse");
                      horse2.getTrackStack().selectTrackByName("graze_left");
                      horse2.setDirection(1);
                      horse2.setWorldX(scale * 634.32837F);
                      horse2.setWorldY(scale * 880.597F);
                      horse2.setScale(horse2.getScale() * 1.1F);
                      callback.run();
                      return;
                    }
                    else {
                      Intrinsics.throwUninitializedPropertyAccessException("horseHostPart");
                      throw null;
                    }
                  }
                  else {
                    Intrinsics.throwUninitializedPropertyAccessException("horseHostPart");
                    throw null;
                  }
                }
                else {
                  Intrinsics.throwUninitializedPropertyAccessException("horseHostPart");
                  throw null;
                }
              }
              else {
                Intrinsics.throwUninitializedPropertyAccessException("horseHostPart");
                throw null;
              }
            }
            else {
              Intrinsics.throwUninitializedPropertyAccessException("horseHostPart");
              throw null;
            }
          }
          else {
            Intrinsics.throwUninitializedPropertyAccessException("horseHostPart");
            throw null;
          }
        }
        // Same placement as shot "0" in this layout, except the first horse starts further right
        // and lower, and the grazing horse's direction differs.
        if(Intrinsics.areEqual(shotId, "1")) {
          horsesPart = this.horseHostPart;
          if(horsesPart != null) {
            part = horsesPart.createHorsePart(0, area);
            hostPart = this.horseHostPart;
            if(hostPart != null) {
              hostPart.add(part);
              Horse horse = part.getHorse();
              Intrinsics.checkNotNullExpressionValue(horse, "part.horse");
              Track headDownTrack = horse.getTrackStack().selectTrackByName("start_walk_head_down_left");
              Intrinsics.checkNotNullExpressionValue(headDownTrack, "horse.trackStack.selectTrackByName(\"start_walk_head_down_left\")");
              headDownTrack.stop();
              horse.setWorldX(320.8955F * scale);
              horse.setWorldY(869.40295F * scale);
              horsesPart = this.horseHostPart;
              if(horsesPart != null) {
                WalkingHorsePart part1 = horsesPart.createHorsePart(1, area);
                hostPart = this.horseHostPart;
                if(hostPart != null) {
                  hostPart.add(part1);
                  Horse horse1 = part1.getHorse();
                  Intrinsics.checkNotNullExpressionValue(horse1, "part.horse");
                  Track strideTrack = horse1.getTrackStack().selectTrackByName("start_walk_left");
                  Intrinsics.checkNotNullExpressionValue(strideTrack, "horse.trackStack.selectTrackByName(\"start_walk_left\")");
                  strideTrack.getTimeline().setFrame(11);
                  horse1.setDirection(1);
                  horse1.setWorldX(scale * 708.9552F);
                  horse1.setWorldY(scale * 860.44775F);
                  horse1.setScale(horse1.getScale() * 0.9F);
                  horsesPart = this.horseHostPart;
                  if(horsesPart != null) {
                    WalkingHorsePart part2 = horsesPart.createHorsePart(1, area);
                    hostPart = this.horseHostPart;
                    if(hostPart != null) {
                      hostPart.add(part2);
                      Horse horse2 = part2.getHorse();
                      Intrinsics.checkNotNullExpressionValue(horse2, "part.horse");
                      horse2.getTrackStack().selectTrackByName("graze_left");
                      horse2.setDirection(2);
                      horse2.setWorldX(scale * 634.32837F);
                      horse2.setWorldY(scale * 880.597F);
                      horse2.setScale(horse2.getScale() * 1.1F);
                      callback.run();
                      return;
                    }
                    else {
                      Intrinsics.throwUninitializedPropertyAccessException("horseHostPart");
                      throw null;
                    }
                  }
                  else {
                    Intrinsics.throwUninitializedPropertyAccessException("horseHostPart");
                    throw null;
                  }
                }
                else {
                  Intrinsics.throwUninitializedPropertyAccessException("horseHostPart");
                  throw null;
                }
              }
              else {
                Intrinsics.throwUninitializedPropertyAccessException("horseHostPart");
                throw null;
              }
            }
            else {
              Intrinsics.throwUninitializedPropertyAccessException("horseHostPart");
              throw null;
            }
          }
          else {
            Intrinsics.throwUninitializedPropertyAccessException("horseHostPart");
            throw null;
          }
        }
        // Shot "10" shows lightening, whose assets must be loaded first
        if(Intrinsics.areEqual("10", shotId)) {
          // The callback is handed on, so for this shot it may run later, once the lightening
          // preload finishes.
          runAfterLighteningPreload(callback);
          return;
        }
        // Unknown shots leave the container empty and call back right away.
        callback.run();
        return;
      }
      else {
        Intrinsics.throwUninitializedPropertyAccessException("horseHostPart");
        throw null;
      }
    }
    else {
          Intrinsics.throwUninitializedPropertyAccessException("horseHostPart");
          throw null;
    }
  }

  /**
   * Sets up two horses in the first walking area with the same walk poses and positions as the
   * medium-layout shot "0", then calls browse on each part once it is placed. Unlike
   * setupScreenshot it takes no callback and has no grazing horse, and it clears through
   * removeAll.
   */
  @Override
  public void setupVideoCapture(String trackId) {
    Intrinsics.checkNotNullParameter(trackId, "trackId");
    WalkingHorsesPart horsesPart = this.horseHostPart;
    if (horsesPart != null) {
          HorseWalkingArea area = horsesPart.getAreas().get(0);
      Intrinsics.checkNotNullExpressionValue(area, "horseHostPart.areas[0]");
      LandscapePart hostPart = this.horseHostPart;
      WalkingHorsePart part;
      if (hostPart != null) {
              // Clears existing horses through the part itself before new ones are created from
              // the same area.
              hostPart.removeAll();
        horsesPart = this.horseHostPart;
        if (horsesPart != null) {
                  part = horsesPart.createHorsePart(0, area);
          hostPart = this.horseHostPart;
          if (hostPart != null) {
                      hostPart.add(part);
            Horse horse = part.getHorse();
            Intrinsics.checkNotNullExpressionValue(horse, "part.horse");
            Track walkTrack = horse.getTrackStack().selectTrackByName("start_walk_head_down_left");
            Intrinsics.checkNotNullExpressionValue(walkTrack, "horse.trackStack.selectTrackByName(\"start_walk_head_down_left\")");
            walkTrack.stop();
            float vectorScale = getView().getVectorScale();
            horse.setWorldX(82.089554F * vectorScale);
            // Both horses share this y, so they stand on one ground line; at scale 2 it is about
            // 1720.9.
            float horseY = 860.44775F * vectorScale;
            horse.setWorldY(horseY);
            // browse is called only after the pose and position are set.
            part.browse();
            horsesPart = this.horseHostPart;
            if (horsesPart != null) {
                      part = horsesPart.createHorsePart(1, area);
              hostPart = this.horseHostPart;
              if (hostPart != null) {
                          hostPart.add(part);
                Horse horse1 = part.getHorse();
                Intrinsics.checkNotNullExpressionValue(horse1, "part.horse");
                Track strideTrack = horse1.getTrackStack().selectTrackByName("start_walk_left");
                Intrinsics.checkNotNullExpressionValue(strideTrack, "horse.trackStack.selectTrackByName(\"start_walk_left\")");
                // Frame 11 of the walk track plus direction 1 gives the second horse a fixed
                // mid-stride pose, matching the screenshot setup.
                strideTrack.getTimeline().setFrame(11);
                horse1.setDirection(1);
                horse1.setWorldX(820.8955F * vectorScale);
                horse1.setWorldY(horseY);
                part.browse();
                return;
              }
              else {
                          Intrinsics.throwUninitializedPropertyAccessException("horseHostPart");
                          throw null;
              }
            }
            else {
                      Intrinsics.throwUninitializedPropertyAccessException("horseHostPart");
                      throw null;
            }
          }
          else {
                      Intrinsics.throwUninitializedPropertyAccessException("horseHostPart");
                      throw null;
          }
        }
        else {
                  Intrinsics.throwUninitializedPropertyAccessException("horseHostPart");
                  throw null;
        }
      }
      else {
              Intrinsics.throwUninitializedPropertyAccessException("horseHostPart");
              throw null;
      }
    }
    else {
          Intrinsics.throwUninitializedPropertyAccessException("horseHostPart");
          throw null;
    }
  }

  /**
   * Has no fields or methods; it exists only as the holder behind the static Companion field.
   */
  public static final class Companion {
    private Companion() {
    }

    /**
     * The marker parameter is ignored; this public constructor only delegates to the private one,
     * which the static field uses with null.
     */
    public Companion(DefaultConstructorMarker marker) {
      this();
    }
  }
}
