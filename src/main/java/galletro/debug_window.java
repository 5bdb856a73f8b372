/*
 * Builds the Swing debug window for the board whose host is the first argument: it opens a
 * debug_con_data connection, hands it the FSM status and monitor labels to fill, and wires the
 * speed list and both configuration fields to its setters. Closing the window calls
 * Stopdatahandler before the frame exits.
 */
package galletro;

import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class debug_window
{
	public static void main(String[] args)
	{
		JLabel fsm_a = new JLabel("-");
		JLabel fsm_b = new JLabel("-");
		// Connects before any window is shown, so a start without a board ends with its error.
		debug_con_data con = new debug_con_data(args[0], fsm_a, fsm_b);
		
		JFrame frame = new JFrame("SpaceWire light debug");
		// Zero rows with two columns lets the grid grow by one row for each caption and component
		// pair that add places.
		frame.setLayout(new GridLayout(0, 2, 10, 2));
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosing(WindowEvent e)
			{
				con.Stopdatahandler();
			}
		});
		add(frame, "FSM status A", fsm_a);
		add(frame, "FSM status B", fsm_b);
		// monitor returns the control label first and then bits 6 down to 1, the same order as the
		// setter's parameters.
		JLabel[] a = monitor(frame, "A");
		con.set_variables_label_mon_a(a[0], a[1], a[2], a[3], a[4], a[5], a[6]);
		JLabel[] b = monitor(frame, "B");
		con.set_variables_label_mon_b(b[0], b[1], b[2], b[3], b[4], b[5], b[6]);
		
		JComboBox<String> speed = new JComboBox<>(new String[] { "2", "5", "10", "50", "100", "150", "200", "300" });
		speed.addActionListener(e -> con.set_speed((String) speed.getSelectedItem()));
		add(frame, "Speed (Mbit/s)", speed);
		JTextField config_a = new JTextField();
		config_a.addActionListener(e -> con.set_fsm_a(config_a.getText()));
		add(frame, "FSM configuration A", config_a);
		JTextField config_b = new JTextField();
		config_b.addActionListener(e -> con.set_fsm_b(config_b.getText()));
		add(frame, "FSM configuration B", config_b);
		
		frame.pack();
		frame.setVisible(true);
	}
	
	private static void add(JFrame frame, String caption, JComponent component)
	{
		frame.add(new JLabel(caption));
		frame.add(component);
	}
	
	// The control label, then the bit labels from bit 6 down to bit 1
	private static JLabel[] monitor(JFrame frame, String link)
	{
		JLabel[] labels = new JLabel[7];
		for( int i = 0; i < 7; i++ )
		{
			labels[i] = new JLabel("-");
			// For link A, i = 1 gives "Monitor bit 6 A" and i = 6 gives "Monitor bit 1 A".
			add(frame, (i == 0 ? "Monitor control " : "Monitor bit " + (7 - i) + " ") + link, labels[i]);
		}
		return labels;
	}
}
