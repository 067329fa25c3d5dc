package com.obdera.stub;

import java.io.File;

/**
 * Stand-in for the backend's download of the player's speed add-on (ADDON_URL):
 * GET /course/addon/NAME serves data/addon/NAME, 404 when there is no such file.
 */
class AddonEndpoints {

	static void register(StubServer stub) {
		stub.handle("/course/addon/", ex -> {
			String name = new File(ex.getRequestURI().getPath()).getName();
			if (new File(StubServer.DATA, "addon/" + name).isFile()) {
				StubServer.send(ex, 200, StubServer.data("addon/" + name));
			} else {
				StubServer.send(ex, 404, "");
			}
		});
	}
}
