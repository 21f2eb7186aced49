/*
 * Static logging entry points that take a message and, optionally, an integer code.
 */
package common.TigerWoodsPGATOUR07.EASports;

import java.util.Hashtable;

public class Log
{
	static Hashtable entries = null;

	public static void log(String message) {
	}

	public static void logWithCode(String message, int code) {
	}
}
