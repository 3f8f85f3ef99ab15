package com.mivorio.dev245803.app275510;

/**
 * The status of a SHOUTcast-style stream, read from its status line:
 * CURRENTLISTENERS,STREAMSTATUS,PEAKLISTENERS,MAXLISTENERS,UNIQUELISTENERS,BITRATE,SONGTITLE.
 */
public final class TrackInfo
{
	/**
	 * Shared instance; parse returns it when a page has no status line, so identity marks "no
	 * status".
	 */
	private static final TrackInfo EMPTY = new TrackInfo(new String[0]);

	final int currentListeners, status, peakListeners, maxListeners, uniqueListeners, bitrate;
	final String currentSong;

	private TrackInfo(String[] fields)
	{
		currentListeners = number(fields, 0);
		status = number(fields, 1);
		peakListeners = number(fields, 2);
		maxListeners = number(fields, 3);
		uniqueListeners = number(fields, 4);
		bitrate = number(fields, 5);
		// Field 6 holds the rest of the line because parse splits into at most 7 parts.
		currentSong = fields.length > 6 ? fields[6].trim() : "";
	}

	/** The one result that stands for no status at all; callers compare it by reference. */
	public static TrackInfo empty()
	{
		return EMPTY;
	}

	/**
	 * Reads the status line from a status page (its markup is dropped). The song title is the rest
	 * of the line, commas included; a missing or unreadable number reads as 0 and a missing song as
	 * empty. A page whose first field is not a number holds no status line and gives empty().
	 */
	static TrackInfo parse(String page)
	{
		// The limit of 7 keeps commas in the song: "1,1,5,100,3,128,A, B" gives the song "A, B".
		String[] fields = page.replaceAll("<[^>]*>", "").trim().split(",", 7);
		try
		{
			// Only the first field decides; an empty page splits into one empty field, fails here
			// and gives EMPTY.
			Integer.parseInt(fields[0].trim());
		}
		catch (NumberFormatException e)
		{
			return EMPTY;
		}
		return new TrackInfo(fields);
	}

	private static int number(String[] fields, int index)
	{
		try
		{
			return index < fields.length ? Integer.parseInt(fields[index].trim()) : 0;
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	public final boolean isOnline()
	{
		// Any nonzero status counts as online, and EMPTY has status 0, so it reads as offline.
		return status != 0;
	}

	/** The now-playing text is the station's current song. */
	public final String getNowPlaying()
	{
		return currentSong;
	}

	public final String getCurrentSong()
	{
		return currentSong;
	}

	public final int getStatus()
	{
		return status;
	}

	public final int getCurrentListeners()
	{
		return currentListeners;
	}

	public final int getUniqueListeners()
	{
		return uniqueListeners;
	}

	public final int getPeakListeners()
	{
		return peakListeners;
	}

	public final int getMaxListeners()
	{
		return maxListeners;
	}

	public final int getBitrate()
	{
		return bitrate;
	}
}
