/*
 * Runs the golf swing for the course screen. It ranks fourteen club tables to pick a club, loads
 * the swing animation for the current player and shot type, and charges shot power while the swing
 * is held. It strikes the ball when the animator reports the contact frame through showText and
 * showTextWithFlags, and it drives the ball, sounds and events that CourseHud owns. state holds
 * the phase: 0 idle, 1 forward swing, 2 hold, and 3 or 4 charging. initClubs must run before any
 * club method, because clubs stays null until then, and setShotType must build the animator before
 * setState has any effect.
 */
package common.TigerWoodsPGATOUR07.EASports;

import common.cache.PngImage;
import common.cache.ResourceCache;
import common.cache.ScreenManager;
import common.cache.SpriteHolder;
import common.cache.TextPlayer;
import common.cache.TextSink;
import common.javax.microedition.lcdui.Graphics;
import common.render.IntPoint;
import common.render.TrigMath;
import common.render.Vector3i;

public class SwingController implements Screen, TextSink {
	/**
	 * Shot power as a percent. updatePower keeps it between 0 and 100, and club and aim changes
	 * are accepted only while it is 0.
	 */
	public int power;
	/**
	 * Set when the charge reaches its cap (swingTime 2000 or power 100). From then on a backswing
	 * counts swingTime back down.
	 */
	public boolean stopped;
	/**
	 * Set by fail() after a charge runs back to zero; setReady clears it.
	 */
	public boolean finished;
	public SpriteHolder shotLabel;
	public TextPlayer animator;
	/**
	 * Phase: 0 idle, 1 forward swing ("fore"), 2 hold ("fore_hold"), 3 charging with backswing, 4
	 * charging without it.
	 */
	public byte state;
	public byte previousState;
	/**
	 * Decides in updatePower whether swingTime climbs (true) or drains by a full frame delta per
	 * tick (false).
	 */
	public boolean backswing;
	/**
	 * Charge counter that updatePower turns into power against maxCharge; it stays between 0 and
	 * 2000.
	 */
	long swingTime;
	/**
	 * One table per club id, 0 to 13, created by initClubs and filled by loadClubTable.
	 */
	ValueTable[] clubs;
	public String animName = null;
	public final Vector3i ball = new Vector3i();
	public final IntPoint aimPoint = new IntPoint();
	/**
	 * Maps a slot (clubIndex) to a club id. loadClubTable sorts it so slot 0 holds the club with
	 * the largest selectA value at the current ball distance.
	 */
	public short[] clubOrder = new short[14];
	public final IntPoint position = new IntPoint();
	public CourseHud game;
	public int accumulatedTime;
	public int startClub;
	/**
	 * Slot into clubOrder. Slot 13 is reached only through the putt case of chooseClub.
	 */
	int clubIndex;
	public byte shotType;
	/**
	 * Fixed-point TrigMath angle; position holds its sine in x and its cosine in y as the shot
	 * direction.
	 */
	int aimAngle;
	/**
	 * Lets release swap a power above 70 for a random one; updatePower clears it on every tick
	 * that does not fail.
	 */
	boolean powerFlag;
	/**
	 * Player mode whose animations were last loaded; clear sets it to -1.
	 */
	int lastMode;
	// Camera yaw CourseHud found for the aim point on entering mode 5; nothing here reads it.
	public int cameraAngle;
	// True while the controller is away from idle (state 0); CourseHud keeps the swing screen
	// from timing out meanwhile.
	public boolean busy;
	// True once the swing struck the ball (contact frame); clear() resets it for the next shot.
	public boolean shotTaken;

	/**
	 * The aim starts at 90 degrees, with position set to that angle's sine and cosine; clubs stays
	 * null until initClubs.
	 */
	public SwingController(CourseHud courseHud) {
		super();
		this.game = courseHud;
		this.accumulatedTime = 0;
		this.startClub = 3;
		this.clubIndex = 0;
		this.shotType = 0; 
		this.animName = null;
		this.aimAngle = (short) TrigMath.angleFromDegrees(90);
		this.position.y = TrigMath.cosFixed(aimAngle);
		this.position.x = TrigMath.sinFixed(aimAngle);
		this.powerFlag = false;
		this.lastMode = game.game.settings.currentPlayer;
	}

