/*
 * Builds pipe-separated request strings from the game settings, sends them through an
 * HttpDownloader thread and interprets the replies. sendRequest records the request type; when no
 * hardware id is stored it swaps in an id lookup and replays the original request once the id
 * arrives. handleResponse splits the reply into fields, stores counters in the settings and queues
 * a message box. For asset requests it instead gathers chunks into payload until totalSize bytes
 * have arrived and saves them as a .pak. deadline, received, totalSize and progressOverride are
 * shared with the worker callbacks and summarized by getProgress.
 */
package common.TigerWoodsPGATOUR07.EASports;

import common.cache.ResourceCache;
import java.util.Stack;

// Sends requests to the online service and downloads asset packs through a
// background worker.

public final class Task implements Screen
{

	private static String sessionId = null;
	/**
	 * The most recently built request URL, handed to the worker when it starts.
	 */
	private String url;
	private String secret;
	/**
	 * The type actually sent, which may be 1 instead of the requested one; it selects how
	 * handleResponse parses the reply and which server usesLegacyUrl picks.
	 */
	private int requestType;

	private String assetName;
	private byte[] payload;
	/**
	 * Bytes copied into payload so far; onError overwrites it with a negative code, which
	 * getProgress then returns as is.
	 */
	private int received;
	private int totalSize;
	/**
	 * When nonzero, getProgress returns this instead of a percentage, e.g. 99 while saving and -3
	 * after a failed save.
	 */
	private int progressOverride;
	/**
	 * The argument of a request that was deferred behind the hardware id lookup; it is passed on
	 * when that request is replayed.
	 */
	private Object callback;
	private HttpDownloader worker;
	/**
	 * Absolute time in milliseconds, or -1 when no timeout applies.
	 */
	public long deadline;

	public Task()
	{
		url = "";
		secret = "YOUR_REQUEST_KEY";
		requestType = 0;
	}

	public void resetDeadline()
	{
		deadline = System.currentTimeMillis() + 30000L;
	}

	public void setProgressOverride(int override)
	{
		progressOverride = override;
	}

