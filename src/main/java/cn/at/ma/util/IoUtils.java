/*
 * Stream helpers: platform separator constants, reading a whole InputStream into a String, writing
 * a String to an OutputStream, and closing streams while ignoring IOException. The read and write
 * helpers never close the streams they are given; closing is left to the caller.
 */
package cn.at.ma.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

public final class IoUtils {

	public static final char FILE_SEPARATOR = File.separatorChar;
	public static final String LINE_SEPARATOR;

	static {
		// Prints an empty line into a buffer, so LINE_SEPARATOR is exactly what
		// PrintWriter.println writes on this platform.
		StringWriter buf = new StringWriter(4);
		new PrintWriter(buf).println();
		LINE_SEPARATOR = buf.toString();
	}
	
	
	/**
	 * Copies in 4096-char chunks until read returns -1. It returns the number of chars copied, or
	 * -1 when that passes Integer.MAX_VALUE; all the data has already been written either way.
	 */
	private static int copyStream(Reader in, Writer out) throws IOException
	{
		char[] buffer = new char[4096];
		long count = 0;
		int n = 0;
		while (-1 != (n = in.read(buffer)))
		{
			out.write(buffer, 0, n);
			count += n;
		}
		if(count > 2147483647L) {
			return -1;
		}
		return (int) count;
	}
	
	public static String readToString(InputStream inputStream, String encoding) throws IOException
	{
		StringWriter writer = new StringWriter();
		// A null encoding reads with the platform default charset.
		if (encoding == null) {
			copyStream(new InputStreamReader(inputStream), writer);
		} else {
			copyStream(new InputStreamReader(inputStream, encoding), writer);
		}
		return writer.toString();
	}
	
	public static void closeQuietly(InputStream input)
	{
		if (input != null) {
			try {
				input.close();
			} catch (IOException ioe) {
			}
		}
	}

	public static void closeQuietly(OutputStream output)
	{
		if (output != null) {
			try {
				output.close();
			} catch (IOException ioe) {
			}
		}
	}
	
	/**
	 * Null data writes nothing. A null encoding uses the default charset of getBytes(). An unknown
	 * charset name throws UnsupportedEncodingException, which is a subclass of IOException.
	 */
	public static void writeString(String data, OutputStream output, String encoding) throws IOException
	{
		if (data != null)
		{
			if (encoding == null) {
				if (data != null) {
					output.write(data.getBytes());
				}
			} else {
				output.write(data.getBytes(encoding));
			}
		}
	}
}
