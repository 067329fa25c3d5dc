package com.obdera.stub;

import java.io.File;
import java.net.URI;

/**
 * Stand-in for the backend's download of the player's speed add-on (ADDON_URL):
 * GET NAME in the folder of ADDON_URL's path serves data/addon/NAME, 404 when there is no such
 * file.
 */
class AddonEndpoints {

	static void register(StubServer stub) {
		String path = URI.create(stub.settings.getProperty("ADDON_URL")).getPath();
		stub.handle(path.substring(0, path.lastIndexOf('/') + 1), ex -> {
			String name = new File(ex.getRequestURI().getPath()).getName();
			if (new File(StubServer.DATA, "addon/" + name).isFile()) {
				StubServer.send(ex, 200, StubServer.data("addon/" + name));
			} else {
				StubServer.send(ex, 404, "");
			}
		});
	}
}
