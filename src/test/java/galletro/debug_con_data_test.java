/*
 * Drives debug_con_data through its setters and checks what the stub prints and which label texts
 * appear. Lines written to to_board set the stub's answers. Each fsm_config_nofifo or
 * clock_tx_speed request the stub receives comes back as a line in printed. The stub process is
 * started once for the class, so answers set in one test stay for later ones. Each test opens its
 * own connection with start, and stop ends it afterwards.
 */
package galletro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import gladicos.spwulight.nofifo.spw_ulight_nofifo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.swing.JLabel;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

// Runs debug_con_data against the board's stand-in, stubs/spw_ulight_board.java, as a process.
public class debug_con_data_test
{
	private static Process board;
	private static PrintWriter to_board;
	private static final LinkedBlockingQueue<String> printed = new LinkedBlockingQueue<>();
	
	private final JLabel fsm_a = new JLabel("-");
	private final JLabel fsm_b = new JLabel("-");
	private debug_con_data con;
	
	@BeforeClass
	public static void start_board() throws Exception
	{
		board = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/spw_ulight_board.java").redirectError(ProcessBuilder.Redirect.INHERIT).start();
		to_board = new PrintWriter(board.getOutputStream(), true);
		// Reads the stub's standard output on a separate thread so that expect can wait on it with
		// a timeout.
		new Thread(() -> new BufferedReader(new InputStreamReader(board.getInputStream())).lines().forEach(printed::add)).start();
		// Probes the port every 100 ms until the stub listens, and gives up with the last connect
		// error after about 30 seconds.
		for( int tries = 0; ; tries++ )
		{
			try( Socket probe = new Socket("localhost", spw_ulight_nofifo.PORT) )
			{
				break;
			}
			catch( IOException e )
			{
				if( tries == 300 ) throw e;
				Thread.sleep(100);
			}
		}
	}
	
	@AfterClass
	public static void stop_board()
	{
		board.destroy();
	}
	
	@After
	public void stop()
	{
		con.Stopdatahandler();
	}
	
	private void start()
	{
		con = new debug_con_data("localhost", fsm_a, fsm_b);
	}
	
	private static void until(BooleanSupplier done) throws InterruptedException
	{
		// Polls every 10 ms for at most 2000 rounds, about 20 seconds, then asserts once more so
		// that a condition never met fails the test.
		for( int i = 0; i < 2000 && !done.getAsBoolean(); i++ ) Thread.sleep(10);
		assertTrue(done.getAsBoolean());
	}
	
	private static void expect(String request) throws InterruptedException
	{
		// poll returns null after 20 seconds without a line, and the comparison then fails.
		assertEquals(request, printed.poll(20, TimeUnit.SECONDS));
	}
	
	private static JLabel[] labels()
	{
		JLabel[] labels = new JLabel[7];
		for( int i = 0; i < 7; i++ ) labels[i] = new JLabel("-");
		return labels;
	}
	
	// The six bit labels' texts, bit 6 first
	private static String bits(JLabel[] labels)
	{
		String text = "";
		for( int i = 1; i < 7; i++ ) text += labels[i].getText();
		return text;
	}
	
	@Test
	public void connects_and_shows_fsm_status() throws Exception
	{
		// Set before start so that the stub already answers with 5 and 7 when the connection asks.
		to_board.println("fsm_info_get_nofifo 1 5");
		to_board.println("fsm_info_get_nofifo 2 7");
		start();
		until(() -> fsm_a.getText().equals("5") && fsm_b.getText().equals("7"));
	}
	
	@Test
	public void sends_each_fsm_configuration_once() throws Exception
	{
		start();
		con.set_fsm_a("4");
		expect("fsm_config_nofifo 4 1");
		con.set_fsm_b("6");
		expect("fsm_config_nofifo 6 2");
		try
		{
			con.set_fsm_a("x");
			throw new AssertionError("no NumberFormatException");
		}
		catch( NumberFormatException e )
		{
		}
		con.set_fsm_b("7");
		expect("fsm_config_nofifo 7 2");
		// A whole round of the schedule passes before this is sent: nothing came for A meanwhile.
		con.set_fsm_b("8");
		expect("fsm_config_nofifo 8 2");
	}
	
	@Test
	public void sends_listed_speeds_only() throws Exception
	{
		start();
		con.set_speed("50");
		// The test expects speed 50 to reach the board as 3. The unlisted 60 then sends nothing,
		// because the next printed line is A's configuration.
		expect("clock_tx_speed 3");
		con.set_speed("60");
		con.set_fsm_a("9");
		expect("fsm_config_nofifo 9 1");
		con.set_fsm_a("10");
		expect("fsm_config_nofifo 10 1");
	}
	
	@Test
	public void shows_monitor_words() throws Exception
	{
		// A's word is bit 13 set over bits 101001, and the test expects it to show control
		// 10000000 and bits 101001. B's word is expected to show control 00000000 and bits 010110.
		to_board.println("monitor_a " + (0x2000 | 0b101001));
		to_board.println("monitor_b " + 0b010110);
		to_board.println("fsm_info_get_nofifo 1 31");
		start();
		until(() -> fsm_a.getText().equals("31"));
		// The next round passes the monitor step with no labels set.
		to_board.println("fsm_info_get_nofifo 1 32");
		until(() -> fsm_a.getText().equals("32"));
		
		JLabel[] a = labels();
		JLabel[] b = labels();
		con.set_variables_label_mon_a(a[0], a[1], a[2], a[3], a[4], a[5], a[6]);
		con.set_variables_label_mon_b(b[0], b[1], b[2], b[3], b[4], b[5], b[6]);
		until(() -> bits(a).equals("101001") && a[0].getText().equals("10000000") && bits(b).equals("010110") && b[0].getText().equals("00000000"));
	}
	
	@Test
	public void stops_requests() throws Exception
	{
		start();
		con.set_fsm_a("11");
		expect("fsm_config_nofifo 11 1");
		con.Stopdatahandler();
		// After stopping, neither the new configuration nor the speed change may reach the stub
		// within half a second.
		Thread.sleep(200);
		con.set_fsm_a("12");
		con.set_speed("300");
		Thread.sleep(500);
		assertNull(printed.poll());
	}
}
