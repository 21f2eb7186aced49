/*
 * Moves a golf ball over a hole and draws it. loadSprites is called again and again until it
 * returns 100, and only then are the sprites and the 32 trajectory slots ready. A shot starts at
 * hit (flight), startShot (putt) or setAimTarget (slide to the target). After that, update runs
 * once per frame. The state field picks between free flight with bounces, rolling under drag, a
 * precomputed path followed through tickState and findPoint, and settling into a new rest
 * position. ballPos is kept in shifted units (TrigMath.fromIntShifted), while startPos and restPos
 * hold integer terrain coordinates. Every method shares the scratch probe and vectors, so each
 * call overwrites what the one before it returned.
 */
package common.TigerWoodsPGATOUR07.EASports;

/**
 * Registers itself as a TextSink on all three text players, but both callbacks do nothing.
 */
public class GolfBall implements Screen, common.cache.TextSink {

	/**
	 * The HUD that supplies gravity, the random source, sound, pending events and
	 * world.getBallPosition(). Distances to hole-in conditions are measured against
	 * world.getBallPosition() (under 7 squared units sinks the ball).
	 */
	public CourseHud world;

	/**
	 * Counts launchBall calls since the last hit or settle. In state 1 it decides two things: a
	 * stop terrain ends the flight only after the first bounce, and the hole-intersection test
	 * runs only before it.
	 */
	public byte swings;
	/**
	 * Percent scale passed to computeLaunch by hit. After each rest it is re-rolled by powerFor
	 * from the lie, and it starts at 100.
	 */
	public int power;

	/**
	 * Number of filled trajectory slots. Builders write at this index and advance it, and
	 * findPoint reads only below it. resetTrajectory brings it back to 0, which keeps writes
	 * inside the 32 slots.
	 */
	int pointCount = 0;

	/**
	 * Allocated by loadSprites. Each slot holds a position (second), a velocity (first), a
	 * duration (count) and a flag that makes findPoint carry on with simulateFlight from the last
	 * slot.
	 */
	public SlotState[] trajectory;
	public byte state;
	public byte direction;
	public byte frames;

	/**
	 * Time along the current path. tickState adds frameDelta >> 2 each frame. simulateFlight sums
	 * step durations into it, and callers then zero it. State 5 waits for it to pass 200 after
	 * phase becomes 5.
	 */
	public int elapsed;
	/**
	 * True when the last sample returned terrain 3. followTerrain then takes the slope from the
	 * green grid corners instead of the terrain sample.
	 */
	public boolean airborne;
	/**
	 * Distance simulateFlight moves per step, set to toWorld(mag) / 32 by startShot. When it is
	 * zero, simulateFlight records only the start slot.
	 */
	public int stepSize;
	/**
	 * Set by endPath when a phase 1 path ends. State 5 then finishes in state 9 with event 17
	 * instead of event 25.
	 */
	public boolean bounced;
	public boolean nearHole;
	/**
	 * Path kind. buildCurve sets 2 or 1. buildStraightPath sets 3 or 4 on its last point. endPath
	 * turns 1, 2 and 3 into 5, and states 4 and 5 react to 5.
	 */
	public byte phase;
	public byte prevPhase;
	/**
	 * Mode for tickState: 0 simulates a path and moves to 1, 1 follows it, and 3 (set by startShot
	 * near the target) checks the hole first.
	 */
	public byte subState;
	/**
	 * In state 1 it is the time since launch fed to predictPos. In state 2 it grows by dt * dt /
	 * 30 and ends the roll past 5000. In state 7 the slide ends at 1000.
	 */
	public int timer;
	/**
	 * Flight time from computeRoll or hit, as vertical launch speed divided by gravity, times
	 * 1000. drawMarkers uses it as the last marker time, and state 1 fires event 35 at half of it.
	 */
	public int maxHeight;
	public common.cache.Sprite ballSprite;
	public common.cache.Sprite shadowSprite;
	public common.cache.TextPlayer ballAnim;
	public common.cache.TextPlayer ballAnimAlt;
	public common.cache.TextPlayer shadowAnim;
	/**
	 * Cycles 0, 10, ... 100 across drawMarkers calls and is added to each marker time, so the dots
	 * creep along the arc.
	 */
	public int swingCounter;
	public short trailFlag;
	/**
	 * Set once state 5 reaches the curved half of a phase 1 path. While it is set, render draws
	 * nothing, until resetToRest clears it.
	 */
	boolean landed;
	/**
	 * Terrain flag at the last simulateFlight step. tickState uses it to choose between endPath
	 * and a free roll when the path runs out.
	 */
	byte lastTerrain;

	/**
	 * Terrain flag under the ball. It indexes maxPower, minPower and lieSpeed, so it must stay
	 * within 0 to 11. When it is 0, update zeroes screenPos.
	 */
	public byte lie;
	/**
	 * This class only clears it (in hit and after firing). If it is set during state 1, event 35
	 * fires once the timer passes half of maxHeight.
	 */
	public boolean shotFired;

	/**
	 * Probe reused by every terrain sample: point goes in, and point, vertex (surface normal) and
	 * flag come out. Each sampleTerrain call overwrites the previous result.
	 */
	final common.render.Probe scratchHole = new common.render.Probe();
	/**
	 * prevPos and lastPos hold this frame's position in integer units, and cachedPos holds the
	 * previous one. Together they give the segment tested against the hole in state 1.
	 */
	final common.render.Vector3i prevPos = new common.render.Vector3i();
	final common.render.Vector3i lastPos = new common.render.Vector3i();
	/**
	 * Slot index findPoint last interpolated into. tickState returns it so state 5 knows how far
	 * along the path the ball is.
	 */
	int segment = 0;

	public final common.render.Vector3i cachedPos = new common.render.Vector3i();
	/**
	 * Ground point under the ball. render projects it for the shadow in state 1. It is all zero
	 * when lie is 0.
	 */
	public final common.render.Vector3i screenPos = new common.render.Vector3i();
	public final common.render.Vector3i ballPos = new common.render.Vector3i();
	/**
	 * Launch or path origin in integer units. predictPos adds it (shifted by 4) as the arc's
	 * start, and dropBackFromHazard measures the shot from it.
	 */
	public final common.render.Vector3i startPos = new common.render.Vector3i();
	/**
	 * Where the ball last came to rest, in integer units. resetBall returns here, and settleBall
	 * replaces it after a refine.
	 */
	public final common.render.Vector3i restPos = new common.render.Vector3i();
	public final common.render.Vector3i tmpOffset = new common.render.Vector3i();
	public final common.render.Vector3i endPos = new common.render.Vector3i();
	public final common.render.Vector3i lookPos = new common.render.Vector3i();
	/**
	 * Current velocity. Its scale depends on the state: predictPos overwrites it each flight
	 * frame, startShot and the path builders set it, and simulateFlight integrates it.
	 */
	public final common.render.Vector3i velocity = new common.render.Vector3i();
	/**
	 * Launch velocity from computeLaunch. After each bounce, launchBall replaces it with the
	 * reflected and damped rebound.
	 */
	public final common.render.Vector3i launchVector = new common.render.Vector3i();
	/**
	 * Sideways push built by applySpin. launchBall adds it once (through fromIntShifted) to the
	 * next rebound and then clears it.
	 */
	public final common.render.IntPoint curve = new common.render.IntPoint();
	/**
	 * Per-axis spin input, clamped to -10..10 by applySpin.
	 */
	public final common.render.IntPoint spin = new common.render.IntPoint();
	public final common.render.IntPoint screenOffset = new common.render.IntPoint();
	public final common.render.IntPoint tmpScreen = new common.render.IntPoint();
	/**
	 * Unit direction toward world.aimPoint with 12 fractional bits (256-based normalize, then <<
	 * 4). It keeps its old value when the aim point sits on the ball.
	 */
	public final common.render.Vector3i aimVector = new common.render.Vector3i();
	/**
	 * Four green-grid corners filled by greenGrid.cellCorners in followTerrain and read by
	 * computeSlopeNormal.
	 */
	public StateRecord[] corners = new StateRecord[4];
	/**
	 * Last surface normal applied in followTerrain. The normal is added to velocity only when it
	 * differs from this, so a flat run does not keep pushing.
	 */
	public final common.render.Vector3i bounceHistory = new common.render.Vector3i();
	/**
	 * Rebound percent range per terrain flag 0 to 11. launchBall picks uniformly in [minPower,
	 * maxPower]. Terrain 1 gives 40 to 42, and terrains 5, 6, 8 and 10 give 0.
	 */
	public byte[] maxPower = new byte[12];
	public byte[] minPower = new byte[12];
	/**
	 * Drag per terrain flag. applyWind divides speed by lieSpeed * timer / 1000 + 100 percent, and
	 * simulateFlight scales it to a friction force (lie 3 uses 18 instead).
	 */
	public int[] lieSpeed = new int[12];
	/**
	 * Bounce surface normal with x and z negated, filled by launchBall for the reflection.
	 */
	public final common.render.Vertex windDir = new common.render.Vertex();
	public boolean active;
	/**
	 * Only rollOut sets it true, and only when both of its searches ended inside their limits.
	 * refine clears it first and then reads what rollOut left.
	 */
	private boolean settled;
	// Read or set by CourseHud's flight camera and hole loading; nothing in this ball changes
	// them: no wait before after-touch spin, never committed, ready only written.
	public int waitTicks;
	public boolean committed;
	public boolean ready;
	// CourseHud runs the spin icon animation at speedFactor / 4 of the frame time; 4 is normal.
	public int speedFactor = 4;

	/**
	 * Fills the per-terrain tables and starts at rest with power 100. Sprites and trajectory stay
	 * null here, so loadSprites must reach 100 before update, render or any path builder runs.
	 */
	public GolfBall(CourseHud cr) {
		world = cr;
		for (int i = 0; i < 4; ++i) {
			corners[i] = new StateRecord();
		}
		maxPower[0] = 30;
		minPower[0] = 30;
		maxPower[1] = 42;
		minPower[1] = 40;
		maxPower[2] = 42;
		minPower[2] = 40;
		maxPower[11] = maxPower[3] = 45;
		minPower[11] = minPower[3] = 42;
		maxPower[4] = 30;
		minPower[4] = 25;
		maxPower[5] = 0;
		minPower[5] = 0;
		maxPower[6] = 0;
		minPower[6] = 0;
		maxPower[7] = 30;
		minPower[7] = 25;
		maxPower[8] = 0;
		minPower[8] = 0;
		maxPower[9] = 60;
		minPower[9] = 60;
		maxPower[10] = 0;
		minPower[10] = 0;
		lieSpeed[0] = 100;
		lieSpeed[1] = 60;
		lieSpeed[2] = 60;
		lieSpeed[11] = lieSpeed[3] = 50;
		lieSpeed[4] = 120;
		lieSpeed[5] = 8000;
		lieSpeed[6] = 8000;
		lieSpeed[7] = 98;
		lieSpeed[8] = 100;
		lieSpeed[9] = 10;
		lieSpeed[10] = 2000;
		swings = 0;
		setState((byte) 0);
		power = 100;
		trajectory = null;
		active = false;
		settled = false;
	}

	/**
	 * Arithmetic shift, so negative values round down: -5 gives -2.
	 */
	static final int toQuarter(int x) {
		return x >> 2;
	}

	static final int toWorld(int x) {
		return common.render.TrigMath.fromIntShifted(x);
	}

	static final int fromWorld(int x) {
		return common.render.TrigMath.toIntShifted(x);
	}

	/**
	 * Fixed-point dot product; each axis goes through CourseHud.multiplyFixed before summing.
	 */
	public static int dotWithNormal(common.render.Vector3i v, common.render.Vertex n) {
		return CourseHud.multiplyFixed(v.x, n.x)
			+ CourseHud.multiplyFixed(v.y, n.y)
			+ CourseHud.multiplyFixed(v.z, n.z);
	}

	/**
	 * Dereferences every slot, so it throws until loadSprites has allocated trajectory.
	 */
	private void resetTrajectory() {
		pointCount = 0;
		for (int i = 0; i < trajectory.length; ++i) {
			trajectory[i].second.x = 0;
			trajectory[i].second.y = 0;
			trajectory[i].second.z = 0;
			trajectory[i].first.x = 0;
			trajectory[i].first.y = 0;
			trajectory[i].first.z = 0;
			trajectory[i].count = 0;
			trajectory[i].flag = false;
		}
	}

	/**
	 * Raises base to exp by repeated multiplication. For exp 0 it returns 16, which is 1.0 in the
	 * 4-bit fraction bezierSmooth uses for its t values. pow(3, 2) is 9, and nothing guards
	 * against overflow.
	 */
	public int pow(int base, int exp) {
		int result = 16;
		if (exp == 0) {
			result = 16;
		} else {
			result = base;
			for (int i = 1; i < exp; ++i) {
				result *= base;
			}
		}
		return result;
	}

