/*
 * Keeps an spw_ulight_nofifo client in step with settings made elsewhere and shows values read
 * back from it. The constructor connects the client to the given host and starts a daemon thread
 * running rpchandler. Setters store the requested speed and the two config values in volatile
 * fields. The thread forwards each one to the client only when it has changed, then polls the
 * status for selectors 1 and 2 and both monitor words into the labels it was given.
 * Stopdatahandler ends the loop.
 */
package galletro;

import gladicos.spwulight.nofifo.spw_ulight_nofifo;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.zip.CRC32;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

public class debug_con_data 
{	
	/**
	 * Loop flag that the worker thread checks before every step; it is volatile so that a false
	 * written by Stopdatahandler from another thread is seen.
	 */
	private volatile boolean runable_data_schedule = true;
	private rpchandler ThreadDataSend = null;
	private Thread t_send_data;
	
	private ByteArrayOutputStream baos;
	private BufferedImage image;
	private ImageIcon icon;
	private JLabel imagelabelsend;
	private JLabel imagelabelrec;
	private JLabel normalsize;
	private JLabel fsm_statusA;
	private JLabel fsm_statusB;
	private volatile JLabel mon_control_a;
	private volatile JLabel mon_bit_6_a;
	private volatile JLabel mon_bit_5_a;
	private volatile JLabel mon_bit_4_a;
	private volatile JLabel mon_bit_3_a;
	private volatile JLabel mon_bit_2_a;
	private volatile JLabel mon_bit_1_a;
	private volatile JLabel mon_control_b;
	private volatile JLabel mon_bit_6_b;
	private volatile JLabel mon_bit_5_b;
	private volatile JLabel mon_bit_4_b;
	private volatile JLabel mon_bit_3_b;
	private volatile JLabel mon_bit_2_b;
	private volatile JLabel mon_bit_1_b;
	
	private final spw_ulight_nofifo nofiforpc;
	private CRC32 crc;
	
	// clock_tx_speed

	private volatile int speed_tx_spw = 0;
	/**
	 * Last speed index passed to clock_tx_speed. Like the other last_* fields, only the worker
	 * thread uses it. Because it starts at 0, a requested index of 0 triggers no call until some
	 * other value has been sent first.
	 */
	private int last_speed_tx_spw = 0;
	
	private volatile int fsm_config_a = 0;
	private int last_fsm_config_a = 0;
	
	private volatile int fsm_config_b = 0;
	private int last_fsm_config_b = 0;
	
	/**
	 * This is the only place the worker is started, so each instance runs exactly one thread. The
	 * monitor labels may be supplied later through the set_variables methods.
	 */
	debug_con_data(String host,JLabel fsm_a,JLabel fsm_b)
	{		
		nofiforpc = new spw_ulight_nofifo();
		nofiforpc.InitilizeClient(host);
		
		fsm_statusA = fsm_a;
		fsm_statusB = fsm_b;
		
		Startdatahandler();
	}
	
	/**
	 * The worker thread reads these labels, hence volatile. Until this method is called they are
	 * null, and step 5 catches the resulting exception for side a.
	 */
	public void set_variables_label_mon_a(JLabel mon_control_a,JLabel mon_bit_6_a,JLabel mon_bit_5_a,JLabel mon_bit_4_a,JLabel mon_bit_3_a,JLabel mon_bit_2_a,JLabel mon_bit_1_a)
	{
		this.mon_control_a = mon_control_a;
		this.mon_bit_6_a = mon_bit_6_a;
		this.mon_bit_5_a = mon_bit_5_a;
		this.mon_bit_4_a = mon_bit_4_a;
		this.mon_bit_3_a = mon_bit_3_a;
		this.mon_bit_2_a = mon_bit_2_a;
		this.mon_bit_1_a = mon_bit_1_a;
	}
	
	public void set_variables_label_mon_b(JLabel mon_control_b,JLabel mon_bit_6_b,JLabel mon_bit_5_b,JLabel mon_bit_4_b,JLabel mon_bit_3_b,JLabel mon_bit_2_b,JLabel mon_bit_1_b)
	{
		this.mon_control_b = mon_control_b;
		this.mon_bit_6_b = mon_bit_6_b;
		this.mon_bit_5_b = mon_bit_5_b;
		this.mon_bit_4_b = mon_bit_4_b;
		this.mon_bit_3_b = mon_bit_3_b;
		this.mon_bit_2_b = mon_bit_2_b;
		this.mon_bit_1_b = mon_bit_1_b;
	}
	
	private void Startdatahandler()
	{
		runable_data_schedule = true;
		ThreadDataSend = new rpchandler();				
		t_send_data = new java.lang.Thread(ThreadDataSend);
		// Making it a daemon means the thread does not keep the JVM alive once the last non-daemon
		// thread ends.
		t_send_data.setDaemon(true);
		t_send_data.start();
	}
	
	public void Stopdatahandler()
	{
		// The loop sees this only at its next check, after the current step and its 1 ms sleep.
		// Startdatahandler is private, so the thread cannot be restarted on this instance.
		runable_data_schedule = false;
	}
	
	/* This function returns one specific bit
	 * 
	 * n - is the number the bit is taken from
	 * k - is the bit number
	 * 
	 */
	private int getBit(int n, int k)
	{
	    // For example, n = 44 (binary 101100) and k = 2 give 44 >> 2 = 11 (binary 1011), and 11 &
	    // 1 = 1.
	    return (n >> k) & 1;
	}

