package gladicos.spwulight.nofifo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.net.Socket;

/*
 * Client of the board's RPC service: each call sends one text line, its name and its int
 * arguments, and reads back one line holding an int.
 */
public class spw_ulight_nofifo
{
	public static final int PORT = 50505;
	
	private BufferedReader in;
	private PrintWriter out;
	
	public void InitilizeClient(String host)
	{
		try
		{
			Socket socket = new Socket(host, PORT);
			in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			out = new PrintWriter(socket.getOutputStream(), true);
		}
		catch( IOException e )
		{
			throw new UncheckedIOException(e);
		}
	}
	
	private int call(String request)
	{
		out.println(request);
		try
		{
			return Integer.parseInt(in.readLine());
		}
		catch( IOException e )
		{
			throw new UncheckedIOException(e);
		}
	}
	
	public void fsm_config_nofifo(int value, int link)
	{
		call("fsm_config_nofifo " + value + " " + link);
	}
	
	public void clock_tx_speed(int speed)
	{
		call("clock_tx_speed " + speed);
	}
	
	public int fsm_info_get_nofifo(int link)
	{
		return call("fsm_info_get_nofifo " + link);
	}
	
	public int monitor_a()
	{
		return call("monitor_a");
	}
	
	public int monitor_b()
	{
		return call("monitor_b");
	}
}
