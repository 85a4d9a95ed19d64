package com.zalderia.guge.android.activity;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.zalderia.guge.android.StubServers;

import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Reads the codes the server stand-in sends from its log, as a user reads the captcha image or the SMS. */
class ServerLog {

	static long mark() {
		return StubServers.SERVER_LOG.length();
	}

	/** Group 1 of the last line after {@code mark} that matches, waiting up to 5 s for it. */
	static String code(long mark, String regex) throws Exception {
		Pattern pattern = Pattern.compile(regex);
		String found = null;
		for (int i = 0; i < 100 && found == null; i++) {
			byte[] all = Files.readAllBytes(StubServers.SERVER_LOG.toPath());
			Matcher m = pattern.matcher(new String(all, (int) mark, all.length - (int) mark, UTF_8));
			while (m.find()) {
				found = m.group(1);
			}
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		return found;
	}
}