	void handleResponse(byte[] data)
	{
		// The worker is kept in a local because case 1 may set the field to null; the local still
		// lets the final line unpause it.
		HttpDownloader current = worker;
		current.paused = true;

		GameManager gameManager = GameManager.getInstance();

		System.gc();
		String responseString = null;
		Stack tokensAsStrings = null;

		try
		{
			// Each byte becomes one char directly, with no charset decoding.
			StringBuffer sbStr = new StringBuffer(data.length);
			for (int z = 0; z < data.length; ++z)
				sbStr.append((char) data[z]);
			tokensAsStrings = new Stack();
			responseString = new String(sbStr);
		}
		catch (Throwable exception)
		{
			GameManager.debug(exception.toString());
			gameManager.display2.clearQueue();
			gameManager.display2.reset();
		}

		// Fields of a response are separated by '|' or '~'
		if ((requestType < 7) || (received == 0))
		{
			// Splitting happens for every non-asset reply and for the first asset chunk only.
			// Later asset chunks skip it, which leaves respParts empty. When both separators are
			// found the earlier one wins; when one is missing max picks the other. For example,
			// "a|b~c" yields "a", "b", "c".
			int sectioner1 = responseString.indexOf(124);
			int sectioner2 = responseString.indexOf(126);
			int sectionerlocation;

			if ((sectioner1 != -1) && (sectioner2 != -1))
			{
				sectionerlocation = Math.min(sectioner1, sectioner2);
			}
			else
			{
				sectionerlocation = Math.max(sectioner1, sectioner2);
			}

			while (sectionerlocation != -1)
			{
				tokensAsStrings.push(responseString.substring(0, sectionerlocation));
				responseString = responseString.substring(sectionerlocation + 1);
				sectioner1 = responseString.indexOf(124);
				sectioner2 = responseString.indexOf(126);
				if ((sectioner1 != -1) && (sectioner2 != -1))
				{
					sectionerlocation = Math.min(sectioner1, sectioner2);
				}
				else
				{
					sectionerlocation = Math.max(sectioner1, sectioner2);
				}
			}

			// The remainder is always pushed, so "a|" yields "a" and an empty last field.
			tokensAsStrings.push(new String(responseString));
		}

		String[] respParts = new String[tokensAsStrings.size()];
		int remaining = tokensAsStrings.size();

		// Popping reverses the stack, so filling from the end restores the original field order.
		while (tokensAsStrings.size() > 0)
		{
			String next = (String) tokensAsStrings.pop();
			--remaining;
			respParts[remaining] = next;
		}

		int followingSection;
		int dialogType;

		switch (requestType)
		{
			case 5:
				followingSection = 388;
				dialogType = 13;
				break;


			case 1:
				// sendRequest puts the originally requested type first in the message, so
				// respParts[0] is read back here to replay that request. The worker is interrupted
				// and dropped so the replay's alive check lets a new one start.
				if (respParts[1].equals("INTEGER"))
				{
					gameManager.settings.totalWins = Integer.parseInt(respParts[2]);

					if (worker.isRunning())
					{
						worker.interrupt();
						worker = null;
						sendRequest(Integer.parseInt(respParts[0]), callback);
					}
				}
				followingSection = -1;
				dialogType = 12;
				break;


			case 2:
				// Field 4 is a result code where 0 and -4 count as success; -3 and -5 still store
				// the round count from field 5 before showing their error.
				if ((Integer.parseInt(respParts[4]) != 0) && (Integer.parseInt(respParts[4]) != -4))
				{
					if ((Integer.parseInt(respParts[4]) == -3) || (Integer.parseInt(respParts[4]) == -5))
					{
						gameManager.settings.totalRounds = Integer.parseInt(respParts[5]);
					}

					handleErrorCode(Integer.parseInt(respParts[4]));
					followingSection = -1;
					dialogType = 12;
				}
				else
				{
					gameManager.settings.totalRounds = Integer.parseInt(respParts[5]);

					followingSection = 356;
					dialogType = 12;
				}
				break;


			case 4:
				if (respParts[1].equals("INTEGER"))
				{
					gameManager.settings.totalRounds = Integer.parseInt(respParts[2]);

					followingSection = 356;
					dialogType = 12;
				}
				else
				{
					followingSection = -1;
					dialogType = 12;
				}
				break;


			case 3:
			case 6:
				if (respParts[1].equals("INTEGER"))
				{
					handleErrorCode(Integer.parseInt(respParts[2]));
					followingSection = -1;
					dialogType = 12;
				}
				else
				{
					if (respParts[1].equals("ERROR"))
					{
						followingSection = (requestType == 6) ? 374 : 397;
						dialogType = 15;
					}
					else
					{
						gameManager.settings.totalRounds = Integer.parseInt(respParts[3]);

						followingSection = 398;
						dialogType = 12;
					}
				}
				break;


			case 7:
				if ((respParts.length > 1) && (respParts[1].equals("ERROR_JE")))
				{
					followingSection = 296;
					dialogType = 15;
				}
				else
				{
					int offset = 0;

					// Only the first chunk carries the header: it gives the total size in field 4,
					// and the payload starts at the marker. Later chunks are copied from offset 0.
					if (received == 0)
					{
						totalSize = Integer.parseInt(respParts[4]);

						// Skip the header up to the "IGL" marker
						while ((offset + 2 < data.length) && ((data[offset] != 73) || (data[offset + 1] != 71) || (data[offset + 2] != 76)))
						{
							++offset;
						}

						boolean accepted = (totalSize >= 0) && (offset + 2 < data.length);
						if (accepted)
						{
							try
							{
								payload = new byte[totalSize];
							}
							catch (OutOfMemoryError exception)
							{
								accepted = false;
							}
						}

						if (!accepted)
						{
							totalSize = 0;
							payload = null;
							followingSection = 296;
							dialogType = 15;
							break;
						}
					}

					int length = data.length - offset;

					// Bytes past the announced size are dropped. For example, with totalSize 1000
					// and 900 received, a 300-byte chunk copies only 100.
					if (received + length > totalSize)
					{
						length = totalSize - received;
					}

					System.arraycopy(data, offset, payload, received, length);
					received += length;

					if (received == totalSize)
					{
						// The name is cut at its first '_' before ".pak" is added, so "course_a"
						// is saved as "course.pak".
						int fileTERMinatorPoint = assetName.indexOf(95);

						if (fileTERMinatorPoint != -1)
						{
							assetName = assetName.substring(0, fileTERMinatorPoint);
						}

						assetName = assetName + ".pak";

						setProgressOverride(99);
						clearDeadline();

						// If saving fails, the method returns early: no message box is shown,
						// close is not called, and -3 stays visible through getProgress.
						if (!ResourceCache.savePak(assetName, payload, payload.length, false))
						{
							setProgressOverride(-3);
							current.paused = false;
							return;
						}

						setProgressOverride(0);
						close();
					}
					followingSection = -1;
					dialogType = 12;
				}
				break;


			default:
				followingSection = 355;
				dialogType = 0;
				break;
		}

		// A dialog appears only when a section was chosen and the worker is still running, so a
		// replaced or finished worker shows nothing.
		if ((followingSection != -1) && (worker.isRunning()))
		{
			gameManager.messageBox.show(5, followingSection, 19, dialogType);
			gameManager.display2.pushScreen(gameManager.messageBox, 0, new Integer(200));
		}

		current.paused = false;
	}