	/**
	 * Builds a 768-byte palette from four 13-entry palette sets in the "pal" resource; any failure
	 * while loading or extracting returns null.
	 */
	public static byte[] loadPalette(byte slot0, byte slot1, byte slot2, byte slot3) {
		byte[] result = null;
		try {
			result = new byte[768];
			byte[] palData = ResourceCache.loadEntry("pal");

			// each palette set spans 13 entries
			int base = slot0 * 12 + slot0;
			// For slot0 = 2 the set starts at entry 26: d0 is entry 26, d1 is 27 + slot2, d2 is 33
			// + slot3 and d3 is 36 + slot1.
			byte[] d0 = PngImage.extractPalette(palData, base);
			byte[] d1 = PngImage.extractPalette(palData, slot2 + base + 1);
			byte[] d2 = PngImage.extractPalette(palData, slot3 + 6 + base + 1);
			byte[] d3 = PngImage.extractPalette(palData, base + 1 + (slot1 + 3 + 6));

			// Each source fills its own 96-byte quarter of the first 384 bytes, at the same offset
			// it is read from, so bytes 384 to 767 stay zero.
			System.arraycopy(d1, 0, result, 0, 96);
			System.arraycopy(d2, 96, result, 96, 96);
			System.arraycopy(d3, 192, result, 192, 96);
			System.arraycopy(d0, 288, result, 288, 96);
		} catch (Exception ex) {
			result = null;
		}
		return result;
	}

	/**
	 * The name is a player prefix for modes 0 to 5 plus a suffix from the shot: 1 or 2 gives
	 * "_iron", 3 or 4 "_putt", 5 "_sink" and 6 "_miss". Any other mode or shot gives null, and
	 * mode 2 with shot 4 gives "jd_putt".
	 */
	public static String getAnimName(int mode, int shot) {
		String result = null;
		switch (mode) {
			default:
				break;
			case 0:
				switch (shot) {
					case 1:
					case 2:
						result = "tw_iron";
						break;
					case 3:
					case 4:
						result = "tw_putt";
						break;
					case 5:
						result = "tw_sink";
						break;
					case 6:
						result = "tw_miss";
						break;
				}
				break;
			case 1:
				switch (shot) {
					case 1:
					case 2:
						result = "vs_iron";
						break;
					case 3:
					case 4:
						result = "vs_putt";
						break;
					case 5:
						result = "vs_sink";
						break;
					case 6:
						result = "vs_miss";
						break;
				}
				break;
			case 2:
				switch (shot) {
					case 1:
					case 2:
						result = "jd_iron";
						break;
					case 3:
					case 4:
						result = "jd_putt";
						break;
					case 5:
						result = "jd_sink";
						break;
					case 6:
						result = "jd_miss";
						break;
				}
				break;
			case 3:
				switch (shot) {
					case 1:
					case 2:
						result = "rg_iron";
						break;
					case 3:
					case 4:
						result = "rg_putt";
						break;
					case 5:
						result = "rg_sink";
						break;
					case 6:
						result = "rg_miss";
						break;
				}
				break;
			case 4:
				switch (shot) {
					case 1:
					case 2:
						result = "as_iron";
						break;
					case 3:
					case 4:
						result = "as_putt";
						break;
					case 5:
						result = "as_sink";
						break;
					case 6:
						result = "as_miss";
						break;
				}
				break;
			case 5:
				// Mode 5 chooses between the "m_" and "f_" sets by unlockG, the same setting
				// loadPalette uses as slot0.
				if (GameManager.getInstance().settings.unlockG == 0) {
					switch (shot) {
						case 1:
						case 2:
							result = "m_iron";
							break;
						case 3:
						case 4:
							result = "m_putt";
							break;
						case 5:
							result = "m_sink";
							break;
						case 6:
							result = "m_miss";
							break;
					}
				} else {
					switch (shot) {
						case 1:
						case 2:
							result = "f_iron";
							break;
						case 3:
						case 4:
							result = "f_putt";
							break;
						case 5:
							result = "f_sink";
							break;
						case 6:
							result = "f_miss";
							break;
					}
				}
				break;
		}
		return result;
	}

	/**
	 * Picks a slot and returns the power percent it would need. Types 5, 6 and 10 start the search
	 * at slot 2 and fall into the default loop; type 3 takes slot 13 and returns 0.
	 */
	public int chooseClub(int pow, byte shotType) {
		int firstSlot = 12;
		int powerLevel = 0;
		switch (shotType) {
			case 10:
			case 5:
			case 6:
				firstSlot = 12 - 10;
			default:
				// Walks from the start slot toward slot 0 and takes the first club whose level is
				// below 100. If the shifted square root is 50 and selectA gives 40, the level is
				// 125 and the walk goes on; a club giving 60 yields 83, which is chosen and
				// returned.
				for (int i = firstSlot; i >= 0; i--) {
					powerLevel = TrigMath.toIntShifted(TrigMath.sqrtFixed(pow)) * 100 / clubs[clubOrder[i]].selectA(pow);
					if (powerLevel < 100) {
						setClubIndex(i);
						return powerLevel;
					}
				}
				// When no slot fits, slot 0 is taken and the level is capped at 100.
				if (powerLevel >= 100) {
					setClubIndex(0);
					powerLevel = 100;
				}
				break;
			case 3:
				setClubIndex(13);
				break;
		}
		return powerLevel;
	}

