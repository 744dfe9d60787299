package fm.icelink;

import java.util.Date;

/**
 * Conversions between dates and NTP timestamps (RFC 5905): 32 bits of seconds since
 * 1900-01-01 UTC and 32 bits of fraction. The compact form (RFC 3550 LSR/DLSR) keeps the middle
 * 32 bits: the low 16 bits of the seconds and the high 16 bits of the fraction.
 */
class NetworkTimeProtocol
{
	// seconds from 1900-01-01 to 1970-01-01
	private static final long _ntpEpochOffsetSeconds = 2208988800L;

	public static long dateTimeToNTP(Date date)
	{
		long millis = date.getTime();
		long seconds = Math.floorDiv(millis, 1000L) + _ntpEpochOffsetSeconds;
		long fractionMillis = Math.floorMod(millis, 1000L);
		long fraction = (fractionMillis << 32) / 1000L;
		return ((seconds & 0xFFFFFFFFL) << 32) | (fraction & 0xFFFFFFFFL);
	}

	public static Date ntpToDateTime(long ntp)
	{
		long seconds = (ntp >>> 32) & 0xFFFFFFFFL;
		long fraction = ntp & 0xFFFFFFFFL;
		long millis = (seconds - _ntpEpochOffsetSeconds) * 1000L + ((fraction * 1000L) >>> 32);
		return new Date(millis);
	}

	public static long dateTimeToCompactNTP(Date date)
	{
		return (dateTimeToNTP(date) >>> 16) & 0xFFFFFFFFL;
	}

	/**
	 * The missing high 16 bits of the seconds are taken from the current time, choosing the era
	 * that puts the result closest to now.
	 */
	public static Date compactNTPToDateTime(long compactNtp)
	{
		long now = dateTimeToNTP(new Date());
		long nowHigh = now >>> 48;
		long low = compactNtp & 0xFFFFFFFFL;
		long best = 0;
		long bestDiff = Long.MAX_VALUE;
		for (long high = nowHigh - 1; high <= nowHigh + 1; high++)
		{
			long candidate = (high << 48) | (low << 16);
			long diff = Math.abs((candidate >>> 16) - (now >>> 16));
			if (diff < bestDiff)
			{
				bestDiff = diff;
				best = candidate;
			}
		}
		return ntpToDateTime(best);
	}
}