	/**
	 * Does one loading step per call and returns progress: 20, 40, 50, 60, 80, then 100 once
	 * everything exists. A step whose load or openRef gives null is tried again on the next call,
	 * since the null field still selects it.
	 */
	public int loadSprites(long time) {
		int newState = 80;
		if (ballSprite == null) {
			ballSprite = (common.cache.Sprite) common.cache.ResourceCache.load(common.cache.ResourceCache.TYPE_LOADER, "spr_ball");
			newState = 20;
		} else if (ballAnim == null) {
			ballAnim = ballSprite.openRef("b0");
			if (ballAnim != null) {
				ballAnim.addListener(this);
				ballAnim.reset();
			}
			// A second player on the same frames, so drawMarkers can switch frames without
			// disturbing the flying ball's animation.
			ballAnimAlt = ballSprite.openRef("b0");
			if (ballAnimAlt != null) {
				ballAnimAlt.addListener(this);
				ballAnimAlt.reset();
			}
			newState = 40;
		} else if (shadowSprite == null) {
			shadowSprite = (common.cache.Sprite) common.cache.ResourceCache.load(common.cache.ResourceCache.TYPE_LOADER, "spr_ball_shadow");
			newState = 50;
		} else if (shadowAnim == null) {
			shadowAnim = shadowSprite.openRef("shad1");
			if (shadowAnim != null) {
				shadowAnim.addListener(this);
				shadowAnim.reset();
			}
			newState = 60;
		} else if (trajectory == null) {
			// Slots are only allocated here, so resetTrajectory and every path builder depend on
			// reaching this step.
			trajectory = new SlotState[32];
			int i = 0;
			for (i = 0; i < 32; ++i) {
				trajectory[i] = new SlotState();
			}
			resetTrajectory();
			newState = 80;
		} else {
			newState = 100;
		}
		return newState;
	}
	/**
	 * Moves pos off stop terrain. First it checks eight points on a ring around pos with radius
	 * speed * steps, one every 45 degrees. If any lands on terrain 0, 8 or 9, pos moves by speed *
	 * steps and the ring is checked again, up to 15 tries. Then, while pos itself samples as
	 * terrain 3, it moves by speed, up to 20 times. It returns the ring tries, so 1 means pos was
	 * already clear.
	 */
	public int rollOut(common.render.IntPoint speed, common.render.Vector3i pos, int steps) {
		int sx = speed.x * steps;
		int sz = speed.y * steps;
		int tries = 0;
		int hits;
		do {
			++tries;
			hits = 0;
			for (int rot = 0; rot < common.render.TrigMath.angleFromDegrees(360); rot += common.render.TrigMath.angleFromDegrees(45)) {
				// Rotates the offset (sx, sz) by rot. The >> 8 removes the fixed-point scale of
				// sin and cos.
				int rx = (common.render.TrigMath.cosFixed(rot) * sx - common.render.TrigMath.sinFixed(rot) * sz) >> 8;
				int rz = (common.render.TrigMath.sinFixed(rot) * sx + common.render.TrigMath.cosFixed(rot) * sz) >> 8;
				tmpVec.x = rx + pos.x;
				tmpVec.z = rz + pos.z;
				tmpVec.y = 0;
				scratchHole.point.copyFrom(tmpVec);
				world.game.holeScene.sampleTerrain(scratchHole);
				tmpVec.copyFrom(scratchHole.point);
				tmpSpin.copyFrom(scratchHole.vertex);
				if (isStopState(scratchHole.flag)) {
					++hits;
				}
			}
			if (hits > 0) {
				pos.x += speed.x * steps;
				pos.z += speed.y * steps;
			}
		} while (hits > 0 && tries < 15);
		int inner = 0;
		byte flag;
		do {
			scratchHole.point.copyFrom(pos);
			world.game.holeScene.sampleTerrain(scratchHole);
			pos.copyFrom(scratchHole.point);
			tmpSpin.copyFrom(scratchHole.vertex);
			flag = scratchHole.flag;
			// This loop steps by plain speed, without the steps factor, so with steps -1 it moves
			// the opposite way from the ring loop.
			if (flag == 3) {
				pos.x += speed.x;
				pos.z += speed.y;
			}
			++inner;
		} while (flag == 3 && inner < 20);
		// settled is set only when both loops stopped by success, not by their limits. It is never
		// cleared here.
		if (tries < 15 && inner < 20) {
			settled = true;
		}
		return tries;
	}
	/**
	 * Builds a direction from heading and elevation scaled by length. x and z take two sin/cos
	 * factors and one >> 8, and y takes a single factor, so all three end at the same scale. A
	 * length of 0 becomes fixedFromInt(1). Returns the shared tmpVec, which the next call
	 * overwrites.
	 */
	public common.render.Vector3i launchVectorFor(int heading, int elevation, int length) {
		int cosH = common.render.TrigMath.cosFixed(heading);
		int sinH = common.render.TrigMath.sinFixed(heading);
		int sinE = common.render.TrigMath.sinFixed(elevation);
		int cosE = common.render.TrigMath.cosFixed(elevation);
		if (length == 0) {
			length = common.render.TrigMath.fixedFromInt(1);
		}
		tmpVec.z = (cosH * cosE) * length >> 8;
		tmpVec.y = sinE * length;
		tmpVec.x = (sinH * cosE) * length >> 8;
		return tmpVec;
	}
	/**
	 * Returns the position at time aF (thousandths) under constant acceleration, starting at vT <<
	 * 4 with velocity vP. vR is overwritten with vP + acceleration * aF / 1000 and then used as
	 * the velocity over the whole time. When bF is true, the sideways acceleration is the sum of
	 * the projected shadow offset and the aim offset; otherwise only gravity acts on y. With aF
	 * 500, vR.y becomes vP.y plus half of the shifted gravity.
	 */
	public common.render.Vector3i predictPos(int aF, common.render.Vector3i vR, common.render.Vector3i vT, common.render.Vector3i vP, boolean bF) {
		this.tmpN.x = 0;
		this.tmpN.y = 0;
		if (bF) {
			this.tmpN.copyFrom(world.projectPoint(vR, world.computeShadowOffset()));
			int iX = this.tmpN.x;
			int iY = this.tmpN.y;
			this.tmpN.copyFrom(world.computeAimOffset(world.ballVector));
			common.render.IntPoint intPoint = this.tmpN;
			intPoint.x += iX;
			intPoint = this.tmpN;
			intPoint.y += iY;
		}
		vR.x = vP.x + (this.tmpN.x * aF / 1000 >> 8);
		vR.z = vP.z + (this.tmpN.y * aF / 1000 >> 8);
		vR.y = vP.y + common.render.TrigMath.fromIntShifted(world.getGravity()) * aF / 1000;
		tmpVec.x = (vT.x << 4) + (vR.x * aF) / 1000;
		tmpVec.y = (vT.y << 4) + (vR.y * aF) / 1000;
		tmpVec.z = (vT.z << 4) + (vR.z * aF) / 1000;
		return tmpVec;
	}
	public common.render.Vector3i computeLaunch(ValueTable table, common.render.IntPoint dir, int angle, int percent, int scale, int carry) {
		return computeLaunch(table, dir, angle, percent, scale, carry, 0);
	}
	/**
	 * Asks table for a launch speed for the carry scaled by percent and then by scale. Carry 200,
	 * percent 50 and scale 100 give 100, truncated at each division. It then splits that speed
	 * (plus bonus) by the launch angle: y through sin, and x and z through cos times the 8-bit
	 * direction. Returns the shared ballVel.
	 */
	public common.render.Vector3i computeLaunch(ValueTable table, common.render.IntPoint dir, int angle, int percent, int scale, int carry, int bonus) {
		table.setValue(carry * percent / 100 * scale / 100, angle, world.getGravity());
		int sinA = common.render.TrigMath.sinFixed(angle);
		int cosA = common.render.TrigMath.cosFixed(angle);
		ballVel.y = (sinA * (table.value + bonus)) >> 8;
		ballVel.z = (dir.y * cosA * (table.value + bonus)) >> 16;
		ballVel.x = (cosA * dir.x * (table.value + bonus)) >> 16;
		return ballVel;
	}
	/**
	 * Writes in / |in| with toFixed8 scale into out and returns out. It returns null and leaves
	 * out untouched when either argument is null or the length is 0.
	 */
	public common.render.Vector3i normalize(common.render.Vector3i out, common.render.Vertex in) {
		common.render.Vector3i result = null;
		if ((out != null) && (in != null)) {
			int len = common.render.TrigMath.intSqrt(in.x * in.x + in.y * in.y + in.z * in.z);
			if (len == 0) {
				result = null;
			} else {
				out.x = common.render.TrigMath.toFixed8(in.x) / len;
				out.y = common.render.TrigMath.toFixed8(in.y) / len;
				out.z = common.render.TrigMath.toFixed8(in.z) / len;
				result = out;
			}
		}
		return result;
	}
	/**
	 * Plain integer cross product with no rescaling, so the result carries the product of both
	 * input scales. Returns null, leaving out alone, if any argument is null.
	 */
	public common.render.Vector3i cross(common.render.Vector3i out, common.render.Vector3i a, common.render.Vector3i b) {
		common.render.Vector3i result = null;
		if ((out != null) && (a != null) && (b != null)) {
			out.x = a.y * b.z - a.z * b.y;
			out.y = a.z * b.x - a.x * b.z;
			out.z = a.x * b.y - a.y * b.x;
			result = out;
		}
		return result;
	}
	/**
	 * Sets up state 7. velocity is the whole x/z displacement from ballPos to
	 * world.getBallPosition(), which state 7 covers over 1000 timer units before sinking. ballPos
	 * takes the target's height at once.
	 */
	public void setAimTarget() {
		tmpPos.copyFrom(world.getBallPosition());
		tmpPos.y = common.render.TrigMath.fromIntShifted(tmpPos.y);
		tmpPos.x = common.render.TrigMath.fromIntShifted(tmpPos.x);
		tmpPos.z = common.render.TrigMath.fromIntShifted(tmpPos.z);
		ballPos.y = tmpPos.y;
		velocity.x = tmpPos.x - ballPos.x;
		velocity.y = 0;
		velocity.z = tmpPos.z - ballPos.z;
		setState((byte) 7);
	}

	/**
	 * Stores the state and does its entry work. State 2 records the roll start in integer units
	 * and starts velocity from launchVector. State 7 restarts the timer. Other states need no
	 * setup.
	 */
	public void setState(byte v) {
		state = v;
		switch (v) {
			case 2: {
				timer = 0;
				startPos.x = common.render.TrigMath.toIntShifted(ballPos.x);
				startPos.y = common.render.TrigMath.toIntShifted(ballPos.y);
				startPos.z = common.render.TrigMath.toIntShifted(ballPos.z);
				velocity.copyFrom(launchVector);
				break;
			}
			case 7: {
				timer = 0;
				break;
			}
			default:
			break;
		}
	}