	public int adjustClub(int pow, int powerThreshold) {
		int powerLevel = TrigMath.toIntShifted(TrigMath.sqrtFixed(pow) * 100)
				/ currentClub().selectA(powerThreshold);
		// A level over 100 means the club falls short of pow, so it steps one slot toward slot 0
		// and recomputes; changeClub moves only while power is 0.
		if (powerLevel > 100 && clubIndex > 0) {
			changeClub(-1);
			powerLevel = TrigMath.toIntShifted(TrigMath.sqrtFixed(pow) * 100)
					/ currentClub().selectA(powerThreshold);
		} else {
			// Otherwise it tries the next slot, stopping at slot 12, and moves there only if that
			// club still needs 100 or less. The returned level belongs to whichever slot ends up
			// selected.
			int nextIndex = clubIndex + 1;
			if (clubIndex + 1 > 12) {
				return powerLevel;
			}
			int nextLevel = TrigMath.toIntShifted(TrigMath.sqrtFixed(pow) * 100)
					/ clubs[(clubOrder[nextIndex])].selectA(powerThreshold);
			if (nextLevel > 100)
				return powerLevel;
			setClubIndex(nextIndex);
			powerLevel = nextLevel;
		}

		return powerLevel;
	}

	/**
	 * Creates the fourteen tables once and reuses them on later calls. clubOrder is reset to
	 * identity before loadClubTable sorts it, so every call ranks from the same start; the result
	 * is always 100.
	 */
	public int initClubs(long seed) {
		if (clubs == null) {
			clubs = new ValueTable[14];
			int i = 0;
			while (i < clubs.length) {
				clubs[i] = new ValueTable();
				i++;
			}
		}
		int i = 0;
		while (i < 14) {
			clubOrder[i] = (short) i;
			i++;
		}
		loadClubTable((byte) 1);

		int power = 100;
		return power;
	}

	/**
	 * Sets state 1 directly rather than through setState, so previousState and busy keep the
	 * values left by the idle() call inside setShotType.
	 */
	public void onTap() {
		this.setShotType((byte) 4);
		this.state = 1;
		if (this.animator != null) {
			this.animator.load("tap");
		}
	}

	/**
	 * clear() drops the animator and sprite first, so each call builds a fresh sprite. Its path is
	 * the player's region code, then a slash if that code is not empty, then the animation name.
	 */
	public void setShotType(byte pageType) {
		shotType = pageType;
		clear();
		StringBuffer buffer = new StringBuffer();
		String name = getAnimName(game.game.settings.currentPlayer, shotType);
		this.lastMode = game.game.settings.currentPlayer;
		game.game.settings.appendRegionCode(game.game.settings.currentPlayer, buffer, false);
		StringBuffer path = buffer.append(buffer.length() > 0 ? "/" : "").append(name);
		animName = name;
		if (shotLabel != null) {
			if (animator != null) {
				animator = null;
			}
			shotLabel.release();
			shotLabel = null;
		}

		byte[] palette = null;
		// Only player mode 5 gets a custom palette, built from its four unlock settings; other
		// modes pass null.
		if (game.game.settings.currentPlayer == 5) {
			palette = SwingController.loadPalette(game.game.settings.unlockG, game.game.settings.unlockH,
					game.game.settings.unlockI, game.game.settings.unlockJ);
		}

		shotLabel = new SpriteHolder(path.toString(), palette, (byte) 1);
		// If openRef returns null, animator stays null, and setState, draw and onTurn skip all
		// animation work until the next setShotType.
		if (animator == null) {
			animator = shotLabel.openRef("0");
			if (animator != null) {
				animator.addListener(this);
				animator.reset();
				idle();
				swingTime = 0L;
			}

		}

	}

	/**
	 * Wraps over slots 0 to 12, and only while power is 0. Stepping forward from 12 lands on 0 and
	 * stepping back from 0 lands on 12, so slot 13 is never reached here.
	 */
	public void changeClub(int delta) {
		if (this.power == 0){
			 if (delta > 0) {
				 if (this.clubIndex + delta >= 13) {
					 this.setClubIndex(0);
				 } else {
					 this.setClubIndex((byte) (this.clubIndex + delta));
				 }
			 } else {
				 if (this.clubIndex + delta < 0) {
					 this.setClubIndex(12);
				 } else {
					 this.setClubIndex((byte) (this.clubIndex + delta));
				 }
			 }

		}
	}

