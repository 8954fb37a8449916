package org.cocos2dx.lua;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start (README): the game under Robolectric with the server stand-in on the shipped setting,
 * playing the Lua side from a JSON-lines actions file (-Dactions=FILE, default actions.jsonl).
 * Its name keeps it out of the test run; `-Dtest=Launcher` runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	@Test
	public void play() throws Exception {
		// true: the shipped port, so the server listens where the packaged setting points.
		play(System.getProperty("actions", "actions.jsonl"), true);
	}

	/** Starts the game, then hands each line of the actions file to the Lua entry. */
	static GameHost play(String actionsFile, boolean shippedPort) throws Exception {
		GameHost host = new GameHost(shippedPort);
		host.startGame();
		for (String line : Files.readAllLines(Paths.get(actionsFile), StandardCharsets.UTF_8)) {
			// Blank lines are skipped. Every other line is one action, handed whole to the Lua
			// entry.
			if (!line.trim().isEmpty()) {
				host.lua(line);
			}
		}
		return host;
	}
}