	/**
	 * Picks ball and shadow frames b0 to b4 from the squared distance between prev and pos, in
	 * integer units. Flag 0 and flag 1 use different thresholds: with flag 0, distSq 5000 gives b1
	 * and shad1. Any other flag leaves the frames unchanged.
	 */
	public void updateShadow(byte flag, common.render.Vector3i prev, common.render.Vector3i pos) {
		tmpVec.x = common.render.TrigMath.toIntShifted(pos.x - prev.x);
		tmpVec.y = common.render.TrigMath.toIntShifted(pos.y - prev.y);
		tmpVec.z = common.render.TrigMath.toIntShifted(pos.z - prev.z);
		int distSq = tmpVec.x * tmpVec.x + tmpVec.y * tmpVec.y + tmpVec.z * tmpVec.z;
		switch (flag) {
			case 0: {
				if (distSq < 2000) {
					ballAnim.load("b0");
					shadowAnim.load("shad0");
				} else if (distSq < 10000) {
					ballAnim.load("b1");
					shadowAnim.load("shad1");
				} else if (distSq < 25000) {
					ballAnim.load("b2");
					shadowAnim.load("shad2");
				} else if (distSq < 45000) {
					ballAnim.load("b3");
					shadowAnim.load("shad3");
				} else {
					ballAnim.load("b4");
					shadowAnim.load("shad4");
				}
				break;
			}
			case 1: {
				if (distSq < 1600) {
					ballAnim.load("b0");
					shadowAnim.load("shad0");
				} else if (distSq < 6400) {
					ballAnim.load("b1");
					shadowAnim.load("shad1");
				} else if (distSq < 7744) {
					ballAnim.load("b2");
					shadowAnim.load("shad2");
				} else if (distSq < 12544) {
					ballAnim.load("b3");
					shadowAnim.load("shad3");
				} else {
					ballAnim.load("b4");
					shadowAnim.load("shad4");
				}
				break;
			}
			default:
			break;
		}
	}
	/**
	 * Applies one spin input. type 4 or 8 changes spin.x, 2 or 1 changes spin.y, 6, 9, 5 and 10
	 * change both, and 16 clears spin and curve. It then clamps, recomputes direction and frames,
	 * and rotates the spin by rotation into curve.
	 */
	public void applySpin(int rotation, byte type) {
		if (frames < 20) {
			trailFlag = 1;
			++frames;
		}
		direction = type;
		switch (type) {
			case 4: {
				spin.x++;
				break;
			}
			case 8: {
				spin.x--;
				break;
			}
			case 2: {
				spin.y++;
				break;
			}
			case 1: {
				spin.y--;
				break;
			}
			case 16: {
				trailFlag = 0;
				frames = 0;
				spin.y = spin.x = curve.y = curve.x = 0;
				break;
			}
			case 6: {
				spin.x++;
				spin.y++;
				break;
			}
			case 9: {
				spin.x--;
				spin.y--;
				break;
			}
			case 5: {
				spin.x++;
				spin.y--;
				break;
			}
			case 10: {
				spin.x--;
				spin.y++;
				break;
			}
			default:
			break;
		}
		// When one axis passes 10 in either direction, the other axis moves one step toward 0. For
		// example, (11, 3) becomes (10, 2), so pushing past the limit drifts toward the pure
		// direction.
		if (spin.x > 10) {
			spin.x = 10;
			if (spin.y != 0) {
				spin.y += (spin.y > 0) ? -1 : 1;
			}
		} else if (spin.x < -10) {
			spin.x = -10;
			if (spin.y != 0) {
				spin.y += (spin.y > 0) ? -1 : 1;
			}
		}
		if (spin.y > 10) {
			spin.y = 10;
			if (spin.x != 0) {
				spin.x += (spin.x > 0) ? -1 : 1;
			}
		} else if (spin.y < -10) {
			spin.y = -10;
			if (spin.x != 0) {
				spin.x += (spin.x > 0) ? -1 : 1;
			}
		}
		// direction follows the larger axis. The ratio uses integer division, so (3, 2) gives
		// ratio 1 and the diagonal 6, while (3, 1) gives ratio 3 and the pure 4. A zero minor axis
		// forces ratio 20.
		if (Math.abs(spin.x) > Math.abs(spin.y)) {
			int ratio = (spin.y == 0) ? 20 : Math.abs(spin.x / spin.y);
			if (ratio > 1) {
				direction = (spin.x > 0) ? (byte) 4 : (byte) 8;
			} else {
				if (spin.x > 0) {
					direction = (spin.y < 0) ? (byte) 5 : (byte) 6;
				} else {
					direction = (spin.y < 0) ? (byte) 9 : (byte) 10;
				}
			}
		} else if (Math.abs(spin.y) > Math.abs(spin.x)) {
			int ratio = (spin.x == 0) ? 20 : Math.abs(spin.y / spin.x);
			if (ratio > 1) {
				direction = (spin.y < 0) ? (byte) 1 : (byte) 2;
			} else {
				if (spin.y < 0) {
					direction = (spin.x > 0) ? (byte) 5 : (byte) 9;
				} else {
					direction = (spin.x > 0) ? (byte) 6 : (byte) 10;
				}
			}
		} else if (spin.x != 0) {
			if (spin.x > 0) {
				direction = (spin.y < 0) ? (byte) 5 : (byte) 6;
			} else {
				direction = (spin.y < 0) ? (byte) 9 : (byte) 10;
			}
		}
		// Replaces the earlier increment: frames becomes twice the larger spin magnitude, from 0
		// to 20.
		frames = (byte) (Math.max(Math.abs(spin.x), Math.abs(spin.y)) << 1);
		int cosR = common.render.TrigMath.cosFixed(rotation);
		int sinR = common.render.TrigMath.sinFixed(rotation);
		// When spin.x is negative, the y part is halved (arithmetic shift) before rotation.
		int adj = (spin.x < 0) ? spin.y >> 1 : spin.y;
		// Rotates (spin.x, adj) by rotation. The x component is shifted one bit further than the y
		// component, so it ends at half the scale.
		curve.y = (spin.x * cosR - adj * sinR) >> 5;
		curve.x = (adj * cosR + sinR * spin.x) >> 6;
	}
	/**
	 * Fills 31 slots on a straight line from (vel, dist), given in integer units, or from ballPos
	 * when subState is 3. Each point i lies step * i along (dx, dz) / aim. With (dx, dz) being
	 * velocity and aim its length, that is a unit direction. The total length is 20, 30 or 48
	 * units scaled by aim / 118, and slot durations shrink as aim grows.
	 */
	public void buildStraightPath(int dx, int dz, int vel, int dist, int aim) {
		common.render.Vector3i ballPosition = new common.render.Vector3i();
		common.render.Vector3i endPos = new common.render.Vector3i();
		common.render.Vector3i pt = null;
		int i;
		ballPosition.copyFrom(world.getBallPosition());
		int step;
		if (subState == 3) {
			pt = new common.render.Vector3i();
			ballPosition.copyFrom(world.getBallPosition());
			pt.x = fromWorld(ballPos.x);
			pt.y = fromWorld(ballPos.y);
			pt.z = fromWorld(ballPos.z);
			// In subState 3, any aim up to 118 uses the 20-unit length; the 30-unit band applies
			// only to the other branch.
			if (aim > 118) {
				step = toWorld(48);
			} else {
				step = toWorld(20) * aim / 118;
			}
			endPos.x = ballPos.x;
			endPos.y = toWorld(ballPosition.y);
			endPos.z = ballPos.z;
			// Splits the total into 32 parts; the loop uses 31 of them, i = 1..31.
			step /= 32;
			resetTrajectory();
		} else {
			if (aim < 118) {
				if (aim < 105) {
					step = (toWorld(20) * aim / 118);
				} else {
					step = (toWorld(30) * aim / 118);
				}
			} else {
				step = toWorld(48);
			}
			elapsed = 0;
			ballPos.x = toWorld(vel);
			ballPos.y = toWorld(ballPosition.y);
			ballPos.z = toWorld(dist);
			resetTrajectory();
			step /= 32;
			endPos.x = toWorld(vel);
			endPos.y = toWorld(ballPosition.y);
			endPos.z = toWorld(dist);
		}
		for (i = 1; i < 32; ++i) {
			common.render.Vector3i next = new common.render.Vector3i();
			next.x = endPos.x + step * i * dx / aim;
			next.y = endPos.y;
			next.z = endPos.z + step * i * dz / aim;
			if (aim > 170) {
				// Duration per slot. Aim 200 gives step * 1000 / 3200, while aim 100 gives step *
				// 3000 / 1600 + i / 3, so slow paths also slow toward their end.
				trajectory[pointCount].count = step * 1000 / (aim << 4);
			} else {
				if (aim > 118) {
					trajectory[pointCount].count = step * 2000 / (aim << 4);
				} else {
					trajectory[pointCount].count = step * 3000 / (aim << 4) + i / 3;
				}
			}
			// At the last point, a fast ball (aim over 118) flags the slot so findPoint continues
			// with simulateFlight. Its velocity is scaled by (aim - 59) / aim, so aim 177 keeps
			// two thirds. A slow ball ends with phase 3, or phase 4 if the end lies more than 24
			// units from the target.
			if (i == 31) {
				if (aim > 118) {
					trajectory[pointCount].flag = true;
					phase = 4;
					velocity.x = velocity.x * (aim - 59) / aim;
					velocity.z = velocity.z * (aim - 59) / aim;
				} else {
					common.render.Vector3i intPos = new common.render.Vector3i();
					intPos.x = fromWorld(next.x);
					intPos.y = fromWorld(next.y);
					intPos.z = fromWorld(next.z);
					phase = 3;
					if (CourseHud.distanceSquared(intPos, world.getBallPosition()) > 576) {
						phase = 4;
					}
				}
			}
			// Every slot stores the current velocity; only the last one sees the reduced value.
			trajectory[pointCount].first.copyFrom(velocity);
			trajectory[pointCount].second.copyFrom(next);
			++pointCount;
		}
	}

	/**
	 * Builds a path into and around the target circle. Up to 16 slots run straight along velocity
	 * from (p1x, p1z), or from ballPos in subState 3, and then 16 slots follow a Bézier curve. v
	 * is the speed and picks spacing and shape. angle is compared with 121: above it, the curve
	 * bends to the side the ball lies on; at or below it, the ball goes straight or at the target.
	 */
	public void buildCurve(int p1x, int p2x, int p1z, int p2z, int v, int angle) {
		common.render.Vector3i ballPosition = new common.render.Vector3i();
		common.render.Vector3i endPos = new common.render.Vector3i();
		ballPosition.copyFrom(world.getBallPosition());
		resetTrajectory();
		elapsed = 0;
		common.render.Vector3i next = new common.render.Vector3i();
		int step;
		phase = 2;
		if (subState == 3) {
			common.render.Vector3i pt = new common.render.Vector3i();
			ballPosition.copyFrom(world.getBallPosition());
			pt.x = fromWorld(ballPos.x);
			pt.y = fromWorld(ballPos.y);
			pt.z = fromWorld(ballPos.z);
			int dist = (((ballPosition.x - pt.x) * (ballPosition.x - pt.x)) + (ballPosition.z - pt.z) * (ballPosition.z - pt.z));
			// In subState 3, spacing is the ball-to-target distance / 16; otherwise it is a fixed
			// 24 units / 16.
			step = toWorld(common.render.TrigMath.intSqrt(dist)) / 16;
			endPos.x = ballPos.x;
			endPos.y = toWorld(ballPosition.y);
			endPos.z = ballPos.z;
		} else {
			ballPos.x = toWorld(p1x);
			ballPos.y = toWorld(ballPosition.y);
			ballPos.z = toWorld(p1z);
			step = toWorld(24) / 16;
			endPos.x = toWorld(p1x);
			endPos.y = toWorld(ballPosition.y);
			endPos.z = toWorld(p1z);
		}
		int mag = common.render.TrigMath.intSqrt(velocity.x * velocity.x + velocity.z * velocity.z);
		int i;
		// Speeds above 125 give 16 straight points. Slower bands start at i = 1 and give 15, so
		// the curve that follows begins one slot earlier. For v 200, each duration is step * 800 /
		// 3200.
		if (v > 170) {
			for (i = 0; i < 16; ++i) {
				next.x = endPos.x + (i + 1) * step * velocity.x / mag;
				next.y = endPos.y;
				next.z = endPos.z + (i + 1) * step * velocity.z / mag;
				trajectory[pointCount].second.copyFrom(next);
				if (subState == 3) {
					trajectory[pointCount].count = step * 800 / (v << 4);
				} else {
					trajectory[pointCount].count = step * 800 / (v << 4);
				}
				++pointCount;
			}
		} else {
			if (v > 125) {
				for (i = 0; i < 16; ++i) {
					next.x = endPos.x + (i + 1) * step * velocity.x / mag;
					next.y = endPos.y;
					next.z = endPos.z + (i + 1) * step * velocity.z / mag;
					trajectory[pointCount].second.copyFrom(next);
					if (subState == 3) {
						trajectory[pointCount].count = step * 1600 / (v << 4);
					} else {
						trajectory[pointCount].count = step * 1600 / (v << 4);
					}
					++pointCount;
				}
			} else {
				if (v > 112) {
					for (i = 1; i < 16; ++i) {
						next.x = endPos.x + step * i * velocity.x / mag;
						next.y = endPos.y;
						next.z = endPos.z + step * i * velocity.z / mag;
						trajectory[pointCount].second.copyFrom(next);
						if (subState == 3) {
							trajectory[pointCount].count = step * 1400 / (v << 4);
						} else {
							trajectory[pointCount].count = step * 1400 / (v << 4);
						}
						++pointCount;
					}
				} else {
					for (i = 1; i < 16; ++i) {
						next.x = endPos.x + step * i * velocity.x / mag;
						next.y = endPos.y;
						next.z = endPos.z + step * i * velocity.z / mag;
						trajectory[pointCount].second.copyFrom(next);
						trajectory[pointCount].count = step * 1600 / (v << 4);
						++pointCount;
					}
				}
			}
		}
		common.render.Vector3i[] pts = new common.render.Vector3i[5];
		for (i = 0; i < 5; ++i) {
			pts[i] = new common.render.Vector3i();
		}
		common.render.Vector3i center = new common.render.Vector3i();
		common.render.Vector3i p2 = new common.render.Vector3i();
		common.render.Vector3i p3 = new common.render.Vector3i();
		common.render.Vector3i perp = new common.render.Vector3i();
		common.render.Vector3i d1 = new common.render.Vector3i();
		common.render.Vector3i d2 = new common.render.Vector3i();
		// center is the exit point at ball height, and mid is the chord's midpoint. ball holds mid
		// - center, the chord's half-vector.
		center.x = p2x;
		center.y = ballPosition.y;
		center.z = p2z;
		common.render.Vector3i ball = new common.render.Vector3i();
		new common.render.Vector3i();
		common.render.Vector3i inFace = new common.render.Vector3i();
		common.render.Vector3i outFace = new common.render.Vector3i();
		common.render.Vector3i mid = new common.render.Vector3i();
		mid.x = (p1x + p2x) / 2;
		mid.z = (p1z + p2z) / 2;
		ball.x = mid.x - center.x;
		ball.z = mid.z - center.z;
		// Fast balls pull inFace toward center along that half-vector by 250 / v of half its
		// length, with outFace half as far. v 250 gives half the half-vector. Slower balls switch
		// to phase 1 and place inFace on the far side of mid.
		if (v > 125) {
			int dx = (ball.x * 10 / 20);
			int dz = (ball.z * 10 / 20);
			dx = dx * 2 * 125 / v;
			dz = dz * 2 * 125 / v;
			inFace.x = center.x + dx;
			inFace.z = center.z + dz;
			outFace.x = center.x + dx / 2;
			outFace.z = center.z + dz / 2;
		} else {
			phase = 1;
			inFace.x = mid.x - ball.x * 3 * 18 / toWorld(24);
			inFace.z = mid.z - ball.z * 3 * 18 / toWorld(24);
		}
		perp.x = -center.z + mid.x + mid.z;
		perp.y = ballPosition.y;
		perp.z = center.x + mid.z - mid.x;
		// (sideX, sideZ) is the half-vector turned 90 degrees and scaled by 4. Only the sign of
		// its dot product below is used.
		int sideX = (-center.z << 2) + ((p1z + p2z) << 2) / 2;
		int sideZ = (center.x << 2) - ((p1x + p2x) << 2) / 2;
		// Sign tells on which side of the approach line the ball lies.
		int check = sideX * (ballPosition.x - center.x) + 0 * (ballPosition.y - center.y) + (ballPosition.z - center.z) * sideZ;
		// 484 >> 2 is 121.
		int m = (484 >> 2);
		// Turns inFace and outFace 90 degrees about mid, in one direction or the other depending
		// on which side the ball is on.
		if (check > 0 && angle > m) {
			p2.x = -inFace.z + (p1x + p2x) / 2 + (p1z + p2z) / 2;
			p2.y = ballPosition.y;
			p2.z = inFace.x + (p1z + p2z) / 2 - (p1x + p2x) / 2;
			p3.x = -outFace.z + (p1x + p2x) / 2 + (p1z + p2z) / 2;
			p3.y = ballPosition.y;
			p3.z = outFace.x + (p1z + p2z) / 2 - (p1x + p2x) / 2;
		} else if (check < 0 && angle > m) {
			p2.x = inFace.z + (p1x + p2x) / 2 - (p1z + p2z) / 2;
			p2.y = ballPosition.y;
			p2.z = -inFace.x + (p1z + p2z) / 2 + (p1x + p2x) / 2;
			p3.x = outFace.z + (p1x + p2x) / 2 - (p1z + p2z) / 2;
			p3.y = ballPosition.y;
			p3.z = -outFace.x + (p1z + p2z) / 2 + (p1x + p2x) / 2;
		} else if (check == 0 || angle <= m) {
			if (v > 170) {
				buildStraightPath(fromWorld(velocity.x), fromWorld(velocity.z), p1x, p1z, v);
				return;
			}
			if (v > 155) {
				p2.x = center.x;
				p2.y = ballPosition.y;
				p2.z = center.z;
				p3.x = outFace.x;
				p3.y = ballPosition.y;
				p3.z = outFace.z;
			} else {
				phase = 1;
				inFace.x = mid.x - ball.x * 3 * 18 / toWorld(24);
				inFace.z = mid.z - ball.z * 3 * 18 / toWorld(24);
				p2.x = ballPosition.x;
				p2.z = ballPosition.z;
				p2.y = ballPosition.y;
			}
		}
		d1.x = p2.x - inFace.x;
		d1.y = 0;
		d1.z = p2.z - inFace.z;
		d2.x = p3.x - inFace.x;
		d2.y = 0;
		d2.z = p3.z - inFace.z;
		// pts[0] is the last straight point, so the curve joins the straight part. pts[1] starts
		// halfway from inFace toward p2.
		pts[0].x = next.x;
		pts[0].y = toWorld(ballPosition.y);
		pts[0].z = next.z;
		pts[1].x = toWorld(inFace.x + d1.x * 10 / 20);
		pts[1].y = toWorld(ballPosition.y);
		pts[1].z = toWorld(inFace.z + d1.z * 10 / 20);
		// Phase 1 ends at the target. Above 112, pts[3] is pts[1] mirrored through the target and
		// then pulled halfway back. At 112 or below, the line to the target is simply cut into
		// quarters.
		if (phase == 1) {
			if (v > 112) {
				pts[1].x = toWorld(inFace.x + d1.x * 5 / 12);
				pts[1].y = toWorld(ballPosition.y);
				pts[1].z = toWorld(inFace.z + d1.z * 5 / 12);
				pts[2].x = toWorld(inFace.x + d1.x * 4 / 5);
				pts[2].y = toWorld(ballPosition.y);
				pts[2].z = toWorld(inFace.z + d1.z * 4 / 5);
				pts[3].x = -pts[1].x + toWorld(ballPosition.x) * 2;
				pts[3].y = toWorld(ballPosition.y);
				pts[3].z = -pts[1].z + toWorld(ballPosition.z) * 2;
				pts[3].x = (pts[3].x + toWorld(ballPosition.x)) / 2;
				pts[3].z = (pts[3].z + toWorld(ballPosition.z)) / 2;
				pts[4].x = toWorld(ballPosition.x);
				pts[4].y = toWorld(ballPosition.y);
				pts[4].z = toWorld(ballPosition.z);
			} else {
				int dx = toWorld(ballPosition.x) - next.x;
				int dz = toWorld(ballPosition.z) - next.z;
				pts[1].x = next.x + dx / 4;
				pts[1].y = toWorld(ballPosition.y);
				pts[1].z = next.z + dz / 4;
				pts[2].x = next.x + dx * 2 / 4;
				pts[2].y = toWorld(ballPosition.y);
				pts[2].z = next.z + dz * 2 / 4;
				pts[3].x = next.x + (dx * 3 / 4);
				pts[3].y = toWorld(ballPosition.y);
				pts[3].z = next.z + (dz * 3 / 4);
				pts[4].x = toWorld(ballPosition.x);
				pts[4].y = toWorld(ballPosition.y);
				pts[4].z = toWorld(ballPosition.z);
			}
		} else {
			// Three control points: the last straight point, halfway toward p2, and 11/20 of the
			// way toward p3.
			pts[2].x = toWorld(inFace.x + d2.x * 11 / 20);
			pts[2].y = toWorld(ballPosition.y);
			pts[2].z = toWorld(inFace.z + d2.z * 11 / 20);
		}
		common.render.Vector3i[] curvePts = new common.render.Vector3i[16];
		for (i = 0; i < 16; ++i) {
			curvePts[i] = new common.render.Vector3i();
		}
		int phases;
		// Control points are made relative to the target before smoothing and moved back
		// afterward. The Bernstein weights sum to one, so the curve's shape is kept.
		if (phase == 1) {
			phases = 5;
			for (i = 0; i < 5; ++i) {
				pts[i].x -= toWorld(ballPosition.x);
				pts[i].z -= toWorld(ballPosition.z);
			}
			bezierSmooth(phases, new int[phases], pts, curvePts);
			for (i = 0; i < 16; ++i) {
				curvePts[i].x += toWorld(ballPosition.x);
				curvePts[i].z += toWorld(ballPosition.z);
			}
		} else {
			phases = 3;
			for (i = 0; i < 3; ++i) {
				pts[i].x -= toWorld(ballPosition.x);
				pts[i].z -= toWorld(ballPosition.z);
			}
			bezierSmooth(phases, new int[phases], pts, curvePts);
			for (i = 0; i < 16; ++i) {
				curvePts[i].x += toWorld(ballPosition.x);
				curvePts[i].z += toWorld(ballPosition.z);
			}
		}
		// Curve points are written at pointCount, so after the 15-point bands they land in slots
		// 15 to 30. Slow phase 1 balls use the fixed duration 240 / v.
		for (i = 16; i < 32; ++i) {
			next.x = curvePts[i - 16].x;
			next.y = toWorld(ballPosition.y);
			next.z = curvePts[i - 16].z;
			if (phase == 1) {
				if (v > 112) {
					trajectory[pointCount].count = step * 1000 / (v << 4);
				} else {
					trajectory[pointCount].count = 240 / v;
				}
			} else {
				trajectory[pointCount].count = step * 1000 / (v << 4);
			}
			trajectory[pointCount].second.copyFrom(next);
			++pointCount;
		}
	}