	/**
	 * Acts only while no power is charged, and refreshes the roll preview unless asked to skip it.
	 */
	public void adjustAim(int deltaAngle, boolean skipRollUpdate) {
		if (this.power == 0) {
			this.aimAngle += deltaAngle;
			this.position.y = TrigMath.cosFixed(this.aimAngle);
			this.position.x = TrigMath.sinFixed(this.aimAngle);
			this.applyPosition(skipRollUpdate);
		}
	}

	/**
	 * Called each frame. In charging states 3 and 4 it updates power and drops to idle once power
	 * is 0; it then advances the animation by the stored time plus this frame's delta and clears
	 * the stored time.
	 */
	public void onTurn(GameManager manager) {
		if (state == 3 || state == 4) {
			tick(manager);
			if (power == 0) {
				setState((byte) 0);
			}
		}
		if (animator != null) {
			animator.advance(accumulatedTime + ScreenManager.frameDelta);
		}
		accumulatedTime = 0;
	}

	public void draw(GameManager game, Graphics graphics) {
		if (animator != null) {
			animator.draw(graphics, aimPoint.x, aimPoint.y);
		}
	}

	/**
	 * Ignored until a sprite exists; the point is also copied into CourseHud's static
	 * targetScreenX and scoreTotal.
	 */
	public void setAimPoint(IntPoint point) {
		if (this.shotLabel != null) {
			this.aimPoint.x = point.x;
			CourseHud.targetScreenX = point.x;
			this.aimPoint.y = point.y;
			CourseHud.scoreTotal = point.y;
		}

	}

	/**
	 * Animator callback. When idle it finishes a chip or miss by posting a CourseHud event; during
	 * the forward swing it moves to the hold state and restarts swingTime.
	 */
	@Override
	public void showText(String text) {
		switch (state) {
			case 0:
				// A chip (type 5) posts holeDifficulty and clears it. A miss (type 6) posts event
				// 4 when gameType is 1, CourseHud's clubIndex is 256 or more, soundSetting is not
				// 1 or chipMode is on, and event 10 otherwise.
				if (shotType == 5 && game.chipMode) {
					game.setPendingEvent(game.holeDifficulty);
					game.holeDifficulty = 0;
					game.chipMode = false;
					shotType = 0;
				}
				else{
					if(shotType == 6){
						if (game.gameType == 1 || game.clubIndex >= 256 ||
								game.game.settings.soundSetting != 1 || game.chipMode)
						{
						game.setPendingEvent((byte)4);
						game.confirmPressed = false;
						shotType = 0;
						}
						else
						{
							game.setPendingEvent((byte)10);
							game.confirmPressed = false;
							shotType = 0;
						}
					}
				}
				break;
			case 1:
				setState((byte) 2);
				this.swingTime = 0;
				break;

		}
	}

	/**
	 * Animator callback with frame flags, acted on only in the forward swing. A positive cheatCode
	 * replaces power first. Full swings (types 1 and 2) strike on flag 21 with the club table,
	 * direction, baseline angle and power; types 3 and 4 act on flag 9.
	 */
	@Override
	public void showTextWithFlags(String text, short flags) {
		if (game.cheatCode > 0) {
			power = game.cheatCode;
		}
		ValueTable currentClub = currentClub();
		switch (state) {
			case 1:
				switch (shotType) {
					case 1:
						if (flags == 21) {
							shotTaken = true;
							game.ball.hit(currentClub, position, getClubDistance(), power);
							// Full power plays sound 18 and anything less plays sound 20.
							if (power >= 100) {
								game.soundManager.writeByte((byte) 18);
							} else {
								game.soundManager.writeByte((byte) 20);
							}
						}
						break;
					case 2:
						if (flags == 21) {
							// The sound follows the club id: 9 to 12 give sound 19, 3 to 8 give
							// sound 9, and 0 to 2 give none.
							switch (clubId()) {
								case 9:
								case 10:
								case 11:
								case 12:
									game.soundManager.writeByte((byte) 19);
									break;
								case 3:
								case 4:
								case 5:
								case 6:
								case 7:
								case 8:
									game.soundManager.writeByte((byte) 9);
									break;
								default:
									break;
							}
							shotTaken = true;
							game.ball.hit(currentClub, position, getClubDistance(), power);
						}
						break;
					case 3:
						if (flags == 9) {
							int shotPower = power;
							// The putt combines power with a distance tier that CourseHud derives
							// from its own aimAngle.
							int distanceTier = game.getDistanceTier(game.aimAngle);
							shotTaken = true;
							game.ball.startShot(shotPower, distanceTier, false);
							game.soundManager.writeByte((byte) 3);
						}
						break;
					case 4:
						if (flags == 9) {
							shotTaken = true;
							game.ball.setAimTarget();
							game.soundManager.writeByte((byte) 3);
						}
						break;
				}
				break;
		}
	}

