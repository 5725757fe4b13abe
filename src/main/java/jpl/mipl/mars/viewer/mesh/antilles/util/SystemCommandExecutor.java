package jpl.mipl.mars.viewer.mesh.antilles.util;

import java.io.IOException;
import java.util.List;

/**
 * Runs a system command (first element: the program, then its arguments),
 * gathering its standard output and standard error in two
 * ThreadedStreamHandlers while waiting for it to end.
 * <p>
 * If the waiting thread is interrupted (task cancelled), the process is
 * destroyed and CANCELLED is returned as exit value.
 */
public class SystemCommandExecutor
{
	/** Exit value returned when the command was cancelled/interrupted */
	public static final int CANCELLED = -99;

	protected List<String> commandInformation;
	protected ThreadedStreamHandler inputStreamHandler;
	protected ThreadedStreamHandler errorStreamHandler;

	public SystemCommandExecutor(final List<String> commandInformation)
	{
		this.commandInformation = commandInformation;
	}

	/**
	 * Runs the command and waits for it to end.
	 *
	 * @return the exit value of the process, CANCELLED if interrupted
	 * @throws IOException if the command cannot be started
	 * @throws InterruptedException if interrupted while collecting the output
	 */
	public int executeCommand() throws IOException, InterruptedException
	{
		// The list goes to ProcessBuilder as program and arguments, without a shell, so there is
		// no quoting or globbing.
		Process process = new ProcessBuilder(commandInformation).start();
		// Closing the input lets a command that reads input see end-of-stream instead of waiting.
		process.getOutputStream().close();		// the command gets no input

		// Both streams are read on their own threads, so a full pipe cannot block the process
		// while we wait.
		inputStreamHandler = new ThreadedStreamHandler(process.getInputStream());
		errorStreamHandler = new ThreadedStreamHandler(process.getErrorStream());
		inputStreamHandler.start();
		errorStreamHandler.start();

		int exitValue;
		try
		{
			exitValue = process.waitFor();
		}
		catch (InterruptedException ie)
		{
			// On cancel the handlers are not joined. The interrupt flag is set again so callers
			// can still see it.
			process.destroy();
			Thread.currentThread().interrupt();
			return CANCELLED;
		}
		// Joining makes the buffers complete before the getters below are used.
		inputStreamHandler.join();
		errorStreamHandler.join();
		return exitValue;
	}

	/**
	 * Only valid once executeCommand has started the handlers.
	 */
	public StringBuilder getStandardOutputFromCommand()
	{
		return inputStreamHandler.getOutputBuffer();
	}

	public StringBuilder getStandardErrorFromCommand()
	{
		return errorStreamHandler.getOutputBuffer();
	}
}