	/**
	 * Prepares a putt toward world.aimPoint. mag is the square root of dist * vel / 100, at least 24
	 * unless already within 24 units. dist 100 and vel 100 give 10, raised to 24, and speed
	 * sqrt(864) << 2, about 116. local skips the state change, the subState 3 check and event 14.
	 */
	public void startShot(int vel, int dist, boolean local) {
		common.render.Vector3i startPos = new common.render.Vector3i();
		common.render.Vector3i endPos = new common.render.Vector3i();
		timer = 0;
		elapsed = 0;
		phase = 0;
		subState = 0;
		airborne = true;
		bounced = false;
		nearHole = false;
		landed = false;
		if (!local) {
			setState((byte) 4);
		}
		// With mag zero the later divisions by it are skipped only when stepSize is also zero; mag
		// here is dist * vel / 100 before the square root.
		int mag = dist * vel / 100;
		endPos.copyFrom(world.getBallPosition());
		startPos.x = fromWorld(ballPos.x);
		startPos.y = fromWorld(ballPos.y);
		startPos.z = fromWorld(ballPos.z);
		int d1 = (endPos.x - startPos.x) * (endPos.x - startPos.x)
				+ (endPos.z - startPos.z) * (endPos.z - startPos.z);
		// 576 is 24 squared, so subState 3 means the ball already lies within 24 units of
		// world.getBallPosition().
		if (d1 < 576 && !local) {
			subState = 3;
		}
		mag = common.render.TrigMath.intSqrt(mag);
		if (mag < 24 && subState != 3) {
			mag = 24;
		}
		int speed = common.render.TrigMath.intSqrt(18 * (mag * 2)) << 2;
		common.render.Vertex aimVec = new common.render.Vertex();
		aimVec.x = ((short) (world.aimPoint.x - ballPos.x));
		aimVec.z = ((short) (world.aimPoint.z - ballPos.z));
		// normalize leaves aimVector untouched when target and ball coincide, so the previous aim
		// is reused as it was scaled.
		if (normalize(aimVector, aimVec) != null) {
			aimVector.x = aimVector.x << 4;
			aimVector.z = aimVector.z << 4;
		}
		velocity.x = (aimVector.x * speed) >> 8;
		velocity.y = 0;
		velocity.z = (speed * aimVector.z) >> 8;
		// simulateFlight moves this far per step, so a 32nd of the scaled magnitude.
		stepSize = toWorld(mag) / 32;
		if (!local) {
			world.setPendingEvent((byte) 14);
		}
		resetTrajectory();
	}

	/**
	 * Integrates a rolling ball from startPos (shifted units) and records up to 31 slots. Each
	 * step moves stepSize along velocity and samples the terrain. Unless the terrain is 3, y snaps
	 * to the ground. followTerrain supplies the downhill vector. Kinetic energy magSq loses
	 * friction work and gains or loses slope work, the step's time comes from the mean speed, and
	 * velocity is updated. The loop stops when energy runs out, velocity turns back, or 31 slots
	 * are filled. lie is left at 3.
	 */
	public void simulateFlight(GameManager game, common.render.Vector3i startPos) {
		common.render.Vector3i startPtF = new common.render.Vector3i();
		common.render.Vector3i c2 = new common.render.Vector3i();
		common.render.Vector3i slope = new common.render.Vector3i();
		common.render.Vertex nRef = new common.render.Vertex();
		common.render.Vector3i nowPtF = new common.render.Vector3i();
		common.render.Vector3i tmp = new common.render.Vector3i();
		nowPtF.x = fromWorld(startPos.x);
		nowPtF.y = fromWorld(startPos.y);
		nowPtF.z = fromWorld(startPos.z);
		scratchHole.point.copyFrom(nowPtF);
		game.holeScene.sampleTerrain(scratchHole);
		nowPtF.copyFrom(scratchHole.point);
		nRef.copyFrom(scratchHole.vertex);
		lastTerrain = scratchHole.flag;
		elapsed = 0;
		startPtF.copyFrom(startPos);
		trajectory[pointCount].first.copyFrom(velocity);
		trajectory[pointCount].second.copyFrom(startPtF);
		trajectory[pointCount].count = 0;
		++pointCount;
		int points = 1;
		int magSq = velocity.x * velocity.x + velocity.y * velocity.y + velocity.z * velocity.z;
		int mag = common.render.TrigMath.intSqrt(magSq);
		// The start slot is already recorded. lie must be 0 to 11 to index the table.
		if (lieSpeed[lie] == 0 || stepSize == 0) {
			return;
		}
		while (magSq > 0) {
			int startX = startPtF.x;
			int startY = startPtF.y;
			int startZ = startPtF.z;
			c2.x = stepSize * velocity.x / mag;
			c2.y = stepSize * velocity.y / mag;
			c2.z = stepSize * velocity.z / mag;
			startPtF.x = (startX + c2.x);
			startPtF.y = (c2.y + startY);
			startPtF.z = (c2.z + startZ);
			nowPtF.x = fromWorld(startPtF.x);
			nowPtF.y = fromWorld(startPtF.y);
			nowPtF.z = fromWorld(startPtF.z);
			scratchHole.point.copyFrom(nowPtF);
			game.holeScene.sampleTerrain(scratchHole);
			nowPtF.copyFrom(scratchHole.point);
			nRef.copyFrom(scratchHole.vertex);
			lastTerrain = scratchHole.flag;
			if (lastTerrain == 3) {
				airborne = true;
			} else {
				airborne = false;
			}
			if (!airborne) {
				startPtF.y = nowPtF.y;
				startPtF.y = toWorld(startPtF.y);
			}
			tmp.copyFrom(velocity);
			// followTerrain can also rewrite lie from its sample, so the friction below uses the
			// terrain under this step.
			followTerrain(startPtF, slope, game);
			int f;
			if (lie == 3) {
				f = toWorld(common.render.TrigMath.fixedFromInt(18));
			} else {
				f = toWorld(common.render.TrigMath.fixedFromInt(lieSpeed[lie]));
			}
			int fX = (velocity.x * f) / mag;
			int fY = (velocity.y * f) / mag;
			int fZ = (velocity.z * f) / mag;
			int dot = velocity.x * slope.x + velocity.y * slope.y + velocity.z * slope.z;
			int slopeMag = common.render.TrigMath.intSqrt(slope.x * slope.x + slope.y * slope.y + slope.z * slope.z);
			// Moving along the slope vector (positive dot) makes the slope term negative, so
			// energy is added; moving against it takes energy away.
			int litMag = dot > 0 ? -slopeMag : slopeMag;
			// Work-energy update v1² = v0² - 2 * f * s. magSq 10000 with f * stepSize * 2 = 3000
			// leaves 7000 before the slope term.
			int remaining = magSq - f * stepSize * 2;
			if (remaining <= 0) {
				break;
			}
			remaining = remaining - stepSize * litMag * 2;
			if (remaining <= 0) {
				break;
			}
			int newMag = common.render.TrigMath.intSqrt(remaining);
			// Step time at mean speed, 2s / (v0 + v1), with 10 fractional bits. s 100 with speeds
			// 100 and 80 gives (200 << 10) / 180 = 1137, about 1.11.
			int facMid = (stepSize * 2 << 10) / (newMag + mag);
			elapsed += facMid;
			int cX = (slope.x * facMid) >> 10;
			int cY = (slope.y * facMid) >> 10;
			int cZ = (slope.z * facMid) >> 10;
			// velocity gains slope acceleration and loses friction, each times the step time.
			velocity.x = cX - ((fX * facMid) >> 10) + velocity.x;
			velocity.y = cY - ((fY * facMid) >> 10) + velocity.y;
			velocity.z = velocity.z + (cZ - ((fZ * facMid) >> 10));
			magSq = velocity.x * velocity.x + velocity.y * velocity.y + velocity.z * velocity.z;
			mag = common.render.TrigMath.intSqrt(magSq);
			dot = tmp.x * velocity.x + tmp.y * velocity.y + tmp.z * velocity.z;
			// A negative dot with the velocity before the step means the ball reversed.
			if (dot < 0 || points >= 31) {
				break;
			}
			trajectory[pointCount].first.copyFrom(velocity);
			trajectory[pointCount].second.copyFrom(startPtF);
			trajectory[pointCount].count = facMid * 2;
			++pointCount;
			++points;
		}
		lie = 3;
	}