	/*
	 * crc calculation function
	 */
	private long crc_calulation(byte[] data)
	{
	   if(crc == null)
	   {
		   crc = new CRC32();
		   crc.update(data);
	   }
	   else
	   {
		   // Resetting makes the value cover only this array.
		   crc.reset();
		   crc.update(data);
	   }
	   
	   return crc.getValue();	   
	}
	
	
	public void set_speed(String value)
	{
		// Maps the text to an index from 0 to 7; for example, "50" gives 3. Any other text leaves
		// the current index unchanged, and a null value throws NullPointerException.
		if( value.compareTo("2") == 0 )
		{
			speed_tx_spw = 0;
		}
		else if( value.compareTo("5") == 0 )
		{
			speed_tx_spw = 1;
		}
		else if( value.compareTo("10") == 0 )
		{
			speed_tx_spw = 2;
		}
		else if( value.compareTo("50") == 0 )
		{
			speed_tx_spw = 3;
		}
		else if( value.compareTo("100") == 0 )
		{
			speed_tx_spw = 4;
		}
		else if( value.compareTo("150") == 0 )
		{
			speed_tx_spw = 5;
		}
		else if( value.compareTo("200") == 0 )
		{
			speed_tx_spw = 6;
		}
		else if( value.compareTo("300") == 0 )
		{
			speed_tx_spw = 7;
		}
	}
	
	
	public void set_fsm_a(String value)
	{
		// Non-numeric text throws NumberFormatException and keeps the old value. The worker sends
		// a new value with selector 1 on its next step 0.
		fsm_config_a = Integer.parseInt(value);
	}
	
	public void set_fsm_b(String value)
	{
		fsm_config_b = Integer.parseInt(value);
	}

	
	class rpchandler implements java.lang.Runnable
	{		
		@Override
		public void run()
		{
			int schedule = 0;
			int data_temp = 0;
			
			while( runable_data_schedule )
			{
				// Each pass runs one step and then sleeps, so steps 0 to 5 take turns. A changed
				// setting can therefore wait up to one full cycle before it is sent.
				switch(schedule)
				{
					case 0:
					{
						// Comparing with the last sent value sends each change once instead of on
						// every pass.
						if( fsm_config_a != last_fsm_config_a )
						{
							last_fsm_config_a = fsm_config_a;
							
							nofiforpc.fsm_config_nofifo(fsm_config_a, 1);
						}
						
						schedule++;
					}break;
					
					case 1:
					{
						if( fsm_config_b != last_fsm_config_b )
						{
							last_fsm_config_b = fsm_config_b;
							
							nofiforpc.fsm_config_nofifo(fsm_config_b, 2);
						}
						
						schedule++;
					}break;
					
					case 2:
					{
						if( speed_tx_spw != last_speed_tx_spw )
						{
							last_speed_tx_spw = speed_tx_spw;
							
							nofiforpc.clock_tx_speed(speed_tx_spw);
						}
						
						schedule++;
					}break;
					
					case 3:
					{
						fsm_statusA.setText(String.valueOf(nofiforpc.fsm_info_get_nofifo(1)));
						
						schedule++;
					}break;
					
					case 4:
					{
						fsm_statusB.setText(String.valueOf(nofiforpc.fsm_info_get_nofifo(2)));
						
						schedule++;
					}break;
					
					case 5:
					{
						// Bits 0 to 5 go to the six bit labels (bit 5 to mon_bit_6_a), and the
						// bits from 6 upward go to the control label.
						data_temp = nofiforpc.monitor_a();
						
						try
						{
							mon_bit_6_a.setText(String.valueOf(getBit(data_temp,5)));
							mon_bit_5_a.setText(String.valueOf(getBit(data_temp,4)));
							mon_bit_4_a.setText(String.valueOf(getBit(data_temp,3)));
							mon_bit_3_a.setText(String.valueOf(getBit(data_temp,2)));
							mon_bit_2_a.setText(String.valueOf(getBit(data_temp,1)));
							mon_bit_1_a.setText(String.valueOf(getBit(data_temp,0)));
							// The control bits data_temp>>6 are shown with at least 8 binary
							// digits, for example 0x1FC0 >> 6 = 127 gives "01111111".
							mon_control_a.setText( String.format("%8s", Integer.toBinaryString(data_temp>>6)).replace(' ', '0'));
						}
						catch( Exception e )
						{
						}
						
						data_temp = nofiforpc.monitor_b();
						
						try
						{
							mon_bit_6_b.setText(String.valueOf(getBit(data_temp,5)));
							mon_bit_5_b.setText(String.valueOf(getBit(data_temp,4)));
							mon_bit_4_b.setText(String.valueOf(getBit(data_temp,3)));
							mon_bit_3_b.setText(String.valueOf(getBit(data_temp,2)));
							mon_bit_2_b.setText(String.valueOf(getBit(data_temp,1)));
							mon_bit_1_b.setText(String.valueOf(getBit(data_temp,0)));
							mon_control_b.setText( String.format("%8s", Integer.toBinaryString(data_temp>>6)).replace(' ', '0'));
						}
						catch( Exception e )
						{
						}
						
						// Both monitors are read in this same step, and then the cycle restarts at
						// step 0.
						schedule = 0;
					}break;					
				}
				
				try {
					// The 1 ms pause keeps the loop from spinning; an interrupt only ends this
					// pause early.
					Thread.sleep(1);
				} catch (InterruptedException e) {
				}
			}		
		}		
	}
}
