package com.obvovel.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.Comparator;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Static helpers shared by the client: sleeping, casts, range and address checks, file and
 * directory handling, and copying files from and to the graphics host over HTTP.
 */
public final class Util {

	private static final Pattern IPV4 = Pattern
			.compile("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");
	/**
	 * Needs at least two labels, and the last label must start with a letter. Each label is at
	 * most 63 characters and does not start or end with '-'. A bare "localhost" does not match.
	 */
	private static final Pattern HOST_DOMAIN = Pattern
			.compile("([A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?\\.)+[A-Za-z]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?");

	private Util() {
	}

	/** Sleeps for ms milliseconds; an interrupt ends the sleep early and is passed on. */
	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// Catching the exception cleared the interrupt flag; setting it again lets callers
			// still see the interrupt.
			Thread.currentThread().interrupt();
		}
	}

	/** Unchecked cast to the type the caller expects. */
	@SuppressWarnings("unchecked")
	public static <T> T cast(Object o) {
		return (T) o;
	}

	/** @return true if lo &lt;= value &lt;= hi */
	public static boolean checkRangeClosed(long value, long lo, long hi) {
		return lo <= value && value <= hi;
	}

	/** @return true if text is a decimal integer with lo &lt;= value &lt;= hi */
	public static boolean checkRangeClosed(String text, long lo, long hi) {
		try {
			return checkRangeClosed(Long.parseLong(text.trim()), lo, hi);
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** @return true if addr is a dotted IPv4 address or a "host.domain" name, either with an optional ":port" */
	public static boolean isValidAddr(String addr) {
		// Only a trailing ":" and 1 to 5 digits are cut off, so "plant.local:8080" is checked as
		// "plant.local".
		String host = addr.replaceFirst(":\\d{1,5}$", "");
		return IPV4.matcher(host).matches() || HOST_DOMAIN.matcher(host).matches();
	}

	/**
	 * Makes a name usable as a directory name: every run of characters other than letters,
	 * digits, '.', '-' and '_' becomes one copy of with.
	 */
	public static String shrinkWith(String name, String with) {
		// For example, " Site A/B " with "_" gives "Site_A_B".
		return name.trim().replaceAll("[^\\p{L}\\p{N}._-]+", with);
	}

	/** Deletes the directory dir and everything in it. */
	public static void deleteDir(Path dir) throws IOException {
		// Closing the stream releases the directory handles that Files.walk holds open.
		try (Stream<Path> paths = Files.walk(dir)) {
			// Reverse order puts every child before its parent, so each directory is already empty
			// when it is deleted.
			for (Path p : (Iterable<Path>) paths.sorted(Comparator.reverseOrder())::iterator) {
				Files.delete(p);
			}
		}
	}

	public static void deleteDir(String dir) throws IOException {
		deleteDir(Paths.get(dir));
	}

	/** @return the time since then, as "D days H hours M minutes ago" */
	public static String elapsedDHM(LocalDateTime then) {
		// A then in the future counts as 0 minutes. For example, 1565 minutes gives "1 days 2
		// hours 5 minutes ago".
		long minutes = Math.max(0, Duration.between(then, LocalDateTime.now()).toMinutes());
		return String.format("%d days %d hours %d minutes ago", minutes / 1440, (minutes / 60) % 24, minutes % 60);
	}

	/**
	 * Copies the file at url (HTTP GET) to localFile. Nothing is written unless the host
	 * answers 200.
	 */
	public static void getRemoteFile(String url, String localFile) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// The status is checked before the body is read, so an error answer leaves an existing
			// localFile untouched.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("GET " + url + ": " + conn.getResponseCode() + " " + conn.getResponseMessage());
			}
			try (InputStream in = conn.getInputStream()) {
				Files.copy(in, Paths.get(localFile), StandardCopyOption.REPLACE_EXISTING);
			}
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Copies localFile to the directory URL dirUrl (HTTP PUT of dirUrl + the file's name).
	 */
	public static void putRemoteFile(String localFile, String dirUrl) throws IOException {
		Path file = Paths.get(localFile);
		// For example, dirUrl ".../dir" and file "a/b.csv" give ".../dir/b.csv".
		String url = dirUrl + (dirUrl.endsWith("/") ? "" : "/") + file.getFileName();
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod("PUT");
			conn.setDoOutput(true);
			// The body is streamed as it is written instead of buffered in full, so the length
			// given here must equal the bytes copied below.
			conn.setFixedLengthStreamingMode(Files.size(file));
			try (OutputStream out = conn.getOutputStream()) {
				Files.copy(file, out);
			}
			// Any 2xx counts as success, such as 201 or 204.
			int code = conn.getResponseCode();
			if (code / 100 != 2) {
				throw new IOException("PUT " + url + ": " + code + " " + conn.getResponseMessage());
			}
		} finally {
			conn.disconnect();
		}
	}
}
