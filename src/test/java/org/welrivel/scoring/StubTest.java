/*
 * Gives each subclass test a fresh stub server before it runs and closes it after; stopStub closes
 * whatever the stub field holds at that point, so a test that replaces it has the replacement
 * closed.
 */
package org.welrivel.scoring;

import org.junit.After;
import org.junit.Before;

/**
 * A test of the app against the stub scoring server, started anew for each test.
 */
public abstract class StubTest extends AppTest {

	protected StubServer stub;

	@Before
	public void startStub() throws Exception {
		stub = new StubServer();
	}

	@After
	public void stopStub() throws Exception {
		stub.close();
	}
}