	/**
	 * Ignored during the forward swing. Otherwise it clears stopped and finished and enters state
	 * 3 with a backswing or state 4 without one.
	 */
	public void setReady(boolean v) {
		if (state == 1) {
			return;
		}
		this.backswing = v;
		this.stopped = false;
		this.finished = false;
		if (v) {
			setState((byte) 3);
		} else {
			setState((byte) 4);
		}
	}

	public int getAimAngle() {
		return this.aimAngle;
	}

	public void setAim(int angle, boolean skipRollUpdate) {
		this.aimAngle = angle;
		this.position.y = TrigMath.cosFixed(this.aimAngle);
		this.position.x = TrigMath.sinFixed(this.aimAngle);
		this.applyPosition(skipRollUpdate);
	}

	/**
	 * Does nothing without an animator, so state stays as it was. States 0, 1 and 2 load their
	 * animation, while 3 and 4 keep the current one and leave frame choice to updatePower.
	 */
	public void setState(byte stateIndex) {
		if (this.animator == null) {
			return;
		}
		this.previousState = this.state;
		switch (stateIndex) {
			case 1:
				this.animator.load("fore");
				break;
			case 0:
				this.animator.load("0");
				break;
			case 2:
				this.animator.load("fore_hold");
				break;

		}
		this.state = stateIndex;
		this.busy = stateIndex != 0;
		if (this.accumulatedTime < 0) {
			this.accumulatedTime = 0;
		}
	}

	/**
	 * Every slot change clears CourseHud's queued action and rebuilds the animation through
	 * setShotType. The shot type follows the club id at that slot: 0 to 2 give type 1 and 3 to 12
	 * give type 2.
	 */
	public void setClubIndex(int idx) {
		game.setQueuedAction((byte) 0);
		clubIndex = idx;
		switch (clubId()) {
			case 0:
			case 1:
			case 2:
				setShotType((byte) 1);
				break;
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
				setShotType((byte) 2);
				break;
			case 13:
				// Club 13 is used only when ball.lie is 3; otherwise the slot falls back to 12 and
				// is classified again.
				if (game.ball.lie != 3) {
					setClubIndex(12);
				} else {
					this.setShotType((byte) 3);
				}
				break;
		}
	}

	/**
	 * The reverse of setAim: it takes the direction vector and derives the angle from atan2 of x
	 * over y.
	 */
	public void setPosition(IntPoint point) {
		this.position.copyFrom(point);
		this.aimAngle = TrigMath.atan2Fixed(this.position.x, this.position.y);
		this.applyPosition(false);
	}

	public void tick(GameManager game) {
		this.updatePower(game);
	}

	/**
	 * Acts only in states 2 and 3, with positive power and reset set to true. In any other case it
	 * returns to idle only when power is 0.
	 */
	public void release(boolean reset) {
		if (this.state == 4 || state == 1 || state == 0 || power <= 0) {
			if (power <= 0) {
				this.setState((byte) 0);
			}
		} else if (reset) {
			if (powerFlag && this.power > 70) {
				// Replaces power with (random % 39) + 31, which lies between 31 and 69 for a
				// non-negative random value.
				power = TrigMath.nextRandom(game.randomSource);
				power = power % 39 + 31;
				powerFlag = false;
			}
			// A power of 30 or less from lie 1 aborts the swing: charging restarts without a
			// backswing, message 329 is shown, and CourseHud re-enables aim, sets courseId to 1
			// and re-enters its mode screen. Any other case starts the forward swing.
			if (power <= 30 && this.game.ball.lie == 1) {
				this.swingTime = 0;
				this.setReady(false);
				game.game.messageBox.show(5, 329, 19, 0);
				game.game.messageBox.close();
				game.setAimEnabled(true);
				game.setSubState((byte) 0);
				game.courseId = 1;
				game.setScreen(game.mode);
				game.game.display2.pushScreen(game.game.messageBox, 2);
			} else {
				this.setState((byte) 1);
			}
		}
	}

	/**
	 * Returns the club's baseline, which loadClubTable fills with an angle, not a length.
	 */
	public int getClubDistance() {
		return clubs[clubId()].baseline;
	}

