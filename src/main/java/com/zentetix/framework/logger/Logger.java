package com.zentetix.framework.logger;

import android.content.Context;

import com.zentetix.framework.logger.channels.BeaconChannel;
import com.zentetix.framework.logger.channels.DebugChannel;

/**
 * This class is responsible for logging messages
 * It dispatches them to the BEACON or DEBUG Channel
 */

public class Logger
{
	private static Context loggerContext;

	public Logger()
	{}

	public static void initialize(Context context)
	{
		// Must run before onChannel, otherwise the channels receive a null context.
		loggerContext = context;
	}

	public static void onChannel(Channel DestinationChannel, String OutputText)
	{
		// A null channel logs nothing.
		if (DestinationChannel == Channel.BEACON)
			BeaconChannel.getInstance().log(loggerContext, OutputText);

		else if (DestinationChannel == Channel.DEBUG)
			DebugChannel.getInstance().log(loggerContext, OutputText);
	}

}
