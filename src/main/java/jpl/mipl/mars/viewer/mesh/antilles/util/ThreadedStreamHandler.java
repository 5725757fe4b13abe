/*
 * Drains an input stream on its own thread, appending each line read to a StringBuilder that
 * callers fetch with getOutputBuffer. Call start() and wait for the thread to finish before
 * reading the buffer, so it holds the whole output; the reader is closed when reading ends or
 * fails.
 */
package jpl.mipl.mars.viewer.mesh.antilles.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;

public class ThreadedStreamHandler extends Thread
{
	InputStream inputStream;
    PrintWriter 		printWriter;
	StringBuilder 	outputBuffer = new StringBuilder();
	
	ThreadedStreamHandler(InputStream inputStream)
	{
		this.inputStream = inputStream;
	}

	@Override
	public void run()
	{
		BufferedReader bufferedReader = null;
		try
		{
	         bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
			String line = null;
			while ((line = bufferedReader.readLine()) != null)
			{
				// readLine strips line terminators, so a newline is put back after each line,
				// including a final line that had none.
				outputBuffer.append (line + "\n");
			}
		}
		catch (IOException ioe)
		{
			ioe.printStackTrace();
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			try {
				bufferedReader.close();
			} catch (IOException e) {
				//ignore
			}
		}
	}
	
	private void doSleep(long showTime) {
		try {
			Thread.sleep(showTime);
		} catch (InterruptedException e) {
			;//ignore
		}
	}
	
	public StringBuilder getOutputBuffer()
	{
		return outputBuffer;
	}
}