	boolean sendRequest(int type, Object argument)

	{
		// A running download keeps its request; a new one is refused before it changes anything.
		if ((worker != null) && (worker.isAlive()))
		{
			return false;
		}
		StringBuffer contents = new StringBuffer();
		GameManager gameManager = GameManager.getInstance();

		// Without a hardware id, that has to be fetched first
		int actualType;
		if (gameManager.settings.totalWins == 0) {
			callback = argument;
			actualType = 1;
		} else {
			actualType = type;
		}

		requestType = actualType;

		switch(actualType) {
		case 1:
			contents.append("|HW|getHardwareIdByDeviceAndCarrier|");
			contents.append(gameManager.getProperty("carrierCountryID") + "|");
			contents.append(gameManager.getProperty("deviceID"));
			break;
		case 2:
			contents.append("|TIGER09MGR|Login|0|");
			contents.append(gameManager.settings.loginName);
			contents.append("@");
			contents.append(gameManager.settings.loginEmail);
			contents.append("|");
			contents.append(gameManager.settings.loginPassword);
			break;
		case 3:
			String persona = gameManager.settings.regName + "@" + gameManager.settings.regEmail;
			contents.append("|TIGER09MGR|Register|0|");
			contents.append(persona);
			contents.append("|");
			contents.append(gameManager.settings.regPassword);
			contents.append("|");
			contents.append(gameManager.settings.regUserName);
			contents.append("|DateOfBirth:");
			contents.append(gameManager.settings.regBirthDate);
			break;
		case 4:
			contents.append("|JEUSERA|guestLogin|0|LangCode:en");
			break;
		case 5:
			contents.append("|TIGER09MGR|BoostConsoleStats|");
			contents.append(gameManager.settings.totalRounds);
			// The argument must be an Integer for type 5 and a StringBuffer for type 7; any other
			// object makes these casts throw.
			contents.append("|" + ((Integer) argument).intValue());
			break;
		case 6:
			contents.append("|TIGER09MGR|UpdateNucleusAccount|");
			contents.append(gameManager.settings.totalRounds);
			contents.append("|Persona:");
			contents.append(gameManager.settings.regUserName);
			break;
		case 7:
			assetName = ((StringBuffer) argument).toString();
			contents.append("|JEGAM|getAsset|" + gameManager.getProperty("JE-GAM-Assets-Path") + "/");
			contents.append(assetName + "/");
			contents.append(gameManager.getProperty("JE-GAM-Assets-Version"));
			contents.append("|0|-1");
			// The counters restart so the first chunk of this download is treated as carrying the
			// header.
			received = 0;
			totalSize = 0;
			break;
		// Unknown types start no worker.
		default:
			return false;
		}

		// The first field is the requested type when it was swapped for the id lookup, and 0
		// otherwise. The second field is the stored id, or 1 while none is known.
		String msgID = new StringBuilder()
				.append(actualType != type ? type : 0)
				.append("|Tiger09|")
				.append(gameManager.settings.totalWins == 0 ? 1 : gameManager.settings.totalWins)
				.append(contents)
				.toString();

		// Every type except 7 is encrypted with secret, hex-encoded and appended to the legacy
		// server URL; asset requests append msgID to the other server's URL as is.
		if (usesLegacyUrl())
		{
			Blowfish blowfish = new Blowfish(secret);
			String encrypted = blowfish.toHex(blowfish.encrypt(msgID));
			url = gameManager.jeServerUrl + encrypted;
		}
		else
		{
			url = gameManager.gamServerUrl + msgID;
		}

		boolean started;
		if ((worker != null) && (worker.isAlive()))
		{
			started = false;
		}
		else
		{
			// The deadline is set before the thread starts, so the timeout counts from the send.
			resetDeadline();
			worker = new HttpDownloader(this);
			worker.url = url;
			worker.listener = this;
			worker.start();
			started = true;
		}

		return started;
	}