	/**
	 * Bounces the ball. It plays a terrain sound, counts the bounce, and moves ballPos and
	 * startPos to the contact point dir. The incoming velocity (x, half of y, z) is reflected
	 * about the negated-xz normal as v + 2 * (-v·n) * n. The result is scaled by a random rebound
	 * percent, curve is added once, and y is negated. timer restarts, so predictPos arcs from the
	 * contact point.
	 */
	public void launchBall(GameManager game, common.render.Vector3i dir, common.render.Vertex normal, byte terrain) {
		switch (terrain) {
			case 1:
			case 2:
			case 3:
			world.soundManager.writeByte((byte) 6);
			break;
			case 4:
			case 7:
			world.soundManager.writeByte((byte) 7);
			break;
			case 5:
			case 6:
			case 10:
			world.soundManager.writeByte((byte) 5);
			break;
			case 8:
			world.soundManager.writeByte((byte) 2);
			break;
			case 9:
			world.soundManager.writeByte((byte) 8);
			break;
			default:
			break;
		}
		++swings;
		windDir.copyFrom(normal);
		startPos.copyFrom(dir);
		ballPos.x = common.render.TrigMath.fromIntShifted(startPos.x);
		ballPos.y = common.render.TrigMath.fromIntShifted(startPos.y);
		ballPos.z = common.render.TrigMath.fromIntShifted(startPos.z);
		// For terrain 1, randRange is 3, so bonus is 40, 41 or 42 when nextRandom is non-negative.
		// Terrains with both bounds 0 give bonus 0, which leaves only the curve push.
		int randRange = maxPower[terrain] - minPower[terrain] + 1;
		int bonus = common.render.TrigMath.nextRandom(world.randomSource) % randRange + minPower[terrain];
		tmpVec.x = velocity.x;
		tmpVec.z = velocity.z;
		tmpVec.y = launchVector.y / 2;
		tmpVecNeg.x = -tmpVec.x;
		tmpVecNeg.y = -tmpVec.y;
		tmpVecNeg.z = -tmpVec.z;
		windDir.y = normal.y;
		windDir.x = (short) -normal.x;
		windDir.z = (short) -normal.z;
		int projection = dotWithNormal(tmpVecNeg, windDir);
		tmpNormal.x = (windDir.x * projection) >> 8;
		tmpNormal.y = (windDir.y * projection) >> 8;
		tmpNormal.z = (projection * windDir.z) >> 8;
		launchVector.x = tmpNormal.x * 2 + tmpVec.x;
		launchVector.y = tmpNormal.y * 2 + tmpVec.y;
		launchVector.z = tmpNormal.z * 2 + tmpVec.z;
		launchVector.x = launchVector.x * bonus / 100;
		launchVector.y = launchVector.y * bonus / 100;
		launchVector.z = (bonus * launchVector.z) / 100;
		launchVector.x = launchVector.x + common.render.TrigMath.fromIntShifted(curve.x);
		launchVector.y = -launchVector.y;
		launchVector.z = launchVector.z + common.render.TrigMath.fromIntShifted(curve.y);
		curve.x = 0;
		curve.y = 0;
		timer = 0;
	}

	/**
	 * Runs one frame for the current state, then sets screenPos from ballPos (or zero when lie is
	 * 0). Each state that hits out-of-bounds, terrain 8, stop terrain or the target returns at
	 * once through resetBall, dropBackFromHazard or sinkBall.
	 */
	public void update(GameManager game) {
		ballAnim.advance(common.cache.ScreenManager.frameDelta);
		// With lie 0, the ground height used below is the scene's minimum y.
		if (lie == 0) {
			ballVel.y = game.holeScene.scene.getMin().y;
		}
		switch (state) {
			// Flight. The previous position is kept, the arc is evaluated at the new time (which
			// overwrites velocity), and the ground under it is sampled into ballVel.
			case 1:
				cachedPos.copyFrom(ballPos);
				cachedPos.x = common.render.TrigMath.toIntShifted(cachedPos.x);
				cachedPos.y = common.render.TrigMath.toIntShifted(cachedPos.y);
				cachedPos.z = common.render.TrigMath.toIntShifted(cachedPos.z);
				timer += common.cache.ScreenManager.frameDelta;
				ballPos.copyFrom(predictPos(timer, velocity, startPos, launchVector, true));
				ballVel.x = common.render.TrigMath.toIntShifted(ballPos.x);
				ballVel.y = common.render.TrigMath.toIntShifted(ballPos.y);
				ballVel.z = common.render.TrigMath.toIntShifted(ballPos.z);
				scratchHole.point.copyFrom(ballVel);
				world.hitResult = game.holeScene.sampleTerrain(scratchHole);
				ballVel.copyFrom(scratchHole.point);
				tmpSpin.copyFrom(scratchHole.vertex);
				lie = scratchHole.flag;
				if (shotFired && timer > maxHeight >> 1) {
					world.setPendingEvent((byte) 35);
					shotFired = false;
				}
				// Parsed as (below ground) || (stop terrain && swings > 0), so a stop terrain
				// under the very first arc is ignored until a bounce has happened.
				if (common.render.TrigMath.toIntShifted(ballPos.y) < ballVel.y || isStopState(lie) && swings > 0) {
					if (lie == 8) {
						world.soundManager.writeByte((byte) 2);
						dropBackFromHazard();
						return;
					}
					if (isStopState(lie)) {
						resetBall();
						return;
					}
					tmpPos.x = common.render.TrigMath.toIntShifted(ballPos.x);
					tmpPos.y = common.render.TrigMath.toIntShifted(ballPos.y);
					tmpPos.z = common.render.TrigMath.toIntShifted(ballPos.z);
					if (CourseHud.distanceSquared(tmpPos, world.getBallPosition()) < 7) {
						world.nudgeAim(44, game.settings.slotIndexI);
						sinkBall();
						return;
					}
					// launchBall moves startPos and restarts timer. A rebound whose y is below 256
					// turns into rolling; otherwise the next frame starts a new arc from the
					// contact point.
					launchBall(game, ballVel, tmpSpin, lie);
					if (launchVector.y < 256) {
						setState((byte) 2);
						return;
					}
				}
				// inBounds is true outside the course or below its floor.
				if (inBounds(game, ballPos)) {
					resetBall();
					return;
				}
				prevPos.x = lastPos.x = common.render.TrigMath.toIntShifted(ballPos.x);
				prevPos.y = lastPos.y = common.render.TrigMath.toIntShifted(ballPos.y);
				prevPos.z = lastPos.z = common.render.TrigMath.toIntShifted(ballPos.z);
				// Before the first bounce, the segment from the previous through the current
				// position is tested against the hole on terrain 3. On a hit, the ball bounces on
				// terrain 0 (30 percent rebound) off a normal whose components are each axis's
				// share of the squared speed, scaled to 256.
				if (swings == 0) {
					scratchHole.point.copyFrom(lastPos);
					game.holeScene.renderer.findHit(game.holeScene.scene, scratchHole);
					lie = scratchHole.flag;
					tmpSpin.copyFrom(scratchHole.vertex);
					lastPos.copyFrom(scratchHole.point);
					if (lie == 3 && game.holeScene.intersectHole(cachedPos, prevPos, lastPos)) {
						world.nudgeAim(44, game.settings.slotIndexI);
						int vx = velocity.x;
						int vy = velocity.y;
						int vz = velocity.z;
						int lenSq = vx * vx + vy * vy + vz * vz >> 8;
						tmpSpin.x = (short) (vx * vx / lenSq);
						tmpSpin.y = (short) (vy * vy / lenSq);
						tmpSpin.z = (short) (vz * vz / lenSq);
						world.soundManager.writeByte((byte) 12);
						launchBall(game, lastPos, tmpSpin, (byte) 0);
					}
				}
				break;
			case 2: {
				// Rolling. The last surface normal is passed as the push vector. applyWind returns
				// true once the roll's timer passes 5000, and the ball then settles.
				boolean stopped = applyWind(common.cache.ScreenManager.frameDelta, tmpSpin);
				ballVel.x = common.render.TrigMath.toIntShifted(ballPos.x);
				ballVel.y = common.render.TrigMath.toIntShifted(ballPos.y);
				ballVel.z = common.render.TrigMath.toIntShifted(ballPos.z);
				scratchHole.point.copyFrom(ballVel);
				world.hitResult = game.holeScene.sampleTerrain(scratchHole);
				ballVel.copyFrom(scratchHole.point);
				tmpSpin.copyFrom(scratchHole.vertex);
				lie = scratchHole.flag;
				ballPos.y = common.render.TrigMath.fromIntShifted(ballVel.y);
				tmpPos.x = common.render.TrigMath.toIntShifted(ballPos.x);
				tmpPos.y = common.render.TrigMath.toIntShifted(ballPos.y);
				tmpPos.z = common.render.TrigMath.toIntShifted(ballPos.z);
				// Measured before the bounds and terrain checks, but used only after them.
				int holeDist = CourseHud.distanceSquared(tmpPos, world.getBallPosition());
				if (inBounds(game, ballPos)) {
					resetBall();
					return;
				}
				if (lie == 8) {
					dropBackFromHazard();
					return;
				}
				if (isStopState(lie)) {
					resetBall();
					return;
				}
				if (holeDist < 7) {
					world.nudgeAim(44, game.settings.slotIndexI);
					sinkBall();
					return;
				}
				if (stopped) {
					settleBall();
				}
				break;
			}
			case 3:
				settleBall();
				break;
			// Putt path. tickState moves the ball along the slots; this state then handles bounds
			// and terrain 8, ending the path in both cases. checkHoleApproach may switch to state
			// 5 during tickState, which raises event 23.
			case 4: {
				tickState(game);
				ballVel.x = common.render.TrigMath.toIntShifted(ballPos.x);
				ballVel.y = common.render.TrigMath.toIntShifted(ballPos.y);
				ballVel.z = common.render.TrigMath.toIntShifted(ballPos.z);
				scratchHole.point.copyFrom(ballVel);
				world.hitResult = game.holeScene.sampleTerrain(scratchHole);
				ballVel.copyFrom(scratchHole.point);
				tmpSpin.copyFrom(scratchHole.vertex);
				lie = scratchHole.flag;
				if (inBounds(game, ballPos)) {
					resetBall();
					endPath();
					return;
				}
				if (lie == 8) {
					dropBackFromHazard();
					endPath();
					return;
				}
				rollPos.x = fromWorld(ballPos.x);
				rollPos.y = fromWorld(ballPos.y);
				rollPos.z = fromWorld(ballPos.z);
				if (state == 5) {
					world.setPendingEvent((byte) 23);
				}
				if (phase == 5) {
					phase = 0;
				}
				break;
			}
			// Path inside the target circle. In game mode 24, leaving the 24-unit circle hands
			// back to state 4.
			case 5:
				tmpPos.x = common.render.TrigMath.toIntShifted(ballPos.x);
				tmpPos.y = common.render.TrigMath.toIntShifted(ballPos.y);
				tmpPos.z = common.render.TrigMath.toIntShifted(ballPos.z);
				if (CourseHud.distanceSquared(tmpPos, world.getBallPosition()) > 576 && world.getGameMode() == 24) {
					setState((byte) 4);
					return;
				}
				// Nothing moves while world.elapsedSteps is under 50, and the return also skips the
				// screenPos update.
				if (world.elapsedSteps >= 50) {
					int reached = tickState(game);
					// Reaching slot 16 or later means the curved half of a phase 1 path; the sound
					// plays once and landed hides the ball.
					if (!landed && reached >= 16 && phase == 1) {
						landed = true;
						world.soundManager.writeByte((byte) 11);
					}
					// settleBall sets state 0 before state 6 replaces it. When bounced is set, the
					// final state is 9 and the event and elapsed reset are skipped.
					if (phase == 5 && elapsed > 200) {
						settleBall();
						setState((byte) 6);
						if (bounced) {
							setState((byte) 9);
							world.setPendingEvent((byte) 17);
							return;
						}
						elapsed = 0;
						world.setPendingEvent((byte) 25);
					}
					break;
				}
				return;
			// A one-frame pass back to rest.
			case 6:
				setState((byte) 0);
				break;
			// Slide set up by setAimTarget. It samples the ground for height, moves x/z linearly
			// from startPos, and sinks the ball after 1000 timer units.
			case 7:
				ballVel.x = common.render.TrigMath.toIntShifted(ballPos.x);
				ballVel.y = common.render.TrigMath.toIntShifted(ballPos.y);
				ballVel.z = common.render.TrigMath.toIntShifted(ballPos.z);
				scratchHole.point.copyFrom(ballVel);
				world.hitResult = game.holeScene.sampleTerrain(scratchHole);
				ballVel.copyFrom(scratchHole.point);
				lie = scratchHole.flag;
				tmpSpin.copyFrom(scratchHole.vertex);
				ballPos.y = common.render.TrigMath.fromIntShifted(ballVel.y);
				timer += common.cache.ScreenManager.frameDelta;
				ballPos.x = common.render.TrigMath.fromIntShifted(startPos.x) + velocity.x * timer / 1000;
				ballPos.z = common.render.TrigMath.fromIntShifted(startPos.z) + velocity.z * timer / 1000;
				if (timer > 1000) {
					sinkBall();
					return;
				}
				break;
			default:
				break;
		}
		if (lie == 0) {
			screenPos.x = 0;
			screenPos.z = 0;
			screenPos.y = 0;
		} else {
			screenPos.x = ballPos.x;
			screenPos.z = ballPos.z;
			screenPos.y = common.render.TrigMath.fromIntShifted(ballVel.y);
		}
	}