	/**
	 * maxCharge is 1000 for putts; otherwise it is 1700, 1790 or 1850 for slotIndexI 0, 1 or 2,
	 * and 500 for any other value.
	 */
	public void updatePower(GameManager settings) {
		int maxCharge = 500;

		if (shotType == 3) {
			maxCharge = 1000;
		} else if (settings.settings.slotIndexI == 0) {
			maxCharge = 1700;
		} else if (settings.settings.slotIndexI == 1) {
			maxCharge = 1790;
		} else if (settings.settings.slotIndexI == 2) {
			maxCharge = 1850;
		}

		// With a backswing the counter climbs by 10/14 of the frame delta, or falls at that rate
		// once stopped. A frameDelta of 70 moves it 50 per frame, and at 2000 it is capped and
		// stops.
		if (backswing) {
			if (stopped) {
				swingTime -= 10 * ScreenManager.frameDelta / 14;
			} else {
				swingTime += 10 * ScreenManager.frameDelta / 14;
			}

			if (swingTime > 2000) {
				swingTime = 2000;
				stopped = true;
				CourseHud.reset();
			}
		} else {
			// Without a backswing the counter drains by the full frame delta and is floored at 0.
			swingTime -= ScreenManager.frameDelta;
			if (swingTime < 0) {
				swingTime = 0;
			}
		}
		// If divideFixed returns the quotient with 8 fraction bits, swingTime 850 against
		// maxCharge 1700 gives 128; times 100 that is 12800, and shifting right by 8 yields a
		// power of 50.
		this.power = (int) (swingTime << 8);
		this.power = CourseHud.divideFixed(power, maxCharge << 8, 8) * 100;
		this.power >>= 8;
		if (power > 100) {
			power = 100;
			stopped = true;
			CourseHud.reset();
		}

		// Power falling to 0 after the charge stopped means the swing ran back down without
		// release, so fail() idles the controller and the frame choice is skipped.
		if (power <= 0) {
			power = 0;
			if (stopped) {
				this.fail();
				return;
			}
		}
		powerFlag = false;
		if (animator != null) {
			// Full swings show a frame per 20-point band, so below 10 shows "0" and 10 to 29 shows
			// "20"; putts use 25-point bands. A stopped charge always shows "100", and other shot
			// types keep their current frame.
			switch (this.shotType) {
				case 1:
				case 2:
					if (stopped) {
						animator.load("100");
					} else if (power < 10) {
						animator.load("0");
					} else if (power < 30) {
						animator.load("20");
					} else if (power < 50) {
						animator.load("40");
					} else if (power < 70) {
						animator.load("60");
					} else if (power < 90) {
						animator.load("80");
					} else {
						animator.load("100");
					}
					break;
				case 3:
					if (stopped) {
						animator.load("100");
					} else if (power < 25) {
						animator.load("0");
					} else if (power < 50) {
						animator.load("25");
					} else if (power < 75) {
						animator.load("50");
					} else if (power < 100) {
						animator.load("75");
					} else {
						animator.load("100");
					}
					break;

			}
		}
	}

	/**
	 * Unless skipped, asks the ball to recompute its roll preview from the current club table,
	 * direction, baseline angle and CourseHud's accuracy.
	 */
	public void applyPosition(boolean skipRollUpdate) {
		if (!skipRollUpdate) {
			this.game.ball.computeRoll(this.clubs[this.clubId()], this.position, this.getClubDistance(), this.game.accuracy);
			return;
		}

	}

	public ValueTable currentClub() {
		return this.clubs[this.clubId()];
	}

	public int clubId() {
		return this.clubOrder[this.clubIndex];
	}

	public void resetAnim() {
		if (this.animator != null) {
			this.animator.load("0");
		}
	}

	/**
	 * Dropping both the animator and the sprite makes the next setShotType build them anew.
	 */
	public void clear() {
		this.animName = null;

		this.animator = null;

		if (this.shotLabel != null) {
			this.shotLabel.release();
			this.shotLabel = null;
		}

		this.lastMode = -1;
		this.shotTaken = false;
	}

	/**
	 * CourseHud hides the aim on shot setup and shows it on the green. Nothing the controller
	 * draws depends on it.
	 */
	public void setAimVisible(boolean visible) {
	}

	/**
	 * CourseHud disables the controller when a round resumes with the ball at rest. Nothing the
	 * controller does depends on it.
	 */
	public void setEnabled(boolean enabled) {
	}

	/**
	 * On hole entry the aim returns to its starting angle, as in the constructor.
	 */
	public void initCursor() {
		// Passing true means no roll preview is computed here.
		this.setAim(TrigMath.angleFromDegrees(90), true);
	}

	/**
	 * setReady(true) clears finished, so finished is set last; the state ends at 0 with swingTime
	 * zeroed. setReady does nothing while the forward swing runs.
	 */
	public void fail() {
		this.power = 0;
		this.setReady(true);

		this.setState((byte) 0);
		this.swingTime = 0;
		this.finished = true;
	}

	public void idle() {
		this.setState((byte) 0);
		if (this.animator != null) {
			this.animator.load("0");
		}
	}

