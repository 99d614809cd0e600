/*
 * Builds a multipart request in a fixed order: the constructor opens the connection, then
 * addFilePart runs once per file, then finish() runs once to end the body and read the reply. Only
 * file parts are written, each with the same octet-stream type, and the boundary comes from the
 * clock. A non-200 status ends in an IOException instead of a reply.
 */
package com.brivovan.fiindme.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a multipart/form-data POST on an HttpURLConnection. Files are streamed as they are
 * added; finish() closes the body and returns the reply line by line.
 */
public class MultipartUtility {

	/**
	 * The multipart format needs CRLF line endings; a lone newline would not separate the part
	 * headers.
	 */
	private static final String LINE_FEED = "\r\n";
	private final String boundary;
	private String charset;
	private HttpURLConnection httpConn;
	private OutputStream outputStream;

	public MultipartUtility(String requestURL, String charset)
			throws IOException {
		this.charset = charset;
		// For example, a clock of 1700000000000 gives "----FormBoundary1700000000000"; each part
		// opens with "--" plus this value, and the body closes with it followed by "--".
		boundary = "----FormBoundary" + System.currentTimeMillis();
		httpConn = (HttpURLConnection) new URL(requestURL).openConnection();
		httpConn.setUseCaches(false);
		httpConn.setDoOutput(true);
		httpConn.setDoInput(true);
		httpConn.setRequestMethod("POST");
		httpConn.setRequestProperty("Content-Type",
				"multipart/form-data; boundary=" + boundary);
		// Getting the output stream opens the connection, so the method and every header must be
		// set before this line.
		outputStream = httpConn.getOutputStream();
	}

	public void addFilePart(String fieldName, File uploadFile)
			throws IOException {
		// The filename comes from the local file's name, and the empty line after the Content-Type
		// separates the part headers from the file bytes.
		String header = "--" + boundary + LINE_FEED
				+ "Content-Disposition: form-data; name=\"" + fieldName
				+ "\"; filename=\"" + uploadFile.getName() + "\"" + LINE_FEED
				+ "Content-Type: application/octet-stream" + LINE_FEED
				+ LINE_FEED;
		outputStream.write(header.getBytes(charset));
		FileInputStream inputStream = new FileInputStream(uploadFile);
		// The file is copied in 4096-byte chunks rather than read into one array.
		byte[] buffer = new byte[4096];
		int bytesRead;
		while ((bytesRead = inputStream.read(buffer)) != -1) {
			outputStream.write(buffer, 0, bytesRead);
		}
		inputStream.close();
		// The CRLF after the data ends the part before the next boundary line.
		outputStream.write(LINE_FEED.getBytes(charset));
	}

	public List<String> finish() throws IOException {
		List<String> response = new ArrayList<String>();
		// The closing boundary, with "--" after it, marks the end of the body, and it must follow
		// every file part.
		outputStream.write(("--" + boundary + "--" + LINE_FEED).getBytes(charset));
		outputStream.close();

		// Reading the status completes the request; any code other than 200, 201 included, throws.
		int status = httpConn.getResponseCode();
		if (status != HttpURLConnection.HTTP_OK) {
			throw new IOException("Server returned non-OK status: " + status);
		}
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				httpConn.getInputStream(), charset));
		String line;
		// readLine strips line endings, so the list holds the reply's lines without their
		// terminators.
		while ((line = reader.readLine()) != null) {
			response.add(line);
		}
		reader.close();
		httpConn.disconnect();
		return response;
	}
}
