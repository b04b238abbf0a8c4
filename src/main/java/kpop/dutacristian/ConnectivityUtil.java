package kpop.dutacristian;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * Network checks that need no Context.
 */
final class ConnectivityUtil
{
	private ConnectivityUtil()
	{
	}

	/**
	 * True when some network interface other than loopback is up.
	 */
	static boolean isConnected()
	{
		try
		{
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			// getNetworkInterfaces may return null, which counts as not connected.
			while (interfaces != null && interfaces.hasMoreElements())
			{
				NetworkInterface networkInterface = interfaces.nextElement();
				if (networkInterface.isUp() && !networkInterface.isLoopback())
					return true;
			}
		}
		catch (SocketException e)
		{
			// A failure to list the interfaces also reports not connected.
			e.printStackTrace();
		}
		return false;
	}
}