	public void clearDeadline()
	{
		deadline = -1L;
	}

	// Called by the worker before each chunk it hands over: the deadline counts from the last
	// data received, so only a stalled transfer times out.
	void onProgress()
	{
		resetDeadline();
	}

	// Called by the worker when the transfer fails: -1 for an HTTP status other than 200 or 100,
	// -7 for an exception. getProgress then returns the code.
	void onError(int code)
	{
		received = code;
	}

	// Called by the worker when it is interrupted: a cancelled request has no deadline.
	void cancel()
	{
		clearDeadline();
	}

	/**
	 * Maps pairs of server codes to one message id; -3 and -5 also use dialog type 21. Codes not
	 * listed show nothing.
	 */
	void handleErrorCode(int code)

	{
		int dialogType = 15;
		int errorMessageID;
		GameManager gameManager = GameManager.getInstance();

		switch(code) {
		case -108:
		case -31:
			errorMessageID = 374;
			break;
		case -107:
		case -30:
			errorMessageID = 373;
			break;
		case -20:
		case -2:
			errorMessageID = 372;
			break;
		case -11:
		case -1:
			errorMessageID = 371;
			break;
		case -10:
			errorMessageID = 375;
			break;
		case -5:
		case -3:
			errorMessageID = 434;
			dialogType = 21;
			break;
		default:
			errorMessageID = -1;
			break;
		}

		if ((errorMessageID != -1) && (worker.isRunning()))
		{
			gameManager.messageBox.show(5, errorMessageID, 19, dialogType);
			gameManager.display2.pushScreen(gameManager.messageBox, 0, new Integer(200));
		}
	}

	/**
	 * Used after a completed download as well as to stop one: besides interrupting the worker, it
	 * drops the deadline and the asset name.
	 */
	public final void close()
	{
		if ((worker != null) && (worker.isAlive()))
		{
			worker.interrupt();
		}
		clearDeadline();
		sessionId = null;
		assetName = null;
		System.gc();
	}

	/**
	 * Unlike close, this keeps the deadline and asset name; it only interrupts the worker.
	 */
	public final void abort()
	{
		if ((worker != null) && (worker.isAlive()))
		{
			worker.interrupt();
		}
	}

	public final int getProgress()
	{
		// Example: 250 of 1000 bytes gives 25. An override takes priority, a negative received is
		// returned unchanged, and no known size gives 0.
		return ((progressOverride != 0) ? progressOverride : ((received < 0) ? received : ((totalSize == 0) ? 0 : (received * 100) / totalSize)));
	}

	boolean usesLegacyUrl()
	{
		// Only asset downloads use the second server URL.
		return requestType != 7;
	}

	public boolean isActive()
	{
		return (worker != null) && worker.isAlive();
	}
}
