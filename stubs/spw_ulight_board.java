/*
 * Stands in for the board's RPC service (the SpaceWire light link board without FIFO); it is no
 * board. Start: java stubs/spw_ulight_board.java
 * It prints each fsm_config_nofifo and clock_tx_speed request, and answers each request with the
 * value last given for it on standard input ("fsm_info_get_nofifo 1 5", "monitor_a 8257"), or 0.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class spw_ulight_board
{
	// The client's port, spw_ulight_nofifo.PORT
	private static final int PORT = 50505;
	private static final Map<String, String> values = new ConcurrentHashMap<>();
	
	public static void main(String[] args) throws IOException
	{
		ServerSocket server = new ServerSocket(PORT);
		new Thread(() -> new BufferedReader(new InputStreamReader(System.in)).lines().map(String::trim).forEach(line ->
		{
			int space = line.lastIndexOf(' ');
			if( space > 0 ) values.put(line.substring(0, space), line.substring(space + 1));
		})).start();
		while( true )
		{
			Socket socket = server.accept();
			new Thread(() -> serve(socket)).start();
		}
	}
	
	private static void serve(Socket socket)
	{
		try( socket )
		{
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
			for( String request; (request = in.readLine()) != null; )
			{
				if( request.startsWith("fsm_config_nofifo ") || request.startsWith("clock_tx_speed ") ) System.out.println(request);
				out.println(values.getOrDefault(request, "0"));
			}
		}
		catch( IOException e )
		{
		}
	}
}