	/**
	 * Draws the shadow, then the ball, unless landed. The shadow starts off-screen at minus the
	 * sprite size. In state 1 it goes to the projected ground point (none when lie is 0). In other
	 * states it sits under the ball only while the ground is not above it. Nothing is drawn in
	 * states 8 and 9, and state 5 waits for world.elapsedSteps above 50. screenOffset must have
	 * been set by updateScreen.
	 */
	public void render(final GameManager game, final common.javax.microedition.lcdui.Graphics g) {
			if (!landed) {
				int shadowX = -ballSprite.getWidth();
				int shadowY = -ballSprite.getHeight();
				if (state == 1) {
					if (lie != 0) {
						game.holeScene.projectToScreen(screenPos, tmpScreen);
						shadowX = tmpScreen.x - (ballSprite.getWidth() >> 1);
						shadowY = tmpScreen.y - ballSprite.getHeight() + 4;
					}
				} else if (screenPos.y <= common.render.TrigMath.toIntShifted(ballPos.y)) {
					shadowX = screenOffset.x - (ballSprite.getWidth() >> 1);
					shadowY = screenOffset.y - ballSprite.getHeight() + 4;
				}
				if (state == 5) {
					if (world.elapsedSteps > 50) {
						shadowAnim.draw(g, shadowX, shadowY);
					}
				} else if (state != 8 && state != 9) {
					shadowAnim.draw(g, shadowX, shadowY);
				}
				int bx = screenOffset.x - (ballSprite.getWidth() >> 1);
				int by = screenOffset.y - ballSprite.getHeight();
				if (state == 5) {
					if (world.elapsedSteps > 50) {
						ballAnim.draw(g, bx, by);
					}
				} else if (state != 8 && state != 9) {
					ballAnim.draw(g, bx, by);
				}
			}
	}

	/**
	 * Decays the rolling speed. timer grows by dt * dt / 30, so 30 ms frames add 30. Speed is
	 * (launch + push / 4) * 100 / (lieSpeed * timer / 1000 + 100). lieSpeed 60 at timer 2000 keeps
	 * 100/220, about 45 percent, while lieSpeed 8000 at timer 1000 keeps about 1 percent. x/z then
	 * advance by speed * dt / 1000.
	 */
	public boolean applyWind(int dt, common.render.Vertex wind) {
		timer += dt * dt / 30;
		velocity.x = (launchVector.x + toQuarter(wind.x)) * 100 / (lieSpeed[lie] * timer / 1000 + 100);
		velocity.z = (launchVector.z + toQuarter(wind.z)) * 100 / (lieSpeed[lie] * timer / 1000 + 100);
		int dx = velocity.x * dt / 1000;
		int dz = velocity.z * dt / 1000;
		ballPos.x = dx + ballPos.x;
		ballPos.z = dz + ballPos.z;
		return timer > 5000;
	}

	@Override
	public void showText(String name) {}

	@Override
	public void showTextWithFlags(String name, short frame) {}

	/**
	 * Scratch vectors shared across methods. ballVel is also returned by computeLaunch, used as
	 * the ground sample in update, and overwritten as vR by drawMarkers. tmpVec is returned by
	 * launchVectorFor and predictPos. None of these survives the next call that uses it.
	 */
	private final common.render.Vector3i tmpPos = new common.render.Vector3i();
	private final common.render.Vector3i ballVel = new common.render.Vector3i();
	private final common.render.Vector3i rollPos = new common.render.Vector3i();
	private final common.render.Vector3i tmpVec = new common.render.Vector3i();
	private final common.render.Vector3i tmpVecNeg = new common.render.Vector3i();
	private final common.render.Vector3i tmpNormal = new common.render.Vector3i();
	private final common.render.Vertex tmpSpin = new common.render.Vertex();
	private final common.render.IntPoint tmpN = new common.render.IntPoint();
	/**
	 * Previous rest position, saved by settleBall for restoreLastRest. An all-zero value counts as
	 * none saved.
	 */
	private final common.render.Vector3i windAnchor = new common.render.Vector3i();
	/**
	 * Finds the point at path time dt. It sums slot durations until the running sum exceeds dt,
	 * then interpolates between that slot and the one before it. With counts 0, 10, 10 and dt 15,
	 * it stops at slot 2 with tRem 10 and accum 20 and returns the midpoint of slots 1 and 2.
	 * offset gets the slot's velocity. Past the end, a flagged last slot restarts the path with
	 * simulateFlight; otherwise it returns false.
	 */
	public boolean findPoint(GameManager game, int dt, common.render.Vector3i offset,
			common.render.Vector3i out, int hintSeg) {
		// hintSeg only seeds segment; segment stays at it when dt falls inside the first slot.
		segment = hintSeg;
		int index = 32;
		int accum = 0;
		int tRem = 0;
		int sum = 0;
		int i;
		common.render.Vector3i tmp1 = new common.render.Vector3i();
		common.render.Vector3i tmp0 = new common.render.Vector3i();
		for (i = 0; i < pointCount; ++i) {
			sum = accum + trajectory[i].count;
			if (sum > dt) {
				index = i;
				tRem = accum;
				accum = sum;
				break;
			} else {
				tRem = accum;
				accum = sum;
			}
		}
		if (i == pointCount) {
			if (pointCount == 0) {
				return false;
			}
			if (pointCount == 1) {
				out.copyFrom(trajectory[0].second);
				offset.copyFrom(trajectory[0].first);
				return false;
			} else if (trajectory[pointCount - 1].flag) {
				out.copyFrom(trajectory[pointCount - 1].second);
				resetTrajectory();
				common.render.Vector3i fprime = new common.render.Vector3i();
				fprime.copyFrom(out);
				simulateFlight(game, fprime);
				elapsed = 0;
			} else {
				return false;
			}
		} else {
			if (index != 0) {
				offset.copyFrom(trajectory[index].first);
				tmp0.copyFrom(trajectory[index].second);
				tmp1.copyFrom(trajectory[index - 1].second);
				out.x = tmp1.x + (tmp0.x - tmp1.x) * (dt - tRem) / (accum - tRem);
				out.y = tmp1.y + (tmp0.y - tmp1.y) * (dt - tRem) / (accum - tRem);
				out.z = tmp1.z + (tmp0.z - tmp1.z) * (dt - tRem) / (accum - tRem);
				segment = i;
			} else {
				out.copyFrom(trajectory[index].second);
				offset.copyFrom(trajectory[index].first);
			}
		}
		return true;
	}
	/**
	 * Evaluates a Bézier curve of phaseCount control points at 16 evenly spaced t values (0..16,
	 * 4-bit fraction) and writes only x and z. Weights are t^k * C * (16 - t)^(n - k), shifted so
	 * every weight ends at a 256 scale, and the final >> 8 removes that scale. With three points
	 * at step 8, the weights are 64, 128 and 64, so the result is (p0 + 2p1 + p2) / 4.
	 */
	public void bezierSmooth(int phaseCount, int[] result, common.render.Vector3i[] points,
							 common.render.Vector3i[] out) {
		int last = phaseCount - 1;
		// Binomial coefficients of the curve's degree.
		for (int i = 0; i <= last; ++i) {
			result[i] = 1;
			int divisor = 1;
			for (int k = last; k >= i + 1; --k) {
				result[i] *= k;
				result[i] /= divisor;
				++divisor;
			}
		}
		for (int step = 0; step <= 15; ++step) {
			// Truncates, so interior t values run 1 to 14 and only the ends are exact 0 and 16.
			int t = (step << 4) / 15;
			if (step == 0) {
				// The end outputs become the same objects as the first and last control points,
				// not copies; later edits to one show in the other.
				out[0] = points[0];
			} else if (step == 15) {
				out[15] = points[last];
			} else {
				out[step].x = 0;
				out[step].y = 0;
				out[step].z = 0;
				for (int k = 0; k <= last; ++k) {
					// pow returns 16 for exponent 0, so end terms carry one extra factor of 16;
					// the shift counts below account for it.
					int a1 = pow(t, k);
					int a2 = pow(16 - t, last - k);
					int weight = a1 * result[k] * a2;
					int wx = points[k].x * weight;
					int wz = points[k].z * weight;
					if (weight != 0) {
						for (int s = 1; s < k; ++s) {
							wx >>= 4;
							wz >>= 4;
						}
						for (int s = 1; s < last - k; ++s) {
							wx >>= 4;
							wz >>= 4;
						}
					}
					out[step].x = wx + out[step].x;
					out[step].z = wz + out[step].z;
				}
				out[step].x = out[step].x >> 8;
				out[step].z = out[step].z >> 8;
			}
		}
	}
	// True when the point lies outside the course bounds or below their floor.
	public boolean inBounds(GameManager game, common.render.Vector3i pt) {
		// The x and z edges count as inside. On y, only the floor is tested. Overwrites tmpVec and
		// tmpVecNeg.
		tmpVec.copyFrom(game.holeScene.scene.getMax());
		tmpVecNeg.copyFrom(game.holeScene.scene.getMin());
		return common.render.TrigMath.toIntShifted(pt.x) <= tmpVec.x
				&& common.render.TrigMath.toIntShifted(pt.x) >= tmpVecNeg.x
				? common.render.TrigMath.toIntShifted(pt.z) <= tmpVec.z
						&& common.render.TrigMath.toIntShifted(pt.z) >= tmpVecNeg.z
						? common.render.TrigMath.toIntShifted(pt.y) < tmpVecNeg.y : true
				: true;
	}

	/**
	 * Advances the path state for states 4 and 5 and returns the slot reached, or 0. subState 0
	 * simulates a path from ballPos, 1 follows it, and 3 checks the hole first and returns to 1
	 * unless the check cleared it.
	 */
	public int tickState(GameManager game) {
		int result;
		switch (subState) {
			case 0: {
				common.render.Vector3i pos = new common.render.Vector3i();
				pos.copyFrom(ballPos);
				simulateFlight(game, pos);
				elapsed = 0;
				subState = 1;
				result = 0;
				break;
			}
			case 1: {
				ballAnim.advance(common.cache.ScreenManager.frameDelta);
				// elapsed moves at a quarter of frame time, so slot durations are in those units.
				elapsed += common.cache.ScreenManager.frameDelta >> 2;
				boolean found = findPoint(game, elapsed, velocity, ballPos, 0);
				result = segment;
				if (!nearHole) {
					checkHoleApproach();
				}
				if (!found) {
					tmpPos.x = fromWorld(ballPos.x);
					tmpPos.y = fromWorld(ballPos.y);
					tmpPos.z = fromWorld(ballPos.z);
					// When the path ends on terrain 0, 3, 8 or 9, or in any phase but 0, endPath
					// runs. A phase 0 path that ends elsewhere keeps rolling in state 2 at a third
					// of its last velocity.
					switch (lastTerrain) {
						case 0:
						case 3:
						case 8:
						case 9: {
							endPath();
							break;
						}
						default: {
							if (phase != 0) {
								endPath();
							} else {
								launchVector.x = velocity.x / 3;
								launchVector.y = velocity.y / 3;
								launchVector.z = velocity.z / 3;
								setState((byte) 2);
							}
							break;
						}
					}
				}
				break;
			}
			case 3:
				checkHoleApproach();
				if (subState == 3) {
					subState = 1;
					result = 0;
					break;
				}
				// falls through
			default:
				result = 0;
				break;
		}
		return result;
	}
	/**
	 * Returns the shared tmpVec, with length fixedFromInt(1).
	 */
	public common.render.Vector3i getAimVector(int shotAngle, int shotPtch) {
		return launchVectorFor(shotAngle, shotPtch, 0);
	}

