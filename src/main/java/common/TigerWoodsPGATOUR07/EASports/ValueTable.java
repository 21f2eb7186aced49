package common.TigerWoodsPGATOUR07.EASports;

/**
 * selectA and selectB share one threshold, so for the same arg both return the low pair or both
 * return the high pair.
 */
class ValueTable {

	public int scale;
	public int value;

	public int lowX;
	public int highX;
	public int lowY;
	public int highY;

	protected int baseline;

	/*
	 * Returns lowX if arg is lower than 0x0020a1f6, otherwise highX
	 */
	public int selectA(int arg) {
		return (arg < 0x0020_a1f6) ? lowX : highX;
	}

	public void setValue(int value, int a, int b) {
		this.value = CourseHud.computeAngle(value, a, b);
	}

	/*
	 * Returns lowY if arg is lower than 0x0020a1f6, otherwise highY
	 */
	public int selectB(int arg) {
		return (arg < 0x0020_a1f6) ? lowY : highY;
	}

}
