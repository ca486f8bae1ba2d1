/*
 * Checks Utility's file download and form POST against a server on this machine: the downloaded
 * file must hold the server's answer and be closed afterwards, and a posted form must arrive
 * URL-encoded with its empty pair dropped.
 */
package com.taltavik.riextensions.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taltavik.riextensions.LocalServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Utility's requests to a server on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilityTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private LocalServer server;

	@Before
	public void start() throws Exception {
		server = new LocalServer("{}");
	}

	@After
	public void stop() {
		server.stop();
	}

	/**
	 * Lists this process's open descriptors under /proc/self/fd, a Linux path, and reports whether
	 * any of them links to the file; a descriptor whose link can't be read counts as no match.
	 */
	private static boolean isOpen(File file) throws Exception {
		try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
			return fds.anyMatch(fd -> {
				try {
					return Files.readSymbolicLink(fd).equals(file.toPath());
				} catch (Exception e) {
					return false;
				}
			});
		}
	}

	@Test
	public void downloadedFileIsWrittenAndClosed() throws Exception {
		server.answer = "skeleton";
		// The promo folder doesn't exist in the fresh temporary root, so downloadFile must create
		// the parent folder itself.
		File file = new File(folder.getRoot(), "promo/skeleton.atlas");
		assertTrue(Utility.downloadFile(server.url("/skeleton.atlas"), file.getPath()));
		assertEquals("skeleton", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
		assertFalse("file still open", isOpen(file));
	}

	@Test
	public void postedValueKeepsItsEqualsSigns() throws Exception {
		// The body the server records has the value's two equals signs encoded as %3D%3D and lacks
		// the empty= pair.
		assertEquals("{}", Utility.httpRequest(server.url("/"), "payload=YWJjZA==&empty=&n=1", "POST"));
		assertEquals("payload=YWJjZA%3D%3D&n=1", server.requests.get(0));
	}
}
