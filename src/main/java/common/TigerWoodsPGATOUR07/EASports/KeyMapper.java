/*
 * Turns raw key event codes into the game's own codes for a TouchHandler subclass. mapKeyCode
 * checks code 82 first, then a fixed table for codes at or below -301, and otherwise keeps the
 * code only when pollEvent accepts it, giving 0 when it does not.
 */
package common.TigerWoodsPGATOUR07.EASports;

import common.cache.TouchHandler;

public abstract class KeyMapper extends TouchHandler {
	public KeyMapper(boolean busy) {
		super(busy);
	}

	protected int mapKeyCode(int event) {
		int val;
		if (event == 82) {
			val = -9;
		} else {
			// Codes at or below -301 that have no case, such as -321, fall out of the switch and
			// go through pollEvent like any other code.
			if (event <= -301) {
				switch (event) {
					case -301:
						return -48;
					case -302:
						return -49;
					case -303:
						return -50;
					case -304:
						return -51;
					case -305:
						return -52;
					case -306:
						return -53;
					case -307:
						return -54;
					case -308:
						return -55;
					case -309:
						return -56;
					case -310:
						return -57;
					case -311:
						return -42;
					case -312:
						return -35;
					case -313:
						return -1;
					case -314:
						return -6;
					case -315:
						return -2;
					case -316:
						return -5;
					case -317:
						return -8;
					case -318:
						return 1;
					case -319:
						return 2;
					case -320:
						return 4;
					case -444:
						return -444;
				}
			}
			// pollEvent returns true here, so an unmapped code passes through unchanged unless a
			// subclass in this package overrides it.
			val = (this.pollEvent(event) ? event : 0);
		}
		return val;
	}

	protected boolean queueKey(int event, boolean held) {
		return false;
	}

	boolean pollEvent(int event) {
		return true;
	}
}
