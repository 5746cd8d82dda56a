/*
 * Opens a serial port as the transport of a BaseConnection: initParas takes the native library
 * name, device path and baud rate from the parameter map, connect0 opens the port through
 * getSerialPort and keeps its streams for subclasses, and disconnect0 closes them. initParas must
 * succeed before connect0, which reads portName.
 */
package com.lorvazo.android.connection;

import com.lorvazo.android.serialport.SerialPort;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

public abstract class SerialPortConnection<E> extends BaseConnection<E>
{
	private final String PARA_LIB = "lib";
	private final String PARA_PORT = "port";
	private final String PARA_BAUDRATE = "baudrate";

	private String libName;
	protected String portName;
	protected int baudrate;
	protected SerialPort serialPort;
	protected InputStream inputStream;
	protected OutputStream outputStream;	

	@Override
	protected boolean initParas(Map<Object, Object> params) {
		// A missing key or a non-numeric baud rate is caught and reported as false; fields read
		// before the failure keep their new values.
		boolean result = false;
		try{
			libName = params.get(PARA_LIB).toString();
			portName = params.get(PARA_PORT).toString();
			baudrate = Integer.parseInt(params.get(PARA_BAUDRATE).toString());	
			result = true;
		}catch(Exception e){
			e.printStackTrace();
		}
		return result;		
	}

	@Override
	protected void connect0() throws Exception {
		try {
			// The path /dev/null skips opening, leaving serialPort and the streams null, so
			// disconnect0 then closes nothing.
			if (!portName.equals("/dev/null"))
			{
					serialPort = getSerialPort();
					inputStream = serialPort.getInputStream();
					outputStream = serialPort.getOutputStream();
					System.out.println("open " + portName + "...ok!");
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	@Override
	protected void disconnect0() throws Exception
    {
		if (serialPort != null)
        {
			inputStream.close();
			outputStream.close();
			serialPort.close();
		}
	}

	protected synchronized SerialPort getSerialPort() throws SecurityException,
			IOException {
		return new SerialPort(libName, new File(this.portName), baudrate);

	}
}
