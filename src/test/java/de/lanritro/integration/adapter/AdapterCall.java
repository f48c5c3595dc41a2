package de.lanritro.integration.adapter;

import de.lanritro.integration.server.runner.AdapterRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One call through the runner, as the server makes it: what it wrote and the statuses it reported.
 */
public final class AdapterCall {
	private static final Pattern STATUS = Pattern.compile("(?m)^status: (-?\\d+)$");

	public final int exit;
	public final byte[] out;
	public final String err;

	private AdapterCall(int exit, byte[] out, String err) {
		this.exit = exit;
		this.out = out;
		this.err = err;
	}

	/** Runs ADAPTER_CLASS OPERATION [name=value ...] [--in FILE] ... through AdapterRunner.run. */
	public static AdapterCall run(String... args) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		int exit = AdapterRunner.run(args, out, new PrintStream(err, true, StandardCharsets.UTF_8));
		return new AdapterCall(exit, out.toByteArray(), err.toString(StandardCharsets.UTF_8));
	}

	/** The output decoded as UTF-8. */
	public String text() {
		return new String(out, StandardCharsets.UTF_8);
	}

	/** The status of every call, in order. */
	public List<Integer> statuses() {
		List<Integer> statuses = new ArrayList<>();
		Matcher m = STATUS.matcher(err);
		while (m.find()) {
			statuses.add(Integer.valueOf(m.group(1)));
		}
		return statuses;
	}

	/** The status of the last call. */
	public int status() {
		List<Integer> statuses = statuses();
		return statuses.get(statuses.size() - 1);
	}
}
