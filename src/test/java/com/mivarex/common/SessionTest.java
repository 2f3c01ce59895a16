/*
 * Tests how the client process layer runs the command-line executable: the executable check, login
 * and logout, session tokens, command logging, server details, the user list and time sync.
 * Command results reach each test either as return values or through getCommandStatus after the
 * call. The token test sets a static log path and clears it in finally, so other tests are not
 * affected.
 */
package com.mivarex.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.mivarex.common.data.SessionToken;
import com.mivarex.common.data.UserData;
import com.mivarex.common.process.RunProcess;
import com.mivarex.common.process.SecurityProcess;
import com.mivarex.common.process.StreamProcess;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;

import org.junit.Test;

public class SessionTest extends StubFixture
{
	@Test
	public void checksTheExecutable()
	{
		// The check gives three results: success for the real client, failure for a program that
		// runs but is the wrong one, and a run error when nothing can be started.
		assertEquals(RunProcess.ERR_SUCCESS, RunProcess.checkMivaRexExecutable("mivarex"));
		// a program that runs but is not the client
		assertEquals(RunProcess.ERR_FAILURE, RunProcess.checkMivaRexExecutable("true"));
		assertEquals(RunProcess.ERR_PROCESS_RUN, RunProcess.checkMivaRexExecutable("no-such-program-here"));
	}

	@Test
	public void logsInAndOut()
	{
		SecurityProcess security = new SecurityProcess();
		// Logging out first makes the next command fail as not authenticated. runSyncTime returns
		// nothing, so its status is read afterwards.
		assertEquals(0, security.logout());
		StreamProcess process = new StreamProcess();
		process.runSyncTime();
		assertEquals(RunProcess.ERR_NOT_AUTHENTICATED, process.getCommandStatus());

		// The error text must carry the server's message without the leading Username: prompt.
		assertNotEquals(0, security.login(USER, "wrong"));
		assertTrue(messages.allErrors(), messages.allErrors().contains("Invalid username or password"));
		assertTrue("the prompts are stripped", !messages.allErrors().startsWith("Username:"));

		assertEquals(0, security.login(USER, PASSWORD));
		assertEquals(1, security.runShowUsers().size());
	}

	@Test
	public void usesASessionToken() throws Exception
	{
		// Starts logged out, so the later commands succeed only through the token.
		new SecurityProcess().logout();
		SessionToken token = new SessionToken("localhost:5050", "", USER);
		SecurityProcess security = new SecurityProcess();
		security.setSessionToken(token);
		// When a token is set, login's response text is the new security token, which is then
		// stored back into the token object.
		assertEquals(0, security.login(USER, PASSWORD));
		String value = security.getResponseText().toString().trim();
		assertTrue(value, value.length() > 8);
		token.setSecurityToken(value);

		Path log = work.resolve("commands.log");
		// The log path is static, so it is reset in finally whatever the outcome.
		RunProcess.setLogFilePath(log.toString());
		try
		{
			StreamProcess process = new StreamProcess();
			process.setSessionToken(token);
			assertEquals(1, process.runShowDepots().size());
			String logged = new String(Files.readAllBytes(log), StandardCharsets.UTF_8);
			// Commands carry the server with -H and the token with -A. The token is masked in the
			// log, and its real value never appears there.
			assertTrue(logged, logged.contains("'-H' 'localhost:5050' '-A' '********'"));
			assertFalse(logged.contains(value));
			assertEquals("logged without a token", RunProcess.ERR_SUCCESS, RunProcess.checkMivaRexExecutable("mivarex"));

			// The process reads the token's current values on each command, so changing the token
			// alone changes the outcome.
			token.setSecurityToken("not-a-token");
			assertEquals(0, process.runShowDepots().size());
			assertEquals(RunProcess.ERR_NOT_AUTHENTICATED, process.getCommandStatus());

			token.setSecurityToken(value);
			token.setServer("elsewhere:5050");
			process.runShowDepots();
			assertEquals(RunProcess.ERR_CONNECTING_SERVER, process.getCommandStatus());
		}
		finally
		{
			RunProcess.setLogFilePath(null);
		}
	}

	@Test
	public void readsAuthenticationMethodAndServerVersion()
	{
		SecurityProcess security = new SecurityProcess();
		assertEquals(Constants.MIVAREX_LOGIN_AUTHMETHOD, security.getMivaRexAuthMethod());
		// The server version comes back as three ints. When logged out there is no reply, and all
		// three are zero.
		assertArrayEquals(new int[] {7, 1, 0}, security.getMivaRexServerVersion());
		security.logout();
		assertArrayEquals("no reply when logged out", new int[] {0, 0, 0}, security.getMivaRexServerVersion());
	}

	@Test
	public void listsUsers() throws Exception
	{
		// bob becomes the second user, number 2. The static lookups are checked after getUsers has
		// run.
		stub("mkuser", "bob", "pw");
		Vector users = new SecurityProcess().getUsers(true);
		assertEquals(2, users.size());
		assertEquals("bob", ((UserData)users.get(1)).getName());
		assertEquals("2", UserData.getUserDataByUserName("bob").getNumber());
		assertEquals(USER, UserData.getUserDataByUserNumber("1").getName());
	}

	@Test
	public void syncsTime()
	{
		StreamProcess process = new StreamProcess();
		process.runSyncTime();
		assertEquals(0, process.getCommandStatus());
	}
}