	/**
	 * The default branch (also used for the page 1 that initClubs passes), the 5/6/10 branch and
	 * the 4 branch set the ranges of clubs 0 to 9. Clubs 10 to 13 get the same values on every
	 * page.
	 */
	public void loadClubTable(byte pageType) {
		switch (pageType) {
			default:
				(this.clubs[0]).highY = 1534;
				(this.clubs[0]).lowY = 1090;
				(this.clubs[0]).highX = 4024;
				(this.clubs[0]).lowX = 2926;
				(this.clubs[1]).highY = 1514;
				(this.clubs[1]).lowY = 1066;
				(this.clubs[1]).highX = 3657;
				(this.clubs[1]).lowX = 2633;
				(this.clubs[2]).highY = 1066;
				(this.clubs[2]).lowY = 876;
				(this.clubs[2]).highX = 3072;
				(this.clubs[2]).lowX = 2341;
				(this.clubs[3]).highY = 1294;
				(this.clubs[3]).lowY = 958;
				(this.clubs[3]).highX = 2926;
				(this.clubs[3]).lowX = 2195;
				(this.clubs[4]).highY = 1164;
				(this.clubs[4]).lowY = 826;
				(this.clubs[4]).highX = 2780;
				(this.clubs[4]).lowX = 2048;
				(this.clubs[5]).highY = 1294;
				(this.clubs[5]).lowY = 916;
				(this.clubs[5]).highX = 2633;
				(this.clubs[5]).lowX = 1902;
				(this.clubs[6]).highY = 1608;
				(this.clubs[6]).lowY = 708;
				(this.clubs[6]).highX = 2487;
				(this.clubs[6]).lowX = 1756;
				(this.clubs[7]).highY = 1030;
				(this.clubs[7]).lowY = 580;
				(this.clubs[7]).highX = 2341;
				(this.clubs[7]).lowX = 1463;
				(this.clubs[8]).highY = 988;
				(this.clubs[8]).lowY = 516;
				(this.clubs[8]).highX = 2195;
				(this.clubs[8]).lowX = 1317;
				(this.clubs[9]).highY = 926;
				(this.clubs[9]).lowY = 350;
				(this.clubs[9]).highX = 2048;
				(this.clubs[9]).lowX = 1024;
				break;
			case 5:
			case 6:
			case 10:
				(this.clubs[0]).highY = 76;
				(this.clubs[0]).lowY = 54;
				(this.clubs[0]).highX = 201;
				(this.clubs[0]).lowX = 146;
				(this.clubs[1]).highY = 75;
				(this.clubs[1]).lowY = 53;
				(this.clubs[1]).highX = 182;
				(this.clubs[1]).lowX = 131;
				(this.clubs[2]).highY = 53;
				(this.clubs[2]).lowY = 43;
				(this.clubs[2]).highX = 153;
				(this.clubs[2]).lowX = 117;
				(this.clubs[3]).highY = 431;
				(this.clubs[3]).lowY = 59;
				(this.clubs[3]).highX = 975;
				(this.clubs[3]).lowX = 137;
				(this.clubs[4]).highY = 388;
				(this.clubs[4]).lowY = 51;
				(this.clubs[4]).highX = 926;
				(this.clubs[4]).lowX = 128;
				(this.clubs[5]).highY = 431;
				(this.clubs[5]).lowY = 57;
				(this.clubs[5]).highX = 877;
				(this.clubs[5]).lowX = 118;
				(this.clubs[6]).highY = 536;
				(this.clubs[6]).lowY = 44;
				(this.clubs[6]).highX = 829;
				(this.clubs[6]).lowX = 109;
				(this.clubs[7]).highY = 343;
				(this.clubs[7]).lowY = 36;
				(this.clubs[7]).highX = 780;
				(this.clubs[7]).lowX = 91;
				(this.clubs[8]).highY = 329;
				(this.clubs[8]).lowY = 32;
				(this.clubs[8]).highX = 731;
				(this.clubs[8]).lowX = 82;
				(this.clubs[9]).highY = 308;
				(this.clubs[9]).lowY = 21;
				(this.clubs[9]).highX = 682;
				(this.clubs[9]).lowX = 64;
				break;
			case 4:
				(this.clubs[0]).highY = 1073;
				(this.clubs[0]).lowY = 763;
				(this.clubs[0]).highX = 2816;
				(this.clubs[0]).lowX = 2048;
				(this.clubs[1]).highY = 1211;
				(this.clubs[1]).lowY = 852;
				(this.clubs[1]).highX = 2925;
				(this.clubs[1]).lowX = 2106;
				(this.clubs[2]).highY = 959;
				(this.clubs[2]).lowY = 788;
				(this.clubs[2]).highX = 2764;
				(this.clubs[2]).lowX = 2106;
				(this.clubs[3]).highY = 1294;
				(this.clubs[3]).lowY = 958;
				(this.clubs[3]).highX = 2926;
				(this.clubs[3]).lowX = 2195;
				(this.clubs[4]).highY = 1164;
				(this.clubs[4]).lowY = 826;
				(this.clubs[4]).highX = 2780;
				(this.clubs[4]).lowX = 2048;
				(this.clubs[5]).highY = 1294;
				(this.clubs[5]).lowY = 916;
				(this.clubs[5]).highX = 2633;
				(this.clubs[5]).lowX = 1902;
				(this.clubs[6]).highY = 1608;
				(this.clubs[6]).lowY = 708;
				(this.clubs[6]).highX = 2487;
				(this.clubs[6]).lowX = 1756;
				(this.clubs[7]).highY = 1030;
				(this.clubs[7]).lowY = 580;
				(this.clubs[7]).highX = 2341;
				(this.clubs[7]).lowX = 1463;
				(this.clubs[8]).highY = 988;
				(this.clubs[8]).lowY = 516;
				(this.clubs[8]).highX = 2195;
				(this.clubs[8]).lowX = 1317;
				(this.clubs[9]).highY = 926;
				(this.clubs[9]).lowY = 350;
				(this.clubs[9]).highX = 2048;
				(this.clubs[9]).lowX = 1024;
				break;
		}

		// Baselines climb 4 degrees per club, from 20 at club 0 to 68 at club 12, and scale rises
		// by 1 from 84. Club 13 gets 5 degrees and all-zero ranges.
		this.clubs[0].baseline = TrigMath.angleFromDegrees(20);
		this.clubs[0].scale = 84;
		this.clubs[1].baseline = TrigMath.angleFromDegrees(24);
		this.clubs[1].scale = 85;
		this.clubs[2].baseline = TrigMath.angleFromDegrees(28);
		this.clubs[2].scale = 86;
		this.clubs[3].baseline = TrigMath.angleFromDegrees(32);
		this.clubs[3].scale = 87;
		this.clubs[4].baseline = TrigMath.angleFromDegrees(36);
		this.clubs[4].scale = 88;
		this.clubs[5].baseline = TrigMath.angleFromDegrees(40);
		this.clubs[5].scale = 89;
		this.clubs[6].baseline = TrigMath.angleFromDegrees(44);
		this.clubs[6].scale = 90;
		this.clubs[7].baseline = TrigMath.angleFromDegrees(48);
		this.clubs[7].scale = 91;
		this.clubs[8].baseline = TrigMath.angleFromDegrees(52);
		this.clubs[8].scale = 92;
		this.clubs[9].baseline = TrigMath.angleFromDegrees(56);
		this.clubs[9].scale = 93;
		this.clubs[10].baseline = TrigMath.angleFromDegrees(60);
		(this.clubs[10]).highY = 850;
		(this.clubs[10]).lowY = 172;
		(this.clubs[10]).highX = 1902;
		(this.clubs[10]).lowX = 732;
		this.clubs[10].scale = 94;
		this.clubs[11].baseline = TrigMath.angleFromDegrees(64);
		(this.clubs[11]).highY = 1452;
		(this.clubs[11]).lowY = 318;
		(this.clubs[11]).highX = 1682;
		(this.clubs[11]).lowX = 439;
		this.clubs[11].scale = 95;
		this.clubs[12].baseline = TrigMath.angleFromDegrees(68);
		this.clubs[12].highY = 356;
		this.clubs[12].lowY = -224;
		this.clubs[12].highX = 1463;
		this.clubs[12].lowX = 219;
		this.clubs[12].scale = 96;
		this.clubs[13].baseline = TrigMath.angleFromDegrees(5);
		this.clubs[13].highY = 0;
		this.clubs[13].lowY = 0;
		this.clubs[13].highX = 0;
		this.clubs[13].lowX = 0;
		this.clubs[13].scale = 97;

		// The ranking value is CourseHud.distanceSquared between the ball's rest position and
		// ballOffset.
		int ballDist = CourseHud.distanceSquared(this.game.ball.restPos, this.game.ballOffset);

		// order clubs by descending value at the current distance
		int i = 0;
		while (i < 14) {
			int sub = i + 1;
			while (sub < 14) {
				// Exchange sort: slot i is compared with each later slot and swapped whenever the
				// later club's value is larger, so after pass i that slot holds the largest
				// remaining value.
				if (this.clubs[this.clubOrder[i]].selectA(ballDist) < this.clubs[this.clubOrder[sub]].selectA(ballDist)) {
					short swap = this.clubOrder[i];
					this.clubOrder[i] = this.clubOrder[sub];
					this.clubOrder[sub] = swap;
				}

				++sub;
			}

			++i;
		}
	}
}