	/**
	 * Landing preview, used only at rest; otherwise it returns the old tmpOffset unchanged. Carry
	 * 200 at pwr 50 gives depth 100, which is added along dir (shifted by 4). It also stores the
	 * matching launch and flight time as a side effect.
	 */
	public common.render.Vector3i computeRoll(ValueTable g0, common.render.IntPoint dir, int rot,
			int pwr) {
		int depth = 0;
		if (state != 0) {
			return tmpOffset;
		}
		int carry = g0.selectA(world.clubIndex);
		depth = (carry * pwr) / 100;
		tmpOffset.z = (ballPos.z + ((dir.y * depth) >> 4));
		tmpOffset.x = (ballPos.x + ((dir.x * depth) >> 4));
		tmpOffset.y = 0;
		launchVector.copyFrom(computeLaunch(g0, dir, rot, pwr, 100, carry));
		// The division truncates before * 1000: y 1000 with gravity -300 gives 3000, not 3333.
		maxHeight = common.render.TrigMath.toIntShifted(launchVector.y / -world.getGravity() * 1000);
		return tmpOffset;
	}
	/**
	 * Clears the slots. Phases 1, 2 and 3 wait in phase 5 with elapsed restarted; phase 1 also
	 * snaps the ball onto the target and sets bounced. Phases 0 and 4 settle immediately, and
	 * phase 5 is left as it is.
	 */
	public void endPath() {
		resetTrajectory();
		airborne = false;
		if (phase == 1) {
			common.render.Vector3i ball = world.getBallPosition();
			ballPos.x = toWorld(ball.x);
			ballPos.y = toWorld(ball.y);
			ballPos.z = toWorld(ball.z);
			bounced = true;
			prevPhase = phase;
			phase = 5;
			elapsed = 0;
		} else if (phase == 3) {
			prevPhase = phase;
			phase = 5;
			elapsed = 0;
		} else if (phase == 2) {
			prevPhase = phase;
			phase = 5;
			elapsed = 0;
		} else if (phase != 5) {
			settleBall();
		}
	}
	/**
	 * Starts a full shot. The launch uses power as scale and the club's selectB value as bonus.
	 * swings goes to 0 so the first-arc hole test is active, then state 1 and event 11.
	 */
	public void hit(ValueTable g2, common.render.IntPoint hDir, int rot, int pwr) {
		shotFired = false;
		launchVector.copyFrom(computeLaunch(g2, hDir, rot, pwr, power,
				g2.selectA(world.clubIndex), g2.selectB(world.clubIndex)));
		maxHeight = common.render.TrigMath.toIntShifted(launchVector.y / -world.getGravity() * 1000);
		velocity.copyFrom(launchVector);
		timer = 0;
		swings = 0;
		setState((byte) 1);
		world.setPendingEvent((byte) 11);
	}
	/**
	 * Places the ball at vR as both rest and start and clears motion, spin and curve. state is not
	 * changed.
	 */
	public void reset(common.render.Vector3i vR) {
		launchVector.x = launchVector.y = launchVector.z = 0;
		velocity.x = velocity.y = velocity.z = 0;
		curve.x = curve.y = 0;
		trailFlag = 0;
		frames = 0;
		spin.x = spin.y = 0;
		restPos.copyFrom(vR);
		startPos.copyFrom(vR);
		ballPos.x = common.render.TrigMath.fromIntShifted(restPos.x);
		ballPos.y = common.render.TrigMath.fromIntShifted(restPos.y);
		ballPos.z = common.render.TrigMath.fromIntShifted(restPos.z);
	}
	/**
	 * Returns the ball to the rest position before the last settle, snapped to the terrain, with a
	 * new lie and power and event 4.
	 */
	public void restoreLastRest() {
		if ((windAnchor.x != 0) || (windAnchor.y != 0) || (windAnchor.z != 0)) {
			scratchHole.point.copyFrom(windAnchor);
			world.game.holeScene.sampleTerrain(scratchHole);
			windAnchor.copyFrom(scratchHole.point);
			tmpSpin.copyFrom(scratchHole.vertex);
			lie = scratchHole.flag;
			startPos.copyFrom(windAnchor);
			restPos.copyFrom(windAnchor);
			ballPos.x = common.render.TrigMath.fromIntShifted(startPos.x);
			ballPos.y = common.render.TrigMath.fromIntShifted(startPos.y);
			ballPos.z = common.render.TrigMath.fromIntShifted(startPos.z);
			setState((byte) 0);
			swings = 0;
			timer = 0;
			power = powerFor(lie);
			world.setPendingEvent((byte) 4);
		}
	}
	/**
	 * Moves pos clear of stop terrain. For terrain 3, pos is left as it is. The step is the
	 * fallback-to-pos direction, scaled to a short length, and tried at eight rotations on copies
	 * of pos. The rotation needing the fewest ring tries above 1 wins. The loop stops early when a
	 * copy is already clear (1 try) or a best under 3 is found.
	 */
	void refine(common.render.Vector3i pos, common.render.Vector3i fallback, byte terrain) {
		settled = false;
		if (terrain == 3) {
			return;
		}
		int dx = pos.x - fallback.x;
		int dz = pos.z - fallback.z;
		int len = common.render.TrigMath.sqrtFixed(dx * dx + dz * dz) >> 4;
		int stepX = CourseHud.divideFixed(dx, len, 4) * 2;
		int stepZ = CourseHud.divideFixed(dz, len, 4) * 2;
		int best = 100;
		int localY = 0;
		int localX = 0;
		for (int rot = 0; rot < common.render.TrigMath.angleFromDegrees(360); rot += common.render.TrigMath.angleFromDegrees(45)) {
			tmpPos.copyFrom(pos);
			tmpN.x = (common.render.TrigMath.cosFixed(rot) * stepX - common.render.TrigMath.sinFixed(rot) * stepZ) >> 8;
			tmpN.y = (common.render.TrigMath.sinFixed(rot) * stepX + common.render.TrigMath.cosFixed(rot) * stepZ) >> 8;
			int tries = rollOut(tmpN, tmpPos, -1);
			if (tries < best && tries > 1) {
				localX = tmpN.x;
				localY = tmpN.y;
				best = tries;
			}
			if (tries <= 1 || best < 3) {
				break;
			}
		}
		// settled is what the last rollOut in the loop left. If no rotation won, pos stays; if not
		// settled, pos falls back.
		if (settled) {
			if (localX == 0 && localY == 0) {
				return;
			}
			tmpN.x = localX;
			tmpN.y = localY;
			rollOut(tmpN, pos, -1);
			return;
		}
		pos.copyFrom(fallback);
	}
	/**
	 * Writes into out the part of (0, -70, 0) lying along the surface at cF, as (n × g) × n >> 8,
	 * so a flat normal gives zero. The normal comes from the green grid when airborne, or from the
	 * terrain sample otherwise (which also sets lie). When the normal changes, a flat one (y 256)
	 * zeroes vertical speed, and any other is added to velocity.
	 */
	public void followTerrain(common.render.Vector3i cF, common.render.Vector3i out, GameManager game) {
		common.render.Vertex n = new common.render.Vertex();
		common.render.Vector3i nF = new common.render.Vector3i();
		common.render.Vector3i li = new common.render.Vector3i();
		common.render.Vector3i bF = new common.render.Vector3i();
		common.render.Vector3i pF = new common.render.Vector3i();
		common.render.Vector3i v0 = new common.render.Vector3i();
		v0.copyFrom(cF);
		v0.x = fromWorld(v0.x);
		v0.y = fromWorld(v0.y);
		v0.z = fromWorld(v0.z);
		li.x = 0;
		li.y = -70;
		li.z = 0;
		if (airborne) {
			pF.copyFrom(world.getBallPosition());
			game.holeScene.greenGrid.cellCorners(v0, pF, corners);
			computeSlopeNormal(v0, n);
		} else {
			scratchHole.point.copyFrom(v0);
			game.holeScene.sampleTerrain(scratchHole);
			v0.copyFrom(scratchHole.point);
			n.copyFrom(scratchHole.vertex);
			lie = scratchHole.flag;
		}
		if (airborne) {
			normalize(nF, n);
		} else {
			nF.x = n.x;
			nF.y = n.y;
			nF.z = n.z;
		}
		if (!bounceHistory.sameAs(nF)) {
			bounceHistory.copyFrom(nF);
			if (li.y != 0) {
				if (nF.y == 256) {
					velocity.y = 0;
				} else {
					common.render.Vector3i sn = new common.render.Vector3i();
					sn.x = nF.x << 0;
					sn.y = nF.y << 0;
					sn.z = nF.z << 0;
					velocity.x += sn.x;
					velocity.y += sn.y;
					velocity.z = sn.z + velocity.z;
				}
			}
		}
		cross(bF, nF, li);
		cross(out, bF, nF);
		out.x >>= 8;
		out.y >>= 8;
		out.z >>= 8;
	}
	/**
	 * Once the ball is within 24 units of the target, intersects its x/z path with the 24-unit
	 * circle. A ball 20 units short moving at (10, 0) gives a = 100, b = -400, c = -176, a root of
	 * 480, entry 4 units back and exit 44 ahead. The ball is inside the circle, so c is negative
	 * and the discriminant is at least b². A chord under 40 units only marks nearHole.
	 */
	public void checkHoleApproach() {
		common.render.Vector3i hole = new common.render.Vector3i();
		common.render.Vector3i ball = new common.render.Vector3i();
		hole.copyFrom(world.getBallPosition());
		ball.x = fromWorld(ballPos.x);
		ball.y = fromWorld(ballPos.y);
		ball.z = fromWorld(ballPos.z);
		if ((hole.x - ball.x) * (hole.x - ball.x) + (hole.z - ball.z) * (hole.z - ball.z) < 576) {
			int vx = fromWorld(velocity.x);
			int vz = fromWorld(velocity.z);
			// Intersect the ball's path with the circle of radius 24 around the hole.
			int quadA = vx * vx + vz * vz;
			if (quadA == 0) {
				quadA = 1;
			}
			int quadB = ((ball.x - hole.x) * vx + (ball.z - hole.z) * vz) * 2;
			int quadC = (ball.x - hole.x) * (ball.x - hole.x) + (ball.z - hole.z) * (ball.z - hole.z) - 576;
			int enterX = ball.x + (-quadB - common.render.TrigMath.intSqrt(quadB * quadB - quadA * 4 * quadC)) * vx / (quadA * 2);
			int enterZ = (-quadB - common.render.TrigMath.intSqrt(quadB * quadB - quadA * 4 * quadC)) * vz / (quadA * 2) + ball.z;
			int exitX = ball.x + (-quadB + common.render.TrigMath.intSqrt(quadB * quadB - quadA * 4 * quadC)) * vx / (quadA * 2);
			int exitZ = (common.render.TrigMath.intSqrt(quadB * quadB - quadC * (quadA * 4)) + -quadB) * vz / (quadA * 2) + ball.z;
			if ((enterX - exitX) * (enterX - exitX) + (enterZ - exitZ) * (enterZ - exitZ) < 1600) {
				nearHole = true;
				if (subState == 3) {
					subState = 0;
				}
			} else {
				setState((byte) 5);
				nearHole = true;
				// Cross product of the path direction with the ball-to-target vector. Squared and
				// divided by the squared speed, it gives the squared miss distance, compared with
				// 484.
				int offset = toWorld(hole.x * vz) - toWorld(hole.z * vx) + toWorld(ball.z * vx) - toWorld(ball.x * vz);
				int offsetSq = (int) ((long) offset * offset / (vz * vz + vx * vx));
				int speed = common.render.TrigMath.intSqrt(quadA);
				if (offsetSq <= 484) {
					if (subState == 3) {
						buildCurve(enterX, exitX, enterZ, exitZ, speed, offsetSq);
					} else if (speed < 105) {
						buildStraightPath(vx, vz, enterX, enterZ, speed);
					} else {
						buildCurve(enterX, exitX, enterZ, exitZ, speed, offsetSq);
					}
				} else {
					buildStraightPath(vx, vz, enterX, enterZ, speed);
				}
			}
		}
	}
	/**
	 * True at rest or in state 8 or 9.
	 */
	public boolean isReady() {
		return state == 0 || isHazard();
	}

	/**
	 * Returns the ball to restPos with event 20 and zeroes motion. Event 1 is recorded only when
	 * gameType is not 1, and event 0 always.
	 */
	public void resetBall() {
		world.setPendingEvent((byte) 20);
		world.actionTimer = 0;
		world.slideState = 0;
		setState((byte) 0);
		ballPos.copyFrom(restPos);
		startPos.copyFrom(restPos);
		ballPos.x = common.render.TrigMath.fromIntShifted(ballPos.x);
		ballPos.y = common.render.TrigMath.fromIntShifted(ballPos.y);
		ballPos.z = common.render.TrigMath.fromIntShifted(ballPos.z);
		if (world.gameType != 1) {
			world.recordEvent(1, 0, 2, 0);
		}
		world.recordEvent(0, 0, 2, 0);
		launchVector.x = launchVector.y = launchVector.z = 0;
		velocity.x = velocity.y = velocity.z = 0;
	}

	/**
	 * Finds a drop point for a ball that ended on terrain 8. It walks back along the shot (ball
	 * minus startPos) by t / 1000 of it per step, with t growing by 10 each time. The moves add
	 * up, so by t = 100 the walk has gone back about 55 percent. After the first non-8 sample, it
	 * steps 3 more units back along the unit direction. refine then checks the point against
	 * startPos, and the point becomes the new rest.
	 */
	public void dropBackFromHazard() {
		world.setPendingEvent((byte) 21);
		world.actionTimer = 0;
		world.slideState = 0;
		setState((byte) 0);
		tmpN.x = common.render.TrigMath.toIntShifted(ballPos.x) - startPos.x;
		tmpN.y = common.render.TrigMath.toIntShifted(ballPos.z) - startPos.z;
		tmpVec.x = common.render.TrigMath.toIntShifted(ballPos.x);
		tmpVec.y = common.render.TrigMath.toIntShifted(ballPos.y);
		tmpVec.z = common.render.TrigMath.toIntShifted(ballPos.z);
		int t = 0;
		byte terrain = 0;
		// Walk back along the shot until the ball leaves terrain 8.
		while (t < 1000) {
			int dx = tmpN.x * t / 1000;
			int dz = tmpN.y * t / 1000;
			tmpVec.x -= dx;
			tmpVec.z -= dz;
			scratchHole.point.copyFrom(tmpVec);
			world.game.holeScene.sampleTerrain(scratchHole);
			tmpVec.copyFrom(scratchHole.point);
			tmpSpin.copyFrom(scratchHole.vertex);
			terrain = scratchHole.flag;
			// If t reaches 1000 without leaving terrain 8, endPos keeps whatever it held before.
			if (terrain == 8) {
				t += 10;
				continue;
			}
			int len = common.render.TrigMath.sqrtFixed(tmpN.x * tmpN.x + tmpN.y * tmpN.y) >> 4;
			tmpN.x = CourseHud.divideFixed(tmpN.x, len, 4);
			tmpN.y = CourseHud.divideFixed(tmpN.y, len, 4);
			tmpVec.x -= tmpN.x * 3;
			tmpVec.z -= tmpN.y * 3;
			scratchHole.point.copyFrom(tmpVec);
			world.game.holeScene.sampleTerrain(scratchHole);
			tmpVec.copyFrom(scratchHole.point);
			tmpSpin.copyFrom(scratchHole.vertex);
			terrain = scratchHole.flag;
			endPos.copyFrom(tmpVec);
			break;
		}
		refine(endPos, startPos, terrain);
		ballPos.copyFrom(endPos);
		startPos.copyFrom(endPos);
		restPos.copyFrom(endPos);
		ballPos.x = common.render.TrigMath.fromIntShifted(ballPos.x);
		ballPos.y = common.render.TrigMath.fromIntShifted(ballPos.y);
		ballPos.z = common.render.TrigMath.fromIntShifted(ballPos.z);
		if (world.gameType != 1) {
			world.recordEvent(1, 0, 2, 0);
		}
		world.recordEvent(0, 0, 2, 0);
		world.nudgeAim(2, 0);
		launchVector.x = launchVector.y = launchVector.z = 0;
		velocity.x = velocity.y = velocity.z = 0;
	}

	/**
	 * Makes the current position the new rest. The old rest is kept in windAnchor and used as
	 * refine's fallback. Ends with state 0, a cleared bounce count and a new power roll for the
	 * lie (always 100 or less, so the byte cast keeps it).
	 */
	public void settleBall() {
		windAnchor.copyFrom(restPos);
		startPos.x = common.render.TrigMath.toIntShifted(ballPos.x);
		startPos.y = common.render.TrigMath.toIntShifted(ballPos.y);
		startPos.z = common.render.TrigMath.toIntShifted(ballPos.z);
		refine(startPos, restPos, lie);
		restPos.copyFrom(startPos);
		setState((byte) 0);
		swings = 0;
		timer = 0;
		power = (byte) powerFor(lie);
	}

	/**
	 * Projects ballPos to the ball's screen point. In game mode 14 the height comes from
	 * world.ballOffset.y instead.
	 */
	public void updateScreen(final GameManager game) {
		screenOffset.x = screenOffset.y = 0;
		tmpVec.copyFrom(ballPos);
		if (world.getGameMode() == 14) {
			tmpVec.y = (world.ballOffset.y << 4);
		}
		game.holeScene.projectToScreen(tmpVec, screenOffset);
	}

	/**
	 * Draws the predicted flight as dots. Times run from maxHeight rounded down to 100 down to 0
	 * in steps of 100, each shifted by swingCounter. predictPos is called with gravity only and
	 * overwrites ballVel. Dots are drawn while above the aim height plus hitMargin or in the first
	 * half of the time. Under 300 every dot is drawn; 300 is kept and 400 skipped; 600 and 900 are
	 * kept; 1000 to 1900 are all kept; from 2000 only multiples of 300 are kept.
	 */
	public void drawMarkers(final GameManager game, final common.javax.microedition.lcdui.Graphics g) {
		swingCounter += 10;
		if (swingCounter > 100) {
			swingCounter = 0;
		}
		int flightTime = maxHeight;
		for (int r4 = flightTime - flightTime % 100; r4 >= 0; r4 -= 100) {
			tmpPos.copyFrom(predictPos(r4 + swingCounter, ballVel, startPos, launchVector, false));
			// Side effect: raises world.aimPoint.y to at least ballPos.y - 768.
			if (ballPos.y - 768 > world.aimPoint.y) {
				world.aimPoint.y = ballPos.y - 768;
			}
			if (common.render.TrigMath.toIntShifted(tmpPos.y) >= common.render.TrigMath.toIntShifted(world.aimPoint.y) + hitMargin
					|| r4 <= flightTime >> 1) {
				game.holeScene.projectToScreen(tmpPos, tmpN);
				int r3 = tmpN.x - (ballSprite.getWidth() >> 1);
				int r5 = tmpN.y - (ballSprite.getHeight() >> 1);
				if (r4 < 300) {
					ballAnimAlt.load("b1");
				} else {
					if (r4 < 500) {
						if (r4 % 3 != 0) {
							continue;
						}
						ballAnimAlt.load("b2");
					} else {
						if (r4 < 1000) {
							if (r4 % 6 != 0) {
								continue;
							}
							ballAnimAlt.load("b3");
						} else {
							if (r4 < 2000) {
								if (r4 % 10 != 0) {
									continue;
								}
								ballAnimAlt.load("b4");
							} else {
								if (r4 % 15 != 0) {
									continue;
								}
								ballAnimAlt.load("b4");
							}
						}
					}
				}
				ballAnimAlt.draw(g, r3, r5);
			}
		}
	}

	/**
	 * Computes a surface normal at pF from four grid corners, placed around
	 * world.getBallPosition() at (grid - 11) * 32, so grid 12 is 32 units away. The pivot is the
	 * midpoint of corners 0 and 2 at the lower of the two averaged heights. The signs of pF's
	 * projections on the 0→2 and 1→3 diagonals pick which pair of corner vectors to cross. The
	 * result is not normalized and is cut to short.
	 */
	public void computeSlopeNormal(common.render.Vector3i pF, common.render.Vertex nF) {
		common.render.Vector3i onPlane = new common.render.Vector3i();
		common.render.Vector3i n1 = new common.render.Vector3i();
		common.render.Vector3i n2 = new common.render.Vector3i();
		common.render.Vector3i oppositeNormal = new common.render.Vector3i();
		common.render.Vector3i planeNormal = new common.render.Vector3i();
		common.render.Vector3i normal = new common.render.Vector3i();
		int avgHL = (corners[0].height + corners[2].height) / 2;
		int avgHR = (corners[1].height + corners[3].height) / 2;
		if (avgHL == avgHR) {
			onPlane.y = avgHL;
		} else {
			onPlane.y = (avgHL > avgHR) ? avgHR : avgHL;
		}
		common.render.Vector3i ballP = new common.render.Vector3i();
		ballP.copyFrom(world.getBallPosition());
		corners[0].worldX = ballP.x + (corners[0].gridX - 11) * 32;
		corners[0].worldZ = ballP.z + (corners[0].gridZ - 11) * 32;
		corners[1].worldX = ballP.x + (corners[1].gridX - 11) * 32;
		corners[1].worldZ = ballP.z + (corners[1].gridZ - 11) * 32;
		corners[2].worldX = ballP.x + (corners[2].gridX - 11) * 32;
		corners[2].worldZ = ballP.z + (corners[2].gridZ - 11) * 32;
		corners[3].worldX = ballP.x + (corners[3].gridX - 11) * 32;
		corners[3].worldZ = ballP.z + (corners[3].gridZ - 11) * 32;
		onPlane.x = (corners[0].worldX + corners[2].worldX) / 2;
		onPlane.z = (corners[0].worldZ + corners[2].worldZ) / 2;
		int s1 = (corners[2].worldX - corners[0].worldX)
				* (pF.x - corners[0].worldX)
				+ (corners[2].height - corners[0].height)
				* (pF.y - corners[0].height)
				+ (pF.z - corners[0].worldZ)
				* (corners[2].worldZ - corners[0].worldZ);
		int int0 = (pF.x - corners[1].worldX)
				* (corners[3].worldX - corners[1].worldX)
				+ (pF.y - corners[1].height)
				* (corners[3].height - corners[1].height)
				+ (pF.z - corners[1].worldZ)
				* (corners[3].worldZ - corners[1].worldZ);
		n1.x = corners[0].worldX - onPlane.x;
		n1.y = corners[0].height - onPlane.y;
		n1.z = corners[0].worldZ - onPlane.z;
		n2.x = corners[1].worldX - onPlane.x;
		n2.y = corners[1].height - onPlane.y;
		n2.z = corners[1].worldZ - onPlane.z;
		oppositeNormal.x = corners[2].worldX - onPlane.x;
		oppositeNormal.y = corners[2].height - onPlane.y;
		oppositeNormal.z = corners[2].worldZ - onPlane.z;
		planeNormal.x = corners[3].worldX - onPlane.x;
		planeNormal.y = corners[3].height - onPlane.y;
		planeNormal.z = corners[3].worldZ - onPlane.z;
		if (s1 > 0) {
			if (int0 > 0) {
				cross(normal, planeNormal, oppositeNormal);
			} else {
				cross(normal, n1, planeNormal);
			}
		} else if (int0 > 0) {
			cross(normal, oppositeNormal, n2);
		} else {
			cross(normal, n2, n1);
		}
		nF.x = (short) normal.x;
		nF.y = (short) normal.y;
		nF.z = (short) normal.z;
	}
	/**
	 * Power percent for the new lie: terrains 5, 6 and 10 give 60 to 80, 4 and 7 give 65 to 85, 2
	 * gives 90 to 98, and any other gives 100. These ranges hold for a non-negative random value.
	 */
	public int powerFor(byte type) {
		int min = 100;
		switch (type) {
			case 6:
			min = (common.render.TrigMath.nextRandom(world.randomSource) % 21) + 60;
			break;
			case 7:
			min = (common.render.TrigMath.nextRandom(world.randomSource) % 21) + 65;
			break;
			case 4:
			min = (common.render.TrigMath.nextRandom(world.randomSource) % 21) + 65;
			break;
			case 5:
			min = (common.render.TrigMath.nextRandom(world.randomSource) % 21) + 60;
			break;
			case 10:
			min = (common.render.TrigMath.nextRandom(world.randomSource) % 21) + 60;
			break;
			case 2:
			min = (common.render.TrigMath.nextRandom(world.randomSource) % 9) + 90;
			break;
			default:
			break;
		}
		return min;
	}
	/**
	 * The cheat key's action on the ball (CourseHud, cheats on); this ball has none.
	 */
	public void applyCheat() {
	}
	public boolean isHazard() {
		return state == 8 || state == 9;
	}
	/**
	 * Shifts restPos by the vector from launchVectorFor (heading dist, flat, length elev) shifted
	 * down 12 bits. It then snaps to the terrain, makes the point the new rest and re-aims the
	 * HUD.
	 */
	public void placeBall(int dist, int elev) {
		tmpVec.copyFrom(launchVectorFor(dist, 0, elev));
		restPos.x = (restPos.x + (tmpVec.x >> 12));
		restPos.y = (restPos.y + (tmpVec.y >> 12));
		restPos.z = (restPos.z + (tmpVec.z >> 12));
		scratchHole.point.copyFrom(restPos);
		world.game.holeScene.sampleTerrain(scratchHole);
		restPos.copyFrom(scratchHole.point);
		tmpSpin.copyFrom(scratchHole.vertex);
		lie = scratchHole.flag;
		startPos.copyFrom(restPos);
		ballPos.x = common.render.TrigMath.fromIntShifted(startPos.x);
		ballPos.y = common.render.TrigMath.fromIntShifted(startPos.y);
		ballPos.z = common.render.TrigMath.fromIntShifted(startPos.z);
		setState((byte) 0);
		swings = 0;
		timer = 0;
		power = powerFor(lie);
		world.aimAtPoint(CourseHud.BAR_OFFSET, 0);
	}
	/**
	 * Terrains 0, 8 and 9. In flight and rolling they end the shot, and rollOut and refine steer
	 * away from them.
	 */
	public boolean isStopState(byte terrain) {
		switch (terrain) {
			case 0:
			case 8:
			case 9:
			return true;
			default:
			return false;
		}
	}

	/**
	 * Markers stay drawn while at least 2 units above world.aimPoint.
	 */
	static final int hitMargin = common.render.TrigMath.fixedFromInt(2);

	/**
	 * Moves the ball onto world.ballOffset and settles it there, so that point becomes the rest.
	 * Ends in state 8, where render hides the ball.
	 */
	public void sinkBall() {
		world.soundManager.writeByte((byte) 11);
		ballPos.x = common.render.TrigMath.fromIntShifted(world.ballOffset.x);
		ballPos.y = common.render.TrigMath.fromIntShifted(world.ballOffset.y);
		ballPos.z = common.render.TrigMath.fromIntShifted(world.ballOffset.z);
		settleBall();
		setState((byte) 8);
	}

	/**
	 * Returns to restPos without sampling or events and lets render draw again. state is written
	 * directly, so setState's entry work is skipped.
	 */
	public void resetToRest() {
		landed = false;
		state = 0;
		startPos.copyFrom(restPos);
		ballPos.x = common.render.TrigMath.fromIntShifted(restPos.x);
		ballPos.y = common.render.TrigMath.fromIntShifted(restPos.y);
		ballPos.z = common.render.TrigMath.fromIntShifted(restPos.z);
		curve.x = 0;
		curve.y = 0;
		trailFlag = 0;
		frames = 0;
		spin.y = spin.x = 0;
	}


}
